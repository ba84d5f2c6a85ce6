// Stand-in for the FACEBOOK channel's SHARE component (Facebook's share dialog), a host these
// machines lack. Registered by assets/rsdk/rsdk_channel_config_facebook.xml.
package standin.channel;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.File;

public class FacebookShareStandIn extends RSAbsShare {

    /**
     * Shares when the photo is a readable local file (3001), otherwise fails (3002).
     */
    @Override
    public void share(Activity activity, RSSharePhotoContent content, RastarCallback callback) {
        Uri uri = content == null ? null : content.getPhotoUri();
        String path = uri == null ? null : uri.getPath();
        if (path != null && new File(path).canRead()) {
            RastarResult.onResult(callback, StatusCode.SDK_SHARE_SUCCESS, "share success", null);
        } else {
            RastarResult.onResult(callback, StatusCode.SDK_SHARE_FAILED, "no photo to share", null);
        }
    }
}
