/*
 * Sends a purchase that has no order id to the reward-notify endpoint once a common token has
 * arrived. The request map is built from SDK, device, account, role and receipt data and posted
 * without common parameters, and the result goes to RewardNotifyResultCallback, which reads this
 * object's fields.
 */
package com.solrotra.sdk.oversea.google.pay;

import com.android.billingclient.api.Purchase;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

/**
 * Fields are package-visible so RewardNotifyResultCallback can reach the manager and purchase
 * through this object.
 */
class RewardNotifyCallback extends ApiCallback {
    final GooglePayManager manager;
    final RoleInfo roleInfo;
    final Purchase purchase;

    RewardNotifyCallback(GooglePayManager manager, RoleInfo roleInfo, Purchase purchase) {
        this.manager = manager;
        this.roleInfo = roleInfo;
        this.purchase = purchase;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure(Throwable t) {
        // After a token request failure, a fresh inventory query finds the still unconsumed
        // purchase again, which retries the reward path.
        LogUtils.d("Notify google reward with exception ->" + t.toString());
        manager.queryInventoryAsync();
    }

    @Override
    public void onSuccess(int statusCode, ResponseData result) {
        // A non-200 token response stops here without requerying inventory, unlike onFailure.
        if(200 != result.getCode()) {
            LogUtils.d("Notify google reward failed: Get common token failed.");
            return;
        }

        String token = result.getData();
        HashMap map = new HashMap<>();
        map.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        map.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        map.put("app_id", RastarSdkCore.getInstance().getAppID());
        map.put("md_id", RastarSdkCore.getInstance().getMDID());
        map.put("sys_language", SDKUtils.getLanguageCode());
        map.put("time_zone", SDKUtils.getTimeZoneID());
        map.put("device_id", SDKDeviceUtils.getSDKDeviceId(RastarSdkCore.getInstance().getAppContext()));
        map.put("token", token);

        AccountInfo info = InternalAPI.getCurrentAccountInfo();
        // Without a logged-in account nothing is posted and the purchase stays owned.
        if(null == info) {
            return;
        }
        map.put("access_token", info.getAccess_token());
        map.put("role_id", roleInfo.getRoleId());
        map.put("role_name", roleInfo.getRoleName());
        map.put("role_level", roleInfo.getRoleLevel());
        map.put("server_id", roleInfo.getServerId());
        map.put("server_name", roleInfo.getServerName());
        // Only the first product is sent; notifyGoogleReward returns early for purchases with no
        // products, so index 0 exists.
        map.put("app_subject_id", purchase.getProducts().get(0));
        map.put("receipt_data", purchase.getOriginalJson());
        map.put("receipt_sign", purchase.getSignature());
        map.put("app_ext", "");

        //Call google extra api
        InternalAPI.postRequestNoCommonParams(
                ApiUrl.API_GOOGLE_REWARD_NOTIFY,
                map,
                new RewardNotifyResultCallback(RewardNotifyCallback.this));
    }
}
