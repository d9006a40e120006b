/*
 * Forwards a dialog's dismissal to ActivityLicensePurchase: kind 0 reports that the owner dialog
 * closed, and any other kind reports that the thanks dialog closed.
 */
package mic.app.gastosdiarios.activities;

import android.content.DialogInterface;

public final class LicensePurchaseDismissListener implements DialogInterface.OnDismissListener {
	/**
	 * Set once from the constructor's i argument; it picks which dismissal handler runs.
	 */
	public final int						     kind;
	public final ActivityLicensePurchase			activity;

	public LicensePurchaseDismissListener(ActivityLicensePurchase activityLicensePurchase, int i) {
		this.kind = i;
		this.activity = activityLicensePurchase;
	}

	@Override // android.content.DialogInterface.OnDismissListener
	public final void onDismiss(DialogInterface dialogInterface) {
		int i = this.kind;
		ActivityLicensePurchase activityLicensePurchase = this.activity;
		switch (i) {
			case 0:
				activityLicensePurchase.onOwnerDialogDismissed(dialogInterface);
				return;
			default:
				activityLicensePurchase.onThanksDialogDismissed(dialogInterface);
				return;
		}
	}
}
