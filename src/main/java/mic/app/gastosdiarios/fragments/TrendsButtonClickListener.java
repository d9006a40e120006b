package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * One click listener for all the trends toolbar and navigation buttons. The constructor code picks
 * the action.
 */
public final class TrendsButtonClickListener implements View.OnClickListener {
    public final FragmentTrends fragment;
    public final int what;
    public TrendsButtonClickListener(FragmentTrends fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // The codes map by position. Every value above 8 acts as next, so a wrong code steps
        // forward instead of failing. Add new actions before the default.
        switch (what) {
            case 0:
                FragmentTrends.onAccountButtonClick(fragment, v);
                break;
            case 1:
                FragmentTrends.onTypeButtonClick(fragment, v);
                break;
            case 2:
                FragmentTrends.onPeriodButtonClick(fragment, v);
                break;
            case 3:
                FragmentTrends.onChartButtonClick(fragment, v);
                break;
            case 4:
                FragmentTrends.onExportButtonClick(fragment, v);
                break;
            case 5:
                FragmentTrends.onOrderButtonClick(fragment, v);
                break;
            case 6:
                FragmentTrends.onDateButtonClick(fragment, v);
                break;
            case 7:
                FragmentTrends.onEmptyLayoutClick(fragment, v);
                break;
            case 8:
                FragmentTrends.onPreviousClick(fragment, v);
                break;
            default:
                FragmentTrends.onNextClick(fragment, v);
                break;
        }
    }
}
