// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library needs
// the Play Store's billing service, which this host lacks). Products come from catalog.json
// beside this file. It answers unpaid (USER_CANCELED, no purchases) unless a test calls
// setPaying(true); purchases then stay owned, for every client of the process, until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    private static final Map<String, Map<String, Purchase>> OWNED = new ConcurrentHashMap<>();
    private static volatile boolean paying;

    private PurchasesUpdatedListener listener;
    private boolean ready;

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list);
    }

    /** Only a test's own call makes the store pay. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Forgets every owned purchase and answers unpaid again. */
    public static void reset() {
        OWNED.clear();
        paying = false;
    }

    /** The owned purchase with this token, or null. */
    public static Purchase find(String token) {
        for (Map<String, Purchase> purchases : OWNED.values()) {
            Purchase purchase = purchases.get(token);
            if (purchase != null) return purchase;
        }
        return null;
    }

    private static Map<String, Purchase> owned(String type) {
        return OWNED.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    /**
     * Returns the client itself, unlike Play Billing, where newBuilder gives a
     * BillingClient.Builder whose build() makes the client.
     */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Does nothing here, while Play Billing's builder turns on support for pending purchases.
     */
    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once with OK on the calling thread, whereas Play Billing binds to the Play Store's
     * service and reports setup later, possibly with an error.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject product = catalog.getJSONObject(i);
                if (params.type.equals(product.getString("type")) && params.skuList.contains(product.getString("productId"))) {
                    found.add(new SkuDetails(product.toString()));
                }
            }
        } catch (Exception e) {
            detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Shows no purchase screen: the outcome depends only on what is owned and on setPaying, and it
     * always returns OK. Play Billing instead shows the Play purchase flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.skuDetails;
        boolean subs = "subs".equals(sku.getType());
        BillingResult update;
        List<Purchase> purchases = null;
        if (!subs && owned("inapp").values().stream().anyMatch(p -> p.getSkus().contains(sku.getSku()))) {
            update = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else if (!paying) {
            update = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("productId", sku.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("acknowledged", false)
                        .put("obfuscatedAccountId", params.accountId)
                        .put("obfuscatedProfileId", params.profileId);
                if (subs) json.put("autoRenewing", true);
                Purchase purchase = new Purchase(json.toString());
                owned(sku.getType()).put(purchase.getPurchaseToken(), purchase);
                purchases = Collections.singletonList(purchase);
                update = new BillingResult(BillingResponseCode.OK, "");
            } catch (Exception e) {
                update = new BillingResult(BillingResponseCode.ERROR, e.toString());
            }
        }
        BillingResult result = update;
        List<Purchase> list = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned(type).values()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams request, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Map<String, Purchase> purchases : OWNED.values()) {
            Purchase purchase = purchases.get(request.purchaseToken);
            if (purchase == null) continue;
            try {
                purchases.put(request.purchaseToken, new Purchase(
                        new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString()));
                code = BillingResponseCode.OK;
            } catch (Exception e) {
                code = BillingResponseCode.ERROR;
            }
        }
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }

    public void consumeAsync(ConsumeParams request, ConsumeResponseListener consumeListener) {
        boolean removed = owned("inapp").remove(request.purchaseToken) != null;
        consumeListener.onConsumeResponse(new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), request.purchaseToken);
    }
}
