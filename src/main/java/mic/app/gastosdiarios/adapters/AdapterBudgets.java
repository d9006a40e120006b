/*
 * Binds each budget row of a cursor to row_budgets: category icon, account, period name, spent
 * amount, budget and what is left, with Theme drawing the progress bar from spent against budget.
 * Period names come from reports_03, trimmed in the constructor so that a stored period number
 * indexes the list directly. Amounts use the one-argument Currency.format.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of table_budgets: category, account and period of each budget, with what was spent
 * against it (the amount written back by FragmentBudgets) and what is left.
 */
public class AdapterBudgets extends CursorAdapter {

    private final Database database;
    private final Currency currency;
    private final List<String> listPeriods;

    public AdapterBudgets(Context context, Cursor cursor, Database database, Functions functions) {
        super(context, cursor, 0);
        this.database = database;
        currency = new Currency(context);
        // Same list as the fragment: entry 1 is dropped so positions match the stored periods 0..4.
        listPeriods = functions.getListFromResource(R.array.reports_03);
        // The argument is an int, so this calls the index form of List.remove.
        listPeriods.remove(1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_budgets, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme theme = new Theme(context, view);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setTextView(R.id.textCategory1);
        TextView textAccount = theme.setTextView(R.id.textAccount);
        TextView textPeriod = theme.setTextView(R.id.textType);
        TextView textTotal = theme.setTextView(R.id.textTotal);
        TextView textBudget = theme.setTextView(R.id.textBudget);
        TextView textRemaining = theme.setTextView(R.id.textRemaining);
        ProgressBar progressBudget = view.findViewById(R.id.progressBudget);

        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        int period = database.getInteger(cursor, "period");
        double spent = database.getDouble(cursor, "amount");
        double budget = database.getDouble(cursor, "budget");

        // The "all" category has its own icon; any other category's icon is asked of Database with
        // sign "-", the expense sign.
        int icon = category.equals(context.getString(R.string.category_all)) ? R.drawable.cat_all
                : database.getCategoryIcon(category, "-", account, false);
        imageCategory.setImageResource(icon);
        textCategory.setText(category);
        textAccount.setText(account);
        // A period outside the list shows as empty text instead of throwing; for example, 7
        // against five names gives "".
        textPeriod.setText(period >= 0 && period < listPeriods.size() ? listPeriods.get(period) : "");
        textTotal.setText(currency.format(spent));
        textBudget.setText(currency.format(budget));
        // Goes negative when spending passes the budget: a budget of 100 with 130 spent shows -30.
        String left = context.getString(R.string.budget_left) + " " + currency.format(budget - spent);
        textRemaining.setText(left);
        // Theme fills the bar with spent against budget, and is also given the total text.
        theme.setProgressBudget(textTotal, progressBudget, spent, budget);
    }
}
