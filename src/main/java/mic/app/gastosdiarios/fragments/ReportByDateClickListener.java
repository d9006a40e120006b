package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Shared click listener for the report-by-date screen controls; the index fixed at construction
 * selects the handler.
 */
public final class ReportByDateClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentReportByDate fragment;

    public ReportByDateClickListener(FragmentReportByDate fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 0 to 10 map to named handlers; any other value, including negatives, falls
        // through to the left-date handler.
        switch (this.caseIndex) {
            case 0:
                FragmentReportByDate.onAccountButtonClick(fragment, v);
                break;
            case 1:
                FragmentReportByDate.onEmptyLayoutClick(fragment, v);
                break;
            case 2:
                FragmentReportByDate.onTypesButtonClick(fragment, v);
                break;
            case 3:
                FragmentReportByDate.onPeriodButtonClick(fragment, v);
                break;
            case 4:
                FragmentReportByDate.onGraphButtonClick(fragment, v);
                break;
            case 5:
                FragmentReportByDate.onExportButtonClick(fragment, v);
                break;
            case 6:
                FragmentReportByDate.onOrderButtonClick(fragment, v);
                break;
            case 7:
                FragmentReportByDate.onRightDateClick(fragment, v);
                break;
            case 8:
                FragmentReportByDate.onPeriodSelectClick(fragment, v);
                break;
            case 9:
                FragmentReportByDate.onMonthButtonClick(fragment, v);
                break;
            case 10:
                FragmentReportByDate.onYearTextClick(fragment, v);
                break;
            default:
                FragmentReportByDate.onLeftDateClick(fragment, v);
                break;
        }
    }
}
