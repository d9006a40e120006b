/*
 * Routes a click to ActivityAd by kind: 0 opens the link through onOpenLinkClick, and any other
 * value goes back through onBackClick.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class AdClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityAd			activity;

	public AdClickListener(ActivityAd activityAd, int kind) {
		this.kind = kind;
		this.activity = activityAd;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				activity.onOpenLinkClick(view);
				return;
			default:
				activity.onBackClick(view);
				return;
		}
	}
}
