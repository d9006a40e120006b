/*
 * Serves two callbacks for one PurchaseManager: a billing purchase query result goes to
 * onQueryPurchasesResult, and a RequestLicense finish flag goes to onRefundResult.
 */
package mic.app.gastosdiarios.utils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseResponseListener implements PurchasesResponseListener, RequestLicense.OnFinishedListener
{
    public final PurchaseManager manager;

    public PurchaseResponseListener(PurchaseManager purchaseManager) {
        this.manager = purchaseManager;
    }

    @Override
    public final void finish(boolean z) {
        this.manager.onRefundResult(z);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        this.manager.onQueryPurchasesResult(billingResult, list);
    }
}
