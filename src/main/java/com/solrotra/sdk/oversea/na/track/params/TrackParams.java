/*
 * Builds the string maps of request parameters for the SDK's tracking calls. Each static method
 * reads device data, SDK ids or the signed-in account at call time and returns a new HashMap. Most
 * of them also add a stored "ad_id" when one is set. errorParams and rankParams need no Context,
 * and gameParams and rankParams use the track timestamp instead of device brand and model.
 */
package com.solrotra.sdk.oversea.na.track.params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.util.HashMap;
import java.util.Random;

public class TrackParams {

    //*****************************埋点统计数据**************************//

    public static HashMap<String, String> actionParams(Context context, String action) {
        // Brand and model start the map, as in most builders here.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());

        // The value is an MD5 of the app id, the current time in milliseconds and a random int, so
        // each call gets a new run id.
        params.put("run_id", EncryptUtils.encryptMD5ToString(RastarSdkCore.getInstance().getAppID()
                + System.currentTimeMillis() + new Random().nextInt()));

        params.put("action", action);

        // The "ad_id" key from the "rs_sdk_config" preferences is added only when it is not empty,
        // so the server gets no empty ad_id field.
        SPHelper helper = new SPHelper(context, "rs_sdk_config");
        String adid = helper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid)) {
            params.put("ad_id", adid);
        }

        return params;
    }

    public static HashMap<String, String> accountParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // With no signed-in account, the token is sent as an empty string instead of being left
        // out.
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccess_token());

        SPHelper helper = new SPHelper(context, "rs_sdk_config");
        String adid = helper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid)) {
            params.put("ad_id", adid);
        }

        return params;
    }

    /**
     * Builds the same keys and values as accountParams.
     */
    public static HashMap<String, String> tokenParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        params.put("access_token", null == accountInfo ? "" : accountInfo.getAccess_token());

        SPHelper helper = new SPHelper(context, "rs_sdk_config");
        String adid = helper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid)) {
            params.put("ad_id", adid);
        }

        return params;
    }

    public static HashMap<String, String> deviceParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", AppUtils.getAppPackageName(context));
        params.put("wpi", String.valueOf(ScreenUtils.getScreenWidth(context)));
        params.put("hpi", String.valueOf(ScreenUtils.getScreenHeight(context)));
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        // The network type enum is sent by its toString name.
        params.put("net", NetworkUtils.getNetworkType(context).toString());
        params.put("app_device", SDKUtils.getAppDev(context));
        params.put("os", "android");
        params.put("os_ver", Build.VERSION.RELEASE);

        // This key appears only in deviceParams.
        params.put("android_id", DeviceUtils.getAndroidID(context));

        SPHelper helper = new SPHelper(context, "rs_sdk_config");
        String adid = helper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid)) {
            params.put("ad_id", adid);
        }

        return params;
    }

    public static HashMap<String, String> roleParams(Context context, String action, String roleInfo) {
        HashMap<String, String> params = new HashMap<>();
        // The role info string is passed through as given.
        params.put("role_info", roleInfo);

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        params.put("uinfo", null == accountInfo ? "" : accountInfo.getUinfo());

        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("action", action);

        SPHelper helper = new SPHelper(context, "rs_sdk_config");
        String adid = helper.getString("ad_id", "");
        if (!TextUtils.isEmpty(adid)) {
            params.put("ad_id", adid);
        }

        return params;
    }

    /**
     * Takes no Context, so it never reads the stored ad_id.
     */
    public static HashMap<String, String> errorParams(String action, String error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("error_msg", error);
        params.put("action", action);
        return params;
    }

    //*****************************游戏数据**************************//

    public static HashMap<String, String> gameParams(Context context, RoleInfo roleInfo) {
        HashMap<String, String> params = new HashMap<>();

        // The timestamp comes from RastarSdkTrack, not from the device clock.
        params.put("tm", String.valueOf(RastarSdkTrack.getInstance().getTimeStamp()));
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());

        params.put("time_zone", SDKUtils.getTimeZoneID());
        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());

        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // A missing account or missing user detail gives an empty openid.
        UserDetail userDetail = null == accountInfo ? null : accountInfo.getUserDetail();
        params.put("openid", null == userDetail ? "" : userDetail.getUid());

        // roleInfo must not be null; all five role fields are read from it with no check.
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_level", roleInfo.getRoleLevel());
        params.put("role_name", roleInfo.getRoleName());
        params.put("server_id", roleInfo.getServerId());
        params.put("server_name", roleInfo.getServerName());

        return params;
    }

    public static HashMap<String, String> rankParams(String token, RoleInfo roleInfo) {
        // "ar" joins its four values with '|'. For example, cch "10", app "200", token "abc" and
        // level "5" give "10|200|abc|5". A null token becomes the text "null".
        HashMap<String, String> params = new HashMap<>();

        params.put("tm", String.valueOf(RastarSdkTrack.getInstance().getTimeStamp()));
        //cch_id|app_id|token|玩家等级
        params.put("ar", String.format("%s|%s|%s|%s",
                RastarSdkCore.getInstance().getCCHID(),
                RastarSdkCore.getInstance().getAppID(),
                token,
                roleInfo.getRoleLevel()
                ));

        return params;
    }
}
