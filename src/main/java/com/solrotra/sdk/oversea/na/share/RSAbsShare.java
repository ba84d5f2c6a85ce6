package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

/**
 * Base class of a channel's SHARE component. The result reaches the callback as 3001 (success),
 * 3002 (failed), 3003 (canceled), 3004 or 3005 (the channel's app is not installed).
 */
public abstract class RSAbsShare {

    public abstract void share(Activity activity, RSSharePhotoContent content, RastarCallback callback);
}
