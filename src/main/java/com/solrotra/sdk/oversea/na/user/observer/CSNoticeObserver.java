package com.solrotra.sdk.oversea.na.user.observer;

/**
 * 客服系统新消息状态观察者，由 CSNoticeManager 在每次查询后通知
 */
public interface CSNoticeObserver {

    /**
     * @param hasNewMsg 是否有未读的客服消息
     */
    void onNoticeStateUpdate(boolean hasNewMsg);
}
