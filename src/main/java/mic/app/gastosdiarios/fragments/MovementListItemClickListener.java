/*
 * Item click listener for the movement list's selection dialogs. It passes the tapped row to
 * FragmentMovementList along with the item list and the dialog captured at construction.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class MovementListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final FragmentMovementList fragment;
    public final List items;
    public final Dialog dialog;

    /**
     * The list reference is stored as given, not copied, so changes to it before a click are
     * visible to the handler.
     */
    public MovementListItemClickListener(FragmentMovementList fragment, ArrayList items, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Kind 0 selects an account and 1 a category. Any other value selects a period.
        switch(kind) {
            case 0:
                this.fragment.onAccountSelected(this.items, this.dialog, parent, view, position, id);
                return;
            case 1:
                this.fragment.onCategorySelected(this.items, this.dialog, parent, view, position, id);
                return;
            default:
                this.fragment.onPeriodSelected(this.items, this.dialog, parent, view, position, id);
        }
    }
}
