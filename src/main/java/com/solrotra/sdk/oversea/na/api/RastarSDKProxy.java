/*
 * Connects the SDK core to this "en" region build by registering one RSUIHolder whose methods
 * build this module's dialogs. It then forwards the game's login, logout, account-switch,
 * float-ball and lifecycle calls to RastarUserImpl and FloatManager. Loading the class runs a
 * static block that overwrites three ApiUrl endpoints. init records the region in preferences,
 * drops a cached init URL saved under a different region, sets up the float manager and then hands
 * off to the parent class. Most user and float-ball work is posted through the core's UI-thread
 * runner instead of running on the caller's thread.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.dialog.ExitDialog;
import com.solrotra.sdk.oversea.en.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.en.payselector.PaymentSelectorDialog;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionRationaleDialog;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionSettingDialog;
import com.solrotra.sdk.oversea.en.permission.dialog.PermissionStatementDialog;
import com.solrotra.sdk.oversea.en.userlogin.RastarUserImpl;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.LogoutDialogData;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.List;

public class RastarSDKProxy extends AbsSDKProxy {

    public static final String TAG = RastarSDKProxy.class.getName();

    /**
     * Callbacks handed to RastarSdkCore, each turning a core request into this module's UI; the
     * methods returning a Dialog show it first and then return that same instance, so the core
     * keeps a handle to it.
     */
    private final RSUIHolder uiHolder = new RSUIHolder() {
        @Override
        public String getSdkRegion() {
            return sdkRegion;
        }

        @Override
        public void showLoginSuccessView(int loginType, UserDetail userDetail) {
            RastarUserImpl.getInstance().showLoginPanel(loginType, userDetail);
        }

        @Override
        public void showPermissionStatementDialog(Context activity, List<RSPermissionWrapper> permissionData,
                                                  DialogInterface.OnClickListener onClickListener) {
            new PermissionStatementDialog(activity, permissionData, onClickListener).show();
        }

        @Override
        public void showPermissionRationaleDialog(Context activity, List<RSPermissionWrapper> permissionData,
                                                  DialogInterface.OnClickListener onClickListener) {
            new PermissionRationaleDialog(activity, permissionData, onClickListener).show();
        }

        @Override
        public void showPermissionSettingDialog(Context activity, List<RSPermissionWrapper> permissionData,
                                                DialogInterface.OnClickListener onClickListener, int requestCode) {
            new PermissionSettingDialog(activity, permissionData, onClickListener, requestCode).show();
        }

        @Override
        public Dialog showAccountFrozenDialog(Context activity, CharSequence content,
                                              DialogInterface.OnClickListener onPositiveClickListener,
                                              DialogInterface.OnClickListener onNegativeClickListener) {
            // Unlike the forbid-pay dialog, this prompt has two buttons and passes
            // setDismissOnClick(false), the switch that governs closing on a button click.
            BaseDialog dialog = new AlertDialog(activity)
                    .setTitleText(R.string.rastar_sdk_prompt)
                    .setMessage(content)
                    .setPositiveButton(R.string.rastar_sdk_thaw_account, onPositiveClickListener)
                    .setNegativeButton(R.string.rastar_sdk_cancel, onNegativeClickListener)
                    .setDismissOnClick(false);
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog showForbidPayDialog(Context activity, CharSequence content,
                                          DialogInterface.OnClickListener onPositiveClickListener) {
            // Only a confirm button is offered here; there is no negative choice.
            BaseDialog dialog = new AlertDialog(activity)
                    .setTitleText(R.string.rastar_sdk_prompt)
                    .setMessage(content)
                    .setPositiveButton(R.string.rastar_sdk_confirm, onPositiveClickListener);
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog showNetworkInvalidDialog(Context context, DialogInterface.OnClickListener netWorkSettingListener,
                                               DialogInterface.OnClickListener retryListener) {
            // setDismissOnClicks takes one flag per button, here false then true, so the settings
            // and retry buttons are treated differently on click.
            BaseDialog dialog = new AlertDialog(context)
                    .setDismissOnClicks(false, true)
                    .setMessage(R.string.rastar_sdk_net_work_invalid)
                    .setNegativeButton(R.string.rastar_sdk_open_setting, netWorkSettingListener)
                    .setPositiveButton(R.string.rastar_sdk_retry, retryListener);
            // Both cancel paths are turned off, so neither the back key nor a tap outside closes
            // the dialog and the user has to pick one of its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }

        @Override
        public Dialog showServerInvalidDialog(Context context, DialogInterface.OnClickListener retryListener) {
            BaseDialog dialog = new AlertDialog(context)
                    .setMessage(R.string.rastar_sdk_server_invalid)
                    .setPositiveButton(R.string.rastar_sdk_retry, retryListener);
            dialog.show();
            return dialog;
        }

        @Override
        public void dispose() {
            // Core teardown reaches the user module only through this call.
            RastarUserImpl.getInstance().dispose();
        }

        @Override
        public void showPaymentSelectedDialog(Context context, PayInfo payInfo,
                                              DialogInterface.OnClickListener onExitClickListener,
                                              RastarCallback rastarCallback) {
            // The static helper shows the dialog itself and nothing is returned, unlike the other
            // dialog methods here.
            PaymentSelectorDialog.showDialog(context, payInfo, onExitClickListener, rastarCallback);
        }

        @Override
        public String getCommonErrorMsg(Context context) {
            // The text comes from this module's string resources and is resolved through the given
            // context's current locale.
            return context.getString(R.string.rastar_sdk_network_exception);
        }

        @Override
        public Dialog showExitDialog(Context context, LogoutDialogData data, DialogInterface.OnClickListener listener) {
            BaseDialog dialog = new ExitDialog(context).setLogoutData(data).setClickListener(listener);
            dialog.show();
            return dialog;
        }
    };

    /**
     * Region tag reported by getSdkRegion and compared with and written to preferences in init; as
     * a compile-time constant it is readable from the holder above even though it is declared
     * later.
     */
    private static final String sdkRegion = "en";

    /**
     * volatile lets getInstance read the field outside the lock and still see a fully built object
     * once it is non-null.
     */
    private static volatile RastarSDKProxy instance;

    static {
        // Runs once when the class is initialized, before any instance exists, replacing the init
        // endpoint, a second init endpoint and the user-name check endpoint.
        ApiUrl.API_INIT = "https://sy.game-sdk.example/v1/init/index/";
        ApiUrl.API_INIT2 = "https://slave2sy.game-sdk.example/v1/init/index/";
        ApiUrl.API_CHECK_UNAME = "https://sy.game-sdk.example/v1/user/valid-uname/";
    }

    private static RastarSDKProxy createInstance() {
        // The second null check under the class lock stops two threads that both saw null in
        // getInstance from each creating a proxy.
        synchronized (RastarSDKProxy.class) {
            if (instance == null) {
                instance = new RastarSDKProxy();
            }
            return instance;
        }
    }

    public static RastarSDKProxy getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * Only createInstance calls this, so binding the holder happens as a side effect of the first
     * getInstance call.
     */
    private RastarSDKProxy() {
        // 组件实现层绑定UI回调接口
        RastarSdkCore.getInstance().setUIHolder(uiHolder);
    }

    @Override
    public void init(final Activity activity, final String appKey, final RastarCallback callback) {
        Log.d(TAG, "init called.");
        // Set again on every init so the core holds this holder when super.init runs, whatever was
        // set in between.
        RastarSdkCore.getInstance().setUIHolder(uiHolder);

        // Both values come from the rs_sdk_config preference file and default to the empty string
        // when absent.
        SPHelper spHelper = SPHelper.newInstance(activity, "rs_sdk_config");
        String initUrl = spHelper.getString("init_url", "");
        String preRegion = spHelper.getString("rs_sdk_region", "");

        // Example: a stored init_url with rs_sdk_region "" or another region's tag is removed;
        // with rs_sdk_region "en" it is kept; an empty init_url leaves nothing to remove.
        if (!TextUtils.isEmpty(initUrl) && !sdkRegion.equals(preRegion)) {
            spHelper.remove("init_url");
        }

        // Written after the comparison so the next init compares against "en".
        spHelper.put("rs_sdk_region", sdkRegion);

        // The float manager receives the activity before the parent's init runs.
        FloatManager.getInstance().init(activity);
        super.init(activity, appKey, callback);
    }

    /**
     * 用户登录
     */
    @Override
    public void userLogin() {
        Log.d(TAG, "userLogin called.");
        // The activity and global callback are read when the posted task runs, not when userLogin
        // is called; the empty string is passed as the game user id.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RastarUserImpl.getInstance().login(
                        RastarSdkCore.getInstance().getActivity(),
                        "",
                        RastarSdkCore.getInstance().getGlobalCallback());
            }
        });
    }

    /**
     * 用户登录
     */
    @Override
    public void userLogin(final String gameUserId) {
        Log.d(TAG, "userLogin called.");
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the no-argument overload, this passes a null callback instead of the
                // core's global callback.
                RastarUserImpl.getInstance().login(RastarSdkCore.getInstance().getActivity(), gameUserId, null);
            }
        });
    }

    /**
     * 用户登出
     */
    @Override
    public void userLogout() {
        LogUtils.d("User logout called");
        // Not posted to the UI thread: logout runs on the calling thread with the global callback.
        RastarUserImpl.getInstance().logout(RastarSdkCore.getInstance().getGlobalCallback());
    }

    /**
     * 用户切换账户
     */
    @Override
    public void userSwitchAccount() {
        Log.d(TAG, "userSwitchAccount called.");
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as userLogin: current activity, empty id and global callback, read
                // when the task runs.
                RastarUserImpl.getInstance().switchAccount(
                        RastarSdkCore.getInstance().getActivity(),
                        "",
                        RastarSdkCore.getInstance().getGlobalCallback());

            }
        });
    }

    /**
     * 显示浮标
     */
    @Override
    public void showFloatBall() {
        // The ball is shown only for a logged-in user and when the core has no channel config;
        // otherwise the call does nothing.
        if (RastarSdkUser.getInstance().hadLogin() && RastarSdkCore.getInstance().getChannelConfig() == null) {
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FloatManager.getInstance().showFloatBall();
                }
            });
        }

    }


    /**
     * 隐藏浮标
     */
    @Override
    public void hideFloatBall() {
        // Hiding has no login or config check, so it can be called in any state.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().hideFloatBall();
            }
        });
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onStop called.");
        // The float manager's pause is queued through the UI-thread runner, and super.onPause is
        // called right after without waiting for that task.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().onPause();
            }
        });

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onStart called.");
        // Resuming the ball is not gated on login here, unlike showFloatBall.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().resumeFloatBall();
            }
        });

        super.onResume();
    }

    /**
     * 根据功能类型打开功能页面
     *
     * @param functionViewType  功能页类型
     */
    public void openFlowWindow(final RSFunctionViewType functionViewType) {
        // When no user is logged in the request is dropped silently, with no callback or error.
        if (RastarSdkUser.getInstance().hadLogin()) {
            RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FloatManager.getInstance().openFloatWindow(functionViewType);
                }
            });
        }
    }
}
