package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityAddRecords. Kinds 0 to 2 are back, save income and save expense. Any
 * other value saves a transfer.
 */
public final class AddRecordsClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityAddRecords			activity;

	public AddRecordsClickListener(ActivityAddRecords activityAddRecords, int i) {
		this.kind = i;
		this.activity = activityAddRecords;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityAddRecords activityAddRecords = this.activity;
		switch (i) {
			case 0:
				ActivityAddRecords.navigateBack(activityAddRecords, view);
				return;
			case 1:
				ActivityAddRecords.saveIncomeClick(activityAddRecords, view);
				return;
			case 2:
				ActivityAddRecords.saveExpenseClick(activityAddRecords, view);
				return;
			default:
				ActivityAddRecords.saveTransferClick(activityAddRecords, view);
				return;
		}
	}
}
