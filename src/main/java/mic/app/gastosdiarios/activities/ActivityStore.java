/*
 * Sells icon packs through Google Play Billing and shows them in a list whose rows report purchase
 * clicks back to this activity. onCreate loads the pack models and then opens a billing
 * connection. That connection's success callback queries one in-app product per pack into
 * listProducts. A click either shows help for an owned pack, or opens a progress dialog and
 * launches the billing flow for that product. Play reports the outcome to onPurchasesUpdated,
 * which acknowledges new purchases or restores owned ones. Both paths end in savePurchase, which
 * flags the product in SharedPreferences and on its model before the list is refreshed.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterStore;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Acts as the listener for its own billing client and as the adapter's click listener, so both
 * purchase results and row clicks arrive on this one instance.
 */
public class ActivityStore extends AppCompatActivity implements PurchasesUpdatedListener, AdapterStore.OnPurchaseListener {

    private static final String TAG = "BILLING_LIBRARY";

    /**
     * Holds one boolean per purchased product id; savePurchase writes it true, and nothing here
     * ever sets it back to false.
     */
    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private ProgressDialog dlgProgress;
    private AdapterStore adapter;
    private List<ModelIconStore> listIconPack;
    /**
     * Adapter index of the last clicked row; buildThanksDialog reads it to show and refresh that
     * row, then resets it to null.
     */
    private Integer position = null;

    /**
     * Product details from the last successful query; it starts empty and is only replaced on an
     * OK response, so a failed query leaves purchases unable to start.
     */
    private List<ProductDetails> listProducts = new ArrayList<>();

    private BillingClient billingClient;
    /**
     * Set true by a successful setup and false on disconnect; executeServiceRequest uses it to
     * choose between running a request now and reconnecting first.
     */
    private boolean isServiceConnected = false;

    /**
     * Handles ITEM_ALREADY_OWNED by marking every product of every returned purchase as owned,
     * without acknowledging anything. The order id is empty because savePurchase only logs it. The
     * toast and full list refresh follow 500 ms later on the main looper; a null list skips both,
     * so nothing is shown.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void restoreGooglePurchases(@Nullable List<Purchase> purchases) {
        Log.i(TAG, "restoreGooglePurchases()");

        if(purchases != null) {
            for (Purchase purchase : purchases) {
                List<String> products = purchase.getProducts();
                for (String product : products) {
                    savePurchase(product, "");
                }
            }
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(this::onRestoreDone, 500);
        }
    }

    private void savePurchase(String product, String orderId) {
        Log.i(TAG, "savePurchase() " + product + " -> " + orderId);

        // The preference key is the product id itself, and it is written even when no loaded model
        // has that id.
        preferences.edit().putBoolean(product, true).apply();

        // Only the first model with a matching id is updated; the adapter is not notified here, so
        // callers refresh the list afterwards.
        for(ModelIconStore icon: listIconPack) {
            if(product.equals(icon.getId())) {
                icon.setPurchased(true);
                break;
            }
        }
    }

    /**
     * Uses a full refresh because a restore may have changed any number of rows.
     */
    void onRestoreDone() {
        Toast.makeText(this, R.string.message_purchase_02, Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    /* GOOGLE PLAY BILLING */

    private void startGooglePlayConnection(final Runnable executeOnSuccess) {
        // Builds a fresh BillingClient on every call, replacing the previous one, with this
        // activity as purchase listener. The callback runs only when setup returns OK. Any other
        // response code leaves the flag unset and drops the callback without a message.
        Log.i(TAG, "startGooglePlayConnection()");

        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");
                    if(executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                Log.i(TAG, "Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }
        });
    }

    /**
     * Builds one INAPP product entry per loaded icon pack, in list order, using the pack id as the
     * Play product id, so listIconPack must be loaded first.
     */
    private QueryProductDetailsParams getQueryParams() {

        Log.i(TAG, "getQueryParams()");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for(ModelIconStore model: listIconPack) {
            String productId = model.getId();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
        }

        return QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    /**
     * Diagnostic only: logs each product's formatted one-time price, or a note when the product
     * has no one-time offer.
     */
    private void logProducts() {
        Log.i(TAG, "logProducts()");

        for(ProductDetails productDetails: listProducts) {
            String productId = productDetails.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if(offerDetails != null) {
                Log.i(TAG, productId + " => " + offerDetails.getFormattedPrice());
            } else {
                Log.i(TAG, "OfferDetails is null.");
            }
        }
    }

    /**
     * Runs the request immediately when connected. Otherwise it reconnects and passes the request
     * as the success callback, so the request runs only if the new setup returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        Log.i(TAG, "executeServiceRequest()");

        if(isServiceConnected) {
            runnable.run();
        } else {
            startGooglePlayConnection(runnable);
        }
    }

    void queryGooglePlayProducts() {
        Log.i(TAG, "queryGooglePlayProducts()");
        executeServiceRequest(this::runQueryProducts);
    }

    /**
     * On OK, listProducts is replaced with the returned details even when that list is empty; on
     * any other code the old list stays. From onCreate this is reached through the connection's
     * success callback, so billingClient is already set.
     */
    void runQueryProducts() {
        billingClient.queryProductDetailsAsync(
                getQueryParams(),
                (billingResult, skuDetailsList) -> {

                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        listProducts = skuDetailsList;

                        if (!skuDetailsList.isEmpty()) {
                            logProducts();
                        } else {
                            Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
                        }
                    } else {
                        Log.i(TAG, "Failed to access inventory: " + billingResult);
                    }
                }
        );
    }

    /**
     * Entry point from a row click. With no products loaded, it only closes the progress dialog
     * opened by OnPurchaseClick, so the click has no other visible result.
     */
    private void startGooglePlayPurchase(String productId) {
        Log.i(TAG, "startGooglePlayPurchase()");

        if (!listProducts.isEmpty()) {
            billingGooglePlayFlow(productId);
        } else {
            Log.i(TAG, "listProducts is empty.");
            dlgProgressDismiss();
        }
    }

    /**
     * Launches the Play purchase sheet for a single product; the result arrives later in
     * onPurchasesUpdated, which also closes the progress dialog. An id with no loaded details
     * shows a toast and closes the dialog instead.
     */
    private void billingGooglePlayFlow(String productId) {
        Log.i(TAG, "billingGooglePlayFlow()");
        ProductDetails productDetails = getProductDetails(productId);

        if (productDetails != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productParams)
                    .build();

            billingClient.launchBillingFlow(this, params);
        } else {
            Toast.makeText(this, "productDetails is null.", Toast.LENGTH_LONG).show();
            Log.e("BILLING_LIBRARY", "productDetails is null.");
            dlgProgressDismiss();
        }
    }

    /**
     * Linear search that returns the first details whose id matches, or null when none does.
     */
    private ProductDetails getProductDetails(String productId) {
        for(ProductDetails productDetails: listProducts) {
            if(productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * Acknowledges each purchase in PURCHASED state; purchases in any other state are skipped
     * without a message. Each acknowledgement reports separately to onPurchaseResult, so several
     * purchases give several thanks dialogs.
     */
    private void handleGooglePlayPurchases(List<Purchase> purchases) {
        Log.i(TAG, "handleGooglePlayPurchases()");

        if(purchases != null) {
            for(Purchase purchase: purchases) {

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    billingClient.acknowledgePurchase(params,
                            billingResult -> onPurchaseResult(purchase, billingResult));
                }
            }
        } else {
            Log.e(TAG, "purchases is null.");
        }
    }

    /* CALL BACKS */

    private void onPurchaseResult(Purchase purchase, BillingResult billingResult) {

        // The purchase's products are saved and the thanks dialog shown only after Play confirms
        // the acknowledgement. A failed acknowledgement saves nothing and shows the response code
        // in the error dialog.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            Log.i(TAG, "getOriginalJson(): " + purchase.getOriginalJson());
            Log.i(TAG, "getPurchaseTime(): " + purchase.getPurchaseTime());

            List<String> products = purchase.getProducts();

            for (String product: products) {
                Log.i(TAG, "handleGooglePlayPurchase: " + product);
                savePurchase(product, purchase.getOrderId());
            }
            showDialogThanks();
        } else {
            Log.i(TAG, "handleGooglePlayPurchase: code " + billingResult.getResponseCode());
            showMessage("responseCode: " + billingResult.getResponseCode());
        }
    }

    /* OTHERS */

    private void showDialogThanks() {
        Log.i(TAG, "showDialogThanks()");
        // Posting to the main looper puts the dialog on the UI thread, whichever thread delivered
        // the acknowledgement callback; the dialog is built 500 ms later.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(this::buildThanksDialog, 500);
    }

    void buildThanksDialog() {

        Dialog dlg = customDialog.buildDialog(R.layout.dialog_thanks, false);

        // The one-second flip animation starts on the pack image before the image resource is set
        // below.
        YoYo.with(Techniques.FlipInX)
                .duration(1000)
                .playOn(dlg.findViewById(R.id.imageIconPack));

        ImageView imageView = dlg.findViewById(R.id.imageIconPack);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(view -> dlg.dismiss());

        // With position null, the layout's default image stays and no row is refreshed.
        if(position != null) {
            imageView.setImageResource(listIconPack.get(position).getImage());
            adapter.notifyItemChanged(position);
            position = null;
        }
    }

    /**
     * Every error path ends here, so it also closes any open progress dialog.
     */
    private void showMessage(String message) {
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
        dlgProgressDismiss();
    }

    static void onInformationDialogDismiss(Dialog dlg, View view) {
        dlg.dismiss();
    }

    /**
     * Null until the first purchase click creates a progress dialog.
     */
    private void dlgProgressDismiss() {
        if (dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    /** CALLBACK: NAVIGATE BACK **/
    void navigateBack(View view) {
        onBackPressed();
    }

    /* OVERRIDE */

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {

        Log.i(TAG, "Google Play: onPurchasesUpdated()");
        // Closed first, so every outcome below, including a cancel, removes the spinner.
        dlgProgressDismiss();

        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:
                handleGooglePlayPurchases(purchases);
                break;

            // Marks as owned whatever purchases come with this result; if the list is null,
            // nothing is saved or shown.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                restoreGooglePurchases(purchases);
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;

            // Any other response code is shown as a number in the error dialog.
            default:
                Log.w(TAG, "responseCode: " + billingResult.getResponseCode());
                showMessage("responseCode: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is constructed on each resume and not kept.
        new SetAnalytics(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-out animation on every back path, including the toolbar icon and
        // onKeyDown.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is routed to onBackPressed directly, and false is returned for every key without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    /* MAIN */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // The order below matters. savePurchase and getQueryParams need preferences and
        // listIconPack, and the adapter must exist before any billing callback refreshes it, so
        // the billing connection starts last.
        preferences = new Functions(this).getSharedPreferences();

        customDialog = new CustomDialog(this);

        listIconPack = new IconFactory(this).getListIconPack();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setConstraintLayoutMain(R.id.layoutMain);

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v -> navigateBack(v));

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        adapter = new AdapterStore(this, listIconPack);

        RecyclerView recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The first product query runs from this connection's success callback. Until it finishes,
        // listProducts is empty and purchase clicks only close their progress dialog.
        startGooglePlayConnection(this::queryGooglePlayProducts);
    }

    /** CALLBACK: PURCHASE **/
    @Override
    public void OnPurchaseClick(int position, ModelIconStore modelIconStore) {
        Log.i(TAG, "OnPurchaseClick(): " + modelIconStore.getId());
        // Stored in both branches; for an owned pack it stays set until a later thanks dialog
        // reads it.
        this.position = position;

        if(modelIconStore.isPurchased()) {
            showDialogInformation();
        } else {
            // Closed by onPurchasesUpdated, or by the early exits in startGooglePlayPurchase and
            // billingGooglePlayFlow.
            dlgProgress = ProgressDialog.show(
                    this,
                    getString(R.string.message_progress_07),
                    getString(R.string.message_progress_05));

            startGooglePlayPurchase(modelIconStore.getId());
        }
    }

    /**
     * Help dialog for an already owned pack; its texts are styled through CustomDialog, and the OK
     * button only dismisses it.
     */
    private void showDialogInformation() {

        Dialog dlg = customDialog.buildDialog(R.layout.dialog_icon_store_help, true);

        customDialog.setTextDialog(R.id.textTitle1);
        customDialog.setTextDialog(R.id.textTitle2);

        customDialog.setTextDialog(R.id.textCategory1);
        customDialog.setTextDialog(R.id.textCategory2);
        customDialog.setTextDialog(R.id.textCategory3);
        customDialog.setTextDialog(R.id.textCategory4);
        customDialog.setTextDialog(R.id.textCategory5);

        customDialog.setTextDialog(R.id.textAccount1);
        customDialog.setTextDialog(R.id.textAccount2);
        customDialog.setTextDialog(R.id.textAccount3);
        customDialog.setTextDialog(R.id.textAccount4);

        customDialog.setButtonDialog(R.id.buttonOk)
                .setOnClickListener(v -> onInformationDialogDismiss(dlg, v));
    }
}
