// Stand-in for the outside Google Play services library (com.google.android.gms): sign-in, the status codes of a failed sign-in.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    /** 用户取消了登录 */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        if (statusCode == SIGN_IN_CANCELLED) {
            return "Sign in action cancelled";
        }
        return "unknown status code: " + statusCode;
    }
}
