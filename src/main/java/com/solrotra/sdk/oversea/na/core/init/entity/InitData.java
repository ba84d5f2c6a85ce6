/*
 * Top-level container that bundles ApiData with the dialog, update, web and queue settings and a
 * few scalar values, and renders the whole tree as JSON in toString. Object and String fields are
 * null until set and are left out of that JSON.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

import com.google.gson.Gson;

public class InitData {

    private ApiData            api;
    private String             device;
    private DialogData         dialog;
    private GameQueueUpConfig  game_queue_up_config;
    /**
     * These two primitives can never be null. The explicit 0 matches Java's default, so 0 is what
     * toString reports when nothing was set, and both keys always appear.
     */
    private int                is_test_device   = 0;
    private long               local_timestamp = 0;
    private String             translation_key;
    private ApiUpdate          update;
    private WebData            web;

    public ApiData getApi() {
        return this.api;
    }

    public String getDevice() {
        return this.device;
    }

    public DialogData getDialog() {
        return this.dialog;
    }

    /**
     * The accessor name is camel-cased, but Gson uses the field name, so the JSON key is
     * game_queue_up_config.
     */
    public GameQueueUpConfig getGameQueueUpConfig() {
        return game_queue_up_config;
    }

    public int getIs_test_device() {
        return is_test_device;
    }

    public long getLocal_timestamp() {
        return local_timestamp;
    }

    public String getTranslation_key() {
        return translation_key;
    }

    public ApiUpdate getUpdate() {
        return this.update;
    }

    public WebData getWeb() {
        return this.web;
    }

    public void setApi(ApiData api) {
        this.api = api;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDialog(DialogData dialog) {
        this.dialog = dialog;
    }

    public void setGameQueueUpConfig(GameQueueUpConfig game_queue_up_config) {
        this.game_queue_up_config = game_queue_up_config;
    }

    public void setIs_test_device(int is_test_device) {
        this.is_test_device = is_test_device;
    }

    public void setLocal_timestamp(long local_timestamp) {
        this.local_timestamp = local_timestamp;
    }

    public void setTranslation_key(String translation_key) {
        this.translation_key = translation_key;
    }

    public void setUpdate(ApiUpdate update) {
        this.update = update;
    }

    public void setWeb(WebData web) {
        this.web = web;
    }

    @Override
    public String toString() {
        // Builds a new Gson with default settings on each call, so null fields are omitted and the
        // output is not pretty-printed.
        return new Gson().toJson(this);
    }
}
