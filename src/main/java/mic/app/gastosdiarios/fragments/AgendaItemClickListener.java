/*
 * Item click listener for FragmentAgenda's account and category lists. It carries an AdapterList
 * and a TextView, so the fragment's handler gets both as well as the usual item-click arguments.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import mic.app.gastosdiarios.adapters.AdapterList;

public final class AgendaItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final FragmentAgenda fragment;
    public final AdapterList adapter;
    /**
     * This field is separate from the tapped row view, which arrives as clickView in onItemClick.
     */
    public final TextView view;

    public AgendaItemClickListener(FragmentAgenda fragment, AdapterList adapter, TextView view, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickView, int position, long id) {
        // Kind 0 goes to the account handler, and any other kind goes to the category handler.
        switch(kind) {
            case 0:
                this.fragment.onAccountListItemClick(this.adapter, this.view, parent, clickView, position, id);
                return;
            default:
                this.fragment.onCategoryListItemClick(this.adapter, this.view, parent, clickView, position, id);
        }
    }
}
