/*
 * Immutable holder for a parsed {code, msg, data} reply, built by the JSON callbacks and read
 * through its getters.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

/**
 * 服务器响应体 {code, msg, data}。code 为服务端结果码，200 为成功；data 为原始字符串（对象时为其JSON文本）。
 */
public class ResponseData {

    /**
     * Server result code taken from the JSON. It is separate from the HTTP status that
     * UploadCallback passes alongside it.
     */
    private final int code;
    /**
     * Empty string when the reply had no msg, because the callbacks use optString.
     */
    private final String msg;
    private final String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
