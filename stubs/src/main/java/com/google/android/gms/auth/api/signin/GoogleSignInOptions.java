// Stand-in for the outside Google Play services library (com.google.android.gms): sign-in, the options of a sign-in request.
package com.google.android.gms.auth.api.signin;

/**
 * 登录请求的选项。替身只记下是否请求 id token 及其 server client id，随登录 Intent 一起交给登录界面。
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null);

    final boolean gamesSignIn;
    final String serverClientId;

    private GoogleSignInOptions(boolean gamesSignIn, String serverClientId) {
        this.gamesSignIn = gamesSignIn;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final boolean gamesSignIn;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.gamesSignIn = options.gamesSignIn;
            this.serverClientId = options.serverClientId;
        }

        /**
         * requestId, requestEmail and requestProfile record nothing in this stub, unlike Play
         * services, where each adds its scope to the built options.
         */
        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(gamesSignIn, serverClientId);
        }
    }
}
