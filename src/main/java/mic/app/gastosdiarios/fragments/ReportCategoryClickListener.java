/*
 * Sends a click on a report dialog to one of two static confirm handlers on
 * FragmentReportByCategory, with the stored fragment, dialog and clicked view. Index 0 picks the
 * multi-select confirm; every other value picks the period confirm.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class ReportCategoryClickListener implements View.OnClickListener {

    public final int index; // Handler to call
    public final FragmentReportByCategory report; // Fragment instance
    public final Dialog dialog; // Dialog

    public ReportCategoryClickListener(FragmentReportByCategory report, Dialog dialog, int index) {
        this.index = index;
        this.report = report;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: FragmentReportByCategory.onMultiSelectConfirm(report, dialog, v); break;
            default: FragmentReportByCategory.onPeriodDialogConfirm(report, dialog, v); break;
        }
    }

}
