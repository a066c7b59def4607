/*
 * Wraps one Google Play BillingClient behind static methods that share a single instance built by
 * init. connect opens the connection and, once setup finishes, tells the status listener whether
 * any in-app purchases or subscriptions were found. launchPurchaseFlow looks up a product's
 * details and opens the purchase screen, and the result comes back to onPurchasesUpdated.
 * Purchases in the PURCHASED state that are not yet acknowledged get acknowledged, and each
 * registered PurchaseListener hears of every acknowledgement that succeeds. The billing calls
 * reach the client through the instance, so init must run before them.
 */
package com.bridevex.ringtones.n;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.bridevex.ringtones.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseManager implements PurchasesUpdatedListener {

    /**
     * Held statically and replaced by each init call; it keeps a Context, which is why the lint
     * warning is suppressed.
     */
    private static @SuppressLint("StaticFieldLeak")
    PurchaseManager instance;
    private BillingClient billingClient;
    private Context context;

    /**
     * Set to true as soon as setup finishes, whatever its result, and set to false by release;
     * isBillingReady and isConnected read it.
     */
    public boolean ready = false;
    /**
     * Starts true; setEnabled writes it and also writes its inverse into AppState.
     */
    private boolean enabled = true;
    /**
     * Only one status listener is kept, so a later setStatusListener call replaces the earlier
     * one.
     */
    private StatusListener statusListener = null;

    /**
     * ArrayList.add does not check for duplicates, so a listener added twice is called twice per
     * acknowledgement, and one remove call takes out only one copy.
     */
    private ArrayList<PurchaseListener> purchaseListeners = new ArrayList<>();

    public interface PurchaseListener {
        void onPurchase(Purchase purchase);
    }

    public interface StatusListener {
        // true when nothing is owned or the setup failed
        void onResult(boolean error);
    }

    public static boolean isResultOk(BillingResult billingResult) {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns at once when the client is null; otherwise the outcome arrives later, on the
     * callback below.
     */
    public static void connect() {
        if (getBillingClient() == null) {
            return;
        }

        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (getInstance() != null) {
                    // Ready is set before the result is checked, so a setup that failed still
                    // reports ready.
                    getInstance().setReady(true);
                }

                Log.d("PurchaseManager", "onBillingSetupFinished: ");
                if (isResultOk(billingResult)) {
                    Log.d("PurchaseManager", "onBillingSetupFinished: result is OK");
                    boolean hasInAppPurch = false;
                    boolean hasSubs = false;

                    // The query methods return a list that their callback fills, so hasInAppPurch
                    // is true only if that list already holds a purchase when its size is read
                    // here.
                    ArrayList<Purchase> result = queryInAppPurchases();
                    if (result != null) {
                        for (Purchase res : result) {
                            Log.d("PurchaseManager", "onBillingSetupFinished: purchased:"+res.getSkus()+":"+res.getPurchaseState());
                        }
                        hasInAppPurch = result.size() > 0;
                    }

                    result = querySubscriptions();

                    if (result != null) {
                        for (Purchase res : result) {
                            Log.d("PurchaseManager", "onBillingSetupFinished: subscribed:"+res.getSkus()+":"+res.getPurchaseState());
                        }
                        hasSubs = result.size() > 0;
                    }

                    Log.d("PurchaseManager", "onBillingSetupFinished: returning");
                    // Example: no in-app purchases and no subscriptions gives onResult(true),
                    // while a single subscription and nothing else gives onResult(false).
                    if (!hasInAppPurch && !hasSubs) {
                        if (getInstance().statusListener != null) {
                            getInstance().statusListener.onResult(true);
                        }
                    } else {
                        if (getInstance().statusListener != null) {
                            getInstance().statusListener.onResult(false);
                        }
                    }
                } else {
                    if (getInstance().statusListener != null) {
                        getInstance().statusListener.onResult(true);
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Returns quietly when there is no instance or client, or when the client is not yet
     * connected.
     */
    public static void acknowledgeUnacknowledgedPurchases() {

        if (getInstance() == null
                || getBillingClient() == null
                || !getBillingClient().isReady()) {
            return;
        }


        ArrayList<Purchase> result = queryInAppPurchases();
        if (result != null) {
            for (Purchase res : result) {
                // Only purchases in the PURCHASED state are acknowledged, so pending ones are left
                // for a later pass or update.
                if (!res.isAcknowledged() && res.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    getInstance().acknowledgePurchase(res);
                }
            }
        }

        result = querySubscriptions();
        if (result != null) {
            for (Purchase res : result) {
                if (!res.isAcknowledged() && res.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    getInstance().acknowledgePurchase(res);
                }
            }
        }
    }

    /**
     * Dereferences the instance directly, so init must have run before this is called.
     */
    public static BillingClient getBillingClient() {
        return getInstance().billingClient;
    }

    public static boolean isBillingReady() {
        if (instance == null) {
            return false;
        }

        return instance.ready;
    }

    /**
     * Starts an asynchronous query for in-app purchases and returns the list object at once. The
     * callback fills that same list, and only on an OK result with at least one purchase, so a
     * failure or an empty answer leaves it empty.
     */
    public static ArrayList<Purchase> queryInAppPurchases() {

        ArrayList<Purchase> purchases = new ArrayList<>();
        getBillingClient().queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (!isResultOk(billingResult)) {
                    return;
                }

                if (list == null || list.size() <= 0) {
                    return;
                }
                // Clearing before addAll keeps the list from holding the purchases twice.
                purchases.clear();
                purchases.addAll(list);
            }
        });

        return purchases;
    }

    /**
     * Works the same way as queryInAppPurchases, but queries subscriptions.
     */
    public static ArrayList<Purchase> querySubscriptions() {

        ArrayList<Purchase> purchases = new ArrayList<>();
        getBillingClient().queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (!isResultOk(billingResult)) {
                    return;
                }

                if (list == null || list.size() <= 0) {
                    return;
                }
                purchases.clear();
                purchases.addAll(list);
            }
        });
        return purchases;
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance, so the listeners, status listener and flags set on the
     * previous instance no longer apply.
     */
    public static void init(Context context) {
        instance = new PurchaseManager(context);
    }

    /**
     * Registers this object as the purchase-update listener and enables pending purchases, so
     * purchases can arrive in the PENDING state and be acknowledged once they become PURCHASED.
     */
    public PurchaseManager(Context context) {
        this.context = context;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases();
        this.billingClient = builder.build();
    }


    /**
     * Uses the same test as acknowledgeUnacknowledgedPurchases, but for purchases delivered
     * through onPurchasesUpdated.
     */
    private void acknowledgeIfNeeded(Purchase res) {
        if (!res.isAcknowledged() && res.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            getInstance().acknowledgePurchase(res);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (!isResultOk(billingResult)) {
            return;
        }

        if (list == null || list.size() <= 0) {
            return;
        }
        for (Purchase res : list) {
            acknowledgeIfNeeded(res);
        }
    }

    /**
     * Listeners are notified only after Play confirms the acknowledgement with OK; a failed
     * acknowledgement notifies no one.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams.Builder build = AcknowledgePurchaseParams.newBuilder();
        build.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = build.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (isResultOk(billingResult)) {
                for (PurchaseListener listener : getInstance().purchaseListeners) {
                    listener.onPurchase(purchase);
                }
            }
        });
    }

    public static void removePurchaseListener(PurchaseListener purchaseListener) {
        if (getInstance() != null) {
            getInstance().purchaseListeners.remove(purchaseListener);
        }
    }

    public static void launchPurchaseFlow(Activity activity, String sku) {

        int productType;
        // Maps the product id to a branch. For example, "weekly_premium" gives 0 and
        // "monthly_premium" gives 1, both queried as SUBS. "one_time_premium" gives 2 and any
        // other id gives -1, and both of these take the shared INAPP branch.
        switch (sku) {
            case "one_time_premium":
                productType = 2;
                break;
            case "weekly_premium":
                productType = 0;
                break;
            case "monthly_premium":
                productType = 1;
                break;
            default:
                productType = -1;
                break;
        }

        // Each branch queries the details of the single product id and, on an OK result with at
        // least one entry, launches the flow for the first entry on the given activity. The
        // purchase itself then arrives in onPurchasesUpdated.
        switch (productType) {
            case 0: {
                SkuDetailsParams.Builder queryProduct = SkuDetailsParams.newBuilder();
                queryProduct.setSkusList(Collections.singletonList(sku));
                queryProduct.setType(BillingClient.SkuType.SUBS);
                SkuDetailsParams quetyParam = queryProduct.build();

                getBillingClient().querySkuDetailsAsync(quetyParam, (billingResult, skuDetailsList) -> {
                    if (!isResultOk(billingResult)
                            || skuDetailsList == null || skuDetailsList.size() <= 0) {
                        Log.e("stuckOptionLogger", "monthly or weekly Btn is inside not ok result");
                        return;
                    }
                    Log.e("stuckOptionLogger", "monthly or weekly Btn is inside  ok result");

                    Log.e("stuckOptionLogger", "monthly or weekly Btn is clicked after the billing is launch");
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams build = flowBuilder.build();
                    getBillingClient().launchBillingFlow(activity, build);
                });

                break;
            }
            // The case 2 label falls into the default block, and the break after that block ends
            // it, so unknown ids are treated as one-time products.
            case 2:
            default: {
                SkuDetailsParams.Builder queryProduct = SkuDetailsParams.newBuilder();
                queryProduct.setSkusList(Collections.singletonList(sku));
                queryProduct.setType(BillingClient.SkuType.INAPP);
                SkuDetailsParams quetyParam = queryProduct.build();

                getBillingClient().querySkuDetailsAsync(quetyParam, (billingResult, skuDetailsList) -> {
                    if (!isResultOk(billingResult)
                            || skuDetailsList == null || skuDetailsList.size() <= 0) {
                        Log.e("stuckOptionLogger", "one time Btn is inside not ok result");

                        return;
                    }
                    Log.e("stuckOptionLogger", "one time Btn is inside ok result");

                    Log.e("stuckOptionLogger", "one time Btn is clicked after the billing is launch");
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams build = flowBuilder.build();
                    getBillingClient().launchBillingFlow(activity, build);
                });
            }
            break;

            case 1: {
                SkuDetailsParams.Builder queryProduct = SkuDetailsParams.newBuilder();
                queryProduct.setSkusList(Collections.singletonList(sku));
                queryProduct.setType(BillingClient.SkuType.SUBS);
                SkuDetailsParams quetyParam = queryProduct.build();

                getBillingClient().querySkuDetailsAsync(quetyParam, (billingResult, skuDetailsList) -> {
                    if (!isResultOk(billingResult)
                            || skuDetailsList == null || skuDetailsList.size() <= 0) {

                        Log.e("stuckOptionLogger", "monthly or weekly Btn is inside not ok result");

                        return;
                    }
                    Log.e("stuckOptionLogger", "monthly or weekly Btn is inside  ok result");

                    Log.e("stuckOptionLogger", "monthly or weekly Btn is clicked after the billing is launch");

                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    flowBuilder.setSkuDetails(skuDetailsList.get(0));
                    BillingFlowParams build = flowBuilder.build();
                    getBillingClient().launchBillingFlow(activity, build);
                });
            }
            break;
        }
    }

    /**
     * Returns this so calls can be chained. It requires AppState's instance to exist, and a value
     * of false marks the app as premium and ad-free.
     */
    public PurchaseManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        // the app's premium and ad-free flags are this ads state under other names
        AppState.getInstance().premium = !enabled;
        AppState.getInstance().isAdFree = !enabled;
        return this;
    }

    /**
     * Has no effect before init, because it only sets the listener when an instance exists.
     */
    public static void setStatusListener(StatusListener statusListener) {
        if (getInstance() != null) {
            getInstance().statusListener = statusListener;
        }
    }

    public static void addPurchaseListener(PurchaseListener purchaseListener) {
        if (getInstance() != null) {
            getInstance().purchaseListeners.add(purchaseListener);
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setReady(boolean b) {
        this.ready = b;
    }

    /**
     * Adds to the listener list rather than replacing what is there.
     */
    public static void setPurchaseListener(PurchaseListener purchaseListener) {
        addPurchaseListener(purchaseListener);
    }

    /**
     * Same as isBillingReady, so it reports true after a failed setup as well.
     */
    public static boolean isConnected() {
        return isBillingReady();
    }

    /**
     * Only re-runs the acknowledgement pass; it does not reconnect.
     */
    public static void refreshPurchases() {
        acknowledgeUnacknowledgedPurchases();
    }

    // the ads state is this manager's enabled flag: ads are on until a purchase turns them off
    public static PurchaseManager getAdsState() {
        return getInstance();
    }

    public boolean isEnabled() {
        return getEnabled();
    }

    // drops the listener and ends the connection that this context's init opened
    public static void release(Context context) {
        // Only a context that implements PurchaseListener could have been added as a listener, so
        // only such a context is removed.
        if (context instanceof PurchaseListener) {
            removePurchaseListener((PurchaseListener) context);
        }
        // The contexts are compared by reference, so a context other than the one passed to init
        // leaves the connection open.
        if (getInstance() != null && getInstance().context == context) {
            getBillingClient().endConnection();
            getInstance().setReady(false);
        }
    }
}
