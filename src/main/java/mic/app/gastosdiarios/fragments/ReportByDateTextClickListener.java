/*
 * Opens the fragment's calendar dialog for a text view, passing 1 for index 0 and 2 for any other
 * index as the second argument. The text view is fixed at construction and is not taken from the
 * clicked view.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.TextView;

public final class ReportByDateTextClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentReportByDate fragment;
    public final TextView textView;

    public ReportByDateTextClickListener(FragmentReportByDate fragment, TextView textView, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.showDialogCalendar(textView, 1);
                break;
            default:
                fragment.showDialogCalendar(textView, 2);
                break;
        }
    }
}
