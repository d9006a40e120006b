/*
 * Handles a row choice in the category or account list of ActivityEditRecords. It forwards the
 * item list, the dialog holding the list and the click details to a static handler.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item click listener for ActivityEditRecords spinners.
 */
public final class EditRecordsItemClickListener implements AdapterView.OnItemClickListener {

    private final ActivityEditRecords activity;
    private final Dialog              dialog;
    private final List                items;

    private final int caseIndex;

    public EditRecordsItemClickListener(ActivityEditRecords activity, ArrayList items, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        // The list is kept by reference, so changes made to it after construction are seen when a
        // row is clicked.
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Index 0 handles a category choice; any other value handles an account choice, so the
        // items list must hold what that handler expects.
        switch (caseIndex) {
            case 0: ActivityEditRecords.onCategorySelected(activity, items, dialog, parent, view, position, id); break;
            default: ActivityEditRecords.onAccountSelected(activity, items, dialog, parent, view, position, id); break;
        }

    }

}
