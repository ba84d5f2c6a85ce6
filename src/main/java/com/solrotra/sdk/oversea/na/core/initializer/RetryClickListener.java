/*
 * Button listener for the server-unavailable dialog that restarts the whole network check and host
 * probe, using the activity and callback held by its ServerCheckCallback.
 */
package com.solrotra.sdk.oversea.na.core.initializer;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final ServerCheckCallback serverCheckCallback;

    RetryClickListener(ServerCheckCallback serverCheckCallback) {
        this.serverCheckCallback = serverCheckCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        serverCheckCallback.initManager.checkNetworkAndInit(
                serverCheckCallback.activity, serverCheckCallback.callback);
    }
}
