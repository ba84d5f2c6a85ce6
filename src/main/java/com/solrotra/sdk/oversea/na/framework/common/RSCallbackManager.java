package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

/**
 * <p>
 * SDK内部的 Activity 结果回调管理：各功能按请求码登记回调，
 * 宿主 Activity 的 onActivityResult 经 {@link #onActivityResult(int, int, Intent)} 分发给对应的回调。
 * <p>
 * 请求码由 {@link RSCallbackManagerImpl.RequestCodeOffset#toRequestCode()} 生成。
 */
public abstract class RSCallbackManager {

    private static volatile RSCallbackManager instance;

    public static RSCallbackManager getInstance() {
        if (instance == null) {
            synchronized (RSCallbackManager.class) {
                if (instance == null) {
                    instance = new RSCallbackManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 登记请求码对应的回调，同一请求码再次登记时替换之前的回调
     */
    public abstract void registerCallbackImpl(int requestCode, RSCallbackManagerImpl.Callback callback);

    /**
     * 分发 Activity 结果
     *
     * @return true 表示该请求码已登记且回调处理了结果
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
