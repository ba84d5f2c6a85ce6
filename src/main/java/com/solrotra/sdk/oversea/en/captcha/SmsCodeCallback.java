package com.solrotra.sdk.oversea.en.captcha;

/**
 * Result callback of the captcha and SMS code steps. onSuccess gets the result; onError gets the
 * failure code and message; onCancel is called when the user closes the captcha.
 *
 * @param <T> type of the success result
 */
public abstract class SmsCodeCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(T data);

    public void onError(int code, String message) {
    }

    public void onCancel() {
    }
}
