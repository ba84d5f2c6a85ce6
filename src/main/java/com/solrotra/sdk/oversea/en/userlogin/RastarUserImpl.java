/*
 * Singleton user module that drives login, logout and account switching on top of RastarSdkUser
 * and RastarSdkCore. login picks a route. If init has not succeeded, it reruns init with the
 * cached app key and then retries. A channel-only config hands off to channel login. A device's
 * first login opens RSLoginActivity. Otherwise a silent device login runs and its result is
 * forwarded, falling back to the login screen when the session is invalid. switchAccount either
 * uses channel switching or runs SwitchAccountTask. The loginShowing flag keeps startLoginActivity
 * from opening a second login screen while one is pending.
 */
package com.solrotra.sdk.oversea.en.userlogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.login.popup.LoginSuccessPopup;
import com.solrotra.sdk.oversea.en.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

public class RastarUserImpl extends RSAbsUser {
    private LoginSuccessPopup loginPanel;
    /**
     * Set when a login screen launch begins and cleared when its activity result arrives or the
     * launch throws.
     */
    private boolean loginShowing = false;
    private static volatile RastarUserImpl instance = null;
    /**
     * The activity result callback is registered and the login activity started under this same
     * code, so results are routed back to the registered callback.
     */
    private static final int LOGIN_REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.RSLoginDialog.toRequestCode();

    /**
     * Creates the instance lazily; dispose clears it, so the next call builds a fresh one.
     */
    public static RastarUserImpl getInstance() {
        synchronized (RastarSdkUser.class) {
            if (instance == null) {
                instance = new RastarUserImpl();
            }
            return instance;
        }
    }

    public RastarUserImpl() {
    }

    /**
     * Shows the float ball only when "autoShowFlowBall" is true, which is the default. With no
     * channel config it is always shown. With a config it is shown only for one specific pair of
     * channel ID and channel name, and otherwise it stays hidden.
     */
    public void showFlowBallIfNeeded() {
        if (RSProperties.getInstance().getBoolean("autoShowFlowBall", true)) {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            if (channelConfig == null) {
                FloatManager.getInstance().showFloatBall();
            } else if ("325".equals(RastarSdkCore.getInstance().getCCHID()) && "HUAWEI".equals(channelConfig.getChannelName())) {
                FloatManager.getInstance().showFloatBall();
            }

        }
    }

    @Override
    public void dispose() {
        FloatManager.getInstance().release();
        instance = null;
    }

    @Override
    public void login(final Activity activity, final String extInfo, final RastarCallback callback) {
        // Without an activity nothing can be shown, so the callback gets SDK_LOGIN_FAIL at once.
        if (activity == null) {
            RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL,
                    "Call login error: You need call sdk init api first", null);
            return;
        }
        if (RastarSdkCore.getInstance().isInitSuccess()) {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            if (channelConfig != null && channelConfig.isOnlyChannelLogin()) {
                // 只有渠道登录方式
                RastarSdkUser.getInstance().channelLogin(activity, channelConfig.getChannelName(), extInfo, callback);
            } else {
                // RS普通登录方式
                if (RastarSdkUser.getInstance().isDeviceFirstLogin(activity)) {
                    // 设备首次登录
                    startLoginActivity(activity, 1, callback);
                } else {
                    // 设备非首次登录
                    RastarSdkUser.getInstance().deviceSilentLogin(activity, true, null, new RastarCallback() {
                        @Override
                        public void onResult(final RastarResult result) {
                            // SDK_LOGIN_INVALID falls back to the login screen, which then answers
                            // the caller's callback. Every other code goes to the global callback
                            // instead of the caller's callback.
                            final int code = result.code;
                            if (StatusCode.SDK_LOGIN_INVALID == code) {
                                // 设备登录失败, 展示登录界面
                                startLoginActivity(activity, 1, callback);
                            } else {
                                // A successful login or switch shows the float ball before the
                                // global callback is sent.
                                if (StatusCode.SDK_LOGIN_SUCCESS == code
                                        || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == code) {
                                    showFlowBallIfNeeded();
                                }
                                // SDK_LOGIN_ERROR is shown as an alert with its message.
                                // SDK_LOGIN_FAIL reaches the global callback only after the
                                // confirm button is tapped, so the result waits on the user.
                                if (StatusCode.SDK_LOGIN_ERROR == code) {
                                    AlertDialog alert = new AlertDialog(activity);
                                    alert.setMessage(result.msg);
                                    alert.setPositiveButton(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            InternalAPI.globalCallback(StatusCode.SDK_LOGIN_FAIL, result.msg, result.data);
                                        }
                                    });
                                    alert.show();
                                } else {
                                    InternalAPI.globalCallback(code, result.msg, result.data);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Init has not succeeded, so it is retried with the app key cached in properties. An
            // empty key stops here and sends SDK_NOT_INIT to the global callback, not to the
            // caller's callback.
            String appKey = RSProperties.getInstance().getString("app_key", "");
            if (TextUtils.isEmpty(appKey)) {
                LogUtils.e("Cached appKey is empty, sdk init failed");
                InternalAPI.globalCallback(StatusCode.SDK_NOT_INIT, null, "please init first.");
                return;
            }
            LogUtils.w("Sdk not init. tray to init sdk.............");
            RastarSdkCore.getInstance().doInit(activity, appKey, new RastarCallback() {
                @Override
                public void onResult(RastarResult result) {
                    if (StatusCode.SDK_INIT_SUCCESS == result.code) {
                        LogUtils.i("Sdk init success. continue to login....");
                        // After a successful init the same login call runs again and now takes the
                        // initialized branch. A failed init sends SDK_LOGIN_FAIL to the caller's
                        // callback.
                        login(activity, extInfo, callback);
                    } else {
                        LogUtils.w("Login failed: Sdk init failed.");
                        RastarResult.onResult(callback, StatusCode.SDK_LOGIN_FAIL, "Sdk not init", null);
                    }
                }
            });
        }
    }

    @Override
    public void logout(RastarCallback callback) {
        // 隐藏浮标
        FloatManager.getInstance().hideFloatBall();
        RastarSdkUser.getInstance().logout(callback);
    }

    @Override
    public void switchAccount(final Activity activity, final String extInfo, final RastarCallback callback) {
        // Unlike login, switching does not try to run init. With a null callback the failure is
        // only logged.
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            LogUtils.d("user switch account fail, sdk not int.");
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_NOT_INIT,
                        null, "please init first."));
            }
        } else {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            if (channelConfig != null && channelConfig.isOnlyChannelLogin()) {
                // 只有渠道登录方式
                RastarSdkUser.getInstance().channelSwitchAccount(activity, channelConfig.getChannelName(), extInfo, callback);
            } else {
                // RS普通登录方式
                // 显示确认框还是登录框
                InternalAPI.runOnUIThread(new SwitchAccountTask(this, activity, extInfo, callback));
            }
        }
    }

    /**
     * Lets code outside this class set or clear the guard that startLoginActivity checks.
     */
    public void setLoginShowing(boolean isShowing) {
        loginShowing = isShowing;
    }

    /**
     * Does nothing when there is no main activity. The popup is created once on first use and
     * reused after that.
     */
    public void showLoginPanel(int loginType, UserDetail data) {
        final Activity activity = InternalAPI.getMainActivity();
        if (activity == null) {
            return;
        }
        if (loginPanel == null) {
            loginPanel = new LoginSuccessPopup(activity);
        }
        loginPanel.show(activity, loginType, data);
    }

    /**
     * loginType is written into "extra_login_dialog_type": 1 for login and 2 for switch account.
     * The work runs on the UI thread. A call made while loginShowing is true is dropped, and its
     * callback gets no answer here.
     */
    void startLoginActivity(final Activity activity, final int loginType, final RastarCallback callback) {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!loginShowing) {
                    loginShowing = true;
                    RSCallbackManager.getInstance().registerCallbackImpl(
                            LOGIN_REQUEST_CODE,
                            new RSCallbackManagerImpl.Callback() {
                                @Override
                                public boolean onActivityResult(int resultCode, Intent data) {
                                    // Only a cancelled result is reported here. The cancel type
                                    // comes from the returned extra: 1 or a missing intent means a
                                    // login cancel, and any other value means a switch cancel. For
                                    // example, a returned intent with type 2 gives
                                    // SDK_SWITCH_ACCOUNT_CANCEL.
                                    if (resultCode == Activity.RESULT_CANCELED) {
                                        boolean isLoginDialog = false;
                                        if (data != null) {
                                            int loginType = data.getIntExtra("extra_login_dialog_type", 1);
                                            if (1 == loginType) {
                                                isLoginDialog = true;
                                            } else {
                                                isLoginDialog = false;
                                            }
                                        } else {
                                            isLoginDialog = true;
                                        }
                                        String msg = isLoginDialog ? "login account user canceled" : "switch account user canceled.";
                                        LogUtils.d(msg);
                                        // The float ball is shown again after a cancel;
                                        // restartSwitchAccount hides it before opening the screen.
                                        FloatManager.getInstance().showFloatBall();
                                        RastarResult.onResult(callback, isLoginDialog ? StatusCode.SDK_LOGIN_CANCEL
                                                : StatusCode.SDK_SWITCH_ACCOUNT_CANCEL, msg, null);
                                    }
                                    // Cleared on every result code, so a later call can open the
                                    // login screen again.
                                    loginShowing = false;
                                    return true;
                                }
                            });
                    try {
                        Intent intent = new Intent(activity, RSLoginActivity.class);
                        intent.putExtra("extra_login_dialog_type", loginType);
                        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
                        // Zero animation ids turn off the activity transition.
                        activity.overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        // If the launch throws, the guard is cleared so a later call can retry;
                        // the caller's callback receives no result.
                        loginShowing = false;
                    }
                }
            }
        });
    }

    /**
     * Logs the current user out, hides the float ball and opens the login screen in switch mode
     * (type 2). The same callback is passed to both logout and the login screen, so it may receive
     * results from each.
     */
    public void restartSwitchAccount(Activity activity, final String extInfo, final RastarCallback callback) {
        RastarSdkUser.getInstance().logout(callback);
        FloatManager.getInstance().hideFloatBall();
        startLoginActivity(activity, 2, callback);
    }
}
