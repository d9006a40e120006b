/*
 * Shows ModelAccounts as selectable rows. getView passes each model's icon resource, name and
 * selected flag to the static getRow, which reuses a recycled view when given one and otherwise
 * inflates row_selection. Selection lives in the models, so a check mark changes only when the
 * list is drawn again.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Account picker rows: icon, name and a check mark on the selected accounts. The callers toggle the
 * models and call notifyDataSetChanged.
 */
public class AdapterAccountsSelection extends ArrayAdapter<ModelAccounts> {

    private final boolean isTablet;

    public AdapterAccountsSelection(Context context, boolean isTablet, List<ModelAccounts> list) {
        // getView is overridden, so the layout given here is not bound by ArrayAdapter's own text
        // handling.
        super(context, R.layout.row_selection, list);
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ModelAccounts account = getItem(position);
        return getRow(getContext(), isTablet, view, parent, account.getResource(), account.getAccount(),
                account.isSelected());
    }

    // A row of row_selection; AdapterCategoriesSelection draws its rows with it too.
    static View getRow(Context context, boolean isTablet, View view, ViewGroup parent, int icon, String name,
                       boolean selected) {
        if (view == null) {
            // A recycled view is reused as it is, so any view passed in must come from
            // row_selection.
            view = LayoutInflater.from(context).inflate(R.layout.row_selection, parent, false);
        }
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textName = view.findViewById(R.id.textName);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        imageIcon.setImageResource(icon);
        textName.setText(name);
        // The text colour comes from a Theme built on the row at each bind.
        textName.setTextColor(new Theme(context, view).getTextColor());
        // bigger text on tablets
        textName.setTextSize(isTablet ? 20 : 16);
        // INVISIBLE keeps the check mark's space, so names line up whether a row is checked or
        // not.
        imageCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
