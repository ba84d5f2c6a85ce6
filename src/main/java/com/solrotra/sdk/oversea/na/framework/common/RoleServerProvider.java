/*
 * Both getters read the track singleton's current role on every call and keep nothing between
 * calls.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Context;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

/**
 * 提供当前游戏角色所在的角色id与区服id（取自最近一次上报的角色信息），无角色时为空字符串
 */
public class RoleServerProvider {

    public RoleServerProvider(Context context) {
    }

    public String getRoleId(Context context) {
        RoleInfo roleInfo = RastarSdkTrack.getInstance().getCurrentRoleInfo();
        // A missing role and a missing id both give an empty string, so this never returns null.
        return roleInfo == null || roleInfo.getRoleId() == null ? "" : roleInfo.getRoleId();
    }

    public String getServerId(Context context) {
        RoleInfo roleInfo = RastarSdkTrack.getInstance().getCurrentRoleInfo();
        return roleInfo == null || roleInfo.getServerId() == null ? "" : roleInfo.getServerId();
    }
}
