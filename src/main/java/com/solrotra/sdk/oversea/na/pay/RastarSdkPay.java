/*
 * Entry point for payments. pay() checks init and login, blocks repeat calls for 3 seconds,
 * requests a pay token, then posts the create-order request whose reply CreateOrderCallback
 * routes. It also forwards init, supplemental delivery and role-enter events to every registered
 * PAY component, queries product details through one channel component, and builds order
 * parameters and web payment URLs. Components are looked up by name under the PAY module through
 * ComponentFactory. Order bills are kept by PayAnalyzer, saved by dispose() and restored by
 * initialize().
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ComponentFactory;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.pay.ui.PayDialog;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 内部支付管理类
 */

public class RastarSdkPay extends RSAbsPay {

    /**
     * volatile so that the double-checked creation in getInstance() publishes a fully built object
     * to other threads.
     */
    private static volatile RastarSdkPay instance;

    /**
     * Lazily creates the single instance. dispose() clears it, so the next call starts with paying
     * false and lastClickTime 0.
     */
    public static RastarSdkPay getInstance() {

        if (null == instance) {
            synchronized (RastarSdkPay.class) {
                if (null == instance) {
                    instance = new RastarSdkPay();
                }
            }
        }
        return instance;
    }

    private RastarSdkPay() {
    }

    /**
     * Restores the order bills that dispose() saved, then initializes every PAY component
     * registered in core with the activity and callback.
     */
    public void initialize(Activity activity, RastarCallback callback) {
        PayAnalyzer.getInstance().restoreOrderBills();
        // Each key is a component name, and any name ComponentFactory cannot resolve to an
        // RSAbsPay is skipped.
        for (String component : RastarSdkCore.getInstance().getComponentsByModule("PAY").keySet()) {
            RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent(component, "PAY");
            if (null != absPay) {
                absPay.init(activity, callback);
            }
        }
    }

    /**
     * Time in ms of the last payment-method button click, written by PaymentSelectClickListener
     * for its 1000 ms debounce.
     */
    public long lastClickTime = 0;
    /**
     * While true, pay() answers 5004. It is cleared by the delayed reset below or by a retry from
     * AgeConfirmClickListener.
     */
    boolean paying = false;

    /**
     * Bound to the main looper, so the paying reset runs on the UI thread whatever thread called
     * pay().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final RastarCallback callback) {

        // The init and login checks answer 1004 and 5002 before paying is touched, so these
        // rejections never block a later call.
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            LogUtils.d("user pay fail. sdk not int.");
            if (null != callback) {
                callback.onResult(new RastarResult(1004, null, "please init first."));
            }
            return;
        }
        if (!RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.d("user pay fail. sdk not login.");
            if (null != callback) {
                callback.onResult(new RastarResult(5002, null, "please login first."));
            }
            return;
        }

        if (paying) {
            if (null != callback) {
                callback.onResult(new RastarResult(5004, null, "please try again later."));
            }
            return;
        }

        // Set before the token request, so a second call while the request is in flight is
        // rejected.
        paying = true;

        // Cleared after 3000 ms whatever the outcome. A call at t=0 blocks further calls until
        // t=3000, even if the payment ends sooner or is still open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paying = false;
            }
        }, 3 * 1000);

        /*
         * 1、生成token
         * 2、生成订单
         */
        UserApiUtils.requestPayToken(new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable t) {

                // Token failures go to this call's own callback, not to a later or rejected caller.
                if (null != callback) {
                    callback.onResult(new RastarResult(5002, null, t.getMessage()));
                }

                // 收集异常错误信息
                RastarSdkTrack.getInstance().collectError("error_pay", t.toString());
            }

            @Override
            public void onSuccess(int httpCode, ResponseData responseData) {

                // The token is the response data string. A null or empty token ends the flow with
                // 5002 and no order is created.
                String token = responseData.getData();

                if (StringUtils.isEmpty(token)) {
                    if (null != callback) {
                        callback.onResult(new RastarResult(5002, null, "Get token failed"));
                    }
                    return;
                }

                // On success the order flow carries this call's own callback.
                requestPayOrder(activity, payInfo, token, callback);
            }
        });
    }

    /**
     * 查询Google商品信息
     *
     * @param productItemList 查询商品列表
     * @param callback       结果回调
     */
    public void queryGoogleSkuDetailsAsync(final List<String> productItemList, final RastarCallback callback) {
        // Always uses the GOOGLE PAY component, and the querying guard does not apply to this
        // method.
        RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent("GOOGLE", "PAY");
        if (null == absPay) {
            RastarResult.onResult(callback, 400, "Google Channel not supported", null);
            return;
        }

        absPay.querySkuDetailsAsync(productItemList, callback);
    }

    /**
     * Lets only one queryProductDetailsAsync run at a time. It is cleared inside the wrapped
     * callback.
     */
    private boolean querying = false;

    /**
     * 查询指定渠道商品信息
     *
     * @param channel         渠道名称
     * @param productItemList 查询商品列表
     * @param callback       结果回调
     */
    public void queryProductDetailsAsync(final String channel, final List<String> productItemList, final RastarCallback callback) {

        // A second call while a query runs gets 400 at once and leaves the running query
        // untouched.
        if (querying) {
            RastarResult.onResult(callback, 400, "Another query task is running.", null);
            return;
        }

        RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent(channel, "PAY");
        if (null == absPay) {
            querying = false;
            RastarResult.onResult(callback, 400, channel + " Channel not supported", null);
            return;
        }

        // Set only after the component is found, so an unknown channel leaves the guard clear.
        querying = true;

        // Wrapping the caller's callback lets querying reset before the caller sees the code,
        // message and data.
        absPay.querySkuDetailsAsync(productItemList, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                querying = false;
                RastarResult.onResult(callback, result.code, result.msg, result.data);
            }
        });
    }

    @Override
    public void notifySupplementDelivery() {
        // Forwards to every resolvable PAY component in the order core's map returns their names.
        for (String component : RastarSdkCore.getInstance().getComponentsByModule("PAY").keySet()) {
            RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent(component, "PAY");
            if (null != absPay) {
                absPay.notifySupplementDelivery();
            }
        }
    }

    @Override
    public void dispose() {
        // Saves the order bills so initialize() can restore them. Clearing instance makes the next
        // getInstance() build a new object, so paying, querying and lastClickTime start fresh.
        PayAnalyzer.getInstance().storeOrderBills();
        instance = null;
    }

    @Override
    public void onRoleEnterGame(RoleInfo roleInfo) {
        // Passes the entering role to every resolvable PAY component.
        for (String component : RastarSdkCore.getInstance().getComponentsByModule("PAY").keySet()) {
            RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent(component, "PAY");
            if (null != absPay) {
                absPay.onRoleEnterGame(roleInfo);
            }
        }
    }

    /**
     * 请求下单
     *
     * @param activity 活动
     * @param payInfo  支付信息
     * @param token    token
     * @param callback 回调
     */
    private void requestPayOrder(final Activity activity, final PayInfo payInfo, String token, final RastarCallback callback) {

        // 构建下单参数
        HashMap<String, String> requestParams = buildOrderParams(activity, payInfo, token);

        // Called only after a token is obtained. The reply goes to a new CreateOrderCallback that
        // carries this instance and the caller's activity, payInfo and callback.
        HttpApi.getInstance().postWithoutCommonParams(ApiUrl.API_PAY_ORDER, requestParams, new CreateOrderCallback(this, callback, activity, payInfo));
    }

    void openPayWebView(Activity activity, String payWebUrl, String orderNo, RastarCallback callback) {
        // A new PayDialog is built on each call, and the order number is added to PayAnalyzer's
        // bills before the dialog is shown.
        PayDialog payDialog = new PayDialog(activity);
        payDialog.setPayParams(callback, payWebUrl);
        if (payDialog.isShowing()) {
            payDialog.dismiss();
        }
        // save order
        PayAnalyzer.getInstance().addOrderBill(orderNo);
        payDialog.show();
    }

    /**
     * 构建下单参数
     *
     * @param context 上下文
     * @param payInfo 支付信息
     * @param token   token
     * @return 下单参数
     */
    private HashMap<String, String> buildOrderParams(Context context, PayInfo payInfo, String token) {
        HashMap<String, String> params = new HashMap<>();
        // Common fields come from core, SDK utilities and device info. Role, server and order
        // fields are copied from payInfo as given.
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());
        params.put("sys_language", SDKUtils.getLanguageCode());
        params.put("time_zone", SDKUtils.getTimeZoneID());
        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        params.put("token", token);
        params.put("role_id", payInfo.getRoleId());
        params.put("role_name", payInfo.getRoleName());
        params.put("role_level", payInfo.getRoleLevel());
        params.put("server_id", payInfo.getServerId());
        params.put("server_name", payInfo.getServerName());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // An empty access_token is sent when no account is known.
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccess_token());
        params.put("order_amt", payInfo.getMoney());
        params.put("app_order_no", payInfo.getOrderId());
        params.put("app_subject", payInfo.getGoodsName());
        params.put("app_ext", payInfo.getOrderExt());
        params.put("currency", payInfo.getCurrency());
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("os", "android");
        params.put("android_id", DeviceUtils.getAndroidID(context));
        // 留给CCH内扩展数据
        params.put("cch_pay_data", "");
        // 添加广告标识信息
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String adId = spHelper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adId)) {
            params.put("ad_id", adId);
        }
        return params;
    }

    /**
     * Adds showTitlebar=1 to paramsMap in place, then joins the map onto host. For host h/p and a
     * map holding only a=1, the result is h/p?a=1&showTitlebar=1 in the map's iteration order.
     * When host already contains a question mark, & is used instead.
     */
    String buildPayUrl(Context context, String host, Map<String, String> paramsMap) {

        paramsMap.put("showTitlebar", "1");

        String queryString = toQueryString(paramsMap);
        String payUrl = host.contains("?") ? (host + "&" + queryString) : (host + "?" + queryString);

        LogUtils.d("payUrl --> "+payUrl);

        return payUrl;
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order. A null map
     * returns null.
     */
    private String toQueryString(Map<String, String> params) {
        String queryString = null;

        if (params != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<Entry<String, String>> it = params.entrySet().iterator();
            String key, value;
            while (it.hasNext()) {
                Entry<String, String> e = it.next();
                key = e.getKey();
                value = e.getValue();
                sb.append(key).append("=");
                sb.append(value).append("&");
            }
            // Drops the trailing &. buildPayUrl always adds an entry first, so the builder is
            // non-empty on that path.
            sb.replace(sb.length() - 1, sb.length(), "");
            queryString = sb.toString();
        }
        return queryString;
    }

    /**
     * An unknown channel gives 5002 naming the channel. Otherwise payInfo is overwritten with the
     * server order: goods description becomes product_id, order id becomes R_order_no and order
     * ext becomes notify_url. The component's pay() then runs with the same callback.
     */
    public void channelPay(Activity activity, String channelName, PayInfo payInfo, OrderData orderData, RastarCallback callback) {
        RSAbsPay absPay = (RSAbsPay) ComponentFactory.getComponent(channelName, "PAY");
        if (null == absPay) {
            if (null != callback) {
                callback.onResult(new RastarResult(5002, null, String.format("%s channel payment not supported", channelName)));
            }
            return;
        }
        payInfo.setGoodsDesc(orderData.getCch_data().getProduct_id());
        payInfo.setOrderId(orderData.getR_order_no());
        payInfo.setOrderExt(orderData.getCch_data().getNotify_url());

        absPay.pay(activity, payInfo, callback);
    }

}
