/*
 * Drives GooglePayManager end to end against the BillingClient stub and a local PaymentsServer.
 * Each test starts the app through AppHost, empties the stub store, sets googlepay.url to the
 * server, then buys, restores or queries. It then waits for the callbacks to the game, which
 * AppHost reads back from the log. The stub answers unpaid unless a test calls setPaying, so buy()
 * is the only path to a paid purchase.
 */
package app.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.android.billingclient.api.BillingClient;

import om.nomnom.mblast.AppHost;
import payments.PaymentsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest extends AppHost {
    private PaymentsServer server;
    private GooglePayManager pay;

    /**
     * JUnit runs AppHost's startApp before this, so the activity, and with it
     * GooglePayManager.initialize, has already run when the store is reset and the URL is set.
     */
    @Before
    public void startServer() throws Exception {
        BillingClient.reset();
        server = new PaymentsServer();
        System.setProperty("googlepay.url", server.url());
        // The process-wide singleton, which outlives each test; only the stub store is reset here.
        pay = GooglePayManager.getInstance();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * For example, order("gems_small") gives {"product":"gems_small","scene":"shop"}.
     */
    private static String order(String product) {
        return "{\"product\":\"" + product + "\",\"scene\":\"shop\"}";
    }

    /** Buys with the store paying; gives the token that paidSuccess reports. */
    private String buy(String product, boolean subscription, int nth) throws Exception {
        // Without this the stub answers USER_CANCELED and no paidSuccess arrives.
        BillingClient.setPaying(true);
        if (subscription) pay.purchaseSubscription(order(product));
        else pay.purchaseProduct(order(product));
        // nth counts paidSuccess entries in the log, so a second purchase in one test passes 2.
        // The data is a JSON array whose first element describes the purchase.
        JSONObject paid = new JSONArray(awaitCallback("paidSuccess", nth)).getJSONObject(0);
        assertEquals(product, paid.getString("product"));
        return paid.getString("token");
    }

    private boolean serverGot(String action) throws Exception {
        // Polls up to 100 settle() rounds, about 5 s of real sleep. A request holding
        // "?action=create&..." matches "create".
        for (int round = 0; round < 100; round++) {
            for (String request : server.requests) {
                if (request.contains("?action=" + action + "&")) return true;
            }
            settle();
        }
        return false;
    }

    @Test
    public void paidPurchaseIsCreatedVerifiedAndReported() throws Exception {
        buy("gems_small", false, 1);
        assertTrue(serverGot("create"));
        // The Adjust stub logs "trackEvent token revenue currency", so this expects the first
        // tracked event to carry the expected token, 0.99 and USD.
        assertEquals("trackEvent gp7tok 0.99 USD", logs("Adjust").get(0));
    }

    @Test
    public void unpaidOrOwnedPurchaseIsCancelled() throws Exception {
        // The store isn't paying yet, so the flow ends USER_CANCELED; the test expects paidCancel
        // with empty data and a cancel request.
        pay.purchaseProduct(order("gems_large"));
        assertEquals("", awaitCallback("paidCancel", 1));
        assertTrue(serverGot("cancel"));

        // The bought gems_small stays owned, since it isn't consumed. Buying it again gets
        // ITEM_ALREADY_OWNED, which is expected as the second paidCancel plus an incompleteList
        // carrying the owned token.
        String token = buy("gems_small", false, 1);
        pay.purchaseProduct(order("gems_small"));
        awaitCallback("paidCancel", 2);
        assertTrue(awaitCallback("incompleteList", 1).contains(token));
    }

    @Test
    public void badRequestsGivePaidError() throws Exception {
        // Expects paidError whose data is the product id.
        pay.purchaseProduct(order("no_such_gem"));
        assertEquals("no_such_gem", awaitCallback("paidError", 1));
        // An order without "scene"; the paidError data is expected to name that field.
        pay.purchaseProduct("{\"product\":\"gems_small\"}");
        assertTrue(awaitCallback("paidError", 2).contains("scene"));
    }

    @Test
    public void refusedVerifyGivesPaidError() throws Exception {
        BillingClient.setPaying(true);
        pay.purchaseProduct(order("gems_small"));
        BillingClient.reset(); // the purchase is gone from the store before the server verifies it
        assertEquals("gems_small", awaitCallback("paidError", 1));
    }

    @Test
    public void subscriptionsAreReported() throws Exception {
        // Nothing is bought yet, so both the callback and isSubscribed are expected false.
        pay.refreshSubscriptions();
        assertEquals("false", awaitCallback("subsAvailable", 1));
        assertFalse(pay.isSubscribed());

        buy("vip_weekly", true, 1);
        awaitCallback("startTime", 1);
        // Searches the whole log, so "subsAvailable true" may sit at any position.
        assertTrue(logs(AdjustCallbackManager.TAG).contains("subsAvailable true"));
        assertTrue(pay.isSubscribed());
    }

    @Test
    public void restoreSendsOwnedPurchasesAndLists() throws Exception {
        String token = buy("gems_small", false, 1);
        pay.restorePurchases();
        assertTrue(awaitCallback("incompleteList", 1).contains(token));
        assertTrue(awaitCallback("productList", 1).contains("gems_large"));
        assertTrue(awaitCallback("subList", 1).contains("vip_weekly"));
    }

    @Test
    public void configuredProductsAreListed() throws Exception {
        pay.queryConfiguredProducts();
        JSONArray products = new JSONArray(awaitCallback("productList", 1));
        assertEquals(2, products.length());
        assertEquals("gems_small", products.getJSONObject(0).getString("productId"));
        assertEquals("vip_weekly", new JSONArray(awaitCallback("subList", 1)).getJSONObject(0).getString("productId"));
    }

    @Test
    public void verifyOrdersConsumesAndAcknowledges() throws Exception {
        String gems = buy("gems_small", false, 1);
        // The second paidSuccess in this test's log, hence nth 2.
        String vip = buy("vip_weekly", true, 2);
        pay.verifyOrders("[{\"order_type\":\"inapp\",\"token\":\"" + gems + "\"},"
                + "{\"order_type\":\"subs\",\"token\":\"" + vip + "\"}]");
        // Expects verifyOrders to consume the in-app token, which the stub then no longer finds,
        // and to acknowledge the subscription.
        assertNull(BillingClient.find(gems));
        assertTrue(BillingClient.find(vip).isAcknowledged());
    }
}
