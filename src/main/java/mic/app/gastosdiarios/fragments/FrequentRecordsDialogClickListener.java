/*
 * Connects a dialog's two buttons to FragmentFrequentRecords, passing the stored dialog and the
 * clicked view. Index 0 confirms and any other index cancels, so an unexpected index can never
 * confirm.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class FrequentRecordsDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentFrequentRecords fragment;
    public final Dialog dialog;

    public FrequentRecordsDialogClickListener(FragmentFrequentRecords fragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.onDialogConfirmClick(dialog, v);
                break;
            default:
                fragment.onDialogCancelClick(dialog, v);
                break;
        }
    }
}
