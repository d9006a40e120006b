/*
 * Routes a dialog button click to one of two static DriveV3 dismiss methods, chosen by an integer
 * fixed at construction.
 */
package mic.app.gastosdiarios.google;

import android.app.Dialog;
import android.view.View;

public final class DriveDialogClickListener implements View.OnClickListener {

	public final int choice;
	public final Dialog dialog;

	public DriveDialogClickListener(Dialog dialog, int choice) {
		this.choice = choice;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Choice 0 selects the download dialog; every other value falls to the restore dialog.
		switch (choice) {
			case 0:
				DriveV3.dismissDownloadDialog(dialog, view);
				break;
			default:
				DriveV3.dismissRestoreDialog(dialog, view);
				break;
		}
	}
}
