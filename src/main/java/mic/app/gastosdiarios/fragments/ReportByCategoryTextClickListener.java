/*
 * Hands clicks on the period bound labels of the category report to static
 * FragmentReportByCategory handlers, passing the fragment, the captured TextView and the clicked
 * view. One instance is made per label, each with its own code.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.TextView;

public final class ReportByCategoryTextClickListener implements View.OnClickListener {
    public final FragmentReportByCategory fragment;
    public final TextView label;
    public final int what;
    public ReportByCategoryTextClickListener(FragmentReportByCategory fragment, TextView label, int what) {
        this.what = what;
        this.fragment = fragment;
        this.label = label;
    }
    @Override
    public void onClick(View v) {
        // 0 picks the period start. Any other value picks the end, the same order as the trends
        // screen.
        switch (what) {
            case 0:
                // Both the captured label and the clicked view are passed, since the listener may
                // be set on a view other than the label.
                FragmentReportByCategory.onSelectPeriodStartClick(fragment,
                        label, v);
                break;
            default:
                FragmentReportByCategory.onSelectPeriodEndClick(
                        fragment, label, v);
                break;
        }
    }
}
