/*
 * Drives in-app payment end to end in a Robolectric app. Each test starts the app, logs in as
 * guest and asks to pay for a game order number such as G1. It then checks what the test server
 * recorded (orders, delivery notices, status checks and reward notices) and which pay result the
 * game logged. Server flags are set before the pay call because they decide what that request
 * meets: web pay, refusal codes and failing endpoints. Consumption is confirmed by polling the
 * billing client's owned purchases until none remain.
 */
package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.dialog.AlertDialog;
import com.solrotra.sdk.oversea.en.payselector.PaymentSelectorDialog;
import com.solrotra.sdk.oversea.na.pay.ui.PayDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.server.PayEndpoints;
import standin.server.Recorded;
import testsupport.PayFlow;

/** Pay from the game page: the order, the selector, web pay or Google pay, delivery and status checks. */
public class PayTest extends PayFlow {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void googlePayDeliversThePurchaseConsumesItAndReportsSuccess() throws Exception {
        // With web pay on, a pay request opens the selector; the third test shows that no dialog
        // appears without it.
        server.pay().setWebPay(true);
        sellGem();
        // The purchase id queued here is the one the delivery receipt must carry further down.
        payNext("GPA.1");
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        PaymentSelectorDialog selector = payUntil(activity, "G1", PaymentSelectorDialog.class);
        // The order already exists on the server while the selector is still open, before any
        // method is picked.
        PayEndpoints.Order order = server.pay().lastOrder();
        assertEquals("G1", order.appOrderNo);
        assertEquals("0.99", order.amount);
        // the selector is drawn wide enough for each label on one line
        ViewGroup google = selector.findViewById(R.id.rs_ll_pay_selector_google_pay);
        // Line counts need real text layout, which is why this test runs in the native graphics
        // mode.
        assertEquals(1, ((TextView) google.getChildAt(0)).getLineCount());
        assertEquals(1, ((TextView) selector.findViewById(R.id.rs_tv_pay_selector_other_pay)).getLineCount());
        click(selector, R.id.rs_ll_pay_selector_google_pay);
        // Delivery is finished by the time success is logged, so the delivered flag can be
        // asserted without a further wait.
        waitFor("pay success", () -> logged("pay success"));
        assertTrue(order.delivered);
        assertTrue(order.receiptData, order.receiptData.contains("GPA.1"));
        Recorded notice = server.lastRequest(PayEndpoints.NOTIFY);
        // The notify request names the server's order number, not the game's G1.
        assertEquals(order.orderNo, notice.param("order_no"));
        // Consumption is polled on its own because it may complete after success is reported.
        waitFor("consumed", () -> ownedPurchases(activity).isEmpty());
    }

    @Test
    public void webPayPageResultsReachTheGameAndTheOrderIsChecked() {
        // Four pay rounds share one login, each with a new game order number, so lastOrder always
        // points at the current round.
        server.pay().setWebPay(true);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Closing the selector without picking a method counts as a cancel.
        click(payUntil(activity, "G1", PaymentSelectorDialog.class), R.id.rs_ibtn_pay_selector_close);
        waitFor("selector cancel", () -> logged("pay cancel"));

        click(payUntil(activity, "G2", PaymentSelectorDialog.class), R.id.rs_ll_pay_selector_other_pay);
        // The web pay page is a dialog, so the newest dialog after picking other pay is that page.
        PayDialog page = (PayDialog) ShadowDialog.getLatestDialog();
        String order = server.pay().lastOrder().orderNo;
        // The page loads the pay center endpoint with a query string, and one parameter carries
        // the server's order number.
        assertTrue(shadowOf(payPage(page)).getLastLoadedUrl(), shadowOf(payPage(page)).getLastLoadedUrl()
                .startsWith(server.url(PayEndpoints.PAY_CENTER) + "?"));
        assertTrue(shadowOf(payPage(page)).getLastLoadedUrl().contains("r_order_no=" + order));
        // A failure reported by the page closes it and leads to an order status request for the
        // same order.
        payUtils(page).payFail();
        waitFor("pay fail", () -> logged("pay fail"));
        assertFalse(page.isShowing());
        waitFor("status check", () -> server.requests(PayEndpoints.ORDER_STATUS).stream()
                .anyMatch(r -> r.param("order_no").equals(order)));

        click(payUntil(activity, "G3", PaymentSelectorDialog.class), R.id.rs_ll_pay_selector_other_pay);
        // Closing the page from inside ends in cancel rather than fail.
        payUtils((PayDialog) ShadowDialog.getLatestDialog()).payClose();
        waitFor("page cancel", () -> logged("pay cancel"));

        // 5008 (pending): the page closes and its order is checked; the wrapper has no event for it
        click(payUntil(activity, "G4", PaymentSelectorDialog.class), R.id.rs_ll_pay_selector_other_pay);
        PayDialog pending = (PayDialog) ShadowDialog.getLatestDialog();
        String pendingOrder = server.pay().lastOrder().orderNo;
        payUtils(pending).payDismiss(5008);
        // Here the game log is not checked: only that the page is gone and that a status request
        // names the pending order.
        waitFor("pending order checked", () -> !pending.isShowing() && server.requests(PayEndpoints.ORDER_STATUS)
                .stream().anyMatch(r -> r.param("order_no").equals(pendingOrder)));
    }

    @Test
    public void googlePayUnpaidEndsInFailureOrCancel() throws Exception {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // No product is on sale yet, so paying fails; web pay is off, so no dialog of any kind is
        // shown.
        pay(activity, "G1");
        waitFor("no product: pay fail", () -> logged("pay fail"));
        assertNull("no selector without web pay", ShadowDialog.getLatestDialog());

        sellGem();
        payAgainLater();
        pay(activity, "G2");
        // Once a product is on sale, a store closed without payment yields cancel; the order still
        // exists unpaid and no notify was sent for it.
        waitFor("store closed unpaid: pay cancel", () -> logged("pay cancel"));
        PayEndpoints.Order order = server.pay().lastOrder();
        assertEquals("G2", order.appOrderNo);
        assertFalse(order.paid);
        assertTrue(server.requests(PayEndpoints.NOTIFY).stream().noneMatch(r -> r.param("order_no").equals(order.orderNo)));
    }

    @Test
    public void serverRefusalsAndATokenFailureEndInPayFail() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // The order count is taken first so that the token round at the end can prove no order was
        // added.
        int orders = server.pay().orders().size();
        // With refusal 1524, the pay request shows the not-available alert, and confirming it ends
        // in pay fail.
        server.setPayRefusal(1524);
        AlertDialog forbid = payUntil(activity, "G1", AlertDialog.class);
        assertEquals("Payment is not available for this account.", message(forbid));
        click(forbid, R.id.rsdk_btn_alert_dialog_positive);
        waitFor("forbid: pay fail", () -> logged("pay fail"));

        // 6005 follows the same alert path with the amount limit message, and its text also
        // reaches the log.
        server.setPayRefusal(6005);
        AlertDialog limit = payUntil(activity, "G2", AlertDialog.class);
        assertEquals("The payment amount limit has been reached.", message(limit));
        click(limit, R.id.rsdk_btn_alert_dialog_positive);
        waitFor("amount limit: pay fail", () -> logged("pay fail") && logged("amount limit"));

        // the en UI holder has no age dialog (RSUIHolder's default), so 6004 fails at once
        server.setPayRefusal(6004);
        payAgainLater();
        pay(activity, "G3");
        waitFor("age: pay fail", () -> logged("pay fail") && logged("Please confirm your age"));

        // no common token: the order is never asked for
        server.setPayRefusal(0);
        server.failNext("/v1/user/token/", 1);
        payAgainLater();
        pay(activity, "G4");
        waitFor("token failed: pay fail", () -> logged("pay fail"));
        // The order count is unchanged, so the failed token call stopped the flow before an order
        // was requested.
        assertEquals("no order made", orders, server.pay().orders().size());
    }

    @Test
    public void supplementaryDeliveryAtInitDeliversAPaidPurchase() throws Exception {
        sellGem();
        payNext("GPA.2");
        // Notify is set to fail for the next 100 calls, more than the retries, so delivery cannot
        // succeed during this run.
        server.failNext(PayEndpoints.NOTIFY, 100);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        pay(activity, "G1");
        waitFor("delivery failed: pay fail", () -> logged("pay fail"));
        PayEndpoints.Order order = server.pay().lastOrder();
        // Distinct X-Standin-Call headers count separate delivery attempts; two means the first
        // send plus one retry from the queue.
        waitFor("the queue retried once", () -> server.requests(PayEndpoints.NOTIFY).stream()
                .filter(r -> r.param("order_no").equals(order.orderNo)).map(r -> r.header("X-Standin-Call")).distinct().count() == 2);
        // Failures are switched off before the restart so that the delivery made at init can
        // succeed.
        server.failNext(PayEndpoints.NOTIFY, 0);
        assertFalse(order.delivered);
        // The undelivered purchase stays owned, because it has not been consumed.
        assertEquals(1, ownedPurchases(activity).size());

        setUpStandIns();  // the app starts again
        startApp();
        // The next start finds the purchase that is still owned and delivers it without any new
        // pay call.
        waitFor("delivered at init", () -> order.delivered);
        waitFor("consumed", () -> ownedPurchases(activity).isEmpty());
    }

    @Test
    public void aRewardPurchaseIsReportedForTheRoleAndConsumed() throws Exception {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Entering the game as role r1 gives the reward notice a role to report.
        bridge(activity).ChukaiUploadEnter("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s1\",\"serverName\":\"Server 1\",\"balance\":\"0\",\"vipLevel\":\"0\","
                + "\"partyName\":\"\",\"timeRoleCreate\":\"1700000000\",\"timeRoleUpgrade\":\"1700000000\",\"extra\":\"\"}");
        sellGem();
        // a store purchase with no order id is a reward
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"\",\"productId\":\"gem_1\"}", "sig"));
        // Notices are counted before paying, so only a new notice satisfies the wait.
        int notices = server.requests(PayEndpoints.REWARD).size();
        pay(activity, "G1");
        waitFor("reward notice", () -> server.requests(PayEndpoints.REWARD).size() > notices);
        Recorded reward = server.lastRequest(PayEndpoints.REWARD);
        // The reward uses the product id as its subject and names the role entered above.
        assertEquals("gem_1", reward.param("app_subject_id"));
        assertEquals("r1", reward.param("role_id"));
        waitFor("consumed", () -> ownedPurchases(activity).isEmpty());
    }

    /**
     * Reads the body text of an alert dialog so that a test can check which refusal message was
     * shown.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.rsdk_tv_alert_dialog_msg)).getText().toString();
    }
}
