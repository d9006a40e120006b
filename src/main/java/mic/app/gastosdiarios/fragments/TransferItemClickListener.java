package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.models.ModelAccounts;

/**
 * Unlike the other item listeners there is no kind; index is passed through to tell the router
 * which selection this is.
 */
public final class TransferItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentTransfer fragment;
    public final List items;
    public final int index;
    public final Dialog dialog;

    public TransferItemClickListener(FragmentTransfer fragment, ArrayList items, int index, Dialog dialog) {
        this.fragment = fragment;
        this.items = items;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickView, int position, long id) {
        ModelAccounts account = (ModelAccounts) this.items.get(position);
        if (this.index == FragmentTransfer.SOURCE_ACCOUNT) {
            this.fragment.setSourceAccount(account.getAccount(), account.getResource());
        } else {
            this.fragment.setTargetAccount(account.getAccount(), account.getResource());
        }
        this.dialog.dismiss();
    }
}
