package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * 用户组件（USER 模块）的基类。各渠道的登录实现由 ComponentFactory 按渠道创建。
 * 登录结果: 2001 成功（data 为登录数据的 JSON）, 2002 失败, 2003 取消。
 */
public abstract class RSAbsUser {

    /**
     * 登录
     *
     * @param activity 当前Activity
     * @param extInfo  附加信息
     * @param callback 登录结果回调
     */
    public abstract void login(Activity activity, String extInfo, RastarCallback callback);

    /**
     * 登出
     */
    public abstract void logout(RastarCallback callback);

    /**
     * 释放
     */
    public abstract void dispose();

    /**
     * 切换账号。默认重新走一次登录, 需要确认框等流程的组件自行重写
     */
    public void switchAccount(Activity activity, String extInfo, RastarCallback callback) {
        login(activity, extInfo, callback);
    }
}
