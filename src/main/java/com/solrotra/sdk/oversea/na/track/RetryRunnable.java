/*
 * Delayed retry step: it resends the failed device-info request to the same URL, with the
 * callback's try count raised by one.
 */
package com.solrotra.sdk.oversea.na.track;

class RetryRunnable implements Runnable {
    final DeviceCollectCallback callback;

    RetryRunnable(DeviceCollectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.track.collectDeviceInfoWithRetry(callback.context, callback.times + 1, callback.url);
    }
}
