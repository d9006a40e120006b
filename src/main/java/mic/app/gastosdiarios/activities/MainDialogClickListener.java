package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Like MainClickListener, but it also carries the dialog the button belongs to. That lets the
 * handler close or read that dialog.
 */
public final class MainDialogClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityMain			activity;
	public final Dialog			dialog;

	public MainDialogClickListener(ActivityMain activityMain, Dialog dialog, int i) {
		this.kind = i;
		this.activity = activityMain;
		this.dialog = dialog;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		Dialog dialog = this.dialog;
		ActivityMain activityMain = this.activity;
		switch (i) {
			case 0:
				activityMain.onDialogAcceptClick(dialog, view);
				return;
			case 1:
				activityMain.onDialogOptionClick(dialog, view);
				return;
			default:
				activityMain.onDialogRejectClick(dialog, view);
				return;
		}
	}
}
