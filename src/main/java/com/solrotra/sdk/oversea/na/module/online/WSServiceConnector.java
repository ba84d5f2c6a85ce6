/*
 * A process-wide singleton that binds to WSService and forwards connect and close requests to it.
 * While no service is bound, a request is saved as one pending action and binding starts;
 * onServiceConnected then runs that action once. Nothing binds until init has stored a context. An
 * unexpected disconnect clears the service and binds again.
 */
package com.solrotra.sdk.oversea.na.module.online;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solrotra.sdk.library.utils.LogUtils;

/**
 * 与WebSocket service相互链接的绑定器
 *
 */

public class WSServiceConnector {

    private WSService service;
    private Context context;

    /**
     * Holds only the latest request made while unbound, so a connect followed by a close before
     * binding finishes leaves just the close.
     */
    private int pendingAction = ACTION_NONE;
    private static final int ACTION_NONE = -1;
    private static final int ACTION_CONNECT = 0;
    private static final int ACTION_CLOSE = 1;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                LogUtils.d("WSService onServiceConnected");
                // If the binder is not a WSService.WSBinder, the cast throws, the catch below runs
                // and the service stays null.
                WSServiceConnector.this.service = ((WSService.WSBinder) service).getService();
                int action = pendingAction;
                // Cleared before the action runs, so a later rebind does not repeat it.
                pendingAction = ACTION_NONE;
                if (action == ACTION_CONNECT) {
                    WSServiceConnector.this.service.connect();
                } else if (ACTION_CLOSE == action) {
                    WSServiceConnector.this.service.close(false);
                }
            } catch (Exception ex) {
                //未连接上service
                WSServiceConnector.this.service = null;
                LogUtils.e("Connect to WSService failed: " + ex.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WSServiceConnector.this.service = null;
            LogUtils.w("WSService onServiceDisconnected, start to connect again");
            // The service is already null here, so bindService passes its guard as long as init
            // has set a context.
            bindService();
        }
    };

    private static volatile WSServiceConnector instance = null;

    private WSServiceConnector() {

    }

    public static WSServiceConnector getInstance() {
        synchronized (WSServiceConnector.class) {
            if (null == instance) {
                instance = new WSServiceConnector();
            }
            return instance;
        }
    }

    /**
     * While unbound, this starts binding and the connect runs once the service is bound.
     */
    public void connect() {
        if (null == service) {
            pendingAction = ACTION_CONNECT;
            bindService();
        } else {
            service.connect();
        }
    }

    public void unbind() {
        if (context != null) {
            try {
                // Android throws when this connection is not currently bound; that exception is
                // ignored here.
                context.unbindService(serviceConnection);
            } catch (Exception ex) {

            }
        }
        // The unbound service is not used again; the next init, connect or close binds anew.
        service = null;
    }

    private void bindService(){
        // Skips binding when already bound or before init, so connect and close called before init
        // only record their pending action.
        if (null == service && context != null){
            final Intent intent = new Intent(context, WSService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        bindService();
    }


    public void close(boolean isManualClose) {
        if (null == service) {
            // The pending path always closes with false, so isManualClose is lost when the service
            // is not yet bound.
            pendingAction = ACTION_CLOSE;
            bindService();
        } else {
            service.close(isManualClose);
        }
    }

}
