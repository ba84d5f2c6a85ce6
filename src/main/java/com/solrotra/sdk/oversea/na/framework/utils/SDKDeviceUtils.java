/*
 * Builds and caches two device identifiers in the common-data preferences. The first is a stable
 * SDK device id, taken from the stored advertising id, the Android ID or a random UUID. The second
 * is the IMEI, when the system allows it to be read.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPKeyConstants;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备标识
 */
public class SDKDeviceUtils {

    /**
     * SDK设备id。首次获取时生成并保存，之后保持不变：
     * 有效的Google广告id优先；否则由 Android ID 生成的 UUID；都没有时为随机 UUID。
     *
     * @return 设备id；context 为 null 时返回空字符串
     */
    public static String getSDKDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        SPHelper spHelper = SPHelper.newInstance(context, SPKeyConstants.RS_COMMON_DATA_PREF);
        // Once saved, the id is returned as is, so later changes to the ad id or Android ID never
        // alter it.
        String deviceId = spHelper.getString(SPKeyConstants.RS_DEV, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // The ad id is read from the SDK config preferences, not from the system, so it is used
        // only if it was stored before the first call.
        String adId = SPHelper.newInstance(context, SPKeyConstants.RS_SDK_CONFIG).getString(SPKeyConstants.RS_AD_ID, "");
        if (CommonUtil.isValidAdId(adId)) {
            deviceId = adId;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                // nameUUIDFromBytes always maps the same Android ID to the same name-based UUID.
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                deviceId = UUID.randomUUID().toString();
            }
        }
        spHelper.put(SPKeyConstants.RS_DEV, deviceId);
        return deviceId;
    }

    /**
     * 手机 IMEI。需要 READ_PHONE_STATE 权限，且新系统上普通应用无法获取，取不到时返回空字符串。
     *
     * @param useCache 是否优先使用之前获取并保存的值
     */
    public static String getPhoneIMEI(Context context, boolean useCache) {
        if (context == null) {
            return "";
        }
        SPHelper spHelper = SPHelper.newInstance(context, SPKeyConstants.RS_COMMON_DATA_PREF);
        // With useCache false the system is still queried, and a value it returns still overwrites
        // the cache.
        if (useCache) {
            String cached = spHelper.getString(SPKeyConstants.RS_IMEI, "");
            if (!TextUtils.isEmpty(cached)) {
                return cached;
            }
        }
        String imei = "";
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // getDeviceId can throw on newer systems even with the permission. The
                    // exception is swallowed and treated as no value.
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                // 系统不允许获取
                imei = "";
            }
        }
        // Empty results are not cached, so later calls try the system again.
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        spHelper.put(SPKeyConstants.RS_IMEI, imei);
        return imei;
    }
}
