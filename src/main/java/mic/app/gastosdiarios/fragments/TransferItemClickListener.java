package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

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
        FragmentTransfer.routeAccountSelected(this.fragment, this.items, this.index, this.dialog, parent, clickView, position, id);
    }
}
