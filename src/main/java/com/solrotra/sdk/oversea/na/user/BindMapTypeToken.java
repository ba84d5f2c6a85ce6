/*
 * Gson type token for Map<String, String>, used by BindLoginCallback to parse login data into
 * string pairs.
 */
package com.solrotra.sdk.oversea.na.user;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class BindMapTypeToken extends TypeToken<Map<String, String>> {
    final BindLoginCallback owner;

    BindMapTypeToken(BindLoginCallback bindLoginCallback) {
        this.owner = bindLoginCallback;
    }
}
