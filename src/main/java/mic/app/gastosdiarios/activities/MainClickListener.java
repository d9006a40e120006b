package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityMain. Kinds 0 to 2 are navigation, action menu and side menu item.
 * Any other value is the extra action.
 */
public final class MainClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityMain			activity;

	public MainClickListener(ActivityMain activityMain, int kind) {
		this.kind = kind;
		this.activity = activityMain;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				activity.onNavigationClick(view);
				return;
			case 1:
				activity.onActionMenuClick(view);
				return;
			case 2:
				activity.onSideMenuItemClick(view);
				return;
			default:
				activity.onExtraClick(view);
				return;
		}
	}
}
