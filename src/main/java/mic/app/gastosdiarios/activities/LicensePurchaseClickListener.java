/*
 * Dispatches the license purchase screen's button clicks to the activity method picked by an index
 * fixed at construction.
 */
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
        // 0 opens the article, 1 purchases and 2 consumes; 3 and every other value restore.
        switch (caseIndex) {
            case 0:  activity.onOpenArticleClicked(v); break;
            case 1:  activity.onPurchaseClicked(v); break;
            case 2:  activity.onConsumeClicked(v);  break;
            default: activity.onRestoreClicked(v);  break;
        }
    }
}
