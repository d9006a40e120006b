package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityAd. Kind 0 opens the link, and any other value goes back.
 */
public final class AdClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityAd			activity;

	public AdClickListener(ActivityAd activityAd, int i) {
		this.kind = i;
		this.activity = activityAd;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityAd activityAd = this.activity;
		switch (i) {
			case 0:
				activityAd.onOpenLinkClick(view);
				return;
			default:
				activityAd.onBackClick(view);
				return;
		}
	}
}
