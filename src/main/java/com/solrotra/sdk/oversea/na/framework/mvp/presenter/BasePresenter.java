package com.solrotra.sdk.oversea.na.framework.mvp.presenter;

/**
 * MVP中Presenter的基础接口
 */
public interface BasePresenter {

    /**
     * 开始订阅（界面可用时）
     */
    void subscribe();

    /**
     * 取消订阅，释放资源（界面销毁时）
     */
    void unSubscribe();
}
