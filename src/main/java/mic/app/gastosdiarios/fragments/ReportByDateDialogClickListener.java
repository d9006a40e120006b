package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for the report-by-date dialogs; the dialog is passed on so the handler can act on
 * it.
 */
public final class ReportByDateDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentReportByDate fragment;
    public final Dialog dialog;

    public ReportByDateDialogClickListener(FragmentReportByDate fragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 confirms a multi-selection; every other index confirms the period choice.
        switch (this.caseIndex) {
            case 0:
                fragment.onMultiSelectionOkClick(dialog, v);
                break;
            default:
                fragment.onPeriodConfirmClick(dialog, v);
                break;
        }
    }
}
