package com.solrotra.sdk.oversea.na.track;

import android.content.Context;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import java.util.Map;

/**
 * <p>
 * 数据统计模块接口，RastarSdkTrack 与各渠道 TRACK 组件都继承此类。
 * 角色回调有空的默认实现，渠道只覆盖它需要的调用。
 */
public abstract class RSAbsTrack {

    /**
     * 事件统计
     *
     * @param context   上下文，可能为 null
     * @param eventName 事件名称
     * @param params    事件参数，可能为 null
     */
    public abstract void eventTracking(Context context, String eventName, Map<String, Object> params);

    /**
     * 释放资源
     */
    public abstract void dispose();

    /**
     * 创建角色
     */
    public void roleCreate(RoleInfo role) {
    }

    /**
     * 角色进入游戏
     */
    public void roleEnterGame(RoleInfo role) {
    }

    /**
     * 角色升级
     */
    public void roleUpgrade(RoleInfo role) {
    }
}
