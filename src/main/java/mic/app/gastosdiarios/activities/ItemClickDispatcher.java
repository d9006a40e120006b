/*
 * Routes a RecyclerView item click from a sectioned gallery adapter to an icon handler in either
 * ActivityEditCategories or FragmentAccounts. The adapter, the isFromEdit flag and the dialog are
 * captured at construction and passed on with the recycler view, position and clicked view.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.fragments.FragmentAccounts;

/**
 * Generic item click dispatcher for RecyclerView.
 */
public final class ItemClickDispatcher implements ItemClickSupport.OnItemClickListener {

    private final Dialog dialog;
    private final AdapterGallerySectioned adapter;
    private final Object target;
    private final int    caseIndex;

    /**
     * Carried through unchanged; its effect is decided by the receiving handler.
     */
    private final boolean isFromEdit;

    public ItemClickDispatcher(Object target, AdapterGallerySectioned adapter, boolean isFromEdit, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.adapter = adapter;
        this.isFromEdit = isFromEdit;
        this.dialog = dialog;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
        // 0 targets the categories screen; any other index targets FragmentAccounts, so target
        // must match.
        switch (caseIndex) {
            case 0: ((ActivityEditCategories) target).onIconChosen(adapter, isFromEdit, dialog, recyclerView, position, view); break;
            default: ((FragmentAccounts) target).onIconSelected(adapter, isFromEdit, dialog, recyclerView, position, view); break;
        }

    }

}
