/*
 * Dispatches sixteen kinds of click on the category report to static handlers in
 * FragmentReportByCategory, each given the fragment and the clicked view. One instance is made per
 * control with its own what code. Because the handlers are static, the fragment is passed as an
 * argument rather than used as the receiver.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class ReportByCategoryClickListener implements View.OnClickListener {
    public final FragmentReportByCategory fragment;
    public final int what;
    public ReportByCategoryClickListener(FragmentReportByCategory fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Codes 0 to 7 cover account, empty layout, type, periods, graph, export, order and report
        // date. Codes 8 onward cover the period, week, year, biweek and month selectors.
        switch (what) {
            case 0:
                FragmentReportByCategory.onAccountButtonClick(fragment, v);
                break;
            case 1:
                FragmentReportByCategory.onEmptyLayoutClick(fragment, v);
                break;
            case 2:
                FragmentReportByCategory.onTypeClick(fragment, v);
                break;
            case 3:
                FragmentReportByCategory.onPeriodsClick(fragment, v);
                break;
            case 4:
                FragmentReportByCategory.onGraphClick(fragment, v);
                break;
            case 5:
                FragmentReportByCategory.onExportClick(fragment, v);
                break;
            case 6:
                FragmentReportByCategory.onOrderClick(fragment, v);
                break;
            case 7:
                FragmentReportByCategory.onReportDateClick(fragment, v);
                break;
            case 8:
                FragmentReportByCategory.onPeriodSpinnerClick(fragment, v);
                break;
            case 9:
                FragmentReportByCategory.onWeeksSpinnerClick(fragment, v);
                break;
            case 10:
                FragmentReportByCategory.onYearsSpinnerClick(fragment, v);
                break;
            case 11:
                FragmentReportByCategory.onBiweeksClick(fragment, v);
                break;
            case 12:
                // Codes 10, 12 and 14 each reach a separate year handler, so the code must stay
                // tied to the picker it was built for.
                FragmentReportByCategory.onYearsSpinnerClickAlt(fragment, v);
                break;
            case 13:
                FragmentReportByCategory.onMonthsSpinnerClick(fragment, v);
                break;
            case 14:
                FragmentReportByCategory.onYearsSpinnerClickThird(
                        fragment, v);
                break;
            // Any code from 15 up, or any negative, selects the all-years handler.
            default:
                FragmentReportByCategory.onYearsAllClick(fragment, v);
                break;
        }
    }
}
