/*
 * Static entry points that forward each call to core SDK objects (RastarSdkCore, RastarSdkTrack,
 * HttpApi, PayAnalyzer, UserApiUtils, DebugDialog). No state is held here, so results depend on
 * what those objects hold at call time.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;

/**
 * SDK内部接口：供各区域实现与渠道组件访问核心功能
 */
public class InternalAPI {

    /**
     * 通过全局回调返回结果给游戏
     */
    public static void globalCallback(int code, String msg, String data) {
        // The global callback is read from the core on every call, so whichever callback is set at
        // that moment receives the result.
        RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), code, msg, data);
    }

    public static Activity getMainActivity() {
        // Returns the activity the core holds at this moment; nothing is cached here.
        return RastarSdkCore.getInstance().getActivity();
    }

    public static void runOnUIThread(Runnable runnable) {
        RastarSdkCore.getInstance().runOnUIThread(runnable);
    }

    public static AccountInfo getCurrentAccountInfo() {
        return RastarSdkCore.getInstance().getCurrentAccountInfo();
    }

    public static RoleInfo getCurrentRoleInfo() {
        // Role info comes from the tracking module, not from the core like the account info above.
        return RastarSdkTrack.getInstance().getCurrentRoleInfo();
    }

    /**
     * 获取通用token
     */
    public static void getToken(ApiCallback callback) {
        // The token result arrives only through the callback.
        UserApiUtils.requestToken(callback);
    }

    /**
     * POST请求，带公共参数并签名
     */
    public static void postRequest(String url, HashMap<String, String> params, ApiCallback callback) {
        HttpApi.getInstance().postWithCommonParams(url, params, callback);
    }

    /**
     * POST请求，只签名不加公共参数
     */
    public static void postRequestNoCommonParams(String url, HashMap<String, String> params, ApiCallback callback) {
        HttpApi.getInstance().postWithoutCommonParams(url, params, callback);
    }

    /**
     * 稍后查询本地记录的未完成订单的状态
     */
    public static void queryOrderStatus() {
        PayAnalyzer.getInstance().scheduleStatusCheck();
    }

    /**
     * 上报错误日志到服务器
     */
    public static void trackingErrorLog2RS(String errorCode, String errorMsg) {
        // Errors go through the tracking module, the same one that supplies the role info.
        RastarSdkTrack.getInstance().collectError(errorCode, errorMsg);
    }

    /**
     * 调试弹窗（仅调试模式下显示）
     */
    public static void showDebugDialog(Context context, String title, String msg) {
        DebugDialog.showDebugDialog(context, title, msg);
    }
}
