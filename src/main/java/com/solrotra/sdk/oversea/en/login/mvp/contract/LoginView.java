package com.solrotra.sdk.oversea.en.login.mvp.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * 登录界面 V 层接口. type is the view code of the login way (1 Google, 2 Facebook, 4 guest,
 * 5 device, 325 Huawei).
 */
public interface LoginView extends BaseView<LoginPresenter> {

    void showLoading(int type);

    void showSuccess(int type);

    void showError(int type, String err);

    void showCancelled(int type);
}
