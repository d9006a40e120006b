/*
 * Dispatches a click to ActivityCurrencyFormat by kind: 0 navigates back, and every other value
 * adds a currency.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class CurrencyFormatClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityCurrencyFormat			activity;

	public CurrencyFormatClickListener(ActivityCurrencyFormat activityCurrencyFormat, int kind) {
		this.kind = kind;
		this.activity = activityCurrencyFormat;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ActivityCurrencyFormat.navigateBack(activity, view);
				return;
			// Any kind other than 0 adds a currency, so a mismatched number triggers an add rather
			// than doing nothing.
			default:
				ActivityCurrencyFormat.addCurrency(activity, view);
				return;
		}
	}
}
