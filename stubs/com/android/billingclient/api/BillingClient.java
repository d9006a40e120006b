// Stand-in for Google Play Billing (com.android.billingclient:billing 7.x), BillingClient.
// No Play Store here: connects at once, offers no products until a test adds one with addProduct,
// charges for none, and holds no purchases until a test adds one with addPurchase (clearPurchases
// forgets both).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

        /**
         * Builds even without a listener or enablePendingPurchases, where the library throws. A
         * null listener fails only when launchBillingFlow posts its result.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Map<String, String> products = new HashMap<>();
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

    /** For tests only: a product the store then lists, at the price the test gives. */
    public static synchronized void addProduct(String productId, String formattedPrice) {
        products.put(productId, formattedPrice);
    }

    /** For tests only: forgets the purchases and products added, so the next test starts unpaid again. */
    public static synchronized void clearPurchases() {
        purchases.clear();
        products.clear();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers before returning, where the library reports setup later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> listed = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                String id = product.getProductId();
                if (products.containsKey(id)) listed.add(new ProductDetails(id, product.getProductType(), products.get(id)));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), listed);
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
