/*
 * Tracks payment orders whose final status is not yet known and polls the server for them. Order
 * ids enter through addOrderBill, and every change to the in-memory map is followed by
 * storeOrderBills, which queues a persistence task; restoreOrderBills queues the reverse load.
 * Queued tasks share one LinkedBlockingQueue and the taskRunning flag, so they run one at a time,
 * each on a fresh thread, in the order they were queued. scheduleStatusCheck starts one delayed
 * polling pass on the main thread, and each server reply can drop an order through
 * removeOrderBill.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay result analyzer
 * <p>
 * Keeps pending order bills with their query counts in memory, stores them in
 * shared preferences and on the SD card, and queries their status from the server.
 * An order is dropped once its status is confirmed or after more than 120 queries.
 */
public class PayAnalyzer {

    /**
     * The encoded order map is kept in this shared-preferences file under spKeyOrderBill and also
     * mirrored to a file on external storage.
     */
    private static final String spFileName = "rs_order_bill_data";
    private static final String spKeyOrderBill = "rs_order_bill";
    /**
     * Filled with the app package name and appended to the shared data path; for a package
     * com.example.game the file name becomes pay/.com.example.game_order_bill_data under that
     * path.
     */
    private static final String orderBillPathFormat = "pay/.%s_order_bill_data";

    private SPHelper spHelper;

    /**
     * Volatile so the double-checked test in getInstance and createInstance sees a fully built
     * object.
     */
    private volatile static PayAnalyzer instance;
    /**
     * Order id to bill; addOrderBill, removeOrderBill, increaseRetryCount and loadOrderBills lock
     * on this map while changing it.
     */
    private final HashMap<String, OrderBill> orderBills = new HashMap<>();

    /**
     * Pending persistence tasks; taskRunning is true while one of them executes on its worker
     * thread, and each task clears it when done.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private boolean taskRunning = false;

    private static final String logTag = "PayAnalyze : ";

    private PayAnalyzer() {
    }

    /**
     * Bound to the main looper, so delayed status passes run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Queries the status of the stored orders once, 10 seconds from now.
     * Called after the pay dialog is dismissed.
     */
    public void scheduleStatusCheck() {
        // Each call posts its own one-shot pass, so two calls within ten seconds produce two
        // passes and each bill's count grows by two.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryOrderStatuses();
            }
        }, 10 * 1000);
    }

    /**
     * Queues a load of the saved map; loaded entries are merged into the current map rather than
     * replacing it.
     */
    public void restoreOrderBills() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                loadOrderBills();
                // Each task must clear the flag and start the next one itself; otherwise
                // runNextTask keeps returning early and the queue stalls.
                taskRunning = false;
                runNextTask();
            }
        });
    }

    public void storeOrderBills() {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the task runs, not when it was queued, so each write
                // stores whatever the map holds at that moment.
                HashMap<String, OrderBill> storeData = new HashMap<>(orderBills);
                storeOrderBills(storeData);
                taskRunning = false;
                runNextTask();
            }
        });
    }


    /**
     * Lazily creates the single shared analyzer; the unsynchronized null check is the fast path
     * and createInstance repeats it under the class lock.
     */
    public static PayAnalyzer getInstance() {
        if (instance == null) {
            return createInstance();
        }
        return instance;
    }

    /**
     * Starts the head of the queue on a new thread unless a task is already running; the queue
     * lock keeps two callers from polling the same entry.
     */
    private void runNextTask() {
        if (taskRunning) {
            return;
        }
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) {
                return;
            }
            taskRunning = true;
            Runnable task = taskQueue.poll();
            new Thread(task).start();
        }
    }

    private static PayAnalyzer createInstance() {
        synchronized (PayAnalyzer.class) {
            if (instance == null) {
                instance = new PayAnalyzer();
            }
            return instance;
        }
    }

    /**
     * Registers an order for later status checks with a count of zero; empty ids are ignored and
     * an existing entry keeps its current count.
     */
    public void addOrderBill(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        synchronized (orderBills) {
            // If order already exist. do nothing.
            if (!orderBills.containsKey(orderId)) {
                orderBills.put(orderId, new OrderBill(orderId, 0));
            }
            // This only queues a persistence task, so holding the lock here does not wait for any
            // disk write.
            storeOrderBills();
        }
        LogUtils.d(logTag + "inQueue -> " + orderBills.toString());
    }


    /**
     * Drops the order if present and queues a store even when it was absent; empty ids are
     * ignored.
     */
    public void removeOrderBill(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                orderBills.remove(orderId);
            }
            storeOrderBills();
        }
        LogUtils.d(logTag + "outQueue -> " + orderBills.toString());
    }

    /**
     * Increases the retry count of the order by 1.
     *
     * @param orderId orderId (key)
     */
    public void increaseRetryCount(String orderId) {
        synchronized (orderBills) {
            if (orderBills.containsKey(orderId)) {
                OrderBill orderBill = orderBills.get(orderId);
                if (orderBill != null) {
                    orderBill.setRetryCount(orderBill.getRetryCount() + 1);
                }
            }
        }
        // Persisted even when the id is not in the map, in which case nothing changed.
        storeOrderBills();
    }

    /**
     * Runs one pass over the stored bills: bills past the limit are dropped without a request, the
     * rest have their count raised and then get one signed status request each, whose replies are
     * handled asynchronously.
     */
    private void queryOrderStatuses() {
        // Iterating over a copy lets removeOrderBill change the map during the loop.
        ArrayList<OrderBill> bills = new ArrayList<>(orderBills.values());

        // once API success, order will be removed.
        for (OrderBill orderBill : bills) {

            // exceed max retry times. remove order bill from queue. and give-up pay result check.
            if (orderBill.getRetryCount() > 120) {
                // Counts start at zero and grow before each request, so a bill is queried at
                // counts 0 through 120, reaches 121 and is removed on the following pass, giving
                // at most 121 queries.
                removeOrderBill(orderBill.getOrderId());
                continue;
            }

            // query order payment status
            LogUtils.d(logTag + "getOrderInfo --> orderId --> " + orderBill.getOrderId());

            // increase order call times. until success or max retry.
            increaseRetryCount(orderBill.getOrderId());

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("order_no", orderBill.getOrderId());
            parameters.put("sys_language", SDKUtils.getLanguageCode());
            parameters.put("sdk_ver", RSProperties.getInstance().getString("sdk_version", "sdkversion"));

            // The count has already been raised before this request, so any reply sees the bill's
            // count at one or more.
            HttpApi.getInstance().getWithSignedParams(ApiUrl.API_QUERY_ORDER_STATUS,
                    parameters, new ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, ResponseData rsp) {
                            // A 200 reply tracks the purchase and then removes the order named in
                            // the response's order_no, which is read from the data rather than
                            // taken from this loop's bill.
                            if (rsp.getCode() == 200) {
                                // remove completed(success) payment order.
                                try {
                                    JSONObject jsonObject = new JSONObject(rsp.getData());
                                    String orderAmt = jsonObject.getString("order_amt");
                                    String currency = jsonObject.getString("currency");
                                    String orderNo = jsonObject.getString("order_no");

                                    // track purchase event
                                    RastarSdkTrack.getInstance()
                                            .trackingPurchase(orderAmt, currency);

                                    removeOrderBill(orderNo);
                                } catch (JSONException e) {
                                    // If any of the three fields is missing, nothing is tracked
                                    // and the bill stays for later passes.
                                    e.printStackTrace();
                                }

                            } else if (rsp.getCode() == 400001) {
                                // For code 400001 the data field itself is taken as the order id;
                                // since the count is raised before each request, the reply to the
                                // sixth query sees a count of 6 and removes the bill, while
                                // earlier replies leave it.
                                String orderId = rsp.getData();
                                if (orderBills.containsKey(orderId) && orderBills.get(orderId).getRetryCount() > 5) {
                                    // order has been queried more than 5 times. remove order bill.
                                    removeOrderBill(orderId);
                                }
                            }
                        }

                        // Failed requests leave the bill in place with its raised count, so the
                        // next pass queries it again.
                        @Override
                        public void onFailure(Throwable e) {

                        }

                        @Override
                        public void onStart() {

                        }
                    }
            );
        }
    }


    /**
     * Null tasks are ignored; the queue is unbounded, so put does not wait for space.
     */
    private void enqueueTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (taskQueue) {
            try {
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        runNextTask();
    }


    /**
     * Reads the saved map on the worker thread; nothing happens without an application context.
     */
    private void loadOrderBills() {
        Context context = RastarSdkCore.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        if (spHelper == null) {
            spHelper = new SPHelper(context, spFileName);
        }
        // Shared preferences are read first; the external file is consulted only when they are
        // empty and reading storage is allowed, and below Jelly Bean no check is made because
        // READ_EXTERNAL_STORAGE only exists from that version on.
        String orderBillSpJson = spHelper.getString(spKeyOrderBill);
        // read storage data from cache file in SDCard
        if (TextUtils.isEmpty(orderBillSpJson)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || PermissionHelper.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    // Must build the same path as storeOrderBills so the file written there is
                    // found here.
                    String orderBillPath = SDCardUtils.getShareDataPath() + String.format(orderBillPathFormat, AppUtils.getAppPackageName(context));
                    if (FileUtils.isFileExists(orderBillPath)) {
                        orderBillSpJson = FileUtils.readFile2String(orderBillPath, "UTF-8");
                    }
                }
            } catch (Exception e) {
                // On any read error the string stays empty and the load ends with nothing merged.
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(orderBillSpJson)) {
            // Passed through SDKUtils.decodeSpecial before parsing; storeOrderBills applies
            // encodeSpecial to the JSON before saving it.
            String orderBillQueueJson = SDKUtils.decodeSpecial(orderBillSpJson);
            LogUtils.d(logTag + "data -> " + orderBillQueueJson);
            try {
                Gson gson = new Gson();
                HashMap<String, OrderBill> orderBillsParse = gson.fromJson(orderBillQueueJson,
                        new TypeToken<HashMap<String, OrderBill>>() {
                        }.getType());
                synchronized (orderBills) {
                    // Bills loaded from storage overwrite in-memory bills with the same id,
                    // including their counts, and other in-memory bills are kept.
                    orderBills.putAll(orderBillsParse);
                }
                LogUtils.d(logTag + "orderBillQueueJson -> " + new Gson().toJson(orderBills));
            } catch (JsonSyntaxException e) {
                // Malformed JSON is logged and ignored, leaving the map as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the given snapshot, encodes it and writes it to shared preferences, then also to
     * the external file when write permission and external storage are available.
     */
    private void storeOrderBills(HashMap<String, OrderBill> storeData) {
        Gson gson = new Gson();
        String orderBillQueueJson = gson.toJson(storeData);
        LogUtils.d(logTag + "writeStorageData -> orderBillQueueJson -> " + orderBillQueueJson);

        String orderBillSpJson = SDKUtils.encodeSpecial(orderBillQueueJson);

        Context context = RastarSdkCore.getInstance().getAppContext();
        // Without an application context nothing is written, even though the JSON was already
        // built.
        if (context == null) {
            return;
        }

        // write storage data into SharedPreference
        if (spHelper == null) {
            spHelper = new SPHelper(context, spFileName);
        }
        // The preference copy is written whenever a context exists; failures of the external copy
        // below are only logged.
        spHelper.put(spKeyOrderBill, orderBillSpJson);

        // write storage data into cache file in SDCard
        if (!PermissionHelper.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtils.w(logTag + "Write order bill data to SDCard file failed: No SDCard write permission");
        } else {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String orderBillPath = SDCardUtils.getShareDataPath() + String.format(orderBillPathFormat, AppUtils.getAppPackageName(context));
                    LogUtils.d(logTag + "filePath -> " + orderBillPath);
                    // The old file is deleted first and the string is written without appending,
                    // so the file holds only the newest map.
                    FileUtils.createFileByDeleteOldFile(orderBillPath);
                    if (FileUtils.writeFileFromString(orderBillPath, orderBillSpJson, false, "UTF-8")) {
                        LogUtils.d("Write order bill data to SDCard success");
                    } else {
                        LogUtils.e("Write order bill data to SDCard failed");
                    }
                }
            } catch (Exception e) {
                LogUtils.e("Write order bill data to SDCard failed with exception: " + e.getMessage());
            }
        }
    }
}
