/*
 * Drives the game page's payment and price-query bridge calls through a started app with a guest
 * login, against the test server behind `server.pay()`. It checks the outcomes in two places: the
 * AppsFlyer events the app logs, and the JavaScript the app sends back to the page.
 */
package com.dorverio.sdk.wrapper.sdk;

import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.payselector.PaymentSelectorDialog;
import com.solrotra.sdk.oversea.na.pay.ui.PayDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import standin.server.PayEndpoints;
import testsupport.PayFlow;

/** The game page's pay and store-price calls. */
public class PayBridgeTest extends PayFlow {

    @Test
    public void chukaiPayReportsTheWebPaySuccessToTheGame() {
        // Clears AppsFlyer's recorded events so that the later search for a "0.99" value can only
        // match an event logged during this test.
        AppsFlyerLib.getInstance().clearLoggedEvents();
        // Web pay is switched on before `startApp`, so the whole run, including order creation,
        // sees that mode.
        server.pay().setWebPay(true);
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // Opens the selector for product G1 and picks the other-pay row. That is what creates the
        // order read on the next line.
        click(payUntil(activity, "G1", PaymentSelectorDialog.class), R.id.rs_ll_pay_selector_other_pay);
        PayEndpoints.Order order = server.pay().lastOrder();
        // The client is told the payment succeeded before the server marks the order paid. The
        // order is marked paid only after the "pay success" log, so the later status check is what
        // finds it paid.
        payUtils((PayDialog) ShadowDialog.getLatestDialog()).paySuccess();
        waitFor("pay success", () -> logged("pay success"));
        server.pay().markOrderPaid(order.orderNo);
        // An event carrying "0.99" shows that the status check saw the paid order and reported it.
        waitFor("paid order found by the status check", () -> AppsFlyerLib.getInstance().getLoggedEvents().stream()
                .anyMatch(e -> e.values.containsValue("0.99")));
    }

    @Test
    public void querySkuDetailsAsyncAnswersThePrices() throws Exception {
        // `sellGem` comes from `PayFlow` and runs before the app starts.
        sellGem();
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        // The ids are joined by the separator given as the second argument. The assertion below
        // expects gem_1 with $0.99 back and no trace of gem_9.
        bridge(activity).querySkuDetailsAsync("gem_1,gem_9", ",");
        waitFor("respSkuDetails", () -> jsCalls().stream().anyMatch(js -> js.contains("respSkuDetails(")));
        String js = jsCalls().stream().filter(c -> c.contains("respSkuDetails(")).findFirst().get();
        assertTrue(js, js.contains("gem_1") && js.contains("$0.99") && !js.contains("gem_9"));
    }
}
