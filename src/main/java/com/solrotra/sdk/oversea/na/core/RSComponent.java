/*
 * Mutable holder that describes one SDK component with four strings: module, channel, value and
 * description. They are set through setters and read back through getters, and toString prints all
 * four, showing any unset field as null.
 */
package com.solrotra.sdk.oversea.na.core;

/**
 * <p>
 * SDK组件信息
 *
 */
public final class RSComponent {

    /**
     * 组件的功能名称
     */
    private String module;
    /*
     * 渠道名称
     */
    private String channel;
    /**
     * 组件的唯一标识
     */
    private String value;
    /*
     * 渠道描述
     */
    private String desc;

    public String getModule() {
        return module;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The getter for the channel field is named getChannelName, while its setter is setChannel.
     */
    public String getChannelName() {
        return channel;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "RSComponent{" +
                "module='" + module + '\'' +
                ", channel='" + channel + '\'' +
                ", value='" + value + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
