/*
 * Offers three premium products, weekly and monthly subscriptions and a one-time in-app purchase,
 * each shown as a row that moves from a loader to a price to an owned state. On each show,
 * initViews binds the views, groups each row's three states, registers with PurchaseManager and
 * starts the three loads; dismissal clears the ready flags and unregisters. A row's button starts
 * the billing flow only after its price has loaded, and purchase callbacks reload the matching
 * row.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.n.PurchaseManager;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseDialog extends BaseDialog implements PurchaseManager.PurchaseListener {

    // each group: loader, price text, subscribed/purchased text
    View[] monthlyViews;
    View[] weeklyViews;
    View[] oneTimeViews;
    @BindView(R.id.btn_cancel)
    ImageView btn_cancel;
    @BindView(R.id.btn_weekly)
    LinearLayout btn_weekly;
    @BindView(R.id.btn_weekly_text)
    LinearLayout btn_weekly_text;
    @BindView(R.id.btn_weekly_loader)
    ProgressBar btn_weekly_loader;
    @BindView(R.id.btn_weekly_text_subscribed)
    LinearLayout btn_weekly_text_subscribed;
    @BindView(R.id.btn_weekly_text_price)
    TextView btn_weekly_text_price;
    @BindView(R.id.btn_monthly)
    LinearLayout btn_monthly;
    @BindView(R.id.btn_monthly_text)
    LinearLayout btn_monthly_text;
    @BindView(R.id.btn_monthly_loader)
    ProgressBar btn_monthly_loader;
    @BindView(R.id.btn_monthly_text_subscribed)
    LinearLayout btn_monthly_text_subscribed;
    @BindView(R.id.btn_monthly_text_price)
    TextView btn_monthly_text_price;
    @BindView(R.id.btn_one_time)
    LinearLayout btn_one_time;
    @BindView(R.id.btn_one_time_text)
    LinearLayout btn_one_time_text;
    @BindView(R.id.btn_one_time_loader)
    ProgressBar btn_one_time_loader;
    @BindView(R.id.btn_one_time_text_purchased)
    LinearLayout btn_one_time_text_purchased;
    @BindView(R.id.btn_one_time_text_price)
    TextView btn_one_time_text_price;
    /**
     * Set only by a successful price query and checked by the click handlers, so taps during
     * loading, after an error or on an owned row do nothing.
     */
    private boolean oneTimeReady = false;
    private boolean monthlyReady = false;
    private boolean weeklyReady = false;

    public PurchaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Each buy button launches the billing flow for its own product id on the activity given to
     * the constructor.
     */
    private void setupClickListeners() {
        btn_one_time.setOnClickListener(view -> {
            if (!oneTimeReady)
                return;

            PurchaseManager.launchPurchaseFlow(activity, "one_time_premium");
        });

        btn_monthly.setOnClickListener(view -> {
            if (!monthlyReady)
                return;

            PurchaseManager.launchPurchaseFlow(activity, "monthly_premium");
        });

        btn_weekly.setOnClickListener(view -> {
            if (!weeklyReady)
                return;

            PurchaseManager.launchPurchaseFlow(activity, "weekly_premium");
        });
    }

    @Override
    int getLayoutResId() {
        return R.layout.dialog_purchase;
    }

    @Override
    void initViews() {
        Log.d("purchaseDialogLogger", " dialog is in created state");

        // Binding must precede building the view arrays, which in turn must precede the loads that
        // index into them.
        ButterKnife.bind(this);

        monthlyViews = new View[]{
                btn_monthly_loader,
                btn_monthly_text,
                btn_monthly_text_subscribed
        };

        weeklyViews = new View[]{btn_weekly_loader, btn_weekly_text, btn_weekly_text_subscribed};

        oneTimeViews = new View[]{
                btn_one_time_loader,
                btn_one_time_text,
                btn_one_time_text_purchased
        };

        btn_cancel.setOnClickListener(view -> dismiss());

        // Registered on every show and removed in the dismiss listener, so registration and
        // removal stay paired.
        PurchaseManager.addPurchaseListener(this);
        setOnDismissListener(di -> {
            // Cleared so a later show waits for fresh price queries before allowing purchases.
            weeklyReady = false;
            monthlyReady = false;
            oneTimeReady = false;
            PurchaseManager.removePurchaseListener(this);
        });
        loadMonthlyProduct();
        loadWeeklyProduct();
        loadOneTimeProduct();
        // Listeners are attached after the loads begin; the ready flags, not this order, keep
        // early taps from starting a purchase.
        setupClickListeners();
    }

    public void loadWeeklyProduct() {
        // Each load starts from the loader state with the row visible, undoing a hide left by an
        // earlier error.
        setActiveView(weeklyViews, 0);
        showView(btn_weekly);

        // Any owned subscription counts, not only the weekly one, so the same non-empty list marks
        // both subscription rows as subscribed.
        ArrayList<Purchase> purchases = PurchaseManager.querySubscriptions();
        // A null list is treated as a billing error: the row is hidden and an error toast is
        // shown, with no price query.
        if (purchases == null) {

            hideView(btn_weekly);

            Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (purchases.size() > 0) {

            setActiveView(weeklyViews, 2);
        } else {

            // With no subscription owned, the price is fetched for the weekly product id as a
            // subscription SKU.
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(Collections.singletonList("weekly_premium"));
            builder.setType(BillingClient.SkuType.SUBS);
            SkuDetailsParams params = builder.build();
            // The callback shows the first SKU's formatted price and enables the button; a failed
            // result or an empty list hides the row with the error toast instead.
            PurchaseManager.getBillingClient().querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (PurchaseManager.isResultOk(billingResult)
                        && skuDetailsList != null
                        && skuDetailsList.size() > 0) {
                    setActiveView(weeklyViews, 1);
                    btn_weekly_text_price.setText(skuDetailsList.get(0)
                            .getPrice());
                    weeklyReady = true;
                    Toast.makeText(activity, "weekly subscription", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    hideView(btn_weekly);

                    Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Same flow as the weekly load, for the monthly subscription id; onPurchase also calls it to
     * refresh the row after a monthly purchase.
     */
    public void loadMonthlyProduct() {
        setActiveView(monthlyViews, 0);
        showView(btn_monthly);

        ArrayList<Purchase> purchases = PurchaseManager.querySubscriptions();
        if (purchases == null) {

            hideView(btn_monthly);

            Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (purchases.size() > 0) {

            setActiveView(monthlyViews, 2);
        } else {

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(Collections.singletonList("monthly_premium"));
            builder.setType(BillingClient.SkuType.SUBS);
            SkuDetailsParams params = builder.build();
            PurchaseManager.getBillingClient().querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (PurchaseManager.isResultOk(billingResult)
                        && skuDetailsList != null
                        && skuDetailsList.size() > 0) {
                    setActiveView(monthlyViews, 1);
                    btn_monthly_text_price.setText(skuDetailsList.get(0)
                            .getPrice());
                    monthlyReady = true;
                    Toast.makeText(activity, "monthly subscription", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    hideView(btn_monthly);

                    Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Same flow for the one-time product, but it checks in-app purchases and queries an INAPP SKU,
     * so an owned subscription does not mark this row as purchased.
     */
    public void loadOneTimeProduct() {
        setActiveView(oneTimeViews, 0);
        showView(btn_one_time);

        ArrayList<Purchase> purchases = PurchaseManager.queryInAppPurchases();
        if (purchases == null) {

            hideView(btn_one_time);

            Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                    .show();

            return;
        }

        if (purchases.size() > 0) {

            setActiveView(oneTimeViews, 2);
        } else {

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(Collections.singletonList("one_time_premium"));
            builder.setType(BillingClient.SkuType.INAPP);
            SkuDetailsParams params = builder.build();
            PurchaseManager.getBillingClient().querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                Log.d("purchase billing flow",
                        "result code for purchase query billing" + PurchaseManager.isResultOk(billingResult));
                Log.d("purchase billing flow",
                        String.valueOf("purchase query is list null  " + skuDetailsList != null));
                if (PurchaseManager.isResultOk(billingResult)
                        && skuDetailsList != null
                        && skuDetailsList.size() > 0) {

                    setActiveView(oneTimeViews, 1);
                    btn_one_time_text_price.setText(skuDetailsList.get(0)
                            .getPrice());
                    oneTimeReady = true;
                    Toast.makeText(activity, "one time purchase", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    hideView(btn_one_time);

                    Toast.makeText(activity, activity.getString(R.string.p_error), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row gives up its space.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    // shows only the view at viewIndex, hides the others
    private void setActiveView(View[] views, int viewIndex) {
        // Example: index 1 makes the loader and owned views GONE and the price view VISIBLE; an
        // index outside 0 to 2 hides all three.
        for (int i = 0, n = views.length; i < n; i++) {
            if (i == viewIndex) {
                views[i].setVisibility(View.VISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks every product id in the purchase and compares case-insensitively; the monthly id
     * reloads the monthly row and the one-time id the one-time row, while other ids cause no
     * reload.
     */
    @Override
    public void onPurchase(Purchase purchases) {
        Log.e("product::", String.valueOf(purchases.getSkus()));
        for (int i = 0; i < purchases.getSkus()
                .size(); i++) {
            if (purchases.getSkus()
                    .get(i)
                    .equalsIgnoreCase("monthly_premium")) {
                // Reloading re-runs the purchase query, so the row switches to the owned state
                // once the purchase appears in that list.
                loadMonthlyProduct();
            } else if (purchases.getSkus()
                    .get(i)
                    .equalsIgnoreCase("one_time_premium")) {
                loadOneTimeProduct();
            }
        }
    }
}
