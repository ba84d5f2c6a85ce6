/*
 * Calls the game `SysWebView`'s client callbacks by hand through Robolectric shadows after a guest
 * login, then checks how the activity answers. The cases are the page-finish script, a VIEW intent
 * for a download, the SSL error dialog's two choices, and the file chooser's result. Because no
 * real load happens, each test picks the exact arguments the callbacks receive. Recording lambdas
 * and anonymous handlers stand in for the WebView's own callbacks, so each assertion reads back
 * what the activity passed to them.
 */
package com.dorverio.sdk.wrapper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Process;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;

import com.dorrezo.mapler.sea.R;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import testsupport.AppTestBase;

/** The game WebView's services: page finish, SSL errors, the file chooser and downloads. */
public class SysWebViewTest extends AppTestBase {

    /** The game page's finish runs the page-finish script; a download opens a VIEW intent. */
    @Test
    public void gamePageFinishRunsTheFinishScriptAndDownloadsOpenAViewer() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        SysWebView view = gameView(activity);
        // `h5LoadUrl` is the game page URL set by the login, so the client sees its own page
        // finish.
        shadowOf(view).getWebViewClient().onPageFinished(view, activity.h5LoadUrl);
        // The expected script is read from the app's `page_finish` string resource, so this check
        // follows any change to that resource.
        waitFor("page finish script", () -> jsCalls().contains(activity.getString(R.string.page_finish)));

        // The arguments are URL, user agent, empty content disposition, an APK mime type, and a
        // content length of 10. The URL alone is expected to reach the viewer.
        shadowOf(view).getDownloadListener().onDownloadStart(server.url("/game/patch.apk"), "ua", "", "application/vnd.android.package-archive", 10);
        // `getNextStartedActivity` takes the intent off the shadow's queue, so it is null if the
        // download started nothing.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(server.url("/game/patch.apk"), viewer.getDataString());
    }

    /** An SSL error asks the player: continue cancels the load; exit ends the game. */
    @Test
    public void sslErrorDialogCancelsTheLoadOrExitsTheGame() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        SysWebView view = gameView(activity);
        List<String> answers = new ArrayList<>();
        // Each method the dialog calls on the handler appends its name, so the list shows both
        // which method was called and how many times.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The certificate fields are arbitrary. Only the `SSL_UNTRUSTED` type and the page URL are
        // supplied.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("game", "ca", "", ""), activity.h5LoadUrl);

        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.webview_ssl_error), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the player has to choose one of the two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button is the continue choice. It must end in exactly one `cancel()` and no
        // `proceed()`, leaving the list as "[cancel]".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("answer", () -> !answers.isEmpty());
        assertEquals("[cancel]", answers.toString());
        // Choosing continue keeps the game activity running.
        assertFalse(activity.isFinishing());

        // The same handler and error are reused. A fresh dialog is shown, and its negative button
        // is the exit choice.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("exit", activity::isFinishing);
        // `ShadowProcess` records a kill of the app's own pid, so exit both finishes the activity
        // and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The chosen file reaches the page's callback; a cancelled chooser gives it null. */
    @Test
    public void fileChooserResultReachesThePageCallback() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        SysWebView view = gameView(activity);
        List<Object> received = new ArrayList<>();
        // Every delivery, null included, is appended, so the test can check both how many results
        // arrived and what each one was.
        ValueCallback<Uri[]> callback = received::add;
        Uri photo = Uri.parse("content://media/external/images/1");

        // Null `FileChooserParams` are passed. The activity still starts a chooser.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // `receiveResult` feeds an OK result with `photo` as the data straight to the activity, as
        // a picker returning would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // An OK result with one data URI reaches the callback as a one-element array.
        assertArrayEquals(new Uri[]{photo}, (Uri[]) received.get(0));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data intent must still call back, adding null as a second
        // entry rather than leaving the callback unanswered.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }
}
