/*
 * Carries one image Uri and its caption to a share component; both fields are final and set only
 * through Builder, and either stays null when its setter was never called.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * 分享图片的内容：图片地址与文字描述，由 Builder 创建
 */
public class RSSharePhotoContent {

    private final String text;
    private final Uri photoUri;

    /**
     * Copies the builder's current values, so changing the builder after build does not alter this
     * object.
     */
    private RSSharePhotoContent(Builder builder) {
        this.text = builder.text;
        this.photoUri = builder.photoUri;
    }

    public String getText() {
        return text;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override
    public String toString() {
        return "RSSharePhotoContent{" +
                "text='" + text + '\'' +
                ", photoUri=" + photoUri +
                '}';
    }

    public static class Builder {
        private String text;
        private Uri photoUri;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
