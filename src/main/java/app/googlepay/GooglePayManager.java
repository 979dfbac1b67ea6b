package app.googlepay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import lib.sdk.core.base.MainHandler;
import lib.sdk.core.base.analytics.ThinkingDataGoogle;
import lib.sdk.core.base.executor.ThreadPool;
import lib.sdk.core.base.util.IdHelper;

import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.adjust.android.sdk.model.ConfigBean;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked"})
public class GooglePayManager {

    private static final String TAG = "AdjustGooglePayManager";

    // Written only by querySubs through setSubscribed. It becomes true only when the first
    // subscription purchase returned reports autoRenewing true, and isSubscribed reads it.
    private boolean subscribed = false;
    // Set at the end of initialize. refreshSubscriptions, restorePurchases, verifyOrders and both
    // purchase entry points return early while it is false, before they touch billingClient.
    private boolean initialized = false;
    // Created lazily by getInstance. All callers share this one object and therefore the purchase
    // state held in its fields.
    private static GooglePayManager instance;

    private Activity activity;
    // Details of the last product whose billing flow was launched, taken from the first entry of
    // the details query. It is null until a launch happens. logPurchaseEvent, reportAdjustPurchase
    // and logPurchaseToFacebook read it, so their figures describe this product rather than the
    // Purchase being handled.
    private SkuDetails productDetails;
    private BillingClient billingClient;
    private String orderId = "";
    // Left null when the Facebook app events class cannot be loaded. logPurchaseToFacebook then
    // does nothing.
    private AppEventsLogger fbLogger;
    // True from a successful details lookup until one second after the update listener runs.
    // refreshSubscriptions is skipped during that window so it does not query while a flow is
    // open.
    private boolean purchasePending = false;
    // Copied from the "scene" key of the purchase request JSON. logPurchaseEvent reports it as
    // purchase_scene.
    private String scene = "";

    /** The payments server's URL prefix; the system property "googlepay.url" points it elsewhere. */
    private static String payUrl() {
        return System.getProperty("googlepay.url", "https://payments.example/2016-08-15/proxy/pay_inapp/google_pay/");
    }

    private GooglePayManager() {

    }

    // Creates the instance on the first call. Every later call returns that same object.
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    // Must be called before any other method, because billingClient stays null until the builder
    // at the end runs. Calling it again replaces the activity, the logger and the client.
    public void initialize(Activity activity) {
        this.activity = activity;
        // The Facebook SDK is optional; only create a logger when it is on the classpath
        boolean hasFB = true;
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
        } catch (Exception e) {
            hasFB = false;
        }
        if (hasFB) fbLogger = AppEventsLogger.newLogger(activity);
        // Receives the result of every launched billing flow. On OK the purchase list goes to
        // handlePayment. USER_CANCELED, ITEM_ALREADY_OWNED and every other code each tell the game
        // "paidCancel" and ask the server, on a pool thread, to cancel the order named by the
        // current orderId field.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
            Log.e(TAG, "response==" + billingResult.getResponseCode());
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // This return leaves the whole listener, so the delayed clearPendingPurchase
                    // at the bottom is not scheduled when OK arrives with a null list.
                    if (list == null) return;
                    handlePayment(list);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    logPurchaseEvent("purchase_fail", "cancel");
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    String requestUrl = payUrl() + "?action=cancel&order_id=" + orderId;
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelOrderByUser(requestUrl));
                    break;
                }
                // The item is already owned, so the one-time purchases are re-queried with
                // isVerify false. Any owned purchases go to the server as a verify_list, and
                // subscription state is refreshed.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                    logPurchaseEvent("purchase_fail", "item_already_owned");
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    String requestUrl = payUrl() + "?action=cancel&order_id=" + orderId;
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelOrderOwned(requestUrl));
                    queryPurchases(false);
                    break;
                }
                // Any other response code, for example a network or developer error, is logged
                // with its debug message and code joined by "::" as the failure type.
                default:
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    String requestUrl = payUrl() + "?action=cancel&order_id=" + orderId;
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelFailedOrder(requestUrl));
                    logPurchaseEvent("purchase_fail", billingResult.getDebugMessage() + "::" + billingResult.getResponseCode());
                    break;
            }
            // Posted on the main handler so that purchasePending clears one second after any
            // handled result. Until then refreshSubscriptions stays blocked.
            MainHandler.getInstance().postDelayed(this::clearPendingPurchase, 1000L);
        };
        initialized = true;
        // enablePendingPurchases lets the client deliver purchases in the PENDING state.
        // handlePayment and sendVerifyList skip those, because they keep only the PURCHASED state.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    // Re-reads subscription state with isVerify false, so any subscriptions found are also sent as
    // a verify_list. It does nothing before initialize or while a purchase is pending. When the
    // client is not connected, it connects first and runs the query on setup whatever the setup
    // response code is.
    public void refreshSubscriptions() {
        if (!initialized) return;
        if (purchasePending) return;
        if (billingClient.isReady()) {
            querySubs(false);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    invokeQuerySubs(false);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    // Runs queryPurchases with isVerify true, which queries one-time purchases, then
    // subscriptions, then the configured product details. The client is connected first when
    // needed.
    public void restorePurchases() {
        if (!initialized) return;
        if (billingClient.isReady()) {
            queryPurchases(true);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    invokeQueryPurchases(true);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    // Reads the product and subscription id lists from ConfigBean and returns early when no
    // GooglePayModel is configured. On a fresh connection the query runs only if setup returns OK,
    // and a failed setup is silent.
    public void queryConfiguredProducts() {
        ConfigBean.GooglePayModel newModel = ConfigBean.getConfig().getGooglePayModel();
        if (newModel == null) return;
        if (billingClient.isReady()) {
            invokeQuerySkuDetails(newModel);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        invokeQuerySkuDetails(newModel);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    // Expects a JSON array of objects that each carry "order_type" and "token". For example,
    // [{"order_type":"subs","token":"a"},{"order_type":"inapp","token":"b"}] acknowledges "a" and
    // consumes "b". A missing key or an unparsable string throws at that entry and ends the loop,
    // but requests for the earlier entries are already sent.
    public void verifyOrders(String ordersJSON) {
        if (!initialized) return;
        try {
            JSONArray products = new JSONArray(ordersJSON);
            for (int i = 0; i < products.length(); i++) {
                JSONObject jsonObject = (JSONObject) products.get(i);
                String type = jsonObject.getString("order_type");
                String token = jsonObject.getString("token");
                // Only the exact type "subs" is acknowledged. Any other value is consumed, which
                // ends the purchase on Play and lets the product be bought again.
                if ("subs".equals(type)) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, GooglePayManager::onAcknowledged);
                } else {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(token)
                                    .build();
                    billingClient.consumeAsync(consumeParams, GooglePayManager::onConsumed);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The JSON must have "product" and "scene". A missing key lands in the catch and sends
    // "paidError" with the parser message. scene is stored before the initialized check, so it
    // changes even when the call then returns.
    public void purchaseProduct(String productJson) {
        try {
            JSONObject purchaseObject = new JSONObject(productJson);
            String productId = purchaseObject.getString("product");
            scene = purchaseObject.getString("scene");
            if (!initialized) return;
            if (billingClient.isReady()) {
                invokeLaunchInapp(productId);
            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            invokeLaunchInapp(productId);
                        } else {
                            // Setup failure reports "paidError" with "billingResult::" followed by
                            // the product id. A later disconnect reports
                            // "BillingServiceDisconnected::" followed by the id.
                            AdjustCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + productId);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        AdjustCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + productId);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
        }
    }

    // The product id is parsed here only for the error messages. The whole JSON string is passed
    // on, and launchSubscription parses it again.
    public void purchaseSubscription(String productJson) {
        if (!initialized) return;
        try {
            JSONObject purchaseObject = new JSONObject(productJson);
            String productId = purchaseObject.getString("product");
            scene = purchaseObject.getString("scene");
            if (!initialized) return;
            if (billingClient.isReady()) {
                invokeLaunchSubscription(productJson);
            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            invokeLaunchSubscription(productJson);
                        } else {
                            AdjustCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + productId);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        AdjustCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + productId);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
        }
    }

    // Result of an acknowledgement sent by verifyOrders. Only the response code is logged.
    private static void onAcknowledged(@NonNull BillingResult billingResult) {
        Log.e(TAG, "acknowledgePurchase==" + billingResult.getResponseCode());
    }

    // Result of a consume sent by verifyOrders. The token is ignored and only the code is logged.
    private static void onConsumed(@NonNull BillingResult billingResult, String purchaseToken) {
        Log.e(TAG, "consumeAsync==" + billingResult.getResponseCode());
    }

    // Handles the subscription details query from querySkuDetails. Each item's original JSON is
    // parsed into a plain Gson object, so the list is sent as nested JSON rather than as quoted
    // strings. For example, two subscriptions give "[{...},{...}]" on "subList". An empty or null
    // list sends nothing.
    private static void onSubList(@NonNull BillingResult billingResult, List<SkuDetails> list) {
        if (list == null) return;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list.isEmpty()) return;
            Gson gson = new Gson();
            List<Object> listSkuDetails = new ArrayList<>();
            for (SkuDetails skuDetails : list) {
                String skuJson = skuDetails.getOriginalJson();
                listSkuDetails.add(gson.fromJson(skuJson, Object.class));
            }
            String subListJson = gson.toJson(listSkuDetails);
            AdjustCallbackManager.getInstance().callbackToGame("subList", subListJson);
            Log.e(TAG, "subListJson==" + subListJson);
        } else {
            Log.e(TAG, "code==" + billingResult.getResponseCode() + ", size==" + list.size());
        }

    }

    // Same conversion for one-time products, sent on "productList". A non-OK code or a null list
    // is only logged.
    private static void onProductList(@NonNull BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            if (list.isEmpty()) return;
            Gson gson = new Gson();
            List<Object> listSkuDetails = new ArrayList<>();
            for (SkuDetails skuDetails : list) {
                String skuJson = skuDetails.getOriginalJson();
                listSkuDetails.add(gson.fromJson(skuJson, Object.class));
            }
            String productListJson = gson.toJson(listSkuDetails);
            AdjustCallbackManager.getInstance().callbackToGame("productList", productListJson);
            Log.e(TAG, "INAPPListJson==" + productListJson);
        } else {
            Log.e(TAG, "code != OK");
        }
    }

    // Uses only the first details entry. It marks the purchase pending, makes a new orderId and
    // launches the flow with the distinct id from SensorsDataAPI as account id and orderId as
    // profile id. The server "create" request and the purchase_submit event are sent only when the
    // launch returns OK. An empty list or a failed query reports "paidError" with the product id.
    private void onInappDetails(@NonNull String productId, @NonNull BillingResult billingResult, List<SkuDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            if (productDetailsList.size() != 0) {
                purchasePending = true;
                productDetails = productDetailsList.get(0);
                Log.e(TAG, "inappJson==" + productDetails.getOriginalJson());
                String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                orderId = UUID.randomUUID().toString();
                String gaid = IdHelper.getString(activity, "gaid", orderId);
                Log.e(TAG, "uid==" + uid + ", orderId==" + orderId);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(productDetails)
                        .setObfuscatedAccountId(uid)
                        .setObfuscatedProfileId(orderId)
                        .build();
                // This code only tells whether the flow screen opened. The purchase result arrives
                // later in the update listener.
                int result = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                if (result == BillingClient.BillingResponseCode.OK) {
                    // The query values are joined into the URL as they are, including the
                    // product's original JSON.
                    String requestUrl = payUrl() + "?action=create" +
                            "&order_id=" + orderId +
                            "&uid=" + uid +
                            "&gaid=" + gaid +
                            "&package=" + activity.getPackageName() +
                            "&product_id=" + productDetails.getSku() +
                            "&type=" + productDetails.getType() +
                            "&title=" + productDetails.getTitle() +
                            "&price=" + productDetails.getPrice() +
                            "&micros=" + productDetails.getPriceAmountMicros() +
                            "&currency=" + productDetails.getPriceCurrencyCode() +
                            "&original_json=" + productDetails.getOriginalJson();
                    ThreadPool.getInstance().getExecutor().execute(() -> createInappOrder(requestUrl));
                    logPurchaseEvent("purchase_submit","");
                }
                Log.d(TAG, "result code==" + result);
            } else {
                Log.e(TAG, "size == 0");
                AdjustCallbackManager.getInstance().callbackToGame("paidError", productId);
            }
        } else {
            Log.e(TAG, "code != 0");
            AdjustCallbackManager.getInstance().callbackToGame("paidError", productId);
        }
    }

    // Same launch sequence as onInappDetails for a subscription, except that no purchase_submit
    // event is logged. A failed query here reports "paidError" with an empty string instead of the
    // product id.
    private void onSubDetails(@NonNull String productId, @NonNull BillingResult billingResult, List<SkuDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            if (productDetailsList.size() != 0) {
                purchasePending = true;
                productDetails = productDetailsList.get(0);
                Log.e(TAG, "subJson==" + productDetails.getOriginalJson());
                String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                orderId = UUID.randomUUID().toString();
                String gaid = IdHelper.getString(activity, "gaid", orderId);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(productDetails)
                        .setObfuscatedAccountId(uid)
                        .setObfuscatedProfileId(orderId)
                        .build();
                int result = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                if (result == BillingClient.BillingResponseCode.OK) {
                    String requestUrl = payUrl() + "?action=create" +
                            "&order_id=" + orderId +
                            "&uid=" + uid +
                            "&gaid=" + gaid +
                            "&package=" + activity.getPackageName() +
                            "&product_id=" + productDetails.getSku() +
                            "&type=" + productDetails.getType() +
                            "&title=" + productDetails.getTitle() +
                            "&price=" + productDetails.getPrice() +
                            "&micros=" + productDetails.getPriceAmountMicros() +
                            "&currency=" + productDetails.getPriceCurrencyCode() +
                            "&original_json=" + productDetails.getOriginalJson();
                    ThreadPool.getInstance().getExecutor().execute(() -> createSubsOrder(requestUrl));
                }
                Log.d(TAG, "result code==" + result);
            } else {
                AdjustCallbackManager.getInstance().callbackToGame("paidError", productId);
            }
        } else {
            Log.e(TAG, "code != 0");
            AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
        }
    }

    // Sends a GET with a 30-second read timeout and reads the whole body before checking the
    // status. Inside an HTTP 200 reply, the JSON "code" decides the result: 200 logs
    // purchase_success, sends "paidSuccess" with the product array string and re-queries
    // subscriptions with isVerify true, 201 sends "paidCancel", and any other value sends
    // "paidError" with the server's "product". Status codes that make getInputStream throw, and
    // any parse error, go to the catch, which reports "paidError" and a verify_order_error event.
    private void verifyOrder(String requestUrl, String product) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            Log.e(TAG, "verifyOrder::" + requestUrl);
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String responseStr = response.toString();
            Log.e(TAG, "verify order result = " + responseStr);
            int resultCode = conn.getResponseCode();

            if (resultCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(responseStr);
                int result = jsonObject.getInt("code");
                String productId = jsonObject.getString("product");
                if (result == 200) {
                    logPurchaseEvent("purchase_success", "");
                    AdjustCallbackManager.getInstance().callbackToGame("paidSuccess", product);
                    // isVerify true stops querySubs from sending the just-verified subscription
                    // again as a verify_list.
                    querySubs(true);
                } else if (result == 201) {
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                } else {
                    AdjustCallbackManager.getInstance().callbackToGame("paidError", productId);
                }
            } else {
                AdjustCallbackManager.getInstance().callbackToGame("paidError", responseStr);
            }
        } catch (Exception e) {
            AdjustCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
            Log.e(TAG, "verify order Exception = ");
            e.printStackTrace();
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("error_msg", e.getMessage());
            ThinkingDataGoogle.getInstance().logWithProperties("verify_order_error", properties);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Both create wrappers forward to createOrderRequest, so subscription and one-time orders make
    // the same request.
    private void createSubsOrder(String requestUrl) {
        createOrderRequest(requestUrl);
    }

    private void createInappOrder(String requestUrl) {
        createOrderRequest(requestUrl);
    }

    // The one-element product array is turned into a string, which verifyOrder hands back to the
    // game with "paidSuccess".
    private void verifySubsPurchase(String requestUrl, JSONArray product) {
        verifyOrder(requestUrl, product.toString());
    }

    private void verifyInappPurchase(String requestUrl, JSONArray product) {
        verifyOrder(requestUrl, product.toString());
    }

    // All three cancel wrappers forward to cancelOrderRequest. The update listener chooses one of
    // them from the response code.
    private void cancelFailedOrder(String requestUrl) {
        cancelOrderRequest(requestUrl);
    }

    private void cancelOrderOwned(String requestUrl) {
        cancelOrderRequest(requestUrl);
    }

    private void cancelOrderByUser(String requestUrl) {
        cancelOrderRequest(requestUrl);
    }

    // Sends a GET with a 30-second timeout. Only when the reply's "code" is 200 is its "infos"
    // array forwarded to the game as "incompleteList". Other codes give no callback, and failures
    // are only logged and reported as verify_list_error.
    private void fetchIncompleteList(String requestUrl) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            Log.e(TAG, "verifyList::" + requestUrl);
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");

            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String responseStr = response.toString();
            Log.e(TAG, "verify list result = " + responseStr);
            int resultCode = conn.getResponseCode();

            if (resultCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(responseStr);
                int result = jsonObject.getInt("code");
                if (result == 200) {
                    String infos = jsonObject.getJSONArray("infos").toString();
                    AdjustCallbackManager.getInstance().callbackToGame("incompleteList", infos);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "verify list Exception = ");
            e.printStackTrace();
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("error_msg", e.getMessage());
            ThinkingDataGoogle.getInstance().logWithProperties("verify_list_error", properties);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void runVerifyList(String requestUrl) {
        fetchIncompleteList(requestUrl);
    }

    // Starts up to two independent async queries, one for one-time products and one for
    // subscriptions. A list that is null or empty skips its query, and the results arrive
    // separately in onProductList and onSubList.
    private void querySkuDetails(ConfigBean.GooglePayModel model) {
        String[] productIDs = model.getProductIDs();
        if (productIDs != null && productIDs.length != 0) {
            List<String> skuList = Arrays.asList(productIDs);
            SkuDetailsParams skuDetailsParams = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType("inapp")
                    .build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, GooglePayManager::onProductList);
        }
        String[] subIDs = model.getSubIDs();
        if (subIDs != null && subIDs.length != 0) {
            List<String> skuSubList = Arrays.asList(subIDs);
            Log.e(TAG, skuSubList.get(0));
            SkuDetailsParams subDetailsParams = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuSubList)
                    .setType("subs")
                    .build();
            billingClient.querySkuDetailsAsync(subDetailsParams, GooglePayManager::onSubList);
        }
    }

    // Only the first returned purchase decides the state. autoRenewing true sends "subsAvailable"
    // true plus its purchaseTime as "startTime". An empty list, a non-OK code, autoRenewing false
    // or a missing key each send false and clear the subscribed flag. With isVerify false the
    // whole list is also sent as a verify_list.
    private void querySubs(boolean isVerify) {
        billingClient.queryPurchasesAsync("subs",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (list.isEmpty()) {
                                AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                                setSubscribed(false);
                            } else {
                                if (!isVerify) invokeSendVerifyList(list);
                                try {
                                    JSONObject jsonObject = new JSONObject(list.get(0).getOriginalJson());
                                    boolean autoRenewing = jsonObject.getBoolean("autoRenewing");
                                    int purchaseState = jsonObject.getInt("purchaseState");
                                    if (autoRenewing) {
                                        AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "true");
                                        AdjustCallbackManager.getInstance().callbackToGame("startTime", "" + jsonObject.getLong("purchaseTime"));
                                        setSubscribed(true);
                                    } else {
                                        AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                                        Log.e(TAG, "No Subs");
                                        setSubscribed(false);
                                    }
                                } catch (JSONException e) {
                                    setSubscribed(false);
                                    AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            setSubscribed(false);
                            Log.e(TAG, "responseCode==" + responseCode);
                            AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                        }
                    }
                }
        );
    }

    // The one-time query runs async, and the subscription query is then started straight away
    // without waiting for it. With isVerify true the configured product details are fetched too.
    // Non-empty OK results are sent as a verify_list.
    private void queryPurchases(boolean isVerify) {
        billingClient.queryPurchasesAsync("inapp",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                            invokeSendVerifyList(list);
                        }
                    }
                }
        );
        querySubs(false);
        if (isVerify) queryConfiguredProducts();
    }

    // Builds one entry per PURCHASED item with token, first product id, the order id and uid from
    // its account identifiers, and order_type. A purchase is taken as a subscription when its
    // original JSON contains the text "autoRenewing", and acknowledged subscriptions are skipped.
    // An item with no product ids or no account identifiers ends the method, so nothing at all is
    // sent.
    private void sendVerifyList(List<Purchase> purchases) {
        JSONArray jsonArray = new JSONArray();
        String gaid = IdHelper.getString(activity, "gaid", "0000");
        for (Purchase p : purchases) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (p.getSkus().isEmpty()) return;
            AccountIdentifiers accountIds = p.getAccountIdentifiers();
            if (accountIds == null) return;
            try {
                String orderId = accountIds.getObfuscatedProfileId();
                String uid = accountIds.getObfuscatedAccountId();
                String jsonPurchase = p.getOriginalJson();
                String productId = p.getSkus().get(0);
                Log.e(TAG, "handlePurchase==" + jsonPurchase);
                String purchaseToken = p.getPurchaseToken();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", purchaseToken);
                jsonObject.put("product", productId);
                jsonObject.put("order_id", orderId);
                jsonObject.put("uid", uid);
                if (jsonPurchase.contains("autoRenewing")) {
                    if (p.isAcknowledged()) continue;
                    jsonObject.put("order_type", "subs");
                    jsonArray.put(jsonObject);
                } else {
                    jsonObject.put("order_type", "inapp");
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nothing is sent when every item was skipped. Otherwise one verify_list request carries
        // them all. For example, two purchased one-time items and one acknowledged subscription
        // give an array of two "inapp" entries.
        if (jsonArray.length() != 0) {
            String requestUrl = payUrl() + "?action=verify_list" +
                    "&gaid=" + gaid +
                    "&package=" + activity.getPackageName() +
                    "&infos=" + jsonArray.toString();
            ThreadPool.getInstance().getExecutor().execute(() -> {
                runVerifyList(requestUrl);
            });
        }
    }

    // For each PURCHASED item, it reports revenue to Adjust and Facebook and then sends a separate
    // "verify" request on a pool thread. An item with no product ids or no account identifiers
    // ends the whole loop.
    private void handlePayment(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (p.getSkus().isEmpty()) return;
            AccountIdentifiers accountIds = p.getAccountIdentifiers();
            if (accountIds == null) return;
            // These run before the acknowledged check below, so an acknowledged subscription is
            // still counted as revenue. The amount comes from the productDetails field, not from
            // the Purchase.
            reportAdjustPurchase();
            logPurchaseToFacebook();
            try {
                String orderId = accountIds.getObfuscatedProfileId();
                String gaid = IdHelper.getString(activity, "gaid", orderId);
                String uid = accountIds.getObfuscatedAccountId();
                String jsonPurchase = p.getOriginalJson();
                String productId = p.getSkus().get(0);
                Log.e(TAG, "handlePayment==" + p.getOriginalJson());
                String purchaseToken = p.getPurchaseToken();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", purchaseToken);
                jsonObject.put("product", productId);
                // Same substring test as sendVerifyList decides whether the item is a subscription
                // or a one-time purchase. It sets order_type in both the URL and the product
                // array.
                if (jsonPurchase.contains("autoRenewing")) {
                    if (p.isAcknowledged()) continue;
                    jsonObject.put("order_type", "subs");
                    JSONArray product = new JSONArray().put(jsonObject);
                    String requestUrl = payUrl() + "?action=verify" +
                            "&order_id=" + orderId +
                            "&gaid=" + gaid +
                            "&uid=" + uid +
                            "&package=" + activity.getPackageName() +
                            "&product_id=" + productId +
                            "&order_type=" + "subs" +
                            "&token=" + purchaseToken;
                    ThreadPool.getInstance().getExecutor().execute(() -> {
                        verifySubsPurchase(requestUrl, product);
                    });
                } else {
                    jsonObject.put("order_type", "inapp");
                    JSONArray product = new JSONArray().put(jsonObject);
                    String requestUrl = payUrl() + "?action=verify" +
                            "&order_id=" + orderId +
                            "&gaid=" + gaid +
                            "&uid=" + uid +
                            "&package=" + activity.getPackageName() +
                            "&product_id=" + productId +
                            "&order_type=" + "inapp" +
                            "&token=" + purchaseToken;
                    ThreadPool.getInstance().getExecutor().execute(() -> {
                        verifyInappPurchase(requestUrl, product);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sends a GET with a 5-second read timeout and only logs the reply. Any failure is printed and
    // dropped without a callback to the game.
    private void cancelOrderRequest(String requestUrl) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            Log.e(TAG, "cancelOrder::" + requestUrl);
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String responseStr = response.toString();
            Log.e(TAG, "cancelOrder::" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Same request pattern as cancelOrderRequest, except that failures are also reported as a
    // create_order_error event with the exception message.
    private void createOrderRequest(String requestUrl) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            Log.e(TAG, "createOrder::" + requestUrl);
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            String responseStr = response.toString();
            Log.e(TAG, "create order result = " + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("error_msg", e.getMessage());
            ThinkingDataGoogle.getInstance().logWithProperties("create_order_error", properties);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Reads productDetails directly, so it describes the last launched product and expects a
    // launch to have set it. The failure type is added only when non-empty. For example, a user
    // cancel logs purchase_fail with purchase_failtype "cancel".
    private void logPurchaseEvent(String event, String fail){
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("purchase_id", productDetails.getSku());
        properties.put("purchase_scene", scene);
        properties.put("purchase_type", productDetails.getType());
        properties.put("purchase_currency_code", productDetails.getPriceCurrencyCode());
        properties.put("purchase_price", productDetails.getPrice());
        properties.put("purchase_amount_micros", productDetails.getPriceAmountMicros());
        if (!TextUtils.isEmpty(fail))properties.put("purchase_failtype", fail);
        ThinkingDataGoogle.getInstance().logWithProperties(event, properties);
    }

    // Skipped when no Adjust event token is configured or no product has been launched. Revenue is
    // micros divided by one million, so 4990000 gives 4.99 in the product's currency code.
    private void reportAdjustPurchase() {
        String googlePayToken = ConfigBean.getConfig().getGooglePayModel().getEventToken();
        if (TextUtils.isEmpty(googlePayToken)) return;
        if (productDetails == null) return;
        double revenue = productDetails.getPriceAmountMicros() / 1000000.0;
        String currency = productDetails.getPriceCurrencyCode();
        AdjustEvent googlePayEvent = new AdjustEvent(googlePayToken);
        googlePayEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(googlePayEvent);
        Log.e(TAG, "logEventToAdjust::" + googlePayToken + "::" + revenue + "::" + currency);
    }

    // The amount is built as the string of micros divided by one million and then read into a
    // BigDecimal, so 4990000 becomes "4.99". The currency code from the details goes through
    // Currency.getInstance.
    private void logPurchaseToFacebook() {
        if (fbLogger == null) return;
        if (productDetails == null) return;
        String amount = "" + productDetails.getPriceAmountMicros() / 1000000.0;
        String currency = productDetails.getPriceCurrencyCode();
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", productDetails.getSku());
        fbLogger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency), parameters);
        Log.e(TAG, "logPurchaseToFB::" + amount + "::" + currency);
    }

    // Gives the last value stored by querySubs. It is false before any subscription query has
    // finished.
    public boolean isSubscribed() {
        return subscribed;
    }

    // Run through MainHandler one second after the update listener handles a result. It lets
    // refreshSubscriptions query again.
    private void clearPendingPurchase() {
        purchasePending = false;
    }

    // Returns the value it assigns, but no caller uses the return.
    private boolean setSubscribed(boolean subscribed) {
        return this.subscribed = subscribed;
    }

    // Called from the connection callback in refreshSubscriptions. It forwards the flag unchanged
    // to querySubs.
    private void invokeQuerySubs(boolean isVerify) {
        querySubs(isVerify);
    }

    private void invokeQueryPurchases(boolean isVerify) {
        queryPurchases(isVerify);
    }

    // Used by both query listeners, so one-time and subscription purchases take the same
    // verify_list path.
    private void invokeSendVerifyList(List<Purchase> purchases) {
        sendVerifyList(purchases);
    }

    private void invokeLaunchSubscription(String productJson) {
        launchSubscription(productJson);
    }

    // Parses the JSON a second time and sets scene again. It then asks for the details of the
    // single subscription id, and onSubDetails launches the flow. A parse failure sends
    // "paidError" with an empty string.
    private void launchSubscription(String jsonObject) {
        try {
            JSONObject purchaseObject = new JSONObject(jsonObject);
            String productId = purchaseObject.getString("product");
            scene = purchaseObject.getString("scene");
            List<String> skuProductList = new ArrayList<>();
            skuProductList.add(productId);
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuProductList)
                    .setType("subs")
                    .build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, list) -> {
                onSubDetails(productId, billingResult, list);
            });
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
        }
    }

    private void invokeLaunchInapp(String productId) {
        launchInappPurchase(productId);
    }

    // Requests the details of one one-time product by id. The callback passes the id on so
    // onInappDetails can name it in "paidError".
    private void launchInappPurchase(String productId) {
        List<String> skuProductList = new ArrayList<>();
        skuProductList.add(productId);
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuProductList)
                .setType("inapp")
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, list) -> {
            onInappDetails(productId, billingResult, list);
        });
    }

    // Used by queryConfiguredProducts for both the connected and the freshly connected paths.
    private void invokeQuerySkuDetails(ConfigBean.GooglePayModel model) {
        querySkuDetails(model);
    }

}
