/*
 * Covers the premium features against the stub backend under Robolectric: the unpaid state reached
 * when billing has no store, the purchase dialog, a purchase delivered to PurchaseManager, the
 * promo row in lists, and the interstitial interval. Paid cases put a PaidBilling instance into
 * the PurchaseManager singleton's private billingClient field by reflection. They then call
 * onPurchasesUpdated directly, as the billing library would. Because the fake answers
 * synchronously, the ads state and the toast can be checked right after that call; the restart can
 * be checked only after idling the main looper.
 */
package com.bridevex.ringtones.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.AppTestSupport;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.adapters.SearchAdapter;
import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.dialogs.PurchaseDialog;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.model.StreamSource;
import com.bridevex.ringtones.n.PurchaseManager;
import com.bridevex.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The billing state at start, the purchase dialog, a purchase, and the interstitial rule. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private MainActivity main;

    /**
     * Every test starts from a freshly launched main screen with the stub configuration loaded.
     */
    @Before
    public void launch() throws Exception {
        AppTestSupport.stub();
        main = AppTestSupport.launch().get();
    }

    @Test
    public void unpaidStartOffersBuyWhoseDialogHidesProductsBillingCannotAnswer() {
        // no Play Store here: billing answers "unavailable", which is the unpaid state
        assertTrue(PurchaseManager.getAdsState().isEnabled());
        // The entry named by p_look is absent for an unpaid user, while the buy entry must be
        // present.
        assertNull(menuEntry(main.getString(R.string.p_look)));
        View buy = menuEntry(main.getString(R.string.p_buy));
        assertNotNull("drawer has no Buy entry", buy);
        // the consent library cannot tell the user's location, so consent may apply
        assertNotNull(menuEntry(main.getString(R.string.ad_options)));
        // the popup deferred until the purchase state is known shows for the unpaid user
        boolean deferredShown = false;
        // Searches every dialog shown since launch, not only the latest, since other dialogs may
        // have opened after the deferred one; the null check skips dialogs without a title view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.txtTitle);
            deferredShown |= title != null && "Go ad-free".contentEquals(title.getText());
        }
        assertTrue("deferred popup not shown", deferredShown);

        buy.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog);
        assertTrue(dialog.isShowing());
        // Billing returned no product details, so all three purchase buttons stay hidden and an
        // error toast is shown instead.
        for (int id : new int[]{R.id.btn_weekly, R.id.btn_monthly, R.id.btn_one_time}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        assertEquals(main.getString(R.string.p_error), ShadowToast.getTextOfLatestToast());

        // Cancel dismisses the dialog.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseAcknowledgedByBillingTurnsAdsOffAndRestarts() throws Exception {
        // Replacing the private field sends every later billing call of the singleton to
        // PaidBilling.
        ReflectionHelpers.setField(PurchaseManager.getInstance(), "billingClient", new PaidBilling());
        // A purchased but unacknowledged monthly product, in the JSON form the billing library
        // parses; purchaseState 1 marks it as purchased, and the false acknowledged flag leaves
        // the acknowledgement to the manager.
        Purchase purchase = new Purchase("{\"productId\":\"monthly_premium\",\"purchaseState\":1,"
                + "\"acknowledged\":false,\"purchaseToken\":\"token-1\"}", "signature");
        // Clears the activities started so far, so the next started activity read below is the
        // restart.
        AppTestSupport.drainStartedActivities(main);

        PurchaseManager.getInstance().onPurchasesUpdated(ok(), Collections.singletonList(purchase));

        assertFalse(PurchaseManager.getAdsState().isEnabled());
        assertEquals(main.getString(R.string.p_monthly_success), ShadowToast.getTextOfLatestToast());
        // The restart is run from the main looper, so a second of simulated time is idled before
        // checking for the new MainActivity intent and that the old activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPaidUsersListsHaveNoPromoRowAnUnpaidUsersHaveOne() throws Exception {
        AppState.get().config.promo.title = "Our browser";
        // With a promo title set and the user unpaid, the first list shows exactly one promo row.
        assertEquals(1, promoRowsOfTheFirstList());

        ReflectionHelpers.setField(PurchaseManager.getInstance(), "billingClient", new PaidBilling());
        PurchaseManager.getInstance().onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(
                "{\"productId\":\"one_time_premium\",\"purchaseState\":1,\"acknowledged\":false,\"purchaseToken\":\"token-2\"}", "signature")));
        // the restarted screen starts a new billing manager, and lists load before billing answers
        PurchaseManager.init(main);
        // With the paid purchase recorded, the same list loads with no promo row.
        assertEquals(0, promoRowsOfTheFirstList());
    }

    /**
     * Opens the first configured list and waits until its adapter holds more than two rows. It
     * then counts the promo rows, which the adapter holds as StreamSource items among the media
     * rows.
     */
    private int promoRowsOfTheFirstList() {
        ConfigResponse.AppConfiguration.ListEntry first = AppState.get().config.configuration.lists.get(0);
        main.showInfoItems(first.name, first.id);
        // A one-element array lets the lambda store the list it found, for use after the wait.
        RecyclerView[] rows = new RecyclerView[1];
        assertTrue("list not shown", AppTestSupport.waitFor(() -> (rows[0] = AppTestSupport.shownList(main)) != null
                && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() > 2));
        int promos = 0;
        for (MediaSource row : ((SearchAdapter) rows[0].getAdapter()).items) {
            promos += row instanceof StreamSource ? 1 : 0;
        }
        return promos;
    }

    @Test
    public void interstitialOpensOnEveryNthCall() {
        // The privacy URL from the configuration serves as the ad page, so opened pages can be
        // recognised by their data URI.
        String adPage = AppState.get().config.configuration.privacyUrl;
        AppState.get().config.ads.interstitialType = "url";
        AppState.get().config.ads.interstitialUrl = adPage;
        AppState.get().config.ads.interstitialInterval = 3;
        AppTestSupport.drainStartedActivities(main);

        List<Integer> opened = new ArrayList<>();
        // Seven calls with interval 3 must open the page at least twice, exactly three calls
        // apart, for example at calls 2 and 5, or at 0, 3 and 6.
        for (int call = 0; call < 7; call++) {
            main.showAdIfDue();
            Intent next = shadowOf(main).getNextStartedActivity();
            // String.valueOf turns a missing data URI into "null", which never matches the ad
            // page.
            if (next != null && adPage.equals(String.valueOf(next.getData()))) {
                opened.add(call);
            }
        }
        assertTrue("opened at " + opened, opened.size() >= 2);
        for (int i = 1; i < opened.size(); i++) {
            assertEquals(3, opened.get(i) - opened.get(i - 1));
        }
    }

    /**
     * Looks up a drawer entry of this test's activity through the shared helper.
     */
    private View menuEntry(String text) {
        return AppTestSupport.menuEntry(main, text);
    }

    /** The drawer entry showing the text, or null. */
    private static BillingResult ok() {
        // The OK result used for every successful billing answer in these tests.
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** Billing as the test makes it answer: connected, and every acknowledgement succeeds. */
    private static final class PaidBilling extends BillingClient {
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // Answers at once on the calling thread, so the acknowledgement finishes inside the
            // onPurchasesUpdated call.
            listener.onAcknowledgePurchaseResponse(ok());
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            // Reports success with no owned purchases.
            listener.onQueryPurchasesResponse(ok(), Collections.emptyList());
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return ok();
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Reports the flow as launched but delivers no purchase; the tests deliver purchases
            // through onPurchasesUpdated themselves.
            return ok();
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(ok(), Collections.emptyList());
        }

        /**
         * This and the calls below do nothing and never invoke their listeners.
         */
        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                      PriceChangeConfirmationListener listener) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup succeeds at once on the caller's thread, so the client is connected without
            // waiting.
            listener.onBillingSetupFinished(ok());
        }
    }
}
