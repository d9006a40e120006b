package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityLicensePurchase button clicks.
 */
public final class LicensePurchaseClickListener implements View.OnClickListener {
    private final ActivityLicensePurchase activity;
    private final int                     caseIndex;

    public LicensePurchaseClickListener(ActivityLicensePurchase activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0 opens the article, 1 purchases, 2 consumes, and any other value restores.
        switch (caseIndex) {
            case 0:  ActivityLicensePurchase.onOpenArticleClicked(activity, v); break;
            case 1:  ActivityLicensePurchase.onPurchaseClicked(activity, v); break;
            case 2:  ActivityLicensePurchase.onConsumeClicked(activity, v);  break;
            default: ActivityLicensePurchase.onRestoreClicked(activity, v);  break;
        }
    }
}
