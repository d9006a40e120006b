/*
 * Binds currency rows straight from a cursor. newView inflates row_currency, and bindView reads
 * the iso_code, symbol and selected columns through the Database helpers, then hands them to
 * bindRow. bindRow is static so the list-based AdapterCurrencies can draw identical rows without a
 * cursor.
 */
package mic.app.gastosdiarios.adapters;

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
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of table_currencies on the currency format screen; the main currency shows a check mark.
 */
public class AdapterCurrenciesCursor extends CursorAdapter {

    private final Database database;

    public AdapterCurrenciesCursor(Context context, Cursor cursor, Database database) {
        // Flags of 0 set neither auto-requery nor a content observer, so the list changes only
        // when a new cursor is given or a data change is notified.
        super(context, cursor, 0);
        this.database = database;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_currency, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindRow(view, database.getString(cursor, "iso_code"), database.getString(cursor, "symbol"),
                database.getBoolean(cursor, "selected"));
    }

    // Shared with AdapterCurrencies, which shows the same row from a list
    static void bindRow(View view, String isoCode, String symbol, boolean selected) {
        Theme theme = new Theme(view.getContext(), view);
        TextView textIsoCode = view.findViewById(R.id.textIsoCode);
        TextView textSymbol = view.findViewById(R.id.textSymbol);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        textIsoCode.setText(isoCode);
        textSymbol.setText(symbol);
        textIsoCode.setTextColor(theme.getTextColor());
        textSymbol.setTextColor(theme.getTextColor());
        // INVISIBLE, unlike GONE, keeps the check mark's space in the layout, so the code and
        // symbol do not move between selected and unselected rows.
        imageCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
