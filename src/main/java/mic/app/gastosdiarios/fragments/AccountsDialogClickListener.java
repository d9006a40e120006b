/*
 * Forwards a dialog button click to FragmentAccounts along with the dialog captured at
 * construction. Index 0 runs onTransferSave and any other index runs reset on that dialog.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class AccountsDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAccounts fragment;
    public final Dialog dialog;

    public AccountsDialogClickListener(FragmentAccounts fragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.onTransferSave(dialog, v);
                break;
            default:
                fragment.reset(dialog);
                break;
        }
    }
}
