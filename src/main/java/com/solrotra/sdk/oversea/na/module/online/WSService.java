/*
 * A bound Service that owns one WebSocketManager, created in onCreate with the application
 * context. Binding returns WSBinder, whose getService gives this instance, and connect and close
 * forward to the manager. onDestroy closes with the manual flag set.
 */
package com.solrotra.sdk.oversea.na.module.online;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * 长链接服务，WSServiceConnector 绑定后通过 WSBinder 取得本服务并转发 connect 与 close
 */
public class WSService extends Service {

    /**
     * The same binder is returned to every client that binds.
     */
    private final WSBinder binder = new WSBinder();
    private WebSocketManager webSocketManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("WSService onCreate");
        webSocketManager = new WebSocketManager(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 建立长链接，从第 0 次重试开始计数
     */
    public void connect() {
        // The retry count starts at 0 on each call.
        webSocketManager.connect(0);
    }

    /**
     * 关闭长链接
     *
     * @param isManualClose true 时关闭后不再自动重连
     */
    public void close(boolean isManualClose) {
        webSocketManager.close(isManualClose);
    }

    @Override
    public void onDestroy() {
        LogUtils.d("WSService onDestroy");
        // The manual flag stops the manager from reconnecting after the service is gone.
        webSocketManager.close(true);
        super.onDestroy();
    }

    public class WSBinder extends Binder {
        public WSService getService() {
            return WSService.this;
        }
    }
}
