/*
 * Sends clicks from ten FragmentTrends controls to their handlers by the what code set at
 * construction: account, type, period, chart, export, order, date, empty layout, previous and
 * next. Each instance is bound to one control and passes the clicked view through.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class TrendsButtonClickListener implements View.OnClickListener {
    public final FragmentTrends fragment;
    public final int what;
    public TrendsButtonClickListener(FragmentTrends fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Codes 0 to 8 are explicit; any other value, including negatives, calls onNextClick.
        switch (what) {
            case 0:
                fragment.onAccountButtonClick(v);
                break;
            case 1:
                fragment.onTypeButtonClick(v);
                break;
            case 2:
                fragment.onPeriodButtonClick(v);
                break;
            case 3:
                fragment.onChartButtonClick(v);
                break;
            case 4:
                fragment.onExportButtonClick(v);
                break;
            case 5:
                fragment.onOrderButtonClick(v);
                break;
            case 6:
                fragment.onDateButtonClick(v);
                break;
            case 7:
                fragment.onEmptyLayoutClick(v);
                break;
            case 8:
                fragment.onPreviousClick(v);
                break;
            default:
                fragment.onNextClick(v);
                break;
        }
    }
}
