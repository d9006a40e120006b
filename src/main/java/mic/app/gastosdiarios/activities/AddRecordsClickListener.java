/*
 * Sends a click to one of ActivityAddRecords' static handlers chosen by kind: 0 goes back, 1 saves
 * income, 2 saves an expense, and any other value saves a transfer.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class AddRecordsClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityAddRecords			activity;

	public AddRecordsClickListener(ActivityAddRecords activityAddRecords, int kind) {
		this.kind = kind;
		this.activity = activityAddRecords;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ActivityAddRecords.navigateBack(activity, view);
				return;
			case 1:
				ActivityAddRecords.saveIncomeClick(activity, view);
				return;
			case 2:
				ActivityAddRecords.saveExpenseClick(activity, view);
				return;
			// Unlisted kinds, negatives included, end up saving a transfer.
			default:
				ActivityAddRecords.saveTransferClick(activity, view);
				return;
		}
	}
}
