/*
 * Holds a single in-memory current role: each of the three role events replaces it with the given
 * role, and onLogout clears it. Every method locks the same instance, so a reader never sees a
 * half-done update, and the most recent call wins.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

/**
 * 记录当前游戏角色的状态。由 RastarSdkTrack 在角色创建、进入游戏、升级时更新，登出时清空。
 * 长链接和支付通过 RastarSdkTrack.getCurrentRoleInfo 读取当前角色。
 */
public class RoleStateManager {

    /**
     * 当前角色, 未进入游戏或登出后为null
     */
    private RoleInfo currentRole;

    /**
     * 角色状态只保存在内存中, 每次启动游戏重新进入角色后才有当前角色
     */
    public RoleStateManager(Context context) {
    }

    public synchronized RoleInfo getCurrentRole() {
        return currentRole;
    }

    public synchronized void onRoleCreate(RoleInfo role) {
        LogUtils.d("Role create: " + role);
        // A null role passed here also clears the current role, the same as onLogout.
        currentRole = role;
    }

    public synchronized void onRoleEnterGame(RoleInfo role) {
        LogUtils.d("Role enter game: " + role);
        currentRole = role;
    }

    public synchronized void onRoleUpgrade(RoleInfo role) {
        LogUtils.d("Role upgrade: " + role);
        currentRole = role;
    }

    public synchronized void onLogout() {
        currentRole = null;
    }
}
