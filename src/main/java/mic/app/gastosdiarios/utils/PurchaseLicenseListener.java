/*
 * Receives the boolean result of a RequestLicense operation and hands it back to PurchaseManager
 * along with PurchaseManager's own caller listener. Kind 0 routes to onInsertLicenseResult, and
 * any other kind routes to onCheckSavedResult.
 */
package mic.app.gastosdiarios.utils;

public final class PurchaseLicenseListener implements RequestLicense.OnFinishedListener
{
    public final int kind;
    public final PurchaseManager.OnFinishedListener listener;
    public final PurchaseManager manager;

    public PurchaseLicenseListener(PurchaseManager purchaseManager, PurchaseManager.OnFinishedListener onFinishedListener, int i) {
        this.kind = i;
        this.manager = purchaseManager;
        this.listener = onFinishedListener;
    }

    @Override
    public final void finish(boolean z) {
        switch (this.kind)
        {
            case 0:
                this.manager.onInsertLicenseResult(this.listener, z);
                break;
            default:
                this.manager.onCheckSavedResult(this.listener, z);
        }
    }
}
