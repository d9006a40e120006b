/*
 * Connects clicks on FragmentTrends labels to the fragment, passing the captured TextView and the
 * clicked view. One instance is made per label, each with its own code.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.TextView;

public final class TrendsTextClickListener implements View.OnClickListener {
    public final FragmentTrends fragment;
    public final TextView label;
    public final int what;
    public TrendsTextClickListener(FragmentTrends fragment, TextView label, int what) {
        this.what = what;
        this.fragment = fragment;
        this.label = label;
    }
    @Override
    public void onClick(View v) {
        // 0 picks the period start and 1 the period end; unlike the category report, any other
        // value goes to a third handler for the year.
        switch (what) {
            case 0:
                fragment.onSelectPeriodStartClick(label, v);
                break;
            case 1:
                fragment.onSelectPeriodEndClick(label, v);
                break;
            default:
                fragment.onSelectYearClick(label, v);
                break;
        }
    }
}
