/*
 * Item click listener for the transfer screen's account picker. It reads the ModelAccounts at the
 * tapped position and gives its account and resource to FragmentTransfer as the source or the
 * target. It then closes the dialog.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.models.ModelAccounts;

/**
 * Unlike the other item listeners there is no kind; accountType is passed through to tell the
 * router which selection this is.
 */
public final class TransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentTransfer fragment;
    public final List items;
    public final int accountType;
    public final Dialog dialog;

    public TransferItemClickListener(FragmentTransfer fragment, ArrayList items, int accountType, Dialog dialog) {
        this.fragment = fragment;
        this.items = items;
        this.accountType = accountType;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the stored list directly, so the list must have the same order as
        // the adapter showing it.
        ModelAccounts account = (ModelAccounts) this.items.get(position);
        // Only SOURCE_ACCOUNT means source. Any other accountType value sets the target.
        if (this.accountType == FragmentTransfer.SOURCE_ACCOUNT) {
            this.fragment.setSourceAccount(account.getAccount(), account.getResource());
        } else {
            this.fragment.setTargetAccount(account.getAccount(), account.getResource());
        }
        // The dialog is dismissed after the account is set, whichever branch ran.
        this.dialog.dismiss();
    }
}
