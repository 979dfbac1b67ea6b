// Stand-in for the Play Billing client (a billing service, not rebuilt; the real library is
// served only from Google's own repository). Products come from catalog.json beside this file.
// It answers unpaid (code 1, no purchases) unless a test calls setPaying(true); purchases then
// stay owned, for every client of the process, until consumed.
package lib.billing.play.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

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

public class BillingService {
    private static final Map<String, Map<String, Purchase>> OWNED = new ConcurrentHashMap<>();
    private static volatile boolean paying;

    private PurchaseUpdateListener listener;
    private boolean ready;

    public interface AcknowledgeListener {
        void onAcknowledgePurchaseResponse(BillingResponse billingResult);
    }

    public interface ConsumeListener {
        void onConsumeResponse(BillingResponse billingResult, String purchaseToken);
    }

    public interface DetailsListener {
        void onSkuDetailsResponse(BillingResponse billingResult, List<SkuDetails> list);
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

    public static BillingService newBuilder(Context context) {
        return new BillingService();
    }

    public BillingService setListener(PurchaseUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingService enablePendingPurchases() {
        return this;
    }

    public BillingService build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingStateListener stateListener) {
        ready = true;
        stateListener.onSetupFinished(new BillingResponse(0, ""));
    }

    public void querySkuDetailsAsync(DetailsQueryParams params, DetailsListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingService.class.getResourceAsStream("catalog.json")) {
            JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject product = catalog.getJSONObject(i);
                if (params.type.equals(product.getString("type")) && params.skuList.contains(product.getString("productId"))) {
                    found.add(new SkuDetails(product.toString()));
                }
            }
        } catch (Exception e) {
            detailsListener.onSkuDetailsResponse(new BillingResponse(6, e.toString()), null);
            return;
        }
        detailsListener.onSkuDetailsResponse(new BillingResponse(0, ""), found);
    }

    public BillingResponse launchBillingFlow(Activity activity, PurchaseFlowParams params) {
        SkuDetails sku = params.skuDetails;
        boolean subs = "subs".equals(sku.getType());
        BillingResponse update;
        List<Purchase> purchases = null;
        if (!subs && owned("inapp").values().stream().anyMatch(p -> p.getSkus().contains(sku.getSku()))) {
            update = new BillingResponse(7, "Item already owned");
        } else if (!paying) {
            update = new BillingResponse(1, "User canceled");
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("productId", sku.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 1)
                        .put("acknowledged", false)
                        .put("obfuscatedAccountId", params.accountId)
                        .put("obfuscatedProfileId", params.profileId);
                if (subs) json.put("autoRenewing", true);
                Purchase purchase = new Purchase(json.toString());
                owned(sku.getType()).put(purchase.getPurchaseToken(), purchase);
                purchases = Collections.singletonList(purchase);
                update = new BillingResponse(0, "");
            } catch (Exception e) {
                update = new BillingResponse(6, e.toString());
            }
        }
        BillingResponse result = update;
        List<Purchase> list = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResponse(0, "");
    }

    public void queryPurchasesAsync(String type, PurchasesListener purchasesListener) {
        purchasesListener.onPurchasesResult(new BillingResponse(0, ""), new ArrayList<>(owned(type).values()));
    }

    public void acknowledgePurchase(AcknowledgeRequest request, AcknowledgeListener ackListener) {
        int code = 8;
        for (Map<String, Purchase> purchases : OWNED.values()) {
            Purchase purchase = purchases.get(request.purchaseToken);
            if (purchase == null) continue;
            try {
                purchases.put(request.purchaseToken, new Purchase(
                        new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString()));
                code = 0;
            } catch (Exception e) {
                code = 6;
            }
        }
        ackListener.onAcknowledgePurchaseResponse(new BillingResponse(code, ""));
    }

    public void consumeAsync(ConsumeRequest request, ConsumeListener consumeListener) {
        boolean removed = owned("inapp").remove(request.purchaseToken) != null;
        consumeListener.onConsumeResponse(new BillingResponse(removed ? 0 : 8, ""), request.purchaseToken);
    }
}
