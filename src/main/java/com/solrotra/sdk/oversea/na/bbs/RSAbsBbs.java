package com.solrotra.sdk.oversea.na.bbs;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * <p>
 * All bbs(naver) interface
 *
 */
public abstract class RSAbsBbs {
    // ***   Naver ownership Methods begin   ***  //

    /**
     * Initialize Naver module.
     *
     * @param activity 启动NaverCafe的Activity
     * @param consumer 接入网咖的项目的客户端的client id
     * @param secret   接入网咖的项目的客户端的client secret
     * @param key      网咖 ID
     */
    public void init(Context activity, String consumer, String secret, int key) {
    }

    /**
     * <p>
     * Set the listener to be called every time an event occurs.
     */
    public void setNaverCallback(RastarCallback listener) {
    }

    /**
     * Every method in this class has an empty body. A subclass overrides only the calls it
     * supports, and any other call quietly does nothing.
     */
    public void startNaverWrite(Context activity) {
    }

    public void startNaverWidget(Context activity) {
    }

    public void stopNaverWidget(Context activity) {
    }

    public void startNaverHome(Context activity) {
    }

    public void startNaverImageWrite(Context activity, String image) {
    }

    public void startNaverVideoWrite(Context activity, String video) {
    }

    /**
     * The unloadSdk flag is only passed along. This base class does nothing with it.
     */
    public void showNaverWidgetWhenUnloadSdk(Context activity, boolean unloadSdk) {
    }

    public void setNaverUseVideoRecord(Context activity, boolean useVideoRecord) {
    }

    public void setNaverUseScreenshot(Context activity, boolean useScreenshot) {
    }

    /**
     * <p>
     * Synchronize game user identification.
     *
     * @param activity  Activity configuring Naver
     * @param gameUser  game user id
     */
    public static void syncGameUserId(Context activity, String gameUser) {
    }

    /**
     * 启动网咖指定文章ID的文章
     *
     * @param activity Activity configuring Naver
     * @param id       文章id
     */
    public void startNaverArticle(Context activity, String id) {
    }

    /**
     * <p>
     * Stop Naver Service.
     */
    public void stopNaver(Context activity) {
    }

    /**
     * Check whether Naver Dialog is opend.
     *
     * @param activity Activity configuring Naver
     * @return Whether Naver Dialog is opened
     */
    public boolean isNaverShowing(Context activity) {
        // Reports no dialog open unless a subclass overrides this, so a missing module looks the
        // same as a closed dialog.
        return false;
    }

    /**
     * 开始所有图片列表获取
     */
    public void startNaverAllImages(Context activity) {
    }

    /**
     * 开始所有视频列表获取
     */
    public void startNaverAllVideos(Context activity) {
    }

    /**
     * <p>
     * Initialize Naver global settings.
     *
     * @param activity          Activity configuring Naver
     * @param neoIdConsumerKey  NeoId consumer key.
     * @param communityId       Community ID.
     */
    public static void initGlobal(Context activity, String neoIdConsumerKey, int communityId) {
    }
}
