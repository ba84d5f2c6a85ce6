/*
 * Implements Google sign-in for the SDK's user layer and reports each outcome to a RastarCallback
 * as a RastarResult. login first checks Google Play services and, when it is unavailable but
 * fixable, shows the resolution dialog. Otherwise it launches the sign-in intent. The resolution
 * and the sign-in activity both return through one activity-result callback keyed by
 * GG_LOGIN_REQUEST_CODE, and the errorDialogShowing flag tells the two apart. When a server client
 * id resource is set, success returns the account's id token as JSON; without one, the current
 * Games player is loaded instead.
 */
package com.solrotra.sdk.oversea.google.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;

class GoogleUserImpl extends RSAbsUser {
    private static final String LOG_TAG = "RSGGUserImpl : ";

    /**
     * One request code serves both the Play services resolution dialog and the sign-in intent, so
     * both results reach the single callback registered in registerActivityResultCallback.
     */
    private static final int GG_LOGIN_REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.GGLogin.toRequestCode();

    /**
     * Keys of the JSON payload passed on login success; the id-token path and the Games path each
     * use a different subset.
     */
    private static final String DISPLAY_NAME_KEY = "display_name";
    private static final String PLAYER_ID_KEY = "player_id";
    @Deprecated
    private static final String NAME_KEY = "name";
    private static final String PLUS_ID_KEY = "plus_id";
    private static final String ID_TOKEN_KEY = "id_token";

    /**
     * Lazily created by getInstance under the class lock, so every caller shares the flag, client
     * and server client id below.
     */
    private static GoogleUserImpl instance = null;

    // True while the Google Play services resolution dialog is shown; a successful
    // activity result then restarts sign-in instead of reading an account.
    private boolean errorDialogShowing = false;
    /**
     * Null until the first startSignIn runs, which is why logout checks it; it is rebuilt on every
     * sign-in attempt.
     */
    private GoogleSignInClient signInClient;

    /**
     * Re-read at the start of every login; null or empty selects the Games sign-in path, and a
     * value selects the id-token path.
     */
    private String serverClientId = null;

    private GoogleUserImpl() {

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a missing resource and a blank one
     * behave alike.
     */
    private boolean hasServerClientId() {
        return !TextUtils.isEmpty(serverClientId);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void login(final Activity activity, String accountType, final RastarCallback loginCallback) {
        // Reading this before sign-in starts lets buildSignInClient and handleSignInResult see the
        // same value for one attempt.
        serverClientId = ResourcesUtils.getString("rastar_google_server_client_id", activity);
        // Registered before any activity can be launched, so the result for this attempt is
        // handled with this activity and this callback.
        registerActivityResultCallback(activity, loginCallback);
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Computed up front because the cancel listener below reports it after login has returned.
        final String errorString = GoogleApiAvailability.getInstance().getErrorString(code);
        if (code == ConnectionResult.SUCCESS) {
            startSignIn(activity);
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(code)) {
                // The dialog's resolution activity is started with the login request code, so its
                // outcome arrives in the callback registered above.
                // A cancel (back or outside) is the only failure reported here; after the resolve
                // button the flag stays set until that activity's result arrives.
                final Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, code, GG_LOGIN_REQUEST_CODE);
                if (errorDialog != null) {
                    errorDialogShowing = true;
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            errorDialogShowing = false;
                            if (loginCallback != null) {
                                loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login Google failed: " + errorString));
                            }
                        }
                    });
                    // Android dialogs must be shown on the UI thread, so showing is posted there.
                    InternalAPI.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.show();
                        }
                    });
                } else {
                    // Reached when getErrorDialog returns null, so no resolution can be offered
                    // and login fails at once.
                    if (loginCallback != null) {
                        loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: Google Service unavailable-" + code));
                    }
                }
            } else {
                if(loginCallback != null) {
                    loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: Google Service unavailable-" + code));
                }
            }
            // Recorded for every non-success availability code, including the resolvable one,
            // before the dialog's outcome is known.
            InternalAPI.trackingErrorLog2RS("error_login", "Login Google failed: Google service not available");
        }
    }

    @Override
    public void logout(RastarCallback logoutCallback) {
        LogUtils.d(LOG_TAG + "google logout.");
        // Only a client built by an earlier startSignIn can be signed out; without one there is
        // nothing to clear.
        if (signInClient != null) {
            signInClient.signOut();
        }
        if (logoutCallback != null) {
            // Reported right after signOut is called, without waiting for its task to finish.
            logoutCallback.onResult(new RastarResult(StatusCode.SDK_LOGOUT, null, "Logout success"));
        }
    }

    static GoogleUserImpl getInstance() {
        synchronized (GoogleUserImpl.class) {
            if (instance == null) {
                instance = new GoogleUserImpl();
            }
            return instance;
        }
    }

    private void registerActivityResultCallback(final Activity activity, final RastarCallback loginCallback) {
        RSCallbackManager.getInstance().registerCallbackImpl(GG_LOGIN_REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent intent) {
                if (resultCode == Activity.RESULT_OK) {
                    // With the flag set, RESULT_OK means the user resolved the Play services
                    // problem, so sign-in is started now rather than reading an account from the
                    // intent.
                    if (errorDialogShowing) {
                        startSignIn(activity);
                    } else {
                        handleSignInResult(activity, intent, loginCallback);
                    }
                } else if(resultCode == Activity.RESULT_CANCELED){
                    if(loginCallback != null) {
                        loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_CANCEL, null, "Login Google canceled:."));
                    }
                } else {
                    if(loginCallback != null) {
                        // For a non-null intent with no data, the concatenation yields "Login
                        // Google failed.null"; a null intent gives just "Login Google failed.".
                        loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login Google failed." + ((intent == null) ? "" : intent.getData())));
                    }
                    InternalAPI.trackingErrorLog2RS("error_login", "Login Google failed." + ((intent == null) ? "" : intent.getData()));
                }
                // Cleared after every result so that the next RESULT_OK is read as a sign-in
                // result.
                errorDialogShowing = false;
                return true;
            }
        });
    }

    /**
     * The id-token options add id, email and profile scopes and bind the token to serverClientId;
     * the games options request no id token, which is why that path reads the player from Games.
     */
    private GoogleSignInClient buildSignInClient(Activity activity) {
        GoogleSignInOptions signInOptions = null;
        if (hasServerClientId()) {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(serverClientId)
                    .build();
        } else {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .build();
        }
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    private void startSignIn(final Activity activity) {
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilt here so the options follow the serverClientId read by the current login
                // call.
                signInClient = buildSignInClient(activity);
                // Clears the account cached by an earlier sign-in before the new sign-in intent is
                // created.
                signInClient.signOut();
                Intent signInIntent = signInClient.getSignInIntent();
                // The outcome returns with GG_LOGIN_REQUEST_CODE to the callback registered in
                // login.
                activity.startActivityForResult(signInIntent, GG_LOGIN_REQUEST_CODE);
            }
        });
    }

    private void handleSignInResult(final Activity activity, Intent intent, RastarCallback loginCallback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            // getResult with ApiException.class throws that exception when the task failed, which
            // the catch below turns into SDK_LOGIN_FAIL.
            GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
            if (googleSignInAccount == null) {
                LogUtils.e(LOG_TAG + "Payer data is null");
                if(loginCallback != null) {
                    loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Sign in google game failed: get google account info failed!"));
                }
                return;
            }

            // Mirrors the choice in buildSignInClient: only the server-client-id options request
            // an id token.
            if (hasServerClientId()) {
                handleIdTokenResult(googleSignInAccount, loginCallback);
            } else {
                loadPlayerResult(activity, googleSignInAccount, loginCallback);
            }
        } catch (ApiException ex) {

            if (loginCallback != null) {
                // The sign-in status code is turned into its readable name and used as the failure
                // message.
                String message = GoogleSignInStatusCodes.getStatusCodeString(ex.getStatusCode());
                loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, message));
            }
        }
    }

    private void handleIdTokenResult(GoogleSignInAccount account, RastarCallback loginCallback) {
        String idToken = account.getIdToken();
        // An empty token counts as failure too, and it is recorded through trackingErrorLog2RS
        // like the other login errors.
        if (TextUtils.isEmpty(idToken)) {
            if (loginCallback != null) {
                loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Login Google failed: id token is null"));
            }
            InternalAPI.trackingErrorLog2RS("error_login", "Login Google failed: id token is null");
            return;
        }

        // The success payload holds id_token, plus_id and display_name as strings; a null id or
        // name from the account is kept as a null map value.
        Map<String, String> playerInfo = new HashMap<String, String>();
        playerInfo.put(ID_TOKEN_KEY, idToken);
        playerInfo.put(PLUS_ID_KEY, account.getId());
        playerInfo.put(DISPLAY_NAME_KEY, account.getDisplayName());
        // The id token is a credential and is left out of the log.
        Map<String, String> loggedInfo = new HashMap<String, String>(playerInfo);
        loggedInfo.remove(ID_TOKEN_KEY);
        LogUtils.d(LOG_TAG + "onGoogleSignInResult. account info -> " + loggedInfo.toString());
        if (loginCallback != null) {
            loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_SUCCESS, new Gson().toJson(playerInfo), "Login google success."));
        }
    }

    private void loadPlayerResult(Activity activity, GoogleSignInAccount account, final RastarCallback loginCallback) {
        PlayersClient playersClient = Games.getPlayersClient(activity, account);
        // Exactly one of the three listeners fires when the task completes, so the callback
        // receives a single result.
        playersClient.getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        Map<String, String> playerInfo = new HashMap<String, String>();
                        // With no callback, nothing is built or logged.
                        if (loginCallback != null) {
                            // A null player still reports success with an empty map, which Gson
                            // writes as "{}".
                            if (player != null) {
                                if (player.getPlayerId() != null) {
                                    playerInfo.put(PLAYER_ID_KEY, player.getPlayerId());
                                } else {
                                    // Null fields become "" so that both keys are always present
                                    // for a non-null player, e.g.
                                    // {"player_id":"","display_name":"Ann"}.
                                    playerInfo.put(PLAYER_ID_KEY, "");
                                }
                                if (player.getDisplayName() != null) {
                                    playerInfo.put(DISPLAY_NAME_KEY, player.getDisplayName());
                                } else {
                                    playerInfo.put(DISPLAY_NAME_KEY, "");
                                }
                            }
                            LogUtils.d(LOG_TAG + "onGoogleSignInResult. account info -> " + playerInfo.toString());
                            loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_SUCCESS, new Gson().toJson(playerInfo), "Login google success."));
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        if (loginCallback != null) {
                            loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_CANCEL, null, "Login google canceled"));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (loginCallback != null) {
                            // The exception message is appended as-is, so a null message shows as
                            // "null".
                            loginCallback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "SigIn Google Game failure: " + e.getMessage()));
                        }
                        InternalAPI.trackingErrorLog2RS("error_login", "SigIn Google Game failure: " + e.getMessage());
                    }
                });
    }
}
