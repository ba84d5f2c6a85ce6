/*
 * A Runnable posted by MobileAreaCodeCallback that issues the area code request again with the
 * retry count one higher, which builds a new callback for the next round.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

class MobileAreaCodeRetry implements Runnable {

    final MobileAreaCodeCallback mobileAreaCodeCallback;

    MobileAreaCodeRetry(MobileAreaCodeCallback mobileAreaCodeCallback) {
        this.mobileAreaCodeCallback = mobileAreaCodeCallback;
    }

    @Override
    public void run() {
        mobileAreaCodeCallback.initManager.requestMobileAreaCodeData(
                mobileAreaCodeCallback.context, mobileAreaCodeCallback.retryTime + 1);
    }
}
