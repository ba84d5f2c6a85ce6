package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * A channel core's own settings, returned by RSAbsCore.getChannelConfig(). InitManager binds the
 * config whose channel id equals the cch_id from the SDK config file.
 * <ul>
 * <li>onlyChannelLogin: login, switching and account storage go through the channel's USER
 * component only.</li>
 * <li>onlyChannelPay: payment goes through the channel's PAY component only.</li>
 * <li>exitApi: the channel core has its own exit flow, which userExit waits for.</li>
 * </ul>
 */
public class SDKChannelConfig {

    private String  channelId;
    private String  channelName;
    private boolean onlyChannelLogin = false;
    private boolean onlyChannelPay   = false;
    private boolean exitApi          = false;

    public SDKChannelConfig(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isOnlyChannelLogin() {
        return onlyChannelLogin;
    }

    public boolean isOnlyChannelPay() {
        return onlyChannelPay;
    }

    public boolean hasExitApi() {
        return exitApi;
    }

    public void setOnlyChannelLogin(boolean onlyChannelLogin) {
        this.onlyChannelLogin = onlyChannelLogin;
    }

    public void setOnlyChannelPay(boolean onlyChannelPay) {
        this.onlyChannelPay = onlyChannelPay;
    }

    public void setExitApi(boolean exitApi) {
        this.exitApi = exitApi;
    }
}
