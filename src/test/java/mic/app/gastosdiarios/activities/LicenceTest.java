/*
 * Robolectric tests of the licence purchase screen, the icon-pack store and the ad managers. They
 * run against a local LicenseServer whose URL is passed as a system property, and a BillingClient
 * whose products and purchases are set with static addProduct, addPurchase and clearPurchases.
 * setUp starts the server before any screen reads the property. tearDown stops it and clears the
 * properties and purchases so no test sees another's state. PurchaseManager and IconFactory are
 * built anew on the application to read what the screens stored.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.fragments.BudgetsTest;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.PurchaseManager;
import servers.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private Application app;
    private LicenseServer licenseServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        licenseServer = new LicenseServer();
        // The property is set before any activity is built, so the screen's requests go to this
        // server.
        System.setProperty("license_server_url", licenseServer.url());
    }

    @After
    public void tearDown() {
        // Both properties and the BillingClient purchases are cleared after every test, whether it
        // passed or failed.
        licenseServer.stop();
        System.clearProperty("license_server_url");
        System.clearProperty("google_sign_in_account");
        BillingClient.clearPurchases();
    }

    /** Runs the main looper until the condition holds (Volley answers from its own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds. Each advances the main looper's clock by 100 ms and sleeps 25 ms of
        // real time so the network threads can answer. That is about 5 s of real time and 20 s of
        // looper time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void unpaidUserIsRefusedTheLicence() throws Exception {
        // The signed-in account is given as a system property, which tearDown clears.
        System.setProperty("google_sign_in_account", "user@example.com");
        ActivityLicensePurchase activity = Robolectric.buildActivity(ActivityLicensePurchase.class).setup().get();
        // An unlicensed screen starts with the purchase button shown and the purchased message
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPurchase).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textMessagePurchased).getVisibility());

        // restore: sign in, then the licence server is asked for the user's licence
        activity.findViewById(R.id.buttonGoogle).performClick();
        // Sign-in is started for a result. The test answers RESULT_OK with an empty intent, which
        // leads to the licence query.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The query answers on other threads, so the test waits until the latest dialog has a
        // textOpenArticle view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textOpenArticle) != null);

        TextView line1 = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        // The dialog's first line is the not-found message, a newline, and the signed-in email.
        assertEquals(app.getString(R.string.message_not_found_email) + "\nuser@example.com", line1.getText().toString());
        assertFalse(new PurchaseManager(app).isLicensed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPurchase).getVisibility());
    }

    @Test
    public void licenceIsListedButPlayChargesNothing() {
        // The licence product is listed with its price, so the purchase flow gets as far as
        // launching billing.
        BillingClient.addProduct("daily_expenses_license", "1.00");
        // The email is stored before the activity is built, so the screen starts with a known
        // user.
        new PurchaseManager(app).setUserEmail("user@example.com");
        ActivityLicensePurchase activity = Robolectric.buildActivity(ActivityLicensePurchase.class).setup().get();
        activity.findViewById(R.id.buttonPurchase).performClick();
        // Idling runs the billing callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // the product was listed, so the flow reached Play, which ends it unpaid
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_error_try_again), ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString());
        // The second line carries the billing response code as "responseCode: " followed by its
        // number.
        assertEquals("responseCode: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                ((TextView) dialog.findViewById(R.id.textLine2)).getText().toString());
        assertFalse(new PurchaseManager(app).isLicensed());
    }

    @Test
    public void aLicenceBoughtInTheTestIsRestoredAndOpensTheBudgets() throws Exception {
        BillingClient.addProduct("daily_expenses_license", "1.00");
        new PurchaseManager(app).setUserEmail("user@example.com");
        ActivityLicensePurchase activity = Robolectric.buildActivity(ActivityLicensePurchase.class).setup().get();
        // A purchase of the licence product is added after the screen is built. The second
        // argument to Purchase is left empty.
        BillingClient.addPurchase(new Purchase("{\"productId\":\"daily_expenses_license\",\"purchaseToken\":\"token-licence\",\"orderId\":\"GPA.2\"}", ""));

        // Play answers the purchase as already owned: the screen restores the licence
        activity.findViewById(R.id.buttonPurchase).performClick();
        // Idling advances the clock by a second so the purchase answer and the restore both
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView line1 = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(app.getString(R.string.promo_bought_01), line1.getText().toString());
        // The licence stored by the screen is read back through a new PurchaseManager.
        assertTrue(new PurchaseManager(app).isLicensed());

        // a licensed user gets the budget editor instead of the licence dialog
        BudgetsTest.openScreen(R.id.menuBudgets);
        // actionButtonAdd is read as a static field of ActivityMain.
        ActivityMain.actionButtonAdd.performClick();
        // An editAmount view in the latest dialog marks the budget editor and not the licence
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.editAmount) != null);
    }

    @Test
    public void aPurchaseOfTheTestUnlocksItsIconPack() throws Exception {
        ActivityStore store = Robolectric.buildActivity(ActivityStore.class).setup().get();
        RecyclerView list = store.findViewById(R.id.recyclerView);
        // The store lists exactly two packs, and row 1 is the one tested.
        assertEquals(2, list.getAdapter().getItemCount());
        String pack = "pack_icon_streaming";

        // buying: Play lists no product here, so nothing is bought
        row(list, 1).findViewById(R.id.buttonBuy).performClick();
        // Idling lets the buy attempt finish before the check that nothing was bought.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isPurchased(pack));

        // the test's own purchase: Play holds it and reports it to the screen as bought
        Purchase purchase = new Purchase("{\"productId\":\"" + pack + "\",\"purchaseToken\":\"token-streaming\",\"orderId\":\"GPA.1\"}", "");
        // The client's listener is the store, and the query below passes its results to
        // store.onPurchasesUpdated, so the screen handles them as a purchase update.
        BillingClient play = BillingClient.newBuilder(app).setListener(store).build();
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        // The purchase must be added before the query, or the query returns nothing.
        BillingClient.addPurchase(purchase);
        play.queryPurchasesAsync(params, store::onPurchasesUpdated);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(isPurchased(pack));
        // Only the bought pack's row shows its check mark. Row 0 keeps it INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageCheck).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.imageCheck).getVisibility());
        // A bought pack adds at least one icon section.
        assertTrue(new IconFactory(app).getSectionsFromPurchasedPacks().size() > 0);
        // Buying an icon pack does not grant the licence.
        assertFalse(new PurchaseManager(app).isLicensed());
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out so the holder at the given position exists. Every call lays it out
        // again, so the rows reflect any rebinding after a purchase.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean isPurchased(String id) {
        // The pack list is built anew on every call, so it reflects what is stored at that moment.
        // An id that is not listed counts as not purchased.
        for (ModelIconStore pack : new IconFactory(app).getListIconPack()) {
            if (pack.getId().equals(id)) return pack.isPurchased();
        }
        return false;
    }

    @Test
    public void unpaidScreensAskForAdsAndGetNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layoutBanner = new FrameLayout(activity);
        // A plain Activity gets a FrameLayout with the layoutBanner id as its content, for
        // BannerManager to place the banner in.
        layoutBanner.setId(R.id.layoutBanner);
        activity.setContentView(layoutBanner);

        BannerManager bannerManager = new BannerManager(activity);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_admob_banner_add_records);
        // Idling runs the banner load. The AdView is still added, but the frame is GONE because no
        // ad arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layoutBanner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, layoutBanner.getVisibility());

        // The flag starts true, so a false afterwards shows the callback ran and reported no
        // reward.
        boolean[] rewarded = {true};
        TextView status = new TextView(activity);
        RewardedManager rewardedManager = new RewardedManager(activity, result -> rewarded[0] = result);
        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_export_file, status, Color.BLACK);
        // Showing right after the request finds no ad loaded: the status view gets the
        // not-available text and the callback gets false.
        rewardedManager.showRewardedAd();
        assertEquals(app.getString(R.string.rewarded_not_available), status.getText().toString());
        assertFalse(rewarded[0]);
    }
}
