/*
 * Gson type token for Map<String, String>, used by GoogleLoginCallback to parse Google login data.
 */
package com.solrotra.sdk.oversea.na.user;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, String>> {
    final GoogleLoginCallback owner;

    MapTypeToken(GoogleLoginCallback googleLoginCallback) {
        this.owner = googleLoginCallback;
    }
}
