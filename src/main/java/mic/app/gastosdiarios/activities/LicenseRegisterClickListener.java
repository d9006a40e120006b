/*
 * Routes clicks on ActivityLicenseRegister by kind: 0 starts the license flow via startAppLicense,
 * 1 hands the clicked view to onEmailClick, and any other value opens the main screen through
 * startActivityMain.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class LicenseRegisterClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityLicenseRegister			activity;

	public LicenseRegisterClickListener(ActivityLicenseRegister activityLicenseRegister, int i) {
		this.kind = i;
		this.activity = activityLicenseRegister;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityLicenseRegister activityLicenseRegister = this.activity;
		switch (i) {
			case 0:
				activityLicenseRegister.startAppLicense();
				return;
			case 1:
				activityLicenseRegister.onEmailClick(view);
				return;
			default:
				activityLicenseRegister.startActivityMain();
				return;
		}
	}
}
