/*
 * Closes or answers dialog buttons for many screens from one class. The kind picks a static
 * handler on the owning screen, or for several kinds simply dismisses the dialog. The listener
 * holds only the Dialog, so each handler works from the dialog and the clicked view alone.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios.fragments.FragmentBudgets;

public final class DialogClickListener implements View.OnClickListener {
	public final int		     kind;
	/**
	 * Dialog passed to every handler; kinds 3 to 6, 16, 17 and 24 to 28 only dismiss it.
	 */
	public final Dialog		dialog;

	public DialogClickListener(Dialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		// Kind numbers must match those used where these listeners are created. Renumbering a case
		// silently sends clicks to another screen's handler. Any value from 29 up, or a negative
		// one, reaches FragmentBudgets.dismissDialog.
		switch (kind) {
			case 0:
				ActivityCardViews.dismissDialog(dialog, view);
				return;
			case 1:
				ActivityDailyExpenses4.dismissDialog(dialog, view);
				return;
			case 2:
				ActivityDailyExpenses4Login.dismissDialog(dialog, view);
				return;
			case 3:
				// Kinds 3 to 6 have no screen handler and simply dismiss the dialog.
				dialog.dismiss();
				return;
			case 4:
				dialog.dismiss();
				return;
			case 5:
				dialog.dismiss();
				return;
			case 6:
				dialog.dismiss();
				return;
			case 7:
				ActivityEditCategories.cancelRemoveIcon(dialog, view);
				return;
			case 8:
				ActivityLicensePurchase.onNotFoundDialogOkClicked(dialog, view);
				return;
			case 9:
				ActivityLicensePurchase.onOwnerDialogOkClicked(dialog, view);
				return;
			case 10:
				ActivityLicensePurchase.onThanksDialogOkClicked(dialog, view);
				return;
			case 11:
				ActivityLicenseRegister.dismissDialog(dialog, view);
				return;
			case 12:
				ActivityMain.onDialogCloseClick(dialog, view);
				return;
			case 13:
				ActivityMain.onDialogCancelClick(dialog, view);
				return;
			case 14:
				ActivityPassword.dismissDialog(dialog, view);
				return;
			case 15:
				ActivityStore.onInformationDialogDismiss(dialog, view);
				return;
			case 16:
				// Kinds 16 and 17 dismiss the dialog the same way as kinds 3 to 6.
				dialog.dismiss();
				return;
			case 17:
				dialog.dismiss();
				return;
			case 18:
				DropboxV2.onDialogDismiss(dialog, view);
				return;
			case 19:
				CapturePhotos.onDialogCloseClick(dialog, view);
				return;
			case 20:
				CapturePhotos.onDialogCancelClick(dialog, view);
				return;
			case 21:
				FileShare.closeDialog(dialog, view);
				return;
			case 22:
				FileShare.cancelDialog(dialog, view);
				return;
			case 23:
				SearchBackupsOnDevice.cancelRestore(dialog, view);
				return;
			case 24:
				// Kinds 24 through 28 likewise only dismiss the dialog.
				dialog.dismiss();
				return;
			case 25:
				dialog.dismiss();
				return;
			case 26:
				dialog.dismiss();
				return;
			case 27:
				dialog.dismiss();
				return;
			case 28:
				dialog.dismiss();
				return;
			default:
				// Unlike every other handler here, this one takes no view.
				FragmentBudgets.dismissDialog(dialog);
				return;
		}
	}
}
