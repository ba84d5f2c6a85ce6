package com.solrotra.sdk.oversea.na.push;

import android.content.Context;

/**
 * <p>
 * 推送模块接口，RastarSdkPush 与各渠道 PUSH 组件都继承此类。
 * 所有方法默认不做任何事，渠道只覆盖它支持的调用。
 */
public abstract class RSAbsPush {

    /**
     * 初始化推送
     */
    public void init(Context context) {
    }

    /**
     * 设置 LiveOps 通知图标样式
     *
     * @param context       上下文
     * @param smallIconName 小图标资源名
     * @param largeIconName 大图标资源名
     * @param iconBgColor   图标背景色
     */
    public void setLiveOpsNotificationIconStyle(Context context, String smallIconName, String largeIconName, int iconBgColor) {
    }

    /**
     * 释放资源
     */
    public void dispose() {
    }
}
