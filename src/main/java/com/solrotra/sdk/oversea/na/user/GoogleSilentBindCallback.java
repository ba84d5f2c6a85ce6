/*
 * Finishes the silent Google bind. A code 200 response whose data parses into an AccountInfo goes
 * to UserAccountManager.onBindSuccess with bind type 2, which stores the account and reports bind
 * success to the callback given at init. Any other code, or data that fails to parse, is only
 * logged.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoUtils;

class GoogleSilentBindCallback implements RastarCallback {
    final GoogleLoginCallback loginCallback;

    GoogleSilentBindCallback(GoogleLoginCallback googleLoginCallback) {
        this.loginCallback = googleLoginCallback;
    }

    @Override
    public void onResult(RastarResult result) {
        if (result.code == 200) {
            AccountInfo accountInfo = AccountInfoUtils.parseAccountInfo(result.data);
            if (accountInfo != null) {
                this.loginCallback.runnable.manager.onBindSuccess(this.loginCallback.runnable.activity, accountInfo, 2);
                return;
            }
        }
        LogUtils.d("do silent bind google account fail. msg -> " + result.msg);
    }
}
