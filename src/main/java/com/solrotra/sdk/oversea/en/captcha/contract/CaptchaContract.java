/*
 * Defines how the slider captcha screen and its presenter talk: the view calls loadCaptcha and
 * verify, and the presenter answers only through the CaptchaView load and verify callbacks.
 */
package com.solrotra.sdk.oversea.en.captcha.contract;

import android.content.Context;
import android.widget.ImageView;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface CaptchaContract {

    interface CaptchaPresenter extends BasePresenter {

        void loadCaptcha(Context context, boolean isReGenerate, boolean cancelable, ImageView ivBackImage, ImageView ivCoverImage);

        void verify(Context context, float currentPosition, float movableLength, final float imageWidth);

    }

    interface CaptchaView extends BaseView<CaptchaPresenter> {

        void onLoadError(int errorCode, String errMsg);

        /**
         * Called only after both captcha images have been displayed.
         */
        void onImagesLoaded(int captchaType);

        void onVerifyError(int errorCode, String errMsg);

        void onVerifySuccess(String action, String captchaToken);

    }

}
