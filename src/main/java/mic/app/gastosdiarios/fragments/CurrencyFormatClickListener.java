package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * A single click listener for the currency format screen; the code given at construction decides
 * which button action runs.
 */
public final class CurrencyFormatClickListener implements View.OnClickListener {
    public final FragmentCurrencyFormat fragment;
    public final int what;
    public CurrencyFormatClickListener(FragmentCurrencyFormat fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Codes 0 to 3 are fixed actions. Any other value opens the decimals list, so new codes
        // must be added above the default.
        switch (what) {
            case 0:
                FragmentCurrencyFormat.selectFormatOne(fragment, v);
                break;
            case 1:
                FragmentCurrencyFormat.selectFormatTwo(fragment, v);
                break;
            case 2:
                FragmentCurrencyFormat.selectGravityLeft(fragment, v);
                break;
            case 3:
                FragmentCurrencyFormat.selectGravityRight(fragment, v);
                break;
            default:
                FragmentCurrencyFormat.showDecimalsList(fragment, v);
                break;
        }
    }
}
