/*
 * Drives one slider captcha session for a fixed action. It holds the current captcha token and
 * encryption key, optionally refreshes them from the server, then loads the background and cover
 * images into the given ImageViews one after the other. verify sends the dropped slider position
 * together with the stored token and key, so it relies on whichever load ran last. Every outcome
 * reaches the view through CaptchaView callbacks, and subscribe and unSubscribe do nothing.
 */
package com.solrotra.sdk.oversea.en.captcha.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solrotra.sdk.oversea.en.captcha.SmsCodeCallback;
import com.solrotra.sdk.oversea.en.captcha.api.CaptchaRepository;
import com.solrotra.sdk.oversea.en.captcha.contract.CaptchaContract;
import com.solrotra.sdk.oversea.en.module.captcha.entity.CaptchaTokenData;
import com.solrotra.sdk.oversea.en.module.captcha.entity.SliderCaptchaData;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CaptchaPresenterImpl implements CaptchaContract.CaptchaPresenter {

    private final CaptchaContract.CaptchaView view;

    private final String action;
    /**
     * Set only in the constructor; it is sent as the type when regenerating and handed back in
     * onImagesLoaded.
     */
    private int captchaType;
    /**
     * captchaToken and enKey start with the constructor values and are replaced on each successful
     * regenerate.
     */
    private String captchaToken;
    private String enKey;

    public CaptchaPresenterImpl(CaptchaContract.CaptchaView view, String action, int captchaType, String captchaToken, String enKey) {

        this.view = view;
        this.action = action;

        this.captchaType = captchaType;
        this.captchaToken = captchaToken;
        this.enKey = enKey;
    }

    @Override
    public void loadCaptcha(final Context context, boolean isReGenerate, final boolean cancelable, final ImageView ivBackImage, final ImageView ivCoverImage) {

        // When false, the images load with the token given to the constructor, with no new server
        // token.
        if (isReGenerate) {

            CaptchaRepository.getCaptchaToken(context, action, String.valueOf(captchaType), new SmsCodeCallback<CaptchaTokenData>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(CaptchaTokenData data) {
                    // The new token and key are stored before isShowCaptcha is checked, so they
                    // replace the old ones in both branches.
                    captchaToken = data.getCapt_token();
                    enKey = data.getEn_key();

                    // When no captcha is to be shown, no images load and the view gets error -2 if
                    // cancelable, otherwise -3.
                    if (data.isShowCaptcha()) {

                        loadSliderImage(context, action, ivBackImage, ivCoverImage);

                    } else {

                        if (cancelable) {
                            view.onVerifyError(-2, "取消验证");
                        } else {
                            view.onVerifyError(-3, "验证失败");
                        }

                    }

                }

                @Override
                public void onError(int errCode, String errMsg) {

                    view.onLoadError(errCode, errMsg);

                }

            });

        } else {
            loadSliderImage(context, action, ivBackImage, ivCoverImage);
        }

    }

    @Override
    public void verify(Context context, float currentPosition, float movableLength, final float imageWidth) {

        // The (int) cast truncates before the value is widened back to float, so 123.7 is sent as
        // 123.0.
        CaptchaRepository.verifyCaptcha(context, action, captchaToken, enKey, (int) currentPosition, imageWidth, new SmsCodeCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String token) {

                // Reports the presenter's stored token rather than the callback argument;
                // verifyCaptcha returns that same token anyway.
                view.onVerifySuccess(action, captchaToken);

            }

            @Override
            public void onError(int errCode, String errMsg) {

                view.onVerifyError(errCode, errMsg);

            }

        });

    }

    private void loadSliderImage(final Context context, final String action, final ImageView ivBackImage, final ImageView ivCoverImage) {

        CaptchaRepository.initCaptcha(context, action, captchaToken, new SmsCodeCallback<SliderCaptchaData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(SliderCaptchaData data) {

                SliderCaptchaData.ImageData imageData = data.getSlide_wrap();
                // A missing slide_wrap ends the load with HTTP_CLIENT_ERROR before any image
                // request.
                if (null == imageData) {
                    view.onLoadError(StatusCode.HTTP_CLIENT_ERROR, "Image data is null");
                    return;
                }

                loadImages(ivBackImage, ivCoverImage, imageData.getBg_img(), imageData.getCover_img());
            }

            @Override
            public void onError(int errCode, String errMsg) {

                view.onLoadError(errCode, errMsg);

            }

        });

    }

    private void loadImages(final ImageView ivBackImage, final ImageView ivCoverImage, final String backImageUrl, final String coverImageUrl) {

        // Both URLs must be non-empty; otherwise the view gets -1 and no image is requested.
        if (TextUtils.isEmpty(backImageUrl) || TextUtils.isEmpty(coverImageUrl)) {

            String msg = "图片加载失败: 图片url为空";

            view.onLoadError(-1, msg);

            return;
        }

        // The cover image is requested only after the background succeeds, so onImagesLoaded fires
        // once and only when both are shown; either failure reports -1.
        Picasso.get().load(backImageUrl).into(ivBackImage, new Callback() {
            @Override
            public void onSuccess() {
                Picasso.get().load(coverImageUrl).into(ivCoverImage, new Callback() {
                    @Override
                    public void onSuccess() {

                        view.onImagesLoaded(captchaType);
                    }

                    @Override
                    public void onError(Exception e) {

                        String msg = "图片加载失败";

                        view.onLoadError(-1, msg);
                    }
                });

            }

            @Override
            public void onError(Exception e) {

                String msg = "图片加载失败";

                view.onLoadError(-1, msg);

            }

        });

    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
