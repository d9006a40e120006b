package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityDailyExpenses4. Kinds 0 to 3 are back, Google Play, open and sign
 * out. Any other value sends.
 */
public final class DailyExpenses4ClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityDailyExpenses4			activity;

	public DailyExpenses4ClickListener(ActivityDailyExpenses4 activityDailyExpenses4, int i) {
		this.kind = i;
		this.activity = activityDailyExpenses4;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityDailyExpenses4 activityDailyExpenses4 = this.activity;
		switch (i) {
			case 0:
				ActivityDailyExpenses4.onBackClick(activityDailyExpenses4, view);
				return;
			case 1:
				ActivityDailyExpenses4.onGooglePlayClick(activityDailyExpenses4, view);
				return;
			case 2:
				ActivityDailyExpenses4.onOpenDailyExpenses4Click(activityDailyExpenses4, view);
				return;
			case 3:
				ActivityDailyExpenses4.onSignOutClick(activityDailyExpenses4, view);
				return;
			default:
				ActivityDailyExpenses4.onSendClick(activityDailyExpenses4, view);
				return;
		}
	}
}
