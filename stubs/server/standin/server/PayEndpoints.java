// Stand-in for the SDK's billing backend: orders in memory, order status, the delivery notice, the Google
// pre-registration reward notice and the web pay page. It takes no payment: an order stays unpaid until a
// delivery notice carries a store receipt (which only a test's own purchase gives) or a test marks it paid.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * <ul>
 * <li>POST /v1/pay/create-order/ {token (common token), access_token, role_*, server_*, order_amt,
 * app_order_no, app_subject, app_ext, currency, ...}: data OrderData {r_order_no, device, trade_data,
 * cch_data{product_id, notify_url}}. device is encodeSpecial of {"id", "rs_url", "other_pay"}: with
 * web pay on, id "0FGX3kuc" and rs_url the web pay page; otherwise device is "" and the client pays
 * through the GOOGLE channel. product_id is the subject's mapped product ({@link #mapProduct}), else
 * the subject. A refusal set by {@link #setPayRefusal} (1524 pay forbidden, 6004 age limit, 6005
 * amount limit) is answered instead.</li>
 * <li>GET /v1/pay/order-status/ {order_no}: paid -> 200 {order_no, order_amt, currency}; else
 * 400001 with data = order_no.</li>
 * <li>POST /v1/pay/notify/ (the orders' notify_url) {uid, order_no, order_amt, product_id,
 * product_name, receipt_data, receipt_sign}: a known order with a receipt is marked paid and
 * delivered, answer {code: 200}; an unknown order (or another uid) 1301, no receipt 1302.</li>
 * <li>POST /v1/pay/reward/ {token, access_token, role_*, app_subject_id, receipt_data, ...}: recorded,
 * 200.</li>
 * <li>GET /v1/pay/center/ (unsigned, the web pay page): an HTML page showing the order; its only
 * button calls the page bridge payUtils.payClose() (the client's cancel).</li>
 * </ul>
 */
public class PayEndpoints implements Endpoint {

    public static final String CREATE_ORDER = "/v1/pay/create-order/";
    public static final String ORDER_STATUS = "/v1/pay/order-status/";
    public static final String NOTIFY = "/v1/pay/notify/";
    public static final String REWARD = "/v1/pay/reward/";
    public static final String PAY_CENTER = "/v1/pay/center/";

    /** The device id the client opens the web pay page for. */
    static final String WEB_PAY_ID = "0FGX3kuc";

    static final int TOKEN_INVALID = 1001;
    static final int UNPAID = 400001;
    static final int NO_ORDER = 1301;
    static final int NO_RECEIPT = 1302;

    /** One order. */
    public static final class Order {
        public final String orderNo;
        public final String appOrderNo;
        public final String uid;
        public final String amount;
        public final String currency;
        public final String subject;
        public final String productId;
        public final String roleId;
        public final String serverId;
        public boolean paid;
        public boolean delivered;
        public String receiptData;

        Order(String orderNo, String appOrderNo, String uid, String amount, String currency, String subject,
              String productId, String roleId, String serverId) {
            this.orderNo = orderNo;
            this.appOrderNo = appOrderNo;
            this.uid = uid;
            this.amount = amount;
            this.currency = currency;
            this.subject = subject;
            this.productId = productId;
            this.roleId = roleId;
            this.serverId = serverId;
        }

        @Override
        public String toString() {
            return "Order{" + orderNo + ", app " + appOrderNo + ", " + amount + " " + currency + ", " + productId
                    + (paid ? ", paid" : ", unpaid") + (delivered ? ", delivered" : "") + "}";
        }
    }

    private final StandInServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> products = new LinkedHashMap<>();
    private int nextOrder = 1;
    private int payRefusal = 0;
    private boolean webPay = false;

    PayEndpoints(StandInServer server) {
        this.server = server;
    }

    /* ------------------------------ test hooks ------------------------------ */

    /** 1524 (pay forbidden), 6004 (age limit) or 6005 (amount limit) for every new order; 0 for none. */
    public synchronized void setPayRefusal(int code) {
        this.payRefusal = code;
    }

    /** true: orders send the client to the web pay page (device id "0FGX3kuc"). */
    public synchronized void setWebPay(boolean webPay) {
        this.webPay = webPay;
    }

    /** The store product id for a subject (default: the subject itself). */
    public synchronized void mapProduct(String subject, String productId) {
        products.put(subject, productId);
    }

    /** Marks an order paid, as the billing side would after a real payment. */
    public synchronized void markOrderPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) {
            throw new IllegalArgumentException("no stand-in order " + orderNo);
        }
        o.paid = true;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    /** The last order created, or null. */
    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    /* ------------------------------ endpoints ------------------------------ */

    @Override
    public MockResponse handle(Call c) {
        if (!c.path().startsWith("/v1/pay/")) {
            return null;
        }
        // account and token look-ups take other locks; do them before this group's lock
        UserEndpoints.Account account = server.users().accountByToken(c.param("access_token"));
        boolean tokenOk = server.isCommonToken(c.param("token"));
        synchronized (this) {
            switch (c.path()) {
                case CREATE_ORDER:
                    return createOrder(c, account, tokenOk);
                case ORDER_STATUS:
                    return orderStatus(c);
                case NOTIFY:
                    return deliveryNotice(c);
                case REWARD:
                    if (account == null) {
                        return Envelope.fail(UserEndpoints.LOGIN_EXPIRED, "The login has expired, please log in again.");
                    }
                    if (!tokenOk) {
                        return Envelope.fail(TOKEN_INVALID, "The token is invalid.");
                    }
                    System.out.println("[stand-in] reward notice: " + c.param("app_subject_id") + " for uid " + account.uid);
                    return Envelope.ok("");
                case PAY_CENTER:
                    return payPage(c);
                default:
                    return null;
            }
        }
    }

    private MockResponse createOrder(Call c, UserEndpoints.Account account, boolean tokenOk) {
        if (account == null) {
            return Envelope.fail(UserEndpoints.LOGIN_EXPIRED, "The login has expired, please log in again.");
        }
        if (!tokenOk) {
            return Envelope.fail(TOKEN_INVALID, "The token is invalid.");
        }
        if (payRefusal == 1524) {
            return Envelope.fail(1524, "Payment is not available for this account.");
        }
        if (payRefusal == 6004) {
            return Envelope.fail(6004, "Please confirm your age before paying.");
        }
        if (payRefusal == 6005) {
            return Envelope.fail(6005, "The payment amount limit has been reached.");
        }
        if (payRefusal != 0) {
            return Envelope.fail(payRefusal, "Payment refused.");
        }
        if (!c.has("order_amt") || !c.has("app_order_no")) {
            return Envelope.fail(TOKEN_INVALID, "Order data is missing.");
        }
        String subject = c.param("app_subject");
        String productId = products.containsKey(subject) ? products.get(subject) : subject;
        String orderNo = String.format("SO%08d", nextOrder++);
        Order order = new Order(orderNo, c.param("app_order_no"), account.uid, c.param("order_amt"),
                c.has("currency") ? c.param("currency") : "USD", subject, productId,
                c.param("role_id"), c.param("server_id"));
        orders.put(orderNo, order);
        System.out.println("[stand-in] order created: " + order);

        JsonObject cch = new JsonObject();
        cch.addProperty("product_id", productId);
        cch.addProperty("notify_url", server.url(NOTIFY));

        JsonObject trade = new JsonObject();
        trade.addProperty("r_order_no", orderNo);
        trade.addProperty("order_amt", order.amount);
        trade.addProperty("currency", order.currency);

        JsonObject data = new JsonObject();
        data.addProperty("r_order_no", orderNo);
        if (webPay) {
            JsonObject device = new JsonObject();
            device.addProperty("id", WEB_PAY_ID);
            device.addProperty("rs_url", server.url(PAY_CENTER));
            device.addProperty("other_pay", "Other payment methods");
            data.addProperty("device", Codec.encodeSpecial(Envelope.GSON.toJson(device)));
        } else {
            data.addProperty("device", "");
        }
        data.add("trade_data", trade);
        data.add("cch_data", cch);
        return Envelope.ok(data);
    }

    private MockResponse orderStatus(Call c) {
        String orderNo = c.param("order_no");
        Order o = orders.get(orderNo);
        if (o == null || !o.paid) {
            return Envelope.fail(UNPAID, "The order has not been paid.", orderNo);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_no", o.orderNo);
        data.addProperty("order_amt", o.amount);
        data.addProperty("currency", o.currency);
        return Envelope.ok(data);
    }

    private MockResponse deliveryNotice(Call c) {
        Order o = orders.get(c.param("order_no"));
        if (o == null || (c.has("uid") && !c.param("uid").equals(o.uid))) {
            return Envelope.fail(NO_ORDER, "The order does not exist.");
        }
        if (!c.has("receipt_data")) {
            return Envelope.fail(NO_RECEIPT, "The receipt is missing.");
        }
        o.paid = true;
        o.delivered = true;
        o.receiptData = c.param("receipt_data");
        System.out.println("[stand-in] order delivered: " + o);
        return Envelope.ok("Delivered", "");
    }

    private MockResponse payPage(Call c) {
        Order o = orders.get(c.param("r_order_no"));
        String detail = o == null ? "Unknown order." : "Order " + o.orderNo + ": " + o.amount + " " + o.currency;
        return Envelope.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body>"
                + "<h3>Payment</h3><p>" + detail + "</p>"
                + "<p>This stand-in server takes no payment.</p>"
                + "<button onclick=\"window.payUtils &amp;&amp; payUtils.payClose()\">Close</button>"
                + "</body></html>");
    }
}
