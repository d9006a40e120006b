/*
 * Packs a click handler and up to three arguments into one listener. The kind selects the target,
 * and each case casts arg0 to arg2 to the types that target expects before calling it, usually
 * with the clicked view last. The Object fields carry no type, so a kind paired with arguments of
 * other types fails with a ClassCastException only when clicked, not when the listener is built.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;

public final class MultiArgClickListener implements View.OnClickListener {
	/**
	 * Selects both the handler and how arg0 to arg2 are cast, so it must match the objects
	 * supplied at creation.
	 */
	public final int kind;
	public final Object arg0;
	public final Object arg1;
	public final Object arg2;

	public MultiArgClickListener(int kind, Object arg0, Object arg1, Object arg2) {
		this.kind = kind;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {

			case 0:
				// arg0 is the activity and arg1 and arg2 are the two EditText fields, all passed
				// to a static handler.
				ActivityDailyExpenses4Login.onLoginClick(
						(ActivityDailyExpenses4Login) this.arg0,
						(EditText) this.arg1,
						(EditText) this.arg2,
						view);
				break;

			case 1:
				((ActivityEditCategories) this.arg0).confirmDeleteCategory(
						(Dialog) this.arg1,
						(View) this.arg2,
						view);
				break;

			case 2:
				((ActivityEditCategories) this.arg0).copyDialogConfirm(
						(TextView) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			case 3:
				((ActivityLicenseRegister) this.arg0).onSendEmailClick(
						(EditText) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			case 4:
				((ActivityMain) this.arg0).onTextDialogClick(
						(TextView) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			// arg2 is a raw List; its element type is not checked here.
			case 5:
				((CapturePhotos) this.arg0).onPhotoViewClick(
						(PhotoView) this.arg1,
						(List) this.arg2,
						view);
				break;

			case 6:
				SearchBackupsOnDevice.acceptRestore(
						(SearchBackupsOnDevice) this.arg0,
						(Dialog) this.arg1,
						(String) this.arg2,
						view);
				break;

			case 7:
				((FragmentAccounts) this.arg0).onDeleteClick(
						(Dialog) this.arg1,
						(View) this.arg2,
						view);
				break;

			case 8:
				((FragmentAgenda) this.arg0).onItemActionClick(
						(String) this.arg1,
						(Cursor) this.arg2,
						view);
				break;

			case 9:
				((FragmentAgenda) this.arg0).onItemDialogClick(
						(Cursor) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			// The order changes here: the Dialog from arg2 goes first and the Cursor from arg1
			// second, and no view is passed.
			case 10:
				((FragmentBudgets) this.arg0).closeDetail(
						(Dialog) this.arg2,
						(Cursor) this.arg1);
				break;

			// deleteConfirm also receives no view.
			case 11:
				((FragmentBudgets) this.arg0).deleteConfirm(
						(View) this.arg1,
						(Dialog) this.arg2);
				break;

			case 12:
				((FragmentCurrencyFormat) this.arg0).confirmDeleteCurrency(
						(Dialog) this.arg1,
						(View) this.arg2,
						view);
				break;

			// arg1 is a String here, and no view is passed.
			case 13:
				((FragmentCurrencyFormat) this.arg0).confirmUpdateAccounts(
						(String) this.arg1,
						(Dialog) this.arg2);
				break;

			case 14:
				((FragmentFrequentRecords) this.arg0).onDialogViewClick(
						(View) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			// A static handler, so the fragment travels as its first argument.
			case 15:
				FragmentReportByCategory.onDetailDialogClose(
						(FragmentReportByCategory) this.arg0,
						(Cursor) this.arg1,
						(Dialog) this.arg2,
						view);
				break;

			// Handled inline rather than by a fragment method: after the optional recalculation it
			// closes the Cursor in arg1 and dismisses the Dialog in arg2.
			case 16:
				// A record edited from the detail recalculates the report.
				if (((FragmentReportByDate) this.arg0).isEdited) {
					((FragmentReportByDate) this.arg0).updateOnBackground();
				}
				((Cursor) this.arg1).close();
				((Dialog) this.arg2).dismiss();
				break;

			case 17:
				((ServerApi) this.arg0).onConfirmRestoreClick(
						(Dialog) this.arg1,
						(String) this.arg2,
						view);
				break;

			// Kinds 18 and up, and negatives, expect arg0 to be a CustomDialog.
			default:
				((CustomDialog) this.arg0).confirmCreateCategories(
						(String) this.arg1,
						(Dialog) this.arg2,
						view);
				break;
		}
	}
}
