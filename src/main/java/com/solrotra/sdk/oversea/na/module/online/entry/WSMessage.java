/*
 * Holds the code, msg, action and typed data of a server message. It has no setters or constructor
 * arguments, so its fields are filled only by reflection-based parsing. toString prints all four
 * fields.
 */
package com.solrotra.sdk.oversea.na.module.online.entry;

/**
 * 长链接服务器下发的消息：{"code":200,"msg":"","action":"connect","data":{...}}
 *
 * @param <T> data 的类型
 */
public class WSMessage<T> {

    private int code;
    private String msg;
    private String action;
    private T data;

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "WSMessage{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", action='" + action + '\'' +
                ", data=" + data +
                '}';
    }
}
