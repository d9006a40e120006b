/*
 * Keeps the license flags in shared preferences and brings them in line with Google Play
 * purchases. The constructor opens a billing connection at once, and when setup succeeds it asks
 * Play for the in-app purchases, passing this manager to PurchaseResponseListener. In
 * onQueryPurchasesResult, a purchased license turns on "license", "in_app_license" and "order_id",
 * and may start a server search for an account email that is not yet marked as saved. With no such
 * purchase, an in-app license that was stored before is withdrawn, the app falls back to the apk
 * license, and a refund request is sent.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * Estado de la licencia guardado en las preferencias. Al crearse consulta las compras de Google
 * Play: una compra de la licencia la activa y la guarda en el servidor si aun no esta alli; si la
 * compra ya no existe (reembolso) se retira la licencia comprada dentro de la app.
 */
public class PurchaseManager {

    /**
     * Gets whether the license ended up saved on the server; in onQueryPurchasesResult the only
     * listener given just logs the value.
     */
    public interface OnFinishedListener {
        void onFinished(boolean result);
    }

    private static final String TAG = "PURCHASE_MANAGER";
    /**
     * The product id looked for in each purchase's product list.
     */
    private static final String PRODUCT_LICENSE = "daily_expenses_license";
    /**
     * The store code sent with the server insert in onCheckSavedResult.
     */
    private static final String STORE_GOOGLE_PLAY = "1";

    private final Context context;
    private final SharedPreferences preferences;

    public PurchaseManager(Context context) {
        this.context = context;
        this.preferences = new Functions(context).getSharedPreferences();
        // The query runs asynchronously, so getters called right after construction still return
        // the values stored before it.
        queryPurchases();
    }

    private void queryPurchases() {
        // The purchase-update listener does nothing, because this class only reads existing
        // purchases and never starts a purchase flow.
        BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup code nothing is queried, and every stored flag keeps its
                // value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build();
                    billingClient.queryPurchasesAsync(params, new PurchaseResponseListener(PurchaseManager.this));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    void onQueryPurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query returns before the withdrawal branch, so a network or billing error never
        // removes a license.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

        for (Purchase purchase : purchases) {
            // Only the PURCHASED state counts, so a pending license purchase falls through as if
            // there were none.
            if (purchase.getProducts().contains(PRODUCT_LICENSE)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                setLicense(true);
                setInAppLicense(true);
                setOrderId(purchase.getOrderId());
                // The server save is tried only while "saved_on_server" is false and an email is
                // stored; otherwise the flags are set locally only.
                if (!preferences.getBoolean("saved_on_server", false) && !getUserEmail().isEmpty()) {
                    // Busca la licencia en el servidor y la inserta si no esta
                    OnFinishedListener listener = result -> Log.i(TAG, "saved on server: " + result);
                    new RequestLicense(context, false).search(getUserEmail(), new PurchaseLicenseListener(this, listener, 1));
                }
                // The first matching purchase ends the method and skips the withdrawal below.
                return;
            }
        }

        // La compra ya no existe en Google Play: se retira la licencia comprada en la app
        if (preferences.getBoolean("in_app_license", false)) {
            setInAppLicense(false);
            // The combined flag falls back to the apk license: with "apk_license" true the user
            // stays licensed, with false the license goes off.
            setLicense(preferences.getBoolean("apk_license", false));
            if (!getUserEmail().isEmpty()) {
                // Without a stored email no refund request is sent, and only the local flags
                // change.
                new RequestLicense(context, false).refund(getUserEmail(), new PurchaseResponseListener(this));
            }
        }
    }

    /**
     * When the license was found, it is marked as saved and true is reported; otherwise it is
     * inserted with the Google Play store code and the stored order id, and the listener gets its
     * answer later.
     */
    void onCheckSavedResult(OnFinishedListener listener, boolean found) {
        if (found) {
            setSavedOnServer(true);
            listener.onFinished(true);
        } else {
            new RequestLicense(context, false).insert(getUserEmail(), STORE_GOOGLE_PLAY, getOrderId(),
                    new PurchaseLicenseListener(this, listener, 0));
        }
    }

    void onInsertLicenseResult(OnFinishedListener listener, boolean inserted) {
        // The saved flag follows the insert result, so after a failed insert it stays false and
        // the next query tries the server again.
        setSavedOnServer(inserted);
        listener.onFinished(inserted);
    }

    void onRefundResult(boolean refunded) {
        Log.i(TAG, "onRefundResult(): " + refunded);
        // Only a successful refund clears the saved flag; on false, "saved_on_server" keeps its
        // value.
        if (refunded) setSavedOnServer(false);
    }

    public boolean isLicensed() {
        // This is the combined flag; the apk and in-app sources are stored separately under
        // "apk_license" and "in_app_license".
        return preferences.getBoolean("license", false);
    }

    public String getOrderId() {
        return preferences.getString("order_id", "");
    }

    public String getUserEmail() {
        return preferences.getString("license_email", "");
    }

    public void setLicense(boolean license) {
        preferences.edit().putBoolean("license", license).apply();
    }

    public void setApkLicense(boolean apkLicense) {
        preferences.edit().putBoolean("apk_license", apkLicense).apply();
    }

    public void setInAppLicense(boolean inAppLicense) {
        preferences.edit().putBoolean("in_app_license", inAppLicense).apply();
    }

    public void setBuyLicenseOnce(boolean buyLicenseOnce) {
        preferences.edit().putBoolean("buy_license_once", buyLicenseOnce).apply();
    }

    public void setOrderId(String orderId) {
        preferences.edit().putString("order_id", orderId).apply();
    }

    public void setSavedOnServer(boolean savedOnServer) {
        preferences.edit().putBoolean("saved_on_server", savedOnServer).apply();
    }

    public void setStore(String store) {
        preferences.edit().putString("store", store).apply();
    }

    public void setUserEmail(String email) {
        preferences.edit().putString("license_email", email).apply();
    }
}
