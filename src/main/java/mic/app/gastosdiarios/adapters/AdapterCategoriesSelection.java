/*
 * Fills each row of a category picker from a ModelCategories item. It passes the icon resource,
 * the name, the selected flag, the tablet flag and any recycled view to the static
 * AdapterAccountsSelection.getRow, so categories use that same row builder.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCategories;

/**
 * Category picker rows: icon, name and a check mark on the selected category.
 */
public class AdapterCategoriesSelection extends ArrayAdapter<ModelCategories> {

    /**
     * Fixed for the adapter's life and handed to getRow for every row.
     */
    private final boolean isTablet;

    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, R.layout.row_selection, list);
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ModelCategories category = getItem(position);
        return AdapterAccountsSelection.getRow(getContext(), isTablet, view, parent, category.getResource(),
                category.getCategory(), category.isSelected());
    }
}
