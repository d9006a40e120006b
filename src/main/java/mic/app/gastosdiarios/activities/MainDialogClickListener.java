/*
 * Sends a button click in an ActivityMain dialog to the activity together with that dialog: kind 0
 * accepts, 1 rates, and any other value rejects.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;

public final class MainDialogClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityMain			activity;
	/**
	 * Passed along, with the clicked view, to whichever handler runs.
	 */
	public final Dialog			dialog;

	public MainDialogClickListener(ActivityMain activityMain, Dialog dialog, int kind) {
		this.kind = kind;
		this.activity = activityMain;
		this.dialog = dialog;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				activity.onDialogAcceptClick(dialog, view);
				return;
			case 1:
				activity.onDialogRateClick(dialog, view);
				return;
			default:
				activity.onDialogRejectClick(dialog, view);
				return;
		}
	}
}
