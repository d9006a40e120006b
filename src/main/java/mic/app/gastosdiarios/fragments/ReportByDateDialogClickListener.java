/*
 * Handles the two buttons of a report-by-date dialog. Index 0 checks the accounts currently
 * selected in the database before closing. Any other index refreshes the report in the background
 * and then dismisses.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import mic.app.gastosdiarios.R;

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
        switch (this.caseIndex) {
            case 0:
                List<String> list = fragment.database.getListSelectedAccounts();
                // With no accounts selected, the dialog stays open and an attention message is
                // shown.
                if (list.isEmpty()) {
                    fragment.customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
                } else {
                    // Only a single selected account stores SELECTION_ONE_ACCOUNT; with two or
                    // more, nothing is saved before setAccount runs.
                    if (list.size() == 1) {
                        fragment.saveAccountSelection(FragmentReportByDate.SELECTION_ONE_ACCOUNT);
                    }
                    fragment.setAccount("");
                    dialog.dismiss();
                }
                break;
            default:
                fragment.updateOnBackground();
                dialog.dismiss();
                break;
        }
    }
}
