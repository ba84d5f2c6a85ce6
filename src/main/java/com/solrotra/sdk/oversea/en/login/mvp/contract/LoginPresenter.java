package com.solrotra.sdk.oversea.en.login.mvp.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;

/**
 * 登录界面 P 层接口
 */
public interface LoginPresenter extends BasePresenter {

    /**
     * @param type      1: Google, 2: Facebook, 4: guest, 325: Huawei
     * @param flowLogin true when the screen was opened for login (dialog type 1), false for switch
     */
    void login(int type, boolean flowLogin);
}
