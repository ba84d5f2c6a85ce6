/*
 * Tracks channel purchases by order id from payment through delivery notice to consume, persisting
 * the map after every change. A holder implementing RSPurchaseHolder does the channel work:
 * queryInventory asks it to list purchases, and it must end with notifyAllDeliveryDelay, which
 * schedules notices for records neither delivered nor in flight. notifyDelivery hands a record to
 * the holder, which builds the payload and calls back into doNotifyDelivery. A 200 answer marks
 * the record delivered, asks the holder to consume it and reports 5001, while a failure reports
 * 5007 and can start another inventory query.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpApi;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.PermissionHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 渠道内购的发货队列
 * <p>
 * Keeps the purchases that still need a delivery notice or a consume, keyed by order id. The
 * queue is stored, encoded like the order bills, in shared preferences and in a file on the SD
 * card, so a purchase paid but not delivered survives a restart. A delivery notice goes to the
 * order's notify url; on success the purchase is consumed and the holder gets 5001. A consumed
 * purchase leaves the queue.
 *
 * @param <T> 渠道的购买数据类型
 */
public class RSPurchaseDeliveryQueue<T> {

    private static final String logPrefix = "Purchase delivery queue : ";

    /**
     * 补单序列：第一个发货通知的延迟，之后每个依次再间隔 1 秒
     */
    private static final long DELIVERY_DELAY_MILLIS = 3 * 1000;
    /**
     * Worked example: with three pending records, notices fire 3 s, 4 s and 5 s after
     * notifyAllDeliveryDelay runs.
     */
    private static final long DELIVERY_INTERVAL_MILLIS = 1000;

    private final Context context;
    private final RSPurchaseHolder<T> holder;
    /**
     * SD 卡共享数据目录下的文件路径
     */
    private final String dataFilePath;
    /**
     * 队列数据在 SharedPreferences 中的 key
     */
    private final String queueDataKey;
    /**
     * SharedPreferences 文件名
     */
    private final String spFileName;
    /**
     * Passed in because Gson cannot recover the erased T at runtime; purchaseType is used only to
     * log the purchase, queueType to read and write the whole map.
     */
    private final Type purchaseType;
    private final Type queueType;

    /**
     * Keyed by order id; every access to the map itself locks on the map, while flag changes on
     * the records happen outside the lock.
     */
    private final HashMap<String, RSPurchaseData<T>> purchases = new HashMap<>();
    /**
     * Bound to the main looper, so delayed notices run on the main thread whatever thread
     * scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created on first use by getSpHelper, not in the constructor.
     */
    private SPHelper spHelper;

    /**
     * Set while an inventory query runs. The holder ends every query with
     * notifyAllDeliveryDelay(), which clears it.
     */
    private volatile boolean querying = false;

    /**
     * @param context         上下文
     * @param holder          渠道内购持有者
     * @param dataFilePath    SD 卡共享数据目录下的存储文件
     * @param queueDataKey    队列数据在 SharedPreferences 中的 key
     * @param spFileName      SharedPreferences 文件名
     * @param purchaseType    渠道购买数据 T 的类型
     * @param queueType       HashMap&lt;String, RSPurchaseData&lt;T&gt;&gt; 的类型
     */
    public RSPurchaseDeliveryQueue(Context context, RSPurchaseHolder<T> holder, String dataFilePath,
                                   String queueDataKey, String spFileName,
                                   Type purchaseType, Type queueType) {
        // The application context is kept, so the queue holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.holder = holder;
        this.dataFilePath = dataFilePath;
        this.queueDataKey = queueDataKey;
        this.spFileName = spFileName;
        this.purchaseType = purchaseType;
        this.queueType = queueType;
    }

    private SPHelper getSpHelper() {
        if (null == spHelper) {
            spHelper = SPHelper.newInstance(context, spFileName);
        }
        return spHelper;
    }

    /**
     * 读取存储的队列，SharedPreferences 中没有时读取 SD 卡文件
     */
    public void readFromStorage() {
        // SharedPreferences take priority; the SD card file is read only when they hold nothing
        // and read permission is granted.
        String queueData = getSpHelper().getString(queueDataKey);

        if (TextUtils.isEmpty(queueData)
                && PermissionHelper.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                if (SDCardUtils.isSDCardEnable()) {
                    String path = SDCardUtils.getShareDataPath() + dataFilePath;
                    if (FileUtils.isFileExists(path)) {
                        queueData = FileUtils.readFile2String(path, "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing stored anywhere leaves the in-memory queue unchanged.
        if (TextUtils.isEmpty(queueData)) {
            return;
        }

        try {
            // Reverses the encodeSpecial used by writeToStorage; a decode or parse failure is
            // logged and the queue is left as it was.
            String queueJson = SDKUtils.decodeSpecial(queueData);
            LogUtils.d(logPrefix + "read -> " + queueJson);
            HashMap<String, RSPurchaseData<T>> stored = new Gson().fromJson(queueJson, queueType);
            if (null != stored) {
                synchronized (purchases) {
                    // Merges rather than replaces: a stored record overwrites an in-memory one
                    // with the same order id, and other in-memory records stay.
                    purchases.putAll(stored);
                }
            }
        } catch (Exception e) {
            LogUtils.e(logPrefix + "read queue data failed: " + e.getMessage());
        }
    }

    /**
     * 保存队列到 SharedPreferences 与 SD 卡文件（有写权限时）
     */
    public void writeToStorage() {
        String queueJson;
        // Serialized under the lock so the snapshot is consistent; the storage writes below run
        // without holding it.
        synchronized (purchases) {
            queueJson = new Gson().toJson(purchases, queueType);
        }
        LogUtils.d(logPrefix + "write -> " + queueJson);

        String queueData = SDKUtils.encodeSpecial(queueJson);
        // Preferences are written before the permission check, so a missing SD card write
        // permission still leaves this copy.
        getSpHelper().put(queueDataKey, queueData);

        if (!PermissionHelper.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtils.w(logPrefix + "Write purchase queue to SDCard file failed: No SDCard write permission");
            return;
        }
        try {
            if (SDCardUtils.isSDCardEnable()) {
                String path = SDCardUtils.getShareDataPath() + dataFilePath;
                // The old file is deleted and recreated, and the write does not append, so the
                // file always holds only the latest queue.
                FileUtils.createFileByDeleteOldFile(path);
                if (!FileUtils.writeFileFromString(path, queueData, false, "UTF-8")) {
                    LogUtils.e(logPrefix + "Write purchase queue to SDCard failed");
                }
            }
        } catch (Exception e) {
            LogUtils.e(logPrefix + "Write purchase queue to SDCard failed with exception: " + e.getMessage());
        }
    }

    /**
     * 加入队列。已在队列中的订单只更新其购买数据。
     */
    public void inQueue(RSPurchaseData<T> purchaseData) {
        // For an order id already queued the existing object is kept, so its in-memory delivering
        // and delivered flags survive and only the channel data changes.
        synchronized (purchases) {
            RSPurchaseData<T> queued = purchases.get(purchaseData.getOrderId());
            if (null == queued) {
                purchases.put(purchaseData.getOrderId(), purchaseData);
            } else {
                queued.setPurchaseData(purchaseData.getPurchaseData());
            }
        }
        LogUtils.d(logPrefix + "inQueue -> " + purchaseData);
        writeToStorage();
    }

    public RSPurchaseData<T> getPurchaseByOrderId(String orderId) {
        synchronized (purchases) {
            return purchases.get(orderId);
        }
    }

    public List<RSPurchaseData<T>> getPurchaseByProductId(String productId) {
        List<RSPurchaseData<T>> result = new ArrayList<>();
        synchronized (purchases) {
            for (RSPurchaseData<T> purchaseData : purchases.values()) {
                // A null productId matches nothing and yields an empty list.
                if (null != productId && productId.equals(purchaseData.getProductId())) {
                    result.add(purchaseData);
                }
            }
        }
        return result;
    }

    /**
     * 标记消耗状态，已消耗的订单移出队列
     */
    public void setConsumed(RSPurchaseData<T> purchaseData, boolean consumed) {
        // consumed true removes the entry; an order id not in the queue changes nothing, but the
        // queue is still written out.
        synchronized (purchases) {
            RSPurchaseData<T> queued = purchases.get(purchaseData.getOrderId());
            if (null != queued) {
                queued.setConsumed(consumed);
            }
            if (consumed) {
                purchases.remove(purchaseData.getOrderId());
            }
        }
        LogUtils.d(logPrefix + "setConsumed(" + consumed + ") -> " + purchaseData);
        writeToStorage();
    }

    /**
     * 查询渠道库存
     *
     * @param force true 时即使已有查询在进行也重新查询（如消耗之后）
     */
    public void queryInventory(boolean force) {
        // force bypasses the running flag, so a forced call can overlap a query already in
        // progress.
        if (querying && !force) {
            LogUtils.d(logPrefix + "Another inventory query is running.");
            return;
        }
        // Returns without setting querying, so a later call can try again once the service is
        // available.
        if (!holder.isBillingServiceAvailable(context)) {
            LogUtils.w(logPrefix + "Billing service not available, skip inventory query.");
            return;
        }
        // Set before the asynchronous call so overlapping calls without force drop out at the
        // check above.
        querying = true;
        holder.queryInventoryAsync();
    }

    /**
     * 补单：库存查询结束后，依次延迟为队列中未发货的订单发送发货通知
     */
    public void notifyAllDeliveryDelay() {
        // Cleared first, so a delivery failure during the scheduled notices can start a new query.
        querying = false;

        List<RSPurchaseData<T>> pending = new ArrayList<>();
        synchronized (purchases) {
            for (RSPurchaseData<T> purchaseData : purchases.values()) {
                // The snapshot is taken under the lock and posted afterwards, so scheduling never
                // holds the map.
                if (!purchaseData.isDelivered() && !purchaseData.isDelivering()) {
                    pending.add(purchaseData);
                }
            }
        }
        LogUtils.d(logPrefix + "notifyAllDeliveryDelay, pending size -> " + pending.size());

        long delay = DELIVERY_DELAY_MILLIS;
        for (final RSPurchaseData<T> purchaseData : pending) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isQueryInventory false keeps a failed notice from this sequence from
                    // triggering another query; force false skips a record that went in flight
                    // meanwhile.
                    notifyDelivery(purchaseData, false, false);
                }
            }, delay);
            delay += DELIVERY_INTERVAL_MILLIS;
        }
    }

    /**
     * 为订单发起发货通知
     *
     * @param purchaseData     购买记录
     * @param isQueryInventory 发货失败后是否重新查询库存
     * @param force            true 时即使正在通知或已通知也重新发送
     */
    public void notifyDelivery(RSPurchaseData<T> purchaseData, boolean isQueryInventory, boolean force) {
        // Flags are checked and set on the queue's own record, so a fresh wrapper with default
        // flags cannot bypass an in-flight notice.
        RSPurchaseData<T> record = queued(purchaseData);
        if (!force && (record.isDelivering() || record.isDelivered())) {
            return;
        }
        // Marked in flight before the holder builds the payload, so a second call in the meantime
        // returns early.
        record.setDelivering(true);
        holder.doNotifyDelivery(record, isQueryInventory);
    }

    /**
     * 发送发货通知到订单的通知地址
     *
     * @param purchaseData     购买记录
     * @param payloadData      订单数据
     * @param receiptData      购买凭证
     * @param receiptSign      凭证签名
     * @param isQueryInventory 发货失败后是否重新查询库存
     */
    public void doNotifyDelivery(RSPurchaseData<T> purchaseData, RSPayloadData payloadData,
                                 String receiptData, String receiptSign, final boolean isQueryInventory) {
        // Set again here because the holder may call this method directly without going through
        // notifyDelivery.
        final RSPurchaseData<T> record = queued(purchaseData);
        record.setDelivering(true);

        String notifyUrl = payloadData.getNotify_url();
        // An empty notify url fails at once with 5007 and sends no request.
        if (TextUtils.isEmpty(notifyUrl)) {
            onDeliveryFailed(record, "notify url is empty", isQueryInventory);
            return;
        }

        LogUtils.d(logPrefix + "notify delivery -> " + new Gson().toJson(record.getPurchaseData(), purchaseType));

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", payloadData.getUid());
        params.put("order_no", payloadData.getOrder_no());
        params.put("order_amt", payloadData.getOrder_amt());
        params.put("product_id", payloadData.getProduct_id());
        params.put("product_name", payloadData.getProduct_name());
        params.put("receipt_data", receiptData);
        params.put("receipt_sign", receiptSign);

        HttpApi.getInstance().postWithCommonParams(notifyUrl, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, ResponseData rsp) {
                // Only server code 200 counts as delivered; any other code goes to
                // onDeliveryFailed with the server's message.
                if (200 == rsp.getCode()) {
                    record.setDelivering(false);
                    record.setDelivered(true);
                    LogUtils.d(logPrefix + "notify delivery success -> " + record);
                    // 发货成功，消耗商品
                    holder.consumeItem(record);
                    holder.onDeliveryResult(5001, rsp.getMsg(), record);
                } else {
                    onDeliveryFailed(record, rsp.getMsg(), isQueryInventory);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                onDeliveryFailed(record, e.toString(), isQueryInventory);
            }
        });
    }

    /**
     * delivered stays false and delivering is cleared, so the next notifyAllDeliveryDelay picks
     * the record up again.
     */
    private void onDeliveryFailed(RSPurchaseData<T> record, String msg, boolean isQueryInventory) {
        LogUtils.d(logPrefix + "notify delivery failed: " + msg + " -> " + record);
        record.setDelivering(false);
        holder.onDeliveryResult(5007, msg, record);
        if (isQueryInventory) {
            // 重新查询库存，查询结束后未发货的订单会再次通知
            queryInventory(false);
        }
    }

    /**
     * The queue's own record for the order; the holder often passes a fresh wrapper.
     */
    private RSPurchaseData<T> queued(RSPurchaseData<T> purchaseData) {
        // Falls back to the given object when the order is not queued, so flags then land on an
        // object the queue does not hold.
        RSPurchaseData<T> queued = getPurchaseByOrderId(purchaseData.getOrderId());
        return null == queued ? purchaseData : queued;
    }
}
