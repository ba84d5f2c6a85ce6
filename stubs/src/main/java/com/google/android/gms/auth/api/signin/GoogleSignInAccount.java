// Stand-in for the outside Google Play services library (com.google.android.gms): sign-in, the signed-in account, read from the extras of the sign-in screen's result Intent.
package com.google.android.gms.auth.api.signin;

/**
 * 登录得到的账号。它来自登录界面返回的 Intent 的 extras（键见下面的常量），不是固定账号。
 */
public class GoogleSignInAccount {

    /** 账号 id（必需：没有它就是取消） */
    public static final String EXTRA_ID = "google_sign_in.id";
    /** 显示名 */
    public static final String EXTRA_DISPLAY_NAME = "google_sign_in.display_name";
    /** id token */
    public static final String EXTRA_ID_TOKEN = "google_sign_in.id_token";

    private final String id;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
