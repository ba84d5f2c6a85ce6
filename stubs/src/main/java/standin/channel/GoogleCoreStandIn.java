// Stand-in for the GOOGLE channel's CORE component (Play's in-app review flow and the Play services
// check), a host these machines lack. Registered by assets/rsdk/rsdk_channel_config_google.xml.
package standin.channel;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;

public class GoogleCoreStandIn extends RSAbsCore {

    @Override
    public void init(Activity activity, String appId, RastarCallback listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isGooglePlayServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * The review card is not shown here; the flow ends at once, as Play's does when it decides
     * not to show the card.
     */
    @Override
    public void showGoogleReviewFlow(RastarCallback callback) {
        RastarResult.onResult(callback, StatusCode.SDK_SHOW_GOOGLE_REVIEW_FLOW_FINISHED, "review flow finished", null);
    }
}
