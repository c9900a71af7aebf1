/*
 * Tests the Google pay connection, code 17, through ExampleActivity, with a local HTTP server as
 * the recharge.url target so that orders PayManager posts can be read back. Most tests put a
 * PaidBillingClient into GoogleConnection's private billingClient field by reflection, wired to
 * the connection's own purchasesUpdatedListener, so purchase results arrive synchronously. The
 * checks cover the grant path (consume, post, PayEvent), the ways it stops short (cancel, pending,
 * failed consume), the fallback after unsupported product queries, and the connection's handling
 * of stop and restart.
 */
package com.galtalix.platform.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galtalix.platform.core.connection.ConnectionManager;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.example.ExampleActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleConnectionTest {
    /**
     * %d takes a purchase state; the formatted text is also expected back unchanged as sigData in
     * the posted order.
     */
    private static final String PURCHASE_JSON = "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\",\"purchaseState\":%d}";

    /** The billing stand-in, made paid or failing by the test that puts it in GoogleConnection's place. */
    static class PaidBillingClient extends BillingClient {
        /**
         * When set, launchBillingFlow hands these purchases straight to the connection's listener;
         * when null the base flow runs instead.
         */
        List<Purchase> purchasesOnLaunch;
        List<Purchase> owned = new ArrayList<>();
        /**
         * Each product query made while this is above zero answers FEATURE_NOT_SUPPORTED; for
         * example, 2 fails two queries in turn and lets the third through.
         */
        int unsupportedQueries;
        /**
         * Any code other than OK makes consumeAsync fail at once without recording a token.
         */
        int consumeResponse = BillingResponseCode.OK;
        final List<String> consumed = new ArrayList<>();
        /**
         * Counts launched billing flows, so the fallback test can see that a purchase screen was
         * still reached.
         */
        int launches;

        PaidBillingClient(PurchasesUpdatedListener listener) {
            super(null, listener);
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
            // Post-decrement: with 1, the check sees 1 > 0 and fails this query, leaving 0, so the
            // next query goes to the base client.
            if (unsupportedQueries-- > 0) {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
            } else {
                super.queryProductDetailsAsync(params, responseListener);
            }
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            launches++;
            if (purchasesOnLaunch == null) {
                return super.launchBillingFlow(activity, params);
            }
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchasesOnLaunch);
            return result(BillingResponseCode.OK);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            if (consumeResponse != BillingResponseCode.OK) {
                responseListener.onConsumeResponse(result(consumeResponse), null);
                return;
            }
            // Records the token only once the base consume answers, then passes that answer on
            // unchanged.
            super.consumeAsync(params, (billingResult, token) -> {
                consumed.add(token);
                responseListener.onConsumeResponse(billingResult, token);
            });
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
            // Answers with owned regardless of params; the resume test fills it with a paid
            // purchase.
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned);
        }
    }

    private final BlockingQueue<String> orders = new LinkedBlockingQueue<>();
    private HttpServer payServer;
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private GoogleConnection google;

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back into recharge.url
        // below.
        payServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payServer.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each POST body is queued, so a test can wait with poll for PayManager's
                // background thread.
                orders.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // -1 means no response body; PayManager only logs the status anyway.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        payServer.start();
        // Set before the Activity is built, replacing any file value; stopPayServer removes the
        // key again.
        CommonData.configProps.setProperty("recharge.url", "http://127.0.0.1:" + payServer.getAddress().getPort() + "/recharge");

        // The lists are static, so connections from an earlier test are dropped first.
        ConnectionManager.mAccountConnection = null;
        ConnectionManager.mAccountConnectionList.clear();
        ConnectionManager.mPayConnectionList.clear();
        ConnectionManager.mStatisticsConnectionList.clear();
        Bundle metaData = new Bundle();
        metaData.putInt("ACCOUNT_CONNECTION", 17);
        metaData.putInt("PAY_CONNECTION", 17);
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
        // setup runs the create, start and resume steps, so the connection is built and has passed
        // one resume before any test body runs.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        // With 17 as both account and pay code, the single pay connection is the GoogleConnection.
        google = (GoogleConnection) ConnectionManager.mPayConnectionList.getFirst();
    }

    @After
    public void stopPayServer() {
        payServer.stop(0);
        CommonData.configProps.remove("recharge.url");
    }

    private Field billingClientField() throws Exception {
        Field field = GoogleConnection.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        return field;
    }

    private PaidBillingClient installPaidClient() throws Exception {
        Field listenerField = GoogleConnection.class.getDeclaredField("purchasesUpdatedListener");
        listenerField.setAccessible(true);
        // Built around GoogleConnection's private listener, so purchases reported by this client
        // go through the connection's grant path.
        PaidBillingClient client = new PaidBillingClient((PurchasesUpdatedListener) listenerField.get(google));
        billingClientField().set(google, client);
        return client;
    }

    private static Purchase purchase(int state) throws Exception {
        // sig1 becomes the signature field of the posted order.
        return new Purchase(String.format(PURCHASE_JSON, state), "sig1");
    }

    @Test
    public void payLaunchesTheBillingFlowAndGrantsNothingWhenCanceled() {
        activity.buy("gems_100", "G1");
        // Runs queued main-thread work so the base billing flow can finish and log its result.
        shadowOf(Looper.getMainLooper()).idle();

        boolean canceled = false;
        // Looks the cancel up by log tag, so this check depends on GoogleConnection logging under
        // GoogleConnectionNew.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleConnectionNew")) {
            canceled |= item.msg.contains("User canceled the purchase");
        }
        assertTrue(canceled);
        assertTrue(activity.paidOrders.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedSentToThePayServerAndGranted() throws Exception {
        PaidBillingClient client = installPaidClient();
        client.purchasesOnLaunch = Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED));
        activity.buy("gems_100", "G1");

        // Consume and grant finish before buy returns because PaidBillingClient answers
        // synchronously; only the POST, sent from PayManager's thread, needs the poll below.
        assertEquals(Collections.singletonList("tok1"), client.consumed);
        assertEquals(Collections.singletonList("G1 GPA.1"), activity.paidOrders);
        // poll waits up to 10 seconds and gives null when nothing arrives, in which case the test
        // fails.
        JSONObject order = new JSONObject(orders.poll(10, TimeUnit.SECONDS));
        // signature and sigData come from the purchase itself; the other four keys are the ones
        // rechargeOrder adds.
        assertEquals("sig1", order.getString("signature"));
        assertEquals(String.format(PURCHASE_JSON, Purchase.PurchaseState.PURCHASED), order.getString("sigData"));
        assertEquals("G1", order.getString("gameOrderNO"));
        assertEquals("GPA.1", order.getString("sdkOrderNO"));
        assertEquals("gems_100", order.getString("productId"));
        assertEquals(17, order.getInt("connId"));
    }

    @Test
    public void resumeGrantsAPurchaseLeftOver() throws Exception {
        PaidBillingClient client = installPaidClient();
        // Nothing is reported at launch, because purchasesOnLaunch is null; only owned carries the
        // purchase, to the query made on resume.
        activity.buy("gems_100", "G2");
        shadowOf(Looper.getMainLooper()).idle();
        client.owned = Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED));
        // Pausing and resuming reruns the owned-purchase check, which is expected to grant the
        // purchase under game order G2 from the earlier buy.
        controller.pause().resume();

        assertEquals(Collections.singletonList("tok1"), client.consumed);
        assertEquals(Collections.singletonList("G2 GPA.1"), activity.paidOrders);
    }

    @Test
    public void stopEndsTheBillingConnectionAndStartReconnects() throws Exception {
        // The real client read through reflection; no PaidBillingClient is installed in this test.
        BillingClient client = (BillingClient) billingClientField().get(google);
        controller.pause().stop();
        assertFalse(client.isReady());

        // The test expects the same client object to be ready again after the restart path runs.
        controller.restart();
        assertTrue(client.isReady());
    }

    @Test
    public void pendingPurchaseOrFailedConsumeGrantsNothing() throws Exception {
        PaidBillingClient client = installPaidClient();
        client.purchasesOnLaunch = Collections.singletonList(purchase(Purchase.PurchaseState.PENDING));
        activity.buy("gems_100", "G3");
        // A pending purchase is neither consumed nor granted.
        assertTrue(client.consumed.isEmpty());

        client.purchasesOnLaunch = Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED));
        // Next, a paid purchase whose consume fails: the test expects nothing granted or posted,
        // so a grant needs a successful consume.
        client.consumeResponse = BillingClient.BillingResponseCode.ERROR;
        activity.buy("gems_100", "G4");

        assertTrue(activity.paidOrders.isEmpty());
        assertTrue(orders.isEmpty());
    }

    @Test
    public void featureNotSupportedFallsBackToTheOlderQueriesAndStillLaunches() throws Exception {
        PaidBillingClient client = installPaidClient();
        // One unsupported answer: the first fallback query is expected to still lead to a launch.
        client.unsupportedQueries = 1;
        activity.buy("gems_100", "G5");
        assertEquals("V5querySkuDetails launches", 1, client.launches);

        // Two unsupported answers in a row force the second fallback; launches reaches 2 in total,
        // one per buy.
        client.unsupportedQueries = 2;
        activity.buy("gems_100", "G6");
        assertEquals("V4querySkuDetails launches", 2, client.launches);
    }
}
