package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item click listener for ActivityEditCategories.
 */
public final class EditCategoriesItemClickListener implements AdapterView.OnItemClickListener {

    private final Dialog                  dialog;
    private final ActivityEditCategories  activity;
    /**
     * mode is fixed at construction and is separate from the clicked row's itemPosition; both are
     * forwarded to the handler.
     */
    private final int                     mode;
    private final List                    items;
    private final TextView                textView;

    /**
     * The list is accepted as ArrayList but stored as List.
     */
    public EditCategoriesItemClickListener(ActivityEditCategories activity, ArrayList items, int mode, TextView textView, Dialog dialog) {
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int itemPosition, long id) {
        activity.onAccountChosen(items, mode, textView, dialog, parent, view, itemPosition, id);
    }

}
