package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityCardViews. Kind 0 navigates up and kind 1 opens the reset dialog. Any
 * other value navigates back.
 */
public final class CardViewsClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityCardViews			activity;

	public CardViewsClickListener(ActivityCardViews activityCardViews, int i) {
		this.kind = i;
		this.activity = activityCardViews;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityCardViews activityCardViews = this.activity;
		switch (i) {
			case 0:
				ActivityCardViews.navigateUp(activityCardViews, view);
				return;
			case 1:
				ActivityCardViews.openResetDialog(activityCardViews, view);
				return;
			default:
				ActivityCardViews.navigateBack(activityCardViews, view);
				return;
		}
	}
}
