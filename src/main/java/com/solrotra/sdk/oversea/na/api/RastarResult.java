package com.solrotra.sdk.oversea.na.api;

/**
 * SDK回调结果
 * <p>
 * code 为结果码（见 {@link StatusCode}），msg 为说明文字，data 为结果数据（通常为JSON字符串，可为null）。
 *
 * @param <T> 结果的类型标记；data 始终以字符串形式携带
 */
public class RastarResult<T> {

    public int code;
    public String data;
    public String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * 向回调发送结果，回调为 null 时忽略。注意参数顺序为 (code, msg, data)，与构造方法的 (code, data, msg) 不同。
     */
    public static void onResult(RastarCallback callback, int code, String msg, String data) {
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    @Override
    public String toString() {
        return "RastarResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
