/*
 * Picks one of ActivityDailyExpenses4's static click handlers by kind: 0 goes back, 1 runs the
 * Google Play action, 2 calls onOpenDailyExpenses4Click, 3 signs out, and any other value sends.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class DailyExpenses4ClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityDailyExpenses4			activity;

	public DailyExpenses4ClickListener(ActivityDailyExpenses4 activityDailyExpenses4, int kind) {
		this.kind = kind;
		this.activity = activityDailyExpenses4;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ActivityDailyExpenses4.onBackClick(activity, view);
				return;
			case 1:
				ActivityDailyExpenses4.onGooglePlayClick(activity, view);
				return;
			case 2:
				ActivityDailyExpenses4.onOpenDailyExpenses4Click(activity, view);
				return;
			case 3:
				ActivityDailyExpenses4.onSignOutClick(activity, view);
				return;
			// Kinds 4 and up, and negatives, all call onSendClick.
			default:
				ActivityDailyExpenses4.onSendClick(activity, view);
				return;
		}
	}
}
