/*
 * Drives the PUSH module from one shared object: init and dispose look up every channel that
 * RastarSdkCore lists under "PUSH", fetch its component from ComponentFactory and forward the
 * call. reportFirebaseToken sends the token stored in the SDK config to the push API, along with
 * the role, server and account token. A failed report is retried on a main-thread Handler owned by
 * the instance. dispose cancels those pending retries and then clears the singleton, so the next
 * getInstance call builds a fresh object.
 */
package com.solrotra.sdk.oversea.na.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPKeyConstants;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

/**
 * 内部推送管理类：初始化各渠道 PUSH 组件，并把 Firebase 推送 token 上报给服务器
 */
public class RastarSdkPush extends RSAbsPush {

    private static final String LOG_TAG = "RastarSdkPush : ";

    /**
     * 上报 token 网络异常时最多尝试的次数，每次间隔 3 秒
     */
    private static final int MAX_REPORT_TIMES = 3;
    /**
     * With MAX_REPORT_TIMES at 3 this gives at most one request plus two retries, each retry
     * posted 3000 ms after the previous failure.
     */
    private static final long REPORT_RETRY_DELAY_MILLIS = 3 * 1000;

    private static volatile RastarSdkPush instance;

    /**
     * Bound to the main looper, so retries run on the main thread whatever thread reported the
     * failure; keeping one handler lets dispose drop every pending retry at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RastarSdkPush() {
    }

    public static RastarSdkPush getInstance() {
        // Check and create both happen under the class lock, so concurrent first calls still share
        // one instance.
        synchronized (RastarSdkPush.class) {
            if (null == instance) {
                instance = new RastarSdkPush();
            }
            return instance;
        }
    }

    /**
     * 初始化每个已登记的 PUSH 组件
     */
    @Override
    public void init(Context context) {
        for (String channel : RastarSdkCore.getInstance().getComponentsByModule("PUSH").keySet()) {
            // Each key of the PUSH map is used as the channel name; a channel whose component
            // lookup returns null is skipped.
            RSAbsPush pushMgr = (RSAbsPush) ComponentFactory.getComponent(channel, "PUSH");
            if (null != pushMgr) {
                pushMgr.init(context);
            }
        }
    }

    /**
     * 上报本地保存的 Firebase token 与角色、区服。没有 token 时不上报。
     *
     * @param context  上下文
     * @param roleInfo 角色信息，可为 null
     * @param times    第几次尝试，从 1 开始；网络异常时重试到 MAX_REPORT_TIMES
     */
    public void reportFirebaseToken(final Context context, final RoleInfo roleInfo, final int times) {
        if (null == context) {
            return;
        }
        // The token is read from SharedPreferences on every attempt, so a retry sends whatever
        // token is stored at that moment, and stops early if it has been removed.
        String token = SPHelper.newInstance(context, SPKeyConstants.RS_SDK_CONFIG)
                .getString(SPKeyConstants.RS_FIREBASE_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            LogUtils.d(LOG_TAG + "No firebase token to report.");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("firebase_token", token);
        // Without a role, both role_id and server_id are sent as empty strings.
        params.put("role_id", null == roleInfo ? "" : roleInfo.getRoleId());
        params.put("server_id", null == roleInfo ? "" : roleInfo.getServerId());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccess_token());

        HttpApi.getInstance().postWithCommonParams(ApiUrl.API_FIREBASE_PUSH, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, ResponseData rsp) {
                LogUtils.d(LOG_TAG + "Report firebase token result -> " + rsp);
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtils.d(LOG_TAG + "Report firebase token failed(" + times + ") -> " + e);
                // Example: attempt 1 fails and retry 2 is posted; attempt 2 fails and retry 3 is
                // posted; attempt 3 fails and 3 < 3 is false, so nothing more is scheduled.
                if (times < MAX_REPORT_TIMES) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportFirebaseToken(context, roleInfo, times + 1);
                        }
                    }, REPORT_RETRY_DELAY_MILLIS);
                }
            }
        });
    }

    /**
     * 释放每个 PUSH 组件；之后 getInstance 返回新的实例
     */
    @Override
    public void dispose() {
        // Pending retries are removed first so none fires against components that are about to be
        // disposed.
        handler.removeCallbacksAndMessages(null);
        for (String channel : RastarSdkCore.getInstance().getComponentsByModule("PUSH").keySet()) {
            RSAbsPush pushMgr = (RSAbsPush) ComponentFactory.getComponent(channel, "PUSH");
            if (null != pushMgr) {
                pushMgr.dispose();
            }
        }
        instance = null;
    }
}
