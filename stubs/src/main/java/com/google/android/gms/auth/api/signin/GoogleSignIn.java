// Stand-in for the outside Google Play services library (com.google.android.gms): sign-in, the entry point; the result is built from the sign-in screen's result Intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * 账号取自登录界面返回 Intent 的 extras（GoogleSignInAccount.EXTRA_*）。
     * 没有 Intent、没有 extras 或没有账号 id 时是取消：失败任务，ApiException 状态码 12501。
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString(GoogleSignInAccount.EXTRA_ID))) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED,
                    GoogleSignInStatusCodes.getStatusCodeString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                extras.getString(GoogleSignInAccount.EXTRA_ID),
                extras.getString(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                extras.getString(GoogleSignInAccount.EXTRA_ID_TOKEN)));
    }
}
