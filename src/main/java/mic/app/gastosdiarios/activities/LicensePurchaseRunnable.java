/*
 * Runs one of four ActivityLicensePurchase steps chosen by kind when posted: 0 handles an inserted
 * license, 1 shows the owner dialog content, 2 queries Google Play products, and any other kind
 * launches the product query.
 */
package mic.app.gastosdiarios.activities;

public final class LicensePurchaseRunnable implements Runnable {
	public final int				     kind;
	public final ActivityLicensePurchase			activity;

	public LicensePurchaseRunnable(ActivityLicensePurchase activityLicensePurchase, int i) {
		this.kind = i;
		this.activity = activityLicensePurchase;
	}

	@Override // java.lang.Runnable
	public final void run() {
		int i = this.kind;
		ActivityLicensePurchase activityLicensePurchase = this.activity;
		// Kinds above 2 or below 0 all reach launchProductQuery.
		switch (i) {
			case 0:
				activityLicensePurchase.onLicenseInserted();
				return;
			case 1:
				activityLicensePurchase.showOwnerDialogContent();
				return;
			case 2:
				activityLicensePurchase.queryGooglePlayProducts();
				return;
			default:
				activityLicensePurchase.launchProductQuery();
				return;
		}
	}
}
