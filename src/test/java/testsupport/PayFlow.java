package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.pay.ui.PayDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Pay helpers: the game's pay call, the dialogs the pay flow shows, the billing stand-in's test data. */
public abstract class PayFlow extends AppTestBase {

    @After
    public void resetPayStandIns() {
        server.pay().setWebPay(false);
        server.setPayRefusal(0);
        BillingClient.setTestProducts(null);
        BillingClient.setTestPurchase(null);
    }

    /** The game page pays (the keys DataTransform.transformPayData reads); the app log starts afresh. */
    protected static void pay(RuntimeActivity activity, String orderNo) {
        ShadowLog.clear();
        bridge(activity).ChukaiPay("{\"subject\":\"gem_1\",\"amt\":\"0.99\",\"orderNo\":\"" + orderNo
                + "\",\"extra\":\"ext\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
                + "\"channel\":\"s1\",\"channelName\":\"Server 1\"}");
    }

    /**
     * Pays and waits for a dialog of the type. Waits out the SDK's 3 s pay guard (looper clock) and
     * the selector's 1 s tap guard (wall clock) first, as a player paying again would.
     */
    protected static <T extends Dialog> T payUntil(RuntimeActivity activity, String orderNo, Class<T> type) {
        payAgainLater();
        pay(activity, orderNo);
        waitFor(type.getSimpleName() + " shown", () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected static void payAgainLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected static WebView payPage(PayDialog dialog) {
        return dialog.findViewById(R.id.rs_ppid_webview);
    }

    /** The web pay page's payUtils bridge object. */
    protected static PayDialog.PayJsInterface payUtils(PayDialog dialog) {
        return (PayDialog.PayJsInterface) shadowOf(payPage(dialog)).getJavascriptInterface("payUtils");
    }

    /** The store sells gem_1. */
    protected static void sellGem() throws Exception {
        BillingClient.setTestProducts(Collections.singletonList(new ProductDetails("{\"productId\":\"gem_1\","
                + "\"type\":\"inapp\",\"title\":\"Gems\",\"description\":\"100 gems\",\"oneTimePurchaseOfferDetails\":"
                + "{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}")));
    }

    /** The next purchase flow is paid, with this store order id. */
    protected static void payNext(String storeOrderId) throws Exception {
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"" + storeOrderId + "\",\"purchaseState\":0}", "sig"));
    }

    /** The purchases the store still holds (paid, not consumed). */
    protected static List<Purchase> ownedPurchases(Context context) {
        final List<Purchase> owned = new ArrayList<>();
        final boolean[] done = {false};
        final BillingClient client = BillingClient.newBuilder(context).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> {
                    owned.addAll(list);
                    done[0] = true;
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        waitFor("purchases query", () -> done[0]);
        return owned;
    }
}
