// Stand-in for the outside Google Play services library (com.google.android.gms): sign-in, the client that gives the sign-in screen's Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * getSignInIntent 给出登录界面的 Intent（action 为 ACTION_SIGN_IN），
 * 请求 id token 时带上 EXTRA_SERVER_CLIENT_ID。登录界面以 RESULT_OK 和账号 extras 返回。
 */
public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "google_sign_in.server_client_id";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.serverClientId != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        }
        return intent;
    }

    /**
     * 替身不保留已登录账号，登出总是成功。
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
