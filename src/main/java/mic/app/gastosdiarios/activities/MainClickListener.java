package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityMain. Kinds 0 to 2 are primary, secondary and option. Any other value
 * is the extra action.
 */
public final class MainClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityMain			activity;

	public MainClickListener(ActivityMain activityMain, int i) {
		this.kind = i;
		this.activity = activityMain;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityMain activityMain = this.activity;
		switch (i) {
			case 0:
				activityMain.onPrimaryClick(view);
				return;
			case 1:
				activityMain.onSecondaryClick(view);
				return;
			case 2:
				activityMain.onOptionClick(view);
				return;
			default:
				activityMain.onExtraClick(view);
				return;
		}
	}
}
