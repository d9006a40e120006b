/*
 * Draws each category row of ActivityEditCategories from a cursor that must hold the icon,
 * category, account and selected columns. IconFactory turns the stored icon name into a drawable
 * resource. isAllAccounts is read at bind time to decide whether the account line shows. It must
 * therefore be set through setAllAccounts before the rows are bound, or the list refreshed
 * afterwards.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Category rows of ActivityEditCategories. The account of each row is shown only while the list
 * holds the categories of all accounts; a selected row shows its check mark.
 */
public class AdapterEditCategories extends CursorAdapter {

    private final Database database;
    private final IconFactory iconFactory;
    /**
     * Starts false, so the account line stays hidden until setAllAccounts(true) is called.
     */
    private boolean isAllAccounts = false;

    public AdapterEditCategories(Activity activity, Cursor cursor, Database database, IconFactory iconFactory) {
        super(activity, cursor, 0);
        this.database = database;
        this.iconFactory = iconFactory;
    }

    /**
     * Only stores the flag; rows already on screen keep their account line until they are bound
     * again.
     */
    public void setAllAccounts(boolean isAllAccounts) {
        this.isAllAccounts = isAllAccounts;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_edit_category, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme theme = new Theme(context, view);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory = view.findViewById(R.id.textCategory);
        TextView textAccount = view.findViewById(R.id.textAccount);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        imageCategory.setImageResource(iconFactory.getCategoryResource(database.getString(cursor, "icon")));
        textCategory.setText(database.getString(cursor, "category"));
        textCategory.setTextColor(theme.getTextColor());
        textAccount.setText(database.getString(cursor, "account"));
        textAccount.setTextColor(theme.getTextColor());
        // GONE takes the account line out of the layout entirely instead of leaving a blank space.
        textAccount.setVisibility(isAllAccounts ? View.VISIBLE : View.GONE);
        // The selected column is read as a boolean through Database. Unselected rows hide the
        // check mark with GONE, unlike the currency rows, which use INVISIBLE.
        imageCheck.setVisibility(database.getBoolean(cursor, "selected") ? View.VISIBLE : View.GONE);
    }
}
