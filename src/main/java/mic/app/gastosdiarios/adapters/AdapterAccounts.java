/*
 * Binds each account row of a cursor to row_account. newView only inflates, while bindView fills
 * the icon, name, optional detail and balance from named columns through Database helpers, then
 * paints the texts with the theme's text colour. The balance uses the row's ISO code and the
 * symbol Database finds for it, so each account shows in its own currency.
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
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of the accounts screen: icon, name, detail and the balance stored in table_accounts, in the
 * account's own currency.
 */
public class AdapterAccounts extends CursorAdapter {

    private final Database database;
    private final Currency currency;
    private final IconFactory iconFactory;

    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency, IconFactory iconFactory) {
        // Flags 0 turn off auto-requery and the content observer, so the caller must change or
        // reload the cursor to show new data.
        super(context, cursor, 0);
        this.database = database;
        this.currency = currency;
        this.iconFactory = iconFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_account, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A Theme is built on each bound row to read its text colour.
        Theme theme = new Theme(context, view);
        ImageView imageAccount = view.findViewById(R.id.imageAccount);
        TextView textAccount = view.findViewById(R.id.textAccount);
        TextView textDetail = view.findViewById(R.id.textDetail);
        TextView textBalance = view.findViewById(R.id.textBalance);

        String isoCode = database.getString(cursor, "iso_code");
        String symbol = database.getSymbolFromIsoCode(isoCode);
        String detail = database.getString(cursor, "detail");

        imageAccount.setImageResource(iconFactory.getAccountResource(database.getString(cursor, "icon")));
        textAccount.setText(database.getString(cursor, "account"));
        textDetail.setText(detail);
        // An empty detail is set to GONE, not INVISIBLE, so the row closes up around the name.
        textDetail.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
        // The stored "balance" column is shown as it is; no sum over movements is done here.
        textBalance.setText(currency.format(database.getDouble(cursor, "balance"), isoCode, symbol));

        textAccount.setTextColor(theme.getTextColor());
        textDetail.setTextColor(theme.getTextColor());
        textBalance.setTextColor(theme.getTextColor());
    }
}
