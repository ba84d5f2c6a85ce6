/*
 * Polls a customer-service new-message check every ten minutes and pushes each result to the
 * registered observers. checkNotice lifts the pause and starts a query. The query's callback
 * stores the flag, notifies observers and, on a new message, raises a global SDK_NEW_MESSAGE
 * event. It then schedules one delayed message on the main-looper handler, which runs the next
 * query. pause blocks queries without dropping that message, while cancelScheduledCheck drops it.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.common.observer.BaseObservable;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

public class CSNoticeManager extends BaseObservable<CSNoticeObserver> implements Handler.Callback {

    /**
     * Bound to the main looper with this class as its callback, so scheduled polls run in
     * handleMessage on the main thread.
     */
    private Handler handler;

    private static final int MSG_CHECK_NOTICE = 1;

    /**
     * Allows one request at a time; only the callback resets it, so a request that never reports
     * back stops all later queries.
     */
    private boolean inFlight = false;

    private boolean newMsgFound = false;

    /**
     * While true, queryNotice does nothing. It starts true, so no poll runs until checkNotice, and
     * pause sets it back to true to block polling again.
     */
    private boolean paused = true;

    public CSNoticeManager() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void checkNotice(boolean forceCheck) {
        // Before SDK init succeeds this returns early and leaves paused unchanged.
        if (!RastarSdkCore.getInstance().isInitSuccess()) return;
        paused = false;
        // Unless forced, a pending message means a poll is already scheduled, so no extra query
        // starts; a forced check still yields to inFlight.
        if (!forceCheck &&
                handler.hasMessages(MSG_CHECK_NOTICE)) {
            return;
        }
        queryNotice();
    }

    public void clearNewMsgFlag() {
        newMsgFound = false;
        notifyNoticeState(false);
    }

    public void cancelScheduledCheck() {
        if (handler.hasMessages(MSG_CHECK_NOTICE)) {
            handler.removeMessages(MSG_CHECK_NOTICE);
        }
        // Unlike clearNewMsgFlag, this clears the flag without notifying observers.
        newMsgFound = false;
    }

    public void pause() {
        paused = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_NOTICE) {
            queryNotice();
            return true;
        }
        return false;
    }

    public boolean hasNewMsg() {
        return newMsgFound;
    }

    private void notifyNoticeState(boolean hasNewMsg) {
        synchronized (observers) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onNoticeStateUpdate(hasNewMsg);
            }
        }
    }

    private void queryNotice() {
        if (paused) {
            return;
        }
        if (!RastarSdkUser.getInstance().hadLogin()) {
            return;
        }
        if (inFlight) {
            return;
        }
        inFlight = true;
        UserApiUtils.checkCSNewMsg(new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                inFlight = false;
                // Only result code 200 counts as a new message; any other code clears the flag.
                newMsgFound = (200 == result.code);
                notifyNoticeState(newMsgFound);
                if (newMsgFound) {
                    InternalAPI.globalCallback(StatusCode.SDK_NEW_MESSAGE, "Has new message.", null);
                }
                // Removing first keeps a single pending poll when a forced check finishes while
                // another message is still queued.
                if (handler.hasMessages(MSG_CHECK_NOTICE)) handler.removeMessages(MSG_CHECK_NOTICE);
                // poll again in ten minutes
                handler.sendEmptyMessageDelayed(MSG_CHECK_NOTICE, 10 * 60 * 1000);
            }
        });
    }
}
