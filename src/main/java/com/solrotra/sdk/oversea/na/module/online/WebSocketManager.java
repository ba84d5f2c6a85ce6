/*
 * Keeps one OkHttp WebSocket to the server and keeps it alive. connect asks TokenRequester for a
 * token, builds a signed URL from device, role and account data, and opens the socket; the
 * server's "connect" reply marks it connected and starts a ping every 30 seconds. Failures, and
 * sends or pings made while not connected, schedule reconnects whose delay grows with a retry
 * count. The socket, state and manualClose are shared by the listener callbacks and the
 * main-thread Handler, which carries the reconnect and ping messages. A manual close stops the
 * next reconnect attempt.
 */
package com.solrotra.sdk.oversea.na.module.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.NetworkUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.RequestSigner;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.online.entry.WSMessage;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket管理器
 *
 */

class WebSocketManager implements Handler.Callback {

    /**
     * The state goes CLOSED, then OPENED in onOpen, then CONNECTED on the server's "connect"
     * reply; onClosing sets CLOSING, and onClosed or onFailure set CLOSED again.
     */
    private static final int STATE_CLOSED = 0;//已关闭状态
    private static final int STATE_OPENED = 1;//已打开状态
    private static final int STATE_CONNECTED = 2;//已连接时的状态
    private static final int STATE_CLOSING = 3;//关闭中状态

    /**
     * Handler message codes; a MSG_RECONNECT message carries its retry count in arg1.
     */
    private static final int MSG_RECONNECT = 1;
    private static final int MSG_PING = 2;

    private static final String PING_JSON = "{\"action\":\"ping\"}";

    private final Context context;
    private final OkHttpClient httpClient;
    private WebSocket socket = null;

    private int state = STATE_CLOSED;
    /**
     * The flag is used up, being reset to false, by the next onFailure or scheduleReconnect.
     */
    private boolean manualClose = false;//手动关闭长链接的场景下 不进行重试

    /**
     * Reconnect and ping messages are delivered to handleMessage on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    // The listener is shared by every socket. Close and failure calls from a socket that is no
    // longer the current one (such as a handshake cancelled by a reconnect) are ignored.
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            LogUtils.d("WebSocket onClosed: code = " + code + "; reason = " + reason);
            if (webSocket != socket) {
                return;
            }
            // A clean close does not reconnect by itself; the next pending ping finds the socket
            // gone, and send then schedules a reconnect.
            state = STATE_CLOSED;
            socket = null;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            LogUtils.d("WebSocket onClosing: code = " + code + "; reason = " + reason);
            if (webSocket != socket) {
                return;
            }
            state = STATE_CLOSING;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LogUtils.d("WebSocket onFailure: " + t.getMessage());
            if (webSocket != socket) {
                return;
            }
            state = STATE_CLOSED;
            socket = null;
            //如果判断true代表是用户手动关闭的导致的，所以无需重新连接
            if (manualClose) {
                cancelPing();
                LogUtils.d("手动关闭长链接，不再尝试重连！");
            } else {
                cancelPing();
                // The retry count starts again at 0, so the first attempt waits 10 seconds.
                scheduleReconnect(0);
            }
            // The flag is reset in both branches, so a later failure reconnects again.
            manualClose = false;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            LogUtils.d("WebSocket onMessage: " + text);
            try {
                Gson gson = new Gson();
                // Input that is not JSON, or that parses to null, throws and ends in the catch
                // below.
                WSMessage wsMessage = gson.fromJson(text, new TypeToken<WSMessage<Object>>() {
                }.getType());
                if (StatusCode.HTTP_SUCCESS == wsMessage.getCode()) {
                    if ("connect".equals(wsMessage.getAction())) {
                        state = STATE_CONNECTED;
                        // Once the server confirms the connection, any reconnect still queued is
                        // dropped.
                        if (handler.hasMessages(MSG_RECONNECT)) {
                            handler.removeMessages(MSG_RECONNECT);
                        }
                        // Starts the ping loop; each MSG_PING sends a ping and calls heartbeat
                        // again to queue the next one.
                        heartbeat();
                    } else if ("pong".equals(wsMessage.getAction())) {

                    }
                } else if (wsMessage.getCode() >= 4000 && wsMessage.getCode() <= 4999) {
                    //不需要重连--预留的自定义动作，服务器返回的错误码在指定范围内，表示不再需要重连
                    LogUtils.d("指定错误码，不再进行重试！-- 【" + wsMessage.getCode() + "】");
                    // Sends the close frame and marks the close as manual, so the next reconnect
                    // attempt is dropped.
                    close(true);
                }
            } catch (Exception ex) {
                //接到不正确数据错误
                LogUtils.e("WebSocket onMessage Parse message data error： " + text);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // OPENED means only that the handshake is done; send still refuses to send until the
            // server's "connect" reply sets CONNECTED.
            state = STATE_OPENED;
            LogUtils.d("WebSocket onOpen: code = " + response.code());
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            LogUtils.d("WebSocket onMessage: " + bytes.string(Charset.forName("UTF-8")));
        }
    };

    WebSocketManager(Context context) {
        this.context = context;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Lets OkHttp retry a failed connection attempt on its own, apart from the reconnect
        // schedule here.
        httpBuilder.retryOnConnectionFailure(true);
        httpClient = httpBuilder.build();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (MSG_RECONNECT == msg.what) {
            // arg1 is the retry count that scheduleReconnect stored, so the backoff keeps growing
            // across attempts.
            this.connect(msg.arg1);
            return true;
        } else if (MSG_PING == msg.what) {
            send(PING_JSON);
            // If the ping found no connected socket, send has already queued a reconnect, and
            // heartbeat now stops the ping loop instead of queuing another ping.
            heartbeat();
            return true;
        }
        return false;
    }

    void send(String text) {
        // The socket is read once, so the null check and the send use the same object even if a
        // callback clears the field in between.
        WebSocket currentSocket = socket;
        if (null != currentSocket && STATE_CONNECTED == state) {
            currentSocket.send(text);
        } else {
            //非正常状态发送消息过来，进行重连处理
            scheduleReconnect(0);
        }
    }

    void connect(final int retryTimes) {
        if (socket != null && STATE_CONNECTED == state) {
            LogUtils.w("WebSocket has been connected!");
        } else {
            if (NetworkUtils.isConnected(context)) {
                // The token request answers asynchronously; each failure path in onResult
                // reschedules with a higher count, apart from the 4000–4999 range.
                TokenRequester.requestToken(context, new RastarCallback() {
                    @Override
                    public void onResult(RastarResult result) {
                        int code = result.code;
                        if (StatusCode.HTTP_SUCCESS == code) {
                            //请求成功
                            try {
                                JSONObject dataObject = new JSONObject(result.data);
                                connectWithToken(dataObject.optString("token"));
                            } catch (JSONException ex) {
                                LogUtils.e("WebSocket connect failed：Request token failed -->" + result.toString());
                                // Each failed attempt raises the count; for example, after the
                                // tenth failure the count is 10 and the delay rises from 10 to 20
                                // seconds.
                                scheduleReconnect(retryTimes + 1);
                            }

                        } else if (code >= 4000 && code <= 4999) {
                            LogUtils.w("WebSocket connect failed: request token error --> " + result.toString() +
                                    "\n指定错误码，不进行重试");
                        } else {
                            LogUtils.e("WebSocket connect failed：Request token failed -->" + result.toString());
                            scheduleReconnect(retryTimes + 1);
                        }
                    }
                });
            } else {
                LogUtils.e("WebSocket connect failed：No network connection, it will try to connect later.");
                // With the count fixed at 5, offline attempts keep the 10-second delay and never
                // reach the 600 cutoff.
                scheduleReconnect(5);
            }
        }
    }

    private void scheduleReconnect(int retryTimes) {
        //重连处理
        if (manualClose) {
            //手动断开处理
            LogUtils.d("手动关闭长链接，不再重试连接");
            cancelPing();
            manualClose = false;
            return;
        }
        // At most one reconnect is queued at a time; later requests are dropped while one is
        // pending.
        if (handler.hasMessages(MSG_RECONNECT)) {
            //正在进行重连，不需要继续执行
            return;
        }
        long delay;
        if (retryTimes < 10) {
            //前10次，10秒重试
            delay = 10 * 1000L;
        } else if (retryTimes < 200) {
            //10次以后，进入20秒重试
            delay = 20 * 1000L;
        } else if (retryTimes < 600) {
            //200次以后，进入30秒重试
            delay = 30 * 1000L;
        } else {
            // From a count of 600 on, no message is queued, so retries stop until something calls
            // connect directly.
            if (handler.hasMessages(MSG_RECONNECT)) {
                handler.removeMessages(MSG_RECONNECT);
            }
            return;
        }

        // For example, a count of 150 queues a reconnect after 20 seconds that calls connect(150).
        Message message = handler.obtainMessage(MSG_RECONNECT, retryTimes, 0);
        handler.sendMessageDelayed(message, delay);
    }

    private void cancelPing() {
        if (handler.hasMessages(MSG_PING)) {
            handler.removeMessages(MSG_PING);
        }
    }

    void close(boolean isManualClose) {
        // The flag is set before the close frame goes out, so the failure or reconnect that
        // follows sees it.
        manualClose = isManualClose;
        cancelPing();
        WebSocket currentSocket = socket;
        // An opened or connected socket gets the close frame, also one still waiting for the
        // server's "connect" reply.
        if (null != currentSocket && (STATE_OPENED == state || STATE_CONNECTED == state)) {
            // Code 1000 is the WebSocket normal-closure code.
            currentSocket.close(1000, "Closed by client");
        }
    }

    private void connectWithToken(String token) {
        final String connectUrl = buildConnectUrl(context, token);

        // A missing role or account makes the URL null, and this path returns without scheduling a
        // retry.
        if (TextUtils.isEmpty(connectUrl)) {
            LogUtils.e("WebSocket connect failed: build connect url failed");
            return;
        }
        LogUtils.d("WebSocket 连接地址：" + ApiUrl.API_WS_CONNECT);
        final Request request = new Request.Builder()
                .url(connectUrl)
                .build();

        // Cancels every call in progress on this client, including an earlier socket's handshake;
        // the listener ignores callbacks from that old socket because it is no longer the current
        // one.
        httpClient.dispatcher().cancelAll();
        try {
            // newWebSocket returns at once; the handshake runs in the background and its result
            // arrives through socketListener.
            socket = httpClient.newWebSocket(request, socketListener);
        } catch (Exception e) {
            socket = null;
            LogUtils.e("WebSocket connect failed: " + e.getMessage());
            //开启重试机制
            scheduleReconnect(0);
        }
    }

    private void heartbeat() {
        // Only a connected socket queues the next ping, 30 seconds from now.
        if (socket == null || STATE_CONNECTED != state) {
            //关闭心跳
            cancelPing();
            //重连
            scheduleReconnect(0);
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_PING, 30 * 1000);
    }

    private String buildConnectUrl(Context context, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        params.put("app_id", RastarSdkCore.getInstance().getAppID());
        params.put("md_id", RastarSdkCore.getInstance().getMDID());
        params.put("action", "connect");
        params.put("version", "2.0");
        params.put("android_id", DeviceUtils.getAndroidID(context));
        params.put("imei", SDKDeviceUtils.getPhoneIMEI(context, true));
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("token", token);
        params.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        params.put("game_ver", AppUtils.getAppVersionName(context));

        params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
        params.put("os", "android");
        //角色信息相关参数
        RoleInfo roleInfo = RastarSdkTrack.getInstance().getCurrentRoleInfo();
        if (roleInfo != null) {
            params.put("server_id", roleInfo.getServerId());
            params.put("server_name", roleInfo.getServerName());
            params.put("role_id", roleInfo.getRoleId());
            params.put("role_name", roleInfo.getRoleName());
            params.put("role_level", roleInfo.getRoleLevel());
        } else {
            LogUtils.e("Build WebSocket connect url failed: Get role info failed!");
            return null;
        }
        //用户信息相关参数
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // A non-empty access token is also required; otherwise the method returns null.
        if (null != accountInfo && !TextUtils.isEmpty(accountInfo.getAccess_token())) {
            params.put("access_token", accountInfo.getAccess_token());

            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                //用户绑定信息
                Map<String, Boolean> bindInfo = userDetail.getBind_info();
                // bind_info is sent as the JSON form of the map and is left out when the map is
                // null or empty.
                if (bindInfo != null && !bindInfo.isEmpty()) {
                    Gson gson = new Gson();
                    params.put("bind_info", gson.toJson(bindInfo));
                }
            }
            //加签
            RequestSigner.signParams(ApiUrl.API_WS_CONNECT, params);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("sign".equals(entry.getKey())) {
                    continue;//sign不进行urlencode
                }
                try {
                    // Null or empty values become an empty string; if encoding throws, the raw
                    // value stays.
                    String value = TextUtils.isEmpty(entry.getValue()) ? "" :
                            URLEncoder.encode(entry.getValue(), "UTF-8");
                    entry.setValue(value);
                } catch (Exception ex) {

                }
            }
        } else {
            LogUtils.e("Build WebSocket connect url failed: Get account info failed!");
            return null;
        }
        // The URL is built from the API_WS_CONNECT base plus the encoded parameters, including
        // sign.
        return SDKWebUtils.buildRequestUrlWithParams(ApiUrl.API_WS_CONNECT, params);
    }
}
