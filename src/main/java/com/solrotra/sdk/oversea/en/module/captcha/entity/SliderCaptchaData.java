package com.solrotra.sdk.oversea.en.module.captcha.entity;

/**
 * Slider captcha data returned by the captcha init endpoint, parsed by Gson from the response
 * data. slide_wrap holds the background image and the cover (block) image URLs.
 */
public class SliderCaptchaData {

    private ImageData slide_wrap;

    public ImageData getSlide_wrap() {
        return slide_wrap;
    }

    public static class ImageData {

        private String bg_img;
        private String cover_img;

        public String getBg_img() {
            return bg_img;
        }

        public String getCover_img() {
            return cover_img;
        }
    }
}
