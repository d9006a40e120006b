// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x), BillingClient.
// No Play Store here: connects at once, lists every product asked for at a price made from its id,
// charges for none, and holds no purchases until a test adds one with addPurchase (clearPurchases
// forgets them).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: a purchase the store then reports as owned. */
    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: forgets the purchases added, so the next test starts unpaid again. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> products = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String price = NumberFormat.getCurrencyInstance().format(0.99 + Math.floorMod(product.getProductId().hashCode(), 5));
            products.add(new ProductDetails(product.getProductId(), product.getProductType(), price));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), products);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (params.getProductType().equals(purchase.getProductType())) owned.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Charges nothing: a product a test added comes back as owned, any other as unavailable.
        // As the library does, the result also goes to the PurchasesUpdatedListener.
        int code = BillingResponseCode.BILLING_UNAVAILABLE;
        for (BillingFlowParams.ProductDetailsParams product : params.getProductDetailsParamsList()) {
            if (isOwned(product.getProductDetails())) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        BillingResult result = new BillingResult(code);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    private static synchronized boolean isOwned(ProductDetails product) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(product.getProductId())
                    && purchase.getProductType().equals(product.getProductType())) return true;
        }
        return false;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }
}
