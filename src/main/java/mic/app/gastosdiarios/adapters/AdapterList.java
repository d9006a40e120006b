package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of movements read from a cursor of table_movements: category, detail, date and amount.
 * Used by the detail dialogs of the reports and the budgets.
 */
public class AdapterList extends CursorAdapter {

    /**
     * Any other value of textSize gives the 16sp size.
     */
    private static final int TEXT_SMALL = 0;

    private final Database database;
    private final Functions functions;
    private final Currency currency;
    private final int textSize;
    private final boolean showDate;

    public AdapterList(Context context, Cursor cursor, Database database, Functions functions, Currency currency, int textSize, boolean showDate) {
        // Flags 0 register no content observer, so the list does not follow changes to the table
        // on its own. It shows a new cursor only when one is handed to the adapter.
        super(context, cursor, 0);
        this.database = database;
        this.functions = functions;
        this.currency = currency;
        this.textSize = textSize;
        this.showDate = showDate;
    }

    /**
     * This only inflates. bindView fills new and recycled rows alike, so a row keeps nothing from
     * a previous movement.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_list, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme theme = new Theme(context, view);
        TextView textCategory = theme.setTextView(R.id.textCategory1);
        TextView textDetail = theme.setTextView(R.id.textCategory2);
        TextView textDate = theme.setTextView(R.id.textDate);
        TextView textAmount = theme.setTextView(R.id.textTotal);

        // Only the sign "-" adds a minus to the amount; any other sign shows the amount as it is.
        String sign = database.getString(cursor, "sign");
        double amount = database.getDouble(cursor, "amount");
        textCategory.setText(database.getString(cursor, "category"));
        textDetail.setText(database.getString(cursor, "detail"));
        // The date is stored in the table's form and converted for display on every bind.
        textDate.setText(functions.getDateToDisplay(database.getString(cursor, "date")));
        // Expenses carry a minus sign, so both kinds can be told apart in the same list.
        textAmount.setText(sign.equals("-") ? "-" + currency.format(amount) : currency.format(amount));
        // GONE also frees the date's space when it is hidden.
        textDate.setVisibility(showDate ? View.VISIBLE : View.GONE);

        // The small size is used inside dialogs, where the rows have less room.
        float size = (textSize == TEXT_SMALL) ? 14 : 16;
        textCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
