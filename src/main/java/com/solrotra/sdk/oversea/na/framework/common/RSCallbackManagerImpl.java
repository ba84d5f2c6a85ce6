/*
 * Keeps one callback per request code in a map guarded by its own lock. Registering the same code
 * again overwrites the earlier callback.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link RSCallbackManager} 的实现：按请求码保存回调
 */
public final class RSCallbackManagerImpl extends RSCallbackManager {

    /**
     * 请求码起始值。请求码需在16位以内（FragmentActivity 的限制）
     */
    private static final int REQUEST_CODE_BASE = 0x5253;

    /**
     * SDK内部使用的请求码，值为 起始值 + 序号
     */
    public enum RequestCodeOffset {
        // 浮窗（账号中心）
        RSFloatWindow,
        // 登录界面
        RSLoginDialog,
        // Google 登录
        GGLogin,
        // 网页选择文件
        PICK_FILE;

        public int toRequestCode() {
            // Codes follow enum order: RSFloatWindow is 0x5253 + 0 and PICK_FILE is 0x5253 + 3 =
            // 0x5256, so inserting or reordering constants shifts every later code.
            return REQUEST_CODE_BASE + ordinal();
        }
    }

    /**
     * Activity 结果回调
     */
    public interface Callback {
        /**
         * @return true 表示已处理该结果
         */
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    RSCallbackManagerImpl() {
    }

    @Override
    public void registerCallbackImpl(int requestCode, Callback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (callbacks) {
            callback = callbacks.get(requestCode);
        }
        // The callback runs outside the lock. An unregistered code, or one registered with null,
        // returns false without calling anything.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
