/*
 * Collects three callbacks for ActivityLicensePurchase in one object. They are product details
 * from the Play Billing library, an activity result, and the finish signal of RequestLicense. Each
 * callback forwards straight to the activity.
 */
package mic.app.gastosdiarios.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import mic.app.gastosdiarios.utils.RequestLicense;

/**
 * Callback listener for ActivityLicensePurchase billing and activity results.
 */
public final class LicensePurchaseCallbackListener
        implements ProductDetailsResponseListener,
                   ActivityResultCallback,
                   RequestLicense.OnFinishedListener {

    private final ActivityLicensePurchase activity;

    public LicensePurchaseCallbackListener(ActivityLicensePurchase activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        activity.onQueryProductDetailsResult(billingResult, list);
    }

    @Override
    public void onActivityResult(Object result) {
        // The result arrives typed as Object and is cast to ActivityResult, so this listener must
        // be registered for a contract that yields ActivityResult.
        activity.onSignInResult((ActivityResult) result);
    }

    @Override
    public void finish(boolean success) {
        // The success flag from RequestLicense is passed on unchanged.
        activity.onInsertResult(success);
    }

}
