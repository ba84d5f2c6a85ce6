/*
 * Keeps tracking events in memory and in SharedPreferences until the server accepts them, and
 * feeds them to EventSender through two queues. Events that have never failed go on the send queue
 * and are tried with retries; events with a failure count go on the resend queue and get a single
 * try. Each queue runs at most one task at a time on a new thread, and the task's callback clears
 * the queue's busy flag and starts the next task. A main-thread Handler drives two timers: one
 * rechecks every 3 seconds until the SDK is ready to send, and one refills the resend queue every
 * minute. init must run first, since it creates the storage, restores saved events and starts the
 * minute timer.
 */
package com.solrotra.sdk.oversea.na.track.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;
import com.solrotra.sdk.oversea.na.track.send.EventSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class EventCache implements Handler.Callback {

    /**
     * 常量 - 重新发送数据
     */
    private static final int WHAT_RESEND = 1;
    /**
     * 常量 - 发送数据
     */
    private static final int WHAT_SEND = 2;

    /**
     * 常量 - 缓存名称
     */
    private static final String PREF_NAME = "sp_rastar_event_cache";

    /**
     * Built on the main looper with this class as its callback, so both timer messages run
     * handleMessage on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * 事件缓存
     */
    private final SortedMap<String,RSEvent> events = new TreeMap<>();

    /**
     * 发送数据任务
     */
    private final LinkedBlockingQueue<SendTask> sendQueue = new LinkedBlockingQueue<>();
    /**
     * 重发数据任务
     */
    private final LinkedBlockingQueue<SendTask> resendQueue = new LinkedBlockingQueue<>();
    /**
     * 发送数据任务是否运行
     */
    private boolean sending = false;
    /**
     * 重发数据任务是否运行
     */
    private boolean resending = false;
    /**
     * 是否已经初始化
     */
    private boolean initialized = false;

    /**
     * Stays null until init; each SendTask passes it to EventSender.
     */
    private Context appContext;
    /**
     * Stays null until init; every method that writes storage checks it first, so events added
     * earlier live only in memory.
     */
    private SPHelper prefs;

    private static EventCache instance;

    private EventCache() {
    }

    /**
     * The instance is created lazily, under the class lock, on the first call.
     */
    public static EventCache getInstance() {
        synchronized (EventCache.class) {
            if (null == instance) {
                instance = new EventCache();
            }
            return instance;
        }
    }

    /**
     * Restores persisted events. Entries older than seven days are deleted from storage, and every
     * other entry goes into memory and onto the resend queue (failed before) or the send queue.
     */
    private void loadFromPrefs() {

        // If init has not run, there is no storage to read, so nothing is restored.
        if (null == prefs) {
            return;
        }

        LogUtils.d("Load cache from SharedPreferences......");

        // Each stored entry maps an event id to that event's JSON text, as written by addEvent.
        Map<String, ?> all = prefs.getAll();
        Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
        Iterator<? extends Map.Entry<String, ?>> iterator = entries.iterator();

        Map.Entry<String, ?> entry;
        String eventId;
        Gson gson = new Gson();
        for (; iterator.hasNext(); ) {
            entry = iterator.next();
            eventId = entry.getKey();
            try {
                RSEvent rsEvent = gson.fromJson((String) entry.getValue(), RSEvent.class);
                if (isExpired(rsEvent.getCreateTime())) {
                    prefs.remove(eventId);
                    LogUtils.d("Event is out of date, eventId = " + eventId);
                } else {
                    events.put(eventId, rsEvent);
                    // Same rule as addEvent: a SendTask picks the flag to clear from the count,
                    // so an event that never failed must go through the send queue.
                    if (rsEvent.getTimes() > 0) {
                        enqueueResend(new SendTask(rsEvent));
                    } else {
                        enqueueSend(new SendTask(rsEvent));
                    }
                }
            } catch (Exception e) {
                // An entry that cannot be read as an event is deleted, so it is not tried again on
                // the next load.
                prefs.remove(eventId);
            }
        }

        // Only the resend queue is started here; enqueueSend already starts sending for each task
        // it adds.
        startNextResend();
    }

    /**
     * The busy flag is set under the queue lock and cleared by the running task's callback, which
     * then calls this method again, so tasks drain one at a time in queue order.
     */
    private void startNextResend() {
        synchronized (resendQueue) {
            if (resending) {
                return;
            }
            if (resendQueue.isEmpty()) {
                return;
            }
            resending = true;
            SendTask task = resendQueue.poll();
            new Thread(task).start();
        }
    }

    private void startNextSend() {
        // Only the send path waits for the SDK; resends do not check this. The hasMessages test
        // keeps at most one 3-second recheck pending.
        if (!RSProperties.getInstance().isReady()) {
            LogUtils.d("SDK is not ready, will try again 3 seconds later");

            if (!handler.hasMessages(WHAT_SEND)) {
                handler.sendEmptyMessageDelayed(WHAT_SEND, 3000);
            }

            return;
        }
        synchronized (sendQueue) {
            if (sending) {
                return;
            }
            if (sendQueue.isEmpty()) {
                return;
            }
            sending = true;
            SendTask task = sendQueue.poll();
            new Thread(task).start();
        }
    }

    /**
     * Runs once a minute. It rebuilds the resend queue from the cache only when the queue has
     * drained and no resend is in flight, so pending tasks are not queued twice.
     */
    private void refreshResendQueue() {

        LogUtils.d("Updating resend task queue....");

        // Nothing is rebuilt while a resend runs or tasks still wait. Otherwise, events that
        // failed before would be queued a second time.
        if (resendQueue.isEmpty() && !resending) {
            // Iterates over a copy because removeEvent changes the map during the loop; the copy
            // is taken under the lock that sender callbacks hold while they change the map.
            ArrayList<RSEvent> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<>(events.values());
            }
            if (!snapshot.isEmpty()) {
                for (RSEvent event : snapshot) {
                    if (isExpired(event.getCreateTime())) {
                        // An event older than seven days is dropped here, from memory and from
                        // storage, instead of being sent.
                        removeEvent(event.getEventId());
                    } else {
                        // Events with a count of 0 are not queued here.
                        if (event.getTimes() > 0) {
                            enqueueResend(new SendTask(event));
                        }
                    }
                }
            }
        }

        // The method reschedules itself, so once init has run this check repeats every 60 seconds.
        scheduleRefresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // Returns true for the two known codes and false for any other message.
        switch (msg.what) {
            case WHAT_RESEND:
                refreshResendQueue();
                result = true;
                break;
            case WHAT_SEND:
                startNextSend();
                result = true;
                break;
        }
        return result;
    }

    public void init(Context context) {

        // A second call does nothing, even with a different context.
        if (initialized) {
            return;
        }

        LogUtils.d("EventCache initialize........");

        // The application context is kept, so the cache does not hold an Activity for its
        // lifetime.
        this.appContext = context.getApplicationContext();
        prefs = SPHelper.newInstance(appContext, PREF_NAME);
        // Loading comes before scheduling, so the first refresh can see the restored events.
        loadFromPrefs();
        scheduleRefresh();
        initialized = true;
    }

    /**
     * Only the map and the storage are emptied; the send and resend queues keep their tasks.
     */
    public synchronized void clear() {
        events.clear();

        if (null != prefs) {
            prefs.clear();
        }

        LogUtils.d("Clear cache.......");
    }

    private void enqueueSend(SendTask task) {
        if (null == task) {
            return;
        }
        synchronized (sendQueue) {
            try {
                LogUtils.d("Add task to send task queue, eventId = " + task.getEvent().getEventId());
                // The queue has no bound, so put does not block.
                sendQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Called after the queue lock is released; startNextSend takes the same lock itself.
        startNextSend();
    }

    public synchronized void addEvent(RSEvent event, boolean addToQueue) {

        String eventId = event.getEventId();

        // An event without an id gets a random UUID, which is written back into the event and
        // becomes its storage key.
        if (TextUtils.isEmpty(eventId)) {
            eventId = UUID.randomUUID().toString();
            event.setEventId(eventId);
        }

        LogUtils.d(String.format("Add event(%s) to cache..........", event.getEventId()));

        String content = new Gson().toJson(event);
        // A repeated id replaces the earlier map entry and its stored JSON. A failed send relies
        // on this to save the new failure count.
        events.put(eventId, event);

        if (null != prefs) {
            prefs.put(eventId, content);
        }

        // A count above 0 routes the event to the resend queue, and 0 routes it to the send queue.
        // This is the same rule that SendTask uses to pick which busy flag to clear.
        if (addToQueue) {
            if (event.getTimes() > 0) {
                enqueueResend(new SendTask(event));
            } else {
                enqueueSend(new SendTask(event));
            }
        }
    }

    /**
     * An id that is not present leaves both the map and storage unchanged.
     */
    public synchronized void removeEvent(String eventId) {
        events.remove(eventId);
        if (null != prefs) {
            prefs.remove(eventId);
        }

        LogUtils.d("Remove from cache, eventId = " + eventId);
    }

    private boolean isExpired(long eventTime) {
        boolean result = true;
        try {
            long period = System.currentTimeMillis() - eventTime;
            // The limit is 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. An event
            // created 8 days ago (691,200,000 ms) counts as expired; one created 6 days ago does
            // not.
            result = period > 1000 * 60 * 60 * 24 * 7;
        } catch (Exception e) {
            //expected
        }
        // Starts as true, so if the check throws, the event counts as expired.
        return result;
    }

    private void enqueueResend(SendTask task) {
        if (null == task) {
            return;
        }
        synchronized (resendQueue) {
            try {
                LogUtils.d("Add task to resend task queue, eventId = " + task.getEvent().getEventId());
                resendQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        startNextResend();
    }

    private void scheduleRefresh() {

        // A message already pending means the loop is running, so no second minute timer is added.
        if (handler.hasMessages(WHAT_RESEND)) {
            return;
        }

        //每分钟判断一次需要重新发送的数据
        handler.sendEmptyMessageDelayed(WHAT_RESEND, 1000*60);
    }

    public void release() {
    }

    private class SendTask implements Runnable {

        private RSEvent event;

        SendTask(RSEvent event) {
            super();
            this.event = event;
        }

        /**
         * The retry count depends on the failure count: 3 retries on a first send and none on a
         * resend. Changing times before this call changes both the number of tries and which queue
         * the task counts as.
         */
        @Override
        public void run() {

            //首次发送时最多重试3次，重发时不重试
            EventSender.getInstance().send(appContext,event,
                    event.getTimes() == 0 ? 3 : 0,
                    new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {

                    LogUtils.d(String.format("Event(%s) send result: %s",event.getEventId(),rastarResult.toString()));

                    // This is read before timePlus, because the increment would make every failure
                    // look like a resend.
                    boolean isResend = event.getTimes() > 0;
                    if (StatusCode.HTTP_SUCCESS == rastarResult.code) {//发送成功，移除数据
                        EventCache.this.removeEvent(event.getEventId());
                    } else {//发送失败，将错误次数+1
                        // Trace: a first send fails all 4 tries, times goes from 0 to 1, and
                        // addEvent(event, true) puts the event on the resend queue. A resend that
                        // fails goes from 1 to 2 and is only stored; the minute refresh queues it
                        // again.
                        event.timePlus();
                        EventCache.this.addEvent(event,!isResend);
                    }
                    // The flag cleared matches the queue the task came from, and that queue's next
                    // task is started.
                    if (isResend) {
                        resending = false;
                        startNextResend();
                    } else {
                        sending = false;
                        startNextSend();
                    }
                }
            });
        }

        public RSEvent getEvent() {
            return event;
        }
    }
}
