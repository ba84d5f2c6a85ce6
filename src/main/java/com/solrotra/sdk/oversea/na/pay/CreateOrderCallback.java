/*
 * Receives the server's reply to the create-order request and routes it by the code in the
 * response body, which is separate from the HTTP status. Codes 1524, 6004 and 6005 show a dialog
 * through the core UI holder and pass this object to a click listener, or report 5002 when no
 * holder exists. Code 200 parses the order and picks the channel or web payment path. Any other
 * code reports 5002 and records the error. The activity, payInfo, callback and owning RastarSdkPay
 * are package-visible fields, so the listeners and OpenPayWebRunnable can resume or restart the
 * flow.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSUIHolder;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 创建订单回调
 */
class CreateOrderCallback extends ApiCallback {

    /**
     * This call's callback gets every result, failures included.
     */
    final RastarCallback callback;
    final Activity activity;
    final PayInfo payInfo;
    /**
     * The RastarSdkPay that sent the request. The listeners use it to call pay() or
     * openPayWebView() and to clear its paying flag.
     */
    final RastarSdkPay payInstance;

    CreateOrderCallback(final RastarSdkPay payInstance, final RastarCallback callback, final Activity activity, final PayInfo payInfo) {
        this.payInstance = payInstance;
        this.callback = callback;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    /**
     * On a transport failure the caller gets 5002 with the throwable's full toString text, and the
     * same text is recorded under error_pay.
     */
    @Override
    public void onFailure(Throwable t) {

        LogUtils.d("create order fail -> " + t.toString());

        if (null != callback) {
            callback.onResult(new RastarResult(5002, null, t.toString()));
        }

        // 收集异常错误信息
        RastarSdkTrack.getInstance().collectError("error_pay", t.toString());
    }

    @Override
    public void onSuccess(int httpCode, final ResponseData responseData) {

        // 网络请求成功，httpCode为http请求状态码，code为服务端请求状态码
        // code等于200做交易处理，其他情况提示用户错误信息
        if (1524 == responseData.getCode()) {
            // 禁止支付
            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
            // Without a UI holder no dialog can be shown, so the forbid case ends at once with
            // 5002 and the server message.
            if (null == uiHolder) {
                RastarResult.onResult(callback, 5002, responseData.getMsg(), null);
            } else {
                // With a holder, the outcome is left to ForbidPayClickListener, and no result is
                // sent from this method.
                uiHolder.showForbidPayDialog(activity, responseData.getMsg(), new ForbidPayClickListener(this, responseData));
            }
            // 收集异常错误信息
            RastarSdkTrack.getInstance().collectError("error_pay", String.format("%s - serverId = %s, roleId = %s", responseData.getMsg(), payInfo.getServerId(), payInfo.getRoleId()));
        } else if (6004 == responseData.getCode()) {
            // 年龄限制
            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
            if (null == uiHolder) {
                RastarResult.onResult(callback, 5002, responseData.getMsg(), null);
            } else {
                // AgeConfirmClickListener receives this object so a retry button can call pay()
                // again with the same activity, payInfo and callback.
                Dialog dialogAgeConfirm = uiHolder.showPaymentAgeConfirmDialog(activity, new AgeConfirmClickListener(this, responseData), callback);
                // A null dialog means nothing was shown, so the caller is answered with 5002
                // rather than waiting for a click.
                if (null == dialogAgeConfirm) {
                    RastarResult.onResult(callback, 5002, responseData.getMsg(), null);
                }
            }
        } else if (6005 == responseData.getCode()) {
            // 金额限制
            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
            if (null == uiHolder) {
                RastarResult.onResult(callback, 5002, responseData.getMsg(), null);
            } else {
                // The amount limit reuses the forbid-pay dialog with AmountLimitClickListener. A
                // null dialog also falls back to 5002.
                Dialog dialogForbid = uiHolder.showForbidPayDialog(activity, responseData.getMsg(), new AmountLimitClickListener(this, responseData));
                if (null == dialogForbid) {
                    RastarResult.onResult(callback, 5002, responseData.getMsg(), null);
                }
            }
            // 收集异常错误信息
            RastarSdkTrack.getInstance().collectError("error_pay", String.format("%s - serverId = %s, roleId = %s", responseData.getMsg(), payInfo.getServerId(), payInfo.getRoleId()));
        } else if (200 == responseData.getCode()) {

            OrderData orderData = null;

            try {
                // Gson returns null for empty data; that ends in 5002 below.
                orderData = new Gson().fromJson(responseData.getData(), OrderData.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON ends the flow here with its own message. The null check below
                // therefore only handles well-formed but empty data.
                LogUtils.d("handle create order data exception -> " + e.toString());
                if (null != callback) {
                    callback.onResult(new RastarResult(5002, null, "create order data parse exception."));
                }
                e.printStackTrace();
                return;
            }

            if (null != orderData) {

                SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();

                // A channel config marked only-channel-pay sends the order straight to that
                // channel's component and skips the device config and web payment entirely.
                if (null != channelConfig && channelConfig.isOnlyChannelPay()) {
                    String channelName = channelConfig.getChannelName();
                    payInstance.channelPay(activity, channelName, payInfo, orderData, callback);
                    return;
                }

                // The device field holds an encoded JSON config. When it is empty the order goes
                // to the GOOGLE component at the end.
                String payConfig = orderData.getDevice();

                if (!TextUtils.isEmpty(payConfig)) {

                    // The value is decoded before parsing. A JSONException from the decoded text
                    // is caught and also falls through to the GOOGLE channel.
                    String trueDevice = SDKUtils.decodeSpecial(payConfig);

                    LogUtils.d("create order. trueDevice --> " + trueDevice);

                    JSONObject configObject;

                    try {
                        configObject = new JSONObject(trueDevice);

                        // optString with an empty default makes missing keys read as empty
                        // strings, which fails the web-payment check instead of throwing.
                        String domainId = configObject.optString("id", "");
                        String domainUrl = configObject.optString("rs_url", "");
                        String otherPayTitle = configObject.optString("other_pay", "");

                        // The title is stored on payInfo before the id check, so it travels with
                        // payInfo whichever path runs next.
                        payInfo.putStringExtra("other_pay_title", otherPayTitle);

                        // 配置匹配时打开网页支付
                        if (!TextUtils.isEmpty(domainId) && !TextUtils.isEmpty(domainUrl) && domainId.equals("0FGX3kuc")) {

                            // 第三方支付参数信息
                            Map<String, String> paramsMap = orderData.getTrade_data();

                            // trade_data from the order is the base of the web-payment query.
                            // uinfo is added only when an account exists and its value is
                            // non-empty.
                            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                            String uinfo = accountInfo == null ? "" : accountInfo.getUinfo();
                            if (!TextUtils.isEmpty(uinfo))
                                paramsMap.put("uinfo", uinfo);

                            // sdk_type is the UI holder's region and is left out when there is no
                            // holder.
                            RSUIHolder uiHolder = RastarSdkCore.getInstance().getUIHolder();
                            if (null != uiHolder)
                                paramsMap.put("sdk_type", uiHolder.getSdkRegion());

                            paramsMap.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());

                            // buildPayUrl adds showTitlebar=1 to this map and appends every entry
                            // to rs_url.
                            String payUrl = payInstance.buildPayUrl(activity, domainUrl, paramsMap);

                            // 加载页面需要在UI线程操作
                            RastarSdkCore.getInstance().runOnUIThread(new OpenPayWebRunnable(this, payUrl, orderData));

                            // Returning here stops the GOOGLE fallback below from also starting a
                            // payment for the same order.
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached when the device config is empty, fails to parse, or its id or rs_url
                // does not match.
                payInstance.channelPay(activity, "GOOGLE", payInfo, orderData, callback);
            } else {
                RastarResult.onResult(callback, 5002, "create order data is empty.", null);
            }
        } else {

            // 下单异常结果返回CP
            RastarResult.onResult(callback, 5002, responseData.getMsg(), null);

            // For example, code 500 with msg busy gives "code : 500,\nmsg : busy". That text is
            // used for both the error record and the debug dialog.
            String msgError = String.format("code : %d,\nmsg : %s", responseData.getCode(), responseData.getMsg());

            // 收集异常错误信息
            RastarSdkTrack.getInstance().collectError("error_pay", msgError);

            // The debug dialog appears after the caller has already been told 5002.
            DebugDialog.showDebugDialog(activity, "error_pay", msgError);
        }
    }

    @Override
    public void onStart() {

    }

}
