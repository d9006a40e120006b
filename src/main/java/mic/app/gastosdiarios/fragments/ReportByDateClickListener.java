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
                fragment.onAccountButtonClick(v);
                break;
            case 1:
                fragment.onEmptyLayoutClick(v);
                break;
            case 2:
                fragment.onTypesButtonClick(v);
                break;
            case 3:
                fragment.onPeriodButtonClick(v);
                break;
            case 4:
                fragment.onGraphButtonClick(v);
                break;
            case 5:
                fragment.onExportButtonClick(v);
                break;
            case 6:
                fragment.onOrderButtonClick(v);
                break;
            case 7:
                fragment.onRightDateClick(v);
                break;
            case 8:
                fragment.onPeriodSelectClick(v);
                break;
            case 9:
                fragment.onMonthButtonClick(v);
                break;
            case 10:
                fragment.onYearTextClick(v);
                break;
            default:
                fragment.onLeftDateClick(v);
                break;
        }
    }
}
