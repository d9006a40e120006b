/*
 * Dispatches clicks on the currency format screen to one of five FragmentCurrencyFormat handlers,
 * chosen by what at construction. Codes 0 to 3 pick the two formats and left or right gravity.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class CurrencyFormatClickListener implements View.OnClickListener {
    public final FragmentCurrencyFormat fragment;
    public final int what;
    public CurrencyFormatClickListener(FragmentCurrencyFormat fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // The default arm catches every value above 3 as well as negatives, so any such code opens
        // the decimals list.
        switch (what) {
            case 0:
                fragment.setFormatOne(v);
                break;
            case 1:
                fragment.setFormatTwo(v);
                break;
            case 2:
                fragment.setGravityLeft(v);
                break;
            case 3:
                fragment.setGravityRight(v);
                break;
            default:
                fragment.showListDecimals(v);
                break;
        }
    }
}
