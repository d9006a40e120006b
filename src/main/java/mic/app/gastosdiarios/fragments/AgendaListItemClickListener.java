/*
 * Item click listener that hands a tapped row of an agenda selection dialog to FragmentAgenda. It
 * passes the backing item list and the dialog itself along with the position and id.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class AgendaListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final FragmentAgenda fragment;
    public final List items;
    public final Dialog dialog;

    /**
     * The list reference is stored as given, not copied, so the fragment sees the list's contents
     * as they are at click time.
     */
    public AgendaListItemClickListener(FragmentAgenda fragment, ArrayList items, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Kind 0 means an account was picked. Everything else is treated as a category pick.
        switch(kind) {
            case 0:
                this.fragment.onAccountSelected(this.items, this.dialog, parent, view, position, id);
                return;
            default:
                this.fragment.onCategorySelected(this.items, this.dialog, parent, view, position, id);
        }
    }
}
