/*
 * Routes clicks on the report-by-date screen to FragmentReportByDate, with the index deciding
 * which dialog, popup or action runs. Several cases pass the fragment's own spinnerLeft or
 * spinnerRight fields instead of the clicked view. Those calls therefore depend on the fragment
 * having set those fields first.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

import mic.app.gastosdiarios.activities.ActivityMain;

public final class ReportByDateClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentReportByDate fragment;

    public ReportByDateClickListener(FragmentReportByDate fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                // The accounts popup is anchored on the static toolbar of ActivityMain, not on the
                // clicked view.
                fragment.showPopupAccounts(ActivityMain.toolbar);
                break;
            case 1:
                fragment.startAnimation();
                break;
            case 2:
                fragment.showDialogTypes();
                break;
            case 3:
                fragment.showDialogPeriods();
                break;
            case 4:
                fragment.openGraph(v);
                break;
            case 5:
                fragment.exportReport(v);
                break;
            case 6:
                fragment.changeOrder(v);
                break;
            case 7:
                // The 0 passed to the calendar dialog differs from the 1 and 2 that
                // ReportByDateTextClickListener passes for its text views.
                fragment.showDialogCalendar(fragment.spinnerRight, 0);
                break;
            case 8:
                fragment.showDialogSelectPeriod();
                break;
            case 9:
                fragment.showDialogMonths(fragment.spinnerLeft);
                break;
            case 10:
                fragment.showDialogYears(fragment.spinnerRight);
                break;
            default:
                // The weekly, fortnightly and monthly reports choose their year from the right selector too.
                fragment.showDialogYears(fragment.spinnerRight);
                break;
        }
    }
}
