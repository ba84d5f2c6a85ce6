package com.solrotra.sdk.oversea.en.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the float menu. Each view is bound to its Presenter through BaseView, and
 * sendCode takes the country code as an int.
 */
public interface FloatMenuContract {
    interface FloatMenuView extends BaseView<Presenter> {
        void showError(int code);
        void showText(String text);
        void showHint(int seconds);
        void showTip(int tipId);
    }

    interface Presenter extends BasePresenter {
        boolean isValid();
        void refresh();
        void sendCode(String type, int countrycode);
    }
}
