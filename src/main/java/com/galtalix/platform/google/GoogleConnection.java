/*
 * Connects the platform's payment layer to Google Play Billing for one-time in-app products. init
 * stores the activity and starts a BillingClient whose purchasesUpdatedListener receives the
 * result of every launched purchase flow. pay queries product details and launches the flow; on
 * FEATURE_NOT_SUPPORTED it falls back to V5querySkuDetails and from there to the SkuDetails-based
 * V4querySkuDetails, and on SERVICE_DISCONNECTED it reconnects and retries. Completed purchases,
 * whether reported by the listener or found by queryPurchasesAsync on resume, go through
 * handlePurchase, which consumes them before reporting the order. The static activities and
 * mCurrPayInfo are written by init and pay and read by the async callbacks, so init must run
 * before pay.
 */
package com.galtalix.platform.google;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.pay.PayManager;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.AndroidUtils;
import com.galtalix.platform.core.utils.JSONUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleConnection extends PlatformConnection {
    /**
     * Activity given to init; it is the context for the BillingClient builder and the activity
     * V4querySkuDetails and V5querySkuDetails launch the flow from. Being static, it is shared by
     * every instance.
     */
    public static Activity mCurrActivity;
    /**
     * Activity passed to the latest pay call; pay's own launch and its disconnected retry use this
     * one rather than mCurrActivity.
     */
    public static Activity PayActivity;

    /**
     * Order of the latest pay call. handlePurchase writes the Play order id into it and reports
     * it, so any purchase consumed later is reported against whichever PayInfo was stored last.
     */
    private static PayInfo mCurrPayInfo;

    public final String TAG = "GoogleConnectionNew";
    private static final int RC_SIGN_IN = 9999;
    private boolean isInit = false;
    private boolean isPaying = false;
    private boolean waitingConsume = false;
    private boolean isBinding = false;

    private String web_client_id = "123";

    /**
     * Built once on the first billingClientCreate call and then kept; later reconnects call
     * startConnection on this same instance.
     */
    private BillingClient billingClient;

    private BillingFlowParams billingFlowParams;

    public GoogleConnection() {
    }

    @Override
    public void init(Activity activity, ConnInitCallback cb) {
        // Must be stored before billingClientCreate, because the builder takes mCurrActivity as
        // its context.
        GoogleConnection.mCurrActivity = activity;

        mCurrActivity.setFinishOnTouchOutside(false);

        // The same value that pay sets as the pay channel string, and that handlePurchase passes
        // to rechargeOrder through getId().
        setId(17);

        billingClientCreate();

        // Reports success as soon as the connection has been requested, not when setup finishes;
        // setup completes asynchronously, which is why pay and queryPurchasesAsync check isReady
        // first.
        cb.onSuccess();
    }

    /**
     * Counts connection attempts since the last successful setup. The disconnected-retry paths
     * stop once it exceeds 10, so from zero a retry loop makes attempts until the count reaches
     * 11.
     */
    private int connectTimes = 0;

    /**
     * 创建BillingClient
     */
    private void billingClientCreate() {
        Log.i(TAG, "BillingClientCreate");
        // The builder runs only on the first call, so the listener and pending-purchase support
        // stay fixed for the client's lifetime; later calls only reconnect.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mCurrActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        // Incremented on every attempt, including the ones from onStart, onResume and pay, and
        // cleared only by an OK setup result.
        connectTimes++;
        Log.e(TAG, "connectTimes:" + connectTimes);

        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup resets the counter; any other result is ignored, so failed
                    // setups keep counting toward the retry limit.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.e("TAG", "billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK");
                        connectTimes =0;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("TAG", "onBillingServiceDisconnected");
                }
            });
        }

    }

    /**
     * Looks up productId with the SkuDetails query and launches the flow from mCurrActivity. The
     * purchase outcome arrives later in purchasesUpdatedListener, not here.
     */
    public void V4querySkuDetails( String productId) {
        Log.i(TAG, "V5 is not Suppoort ,try V4");
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult == null) {
                    Log.i(TAG, "onProductDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(TAG, "onProductDetailsResponse:responseCode：====="+responseCode+"=========="+debugMessage);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                        // Is 0 whenever the list is null, so the message below always reports an
                        // expected count of 0.
                        int expectedSkuDetailsCount = skuDetails == null ? 0 : skuDetails.size();
                        if (skuDetails == null) {
                            Log.i(TAG,
                                    "onProductDetailsResponse: Expected "
                                            + expectedSkuDetailsCount
                                            + ", Found null SkuDetails. "
                                            + "Check to see if the SKUs you requested are "
                                            + "correctly published in the Google Play Console.");
                        } else {
                            for (SkuDetails details : skuDetails) {
                                String sku = details.getSku();
                                Log.i(TAG, "获取到的商品ID====="+sku);
                                // Only an entry whose SKU equals productId starts a flow. If none
                                // match, nothing is launched and no error is raised.
                                if (productId.equals(sku)) {
                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(details)
                                            .build();
                                    BillingResult b = billingClient.launchBillingFlow(mCurrActivity, billingFlowParams);
                                    int billResultCode = b.getResponseCode();
                                    // A non-OK launch result ends the callback via return. An OK
                                    // result only means the purchase screen was shown.
                                    if (billResultCode != BillingClient.BillingResponseCode.OK) {
                                        Log.e(TAG,"购买商品失败" +
                                                "    code = " + billResultCode +
                                                "    msg = " + b.getDebugMessage());
                                        return;
                                    }else {
                                        Log.e(TAG,"购买商品" + details.toString());
                                    }
                                }
                            }
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        // Once the counter exceeds 10, the retry stops and a toast is shown
                        // instead.
                        if (connectTimes > 10) {
                            Toast.makeText(mCurrActivity, "GooglePlay Store is disconnect.Maybe you can restart the game and try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The reconnect is asynchronous, so the repeated query may see
                        // SERVICE_DISCONNECTED again and come back here, each pass raising
                        // connectTimes. After it returns, control continues into the log line
                        // below.
                        billingClientCreate();
                        V4querySkuDetails(productId);
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                    default:
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                }
            }
        });
    }
    /**
     * Same lookup as pay but matches the product id explicitly and launches from mCurrActivity. It
     * is reached from pay's FEATURE_NOT_SUPPORTED case, and its own FEATURE_NOT_SUPPORTED case
     * goes on to V4querySkuDetails.
     */
    public void V5querySkuDetails(final String productId) {
        Log.i(TAG, "V6 is not Suppoort ,try V5");
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // An OK result with a null list goes to the else branch, where neither
                        // code check matches, so nothing happens.
                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (productDetailsList != null)) {
                            for (int i = 0; i < productDetailsList.size(); i++) {

                                ProductDetails productDetails = productDetailsList.get(i);

                                // Launches a flow only for the entry whose id equals productId;
                                // other entries are skipped.
                                if (productId.equals(productDetails.getProductId())) {

                                    ImmutableList productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    billingClient.launchBillingFlow(mCurrActivity, billingFlowParams);
                                }

                            }
                        } else {

                            // These are two separate ifs, but their codes differ, so at most one
                            // runs for a given result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                                V4querySkuDetails(productId);
                            }
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                // Stops without a message at the limit, unlike V4querySkuDetails,
                                // which shows a toast.
                                if (connectTimes > 10) {
                                    return;
                                }
                                billingClientCreate();
                                V5querySkuDetails(productId);
                            }
                        }
                    }
                }
        );
    }


    @Override
    public void bind(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "-----------onResume-----------");
        // Closes any progress indicator on mCurrActivity, then re-checks owned purchases.
        // Purchases completed while the app was away, or left unconsumed, are consumed and
        // reported this way.
        AndroidUtils.instance().closeProgress(mCurrActivity);

        queryPurchasesAsync();

    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG, "-----------onStop-----------");
        // Ends the connection only when it is ready; onStart reconnects the same client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(TAG, "-----------onStart-----------");

        // Reconnects only an existing client, so creating it the first time is left to init.
        if (billingClient != null) {
            billingClientCreate();
        }
    }


    @Override
    public void pay(Activity activity, final PayInfo paydata) {
        Log.i(TAG, "payStart----------");
        isPaying = true;
        PayActivity = activity;

        // Stored so that the async callbacks, the retry and handlePurchase all work on this order.
        mCurrPayInfo = paydata;

        UserSession.instance().setPayChannel("17");

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mCurrPayInfo.getProductId())
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The reconnect is only requested, and the query is sent at once. If the client is still
        // disconnected, the callback gets SERVICE_DISCONNECTED and pay runs again.
        if (!billingClient.isReady()) {
            billingClientCreate();
        }

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailList) {
                if (billingResult == null) {
                    Log.i(TAG, "onProductDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.i(TAG, "onProductDetailsResponse:responseCode："+"====="+responseCode+"=========="+debugMessage);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

                        int expectedSkuDetailsCount = productDetailList == null ? 0 : productDetailList.size();
                        if (productDetailList == null) {
                            Log.i(TAG,
                                    "onProductDetailsResponse: Expected "
                                            + expectedSkuDetailsCount
                                            + ", Found null SkuDetails. "
                                            + "Check to see if the SKUs you requested are "
                                            + "correctly published in the Google Play Console.");
                        } else {
                            // Takes the first entry without comparing ids, since the query named a
                            // single product id.
                            ProductDetails productDetails = productDetailList.get(0);
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    new ArrayList<>();
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build());
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            // Launched from PayActivity; the purchase result is delivered to
                            // purchasesUpdatedListener.
                            billingClient.launchBillingFlow(PayActivity, billingFlowParams);
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        if (connectTimes > 10) {
                            return;
                        }
                        billingClientCreate();
                        // Re-runs the whole of pay with the stored activity and order. This
                        // rebuilds the query and reassigns the same statics, and increments
                        // connectTimes through billingClientCreate before the limit check.
                        pay(PayActivity, mCurrPayInfo);
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        // Falls back to the ProductDetails lookup in V5querySkuDetails, then
                        // continues into the log line below.
                        V5querySkuDetails(mCurrPayInfo.getProductId());
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                    default:
                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                }
            }
        });

    }

    /**
     * Registered on the builder, so it receives the outcome of every flow launched by pay,
     * V5querySkuDetails and V4querySkuDetails.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult == null) {
                Log.i("GoogleConnectionNew", "onPurchasesUpdated: null BillingResult");
                return;
            }
            GoogleConnection.this.isPaying =false;
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.i("GoogleConnectionNew","onPurchasesUpdated: "+responseCode+" "+debugMessage);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    // Each returned purchase goes to handlePurchase, which consumes only those in
                    // the PURCHASED state.
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            GoogleConnection.this.waitingConsume  = true;
                            GoogleConnection.this.handlePurchase(purchase);
                        }
                    } else{
                        Log.i("GoogleConnectionNew","onPurchasesUpdated: null purchase list");
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i("GoogleConnectionNew","onPurchasesUpdated: User canceled the purchase");
                    break;
                // Only logs here. The owned, unconsumed purchase is found again by
                // queryPurchasesAsync on the next resume and consumed there.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i("GoogleConnectionNew","onPurchasesUpdated: The user already owns this item");
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.i("GoogleConnectionNew","onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys."
                            );
                    break;
            }
        }
    };


    /**
     * Consumes a PURCHASED purchase so the same product can be bought again, and reports the order
     * only after Play confirms consumption. Purchases in any other state, such as pending ones,
     * return early and are picked up by a later queryPurchasesAsync once their state changes.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "handlePurchase: purchase state " + purchase.getPurchaseState() + ", not consumed");
            return;
        }
        // The purchase token identifies which purchase Play should consume.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onConsumeResponse 商品购买成功,下发道具======" + outToken);
                    String orderid = purchase.getOrderId();
                    String signature = purchase.getSignature();
                    String signData = purchase.getOriginalJson();
                    // The Play order id is written into the shared PayInfo before rechargeOrder,
                    // so the recharge request carries it.
                    mCurrPayInfo.setSdkOrderNO(orderid);
                    // The signature and the purchase's original JSON are passed to rechargeOrder
                    // as a JSON string under the keys signature and sigData.
                    JSONObject additionalParams = new JSONObject();
                    JSONUtils.put(additionalParams, "signature", signature);
                    JSONUtils.put(additionalParams, "sigData", signData);
                    // Chooses which activity to hand PayManager. Class.toString() gives "class "
                    // plus the full class name, so a class named e.g. GameUnityActivity contains
                    // "Unity" and uses mCurrActivity; any other class uses PayActivity.
                    if (mCurrActivity.getClass().toString().contains("Unity")) {
                        PayManager.instance(mCurrActivity).rechargeOrder(mCurrPayInfo, getId(), additionalParams.toString());
                    }else{
                        PayManager.instance(PayActivity).rechargeOrder(mCurrPayInfo, getId(), additionalParams.toString());
                    }
                    // Logs the current call stack under the tag ConsumeFinishedListener, one line
                    // per frame; it does not affect the result.
                    StackTraceElement[] stackElements = new Exception().getStackTrace();
                    for (int i = 0; i < stackElements.length; i++) {
                        Log.e("ConsumeFinishedListener", "" + stackElements[i]);
                    }
                    waitingConsume = false;
                    // Fires the success event with the game's order number and the Play order id
                    // read above.
                    PayEvent.onPaySuccess(mCurrPayInfo.getGameOrderNO(),orderid);
                } else {
                    // A failed consume only logs. The purchase stays owned, so the next
                    // queryPurchasesAsync on resume tries to consume it again.
                    Log.d(TAG, "Consumption failed.");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Asks Play for the in-app purchases the user currently owns and runs each through
     * handlePurchase. It does nothing when no client exists yet, which is the case before init.
     */
    private void queryPurchasesAsync(){
        if (billingClient != null) {
            // The reconnect is only requested before the query is sent, so a query sent while the
            // client is still connecting may fail, and that result is dropped below.
            if (!billingClient.isReady()) {
                billingClientCreate();
            }
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams,new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                    // A failed, null or empty result is ignored without logging, and no retry is
                    // made until the next onResume.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null && purchaseList.size() > 0) {
                        for (Purchase purchase : purchaseList) {
                            handlePurchase(purchase);
                        }
                    }
                }
            });

        }

    }

}
