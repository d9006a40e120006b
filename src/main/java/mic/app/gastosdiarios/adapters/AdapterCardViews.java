/*
 * Keeps a list of the shown card ids from table_cardviews, read on construction and on each
 * update. Each card is filled at bind time with label and amount lines from fresh SQL queries or a
 * BalanceCalculator. Moves and hides are written straight back to table_cardviews, one row per
 * card. Button clicks come back through CardViewClickRouter to the handlers below. These either
 * start ActivityAddRecords through the "pager_index" preference or find a view of the hosting
 * screen and click it, which requires the context to be an Activity.
 */
package mic.app.gastosdiarios.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.utils.BalanceCalculator;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Cards of the home screen, the shown rows of table_cardviews in their order. Each kind of card
 * (ModelCardview) sums the movements of the selected accounts for the period chosen on home
 * ("views_period": day, week, fortnight, month or year).
 * <p>
 * The buttons of the cards go through CardViewClickRouter by action number: 0 to 2 the add
 * buttons, 3 to 8 the "details" button of cards 0 to 5, 9 the period, 10 hide, 11 the accounts
 * and 12 the card settings of home.
 */
public class AdapterCardViews extends RecyclerView.Adapter<AdapterCardViews.ViewHolder> {

    /**
     * These match id_card in table_cardviews; ids above 5 fall to the default branch of
     * onBindViewHolder.
     */
    private static final int CARD_BALANCE = 0;
    private static final int CARD_EXPENSES = 1;
    private static final int CARD_INCOMES = 2;
    private static final int CARD_ACCOUNTS = 3;
    private static final int CARD_BUDGETS = 4;
    private static final int CARD_FLOW = 5;

    /**
     * The "details" action of a card is ACTION_OPEN plus its id: the budgets card (4) gets action
     * 7.
     */
    private static final int ACTION_OPEN = 3;
    /**
     * Kind of work handed to CardViewDelayedTask: hide a card or open a screen.
     */
    private static final int TASK_HIDE = 0;
    private static final int TASK_OPEN = 1;

    private final Context context;
    private final Database database;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final Currency currency;
    /**
     * Holds only the shown cards, in saved "number" order; a card's index here is its adapter
     * position.
     */
    private final List<ModelCardview> listCards = new ArrayList<>();

    public AdapterCardViews(Context context) {
        this.context = context;
        database = new Database(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        currency = new Currency(context);
        readCards();
    }

    private void readCards() {
        // Cleared first, so repeated calls do not add cards twice.
        listCards.clear();
        // Ordered by "number", so the list follows the saved order; rows with "show" false are
        // skipped.
        Cursor cursor = database.getCursorOrder("table_cardviews", "*", "number");
        if (cursor.moveToFirst()) {
            do {
                if (database.getBoolean(cursor, "show")) {
                    listCards.add(new ModelCardview(database.getInteger(cursor, "id_card"),
                            database.getInteger(cursor, "number"), true));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Reads the cards and their figures again, after a change of data, period or accounts.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void update() {
        readCards();
        notifyDataSetChanged();
    }

    /**
     * Moves a card to another place and saves the new order of all shown cards.
     */
    public void moveCard(int from, int to) {
        // Removes, then inserts at "to": moving 0 to 2 in [A, B, C, D] gives [B, C, A, D]. Every
        // shown card then gets its index as "number"; hidden cards keep their old numbers.
        listCards.add(to, listCards.remove(from));
        for (int i = 0; i < listCards.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("number", i);
            saveCard(listCards.get(i).getIdCard(), values);
        }
        // Only the move is announced; the bound views keep their contents.
        notifyItemMoved(from, to);
    }

    /**
     * Hides a card; ActivityCardViews shows it again.
     */
    public void hideCard(int position) {
        ContentValues values = new ContentValues();
        values.put("show", 0);
        // The card leaves the list and gets show=0 in one step, and notifyItemRemoved shifts the
        // rows after it.
        saveCard(listCards.remove(position).getIdCard(), values);
        notifyItemRemoved(position);
    }

    private void saveCard(int idCard, ContentValues values) {
        // Rows are matched by id_card, never by position.
        database.getWritableDatabase().update("table_cardviews", values, "id_card=?", new String[]{String.valueOf(idCard)});
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These buttons do the same thing on every card, so their listeners are set once per
        // holder; buttonOpen depends on the card and is set at bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cardview, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.buttonAddIncome.setOnClickListener(new CardViewClickRouter(this, 0));
        holder.buttonAddExpense.setOnClickListener(new CardViewClickRouter(this, 1));
        holder.buttonTransfer.setOnClickListener(new CardViewClickRouter(this, 2));
        holder.buttonPeriod.setOnClickListener(new CardViewClickRouter(this, 9));
        holder.buttonHide.setOnClickListener(new CardViewClickRouter(this, 10));
        holder.buttonAccounts.setOnClickListener(new CardViewClickRouter(this, 11));
        holder.buttonSettings.setOnClickListener(new CardViewClickRouter(this, 12));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelCardview card = listCards.get(position);
        Theme theme = new Theme(context, holder.itemView);
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holder.textTitle.setTextColor(theme.getCardviewTitleColor());
        holder.textTitle.setText(card.getTitle());
        // A recycled holder still has the last card's lines and button state, so both are reset
        // before filling.
        holder.layoutLines.removeAllViews();
        holder.layoutButtons.setVisibility(View.GONE);
        holder.buttonOpen.setVisibility(View.VISIBLE);
        holder.buttonOpen.setOnClickListener(new CardViewClickRouter(this, ACTION_OPEN + card.getIdCard()));
        // The tag carries the card id, so hiding finds the card by id even if its position changes
        // before the posted task runs.
        holder.buttonHide.setTag(card.getIdCard());

        int textColor = theme.getCardviewTextColor();
        switch (card.getIdCard()) {
            case CARD_BALANCE:
                // Example: a previous balance of 200, income 50 and expense 30 give a total of
                // 220.
                BalanceCalculator calculator = getCalculator();
                double income = calculator.getTotal("+");
                double expense = calculator.getTotal("-");
                double previous = calculator.getBalancePrevious();
                addLine(holder, textColor, context.getString(R.string.card_previous_balance), previous);
                addLine(holder, textColor, context.getString(R.string.card_income), income);
                addLine(holder, textColor, context.getString(R.string.card_expense), expense);
                addLine(holder, textColor, context.getString(R.string.card_balance_total), previous + income - expense);
                break;
            case CARD_FLOW:
                FlowView flowView = new FlowView(context, textColor, theme.getCardviewBackgroundColor(), 2, getListFlow(), theme.isDark());
                // 200 dp in pixels: a density of 2.0 gives 400.
                int height = (int) (200 * context.getResources().getDisplayMetrics().density);
                holder.layoutLines.addView(flowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                break;
            case CARD_EXPENSES:
            case CARD_INCOMES:
                addCategoryLines(holder, textColor, card.getIdCard() == CARD_INCOMES ? "+" : "-");
                break;
            case CARD_ACCOUNTS:
                addAccountLines(holder, textColor);
                break;
            case CARD_BUDGETS:
                addBudgetLines(holder, textColor);
                break;
            default:
                // Cards 6 to 8: the add buttons, each opens its page of ActivityAddRecords
                holder.layoutButtons.setVisibility(View.VISIBLE);
                holder.buttonOpen.setVisibility(View.GONE);
                break;
        }
        // A card that added no lines and shows no buttons gets a single "empty" line, for example
        // an expense card with no movements in the period.
        if (holder.layoutLines.getChildCount() == 0 && holder.layoutButtons.getVisibility() == View.GONE) {
            addText(holder, textColor, context.getString(R.string.card_empty), "");
        }
    }

    @Override
    public int getItemCount() {
        return listCards.size();
    }

    private BalanceCalculator getCalculator() {
        BalanceCalculator calculator = new BalanceCalculator(context);
        calculator.setToday();
        String date = functions.getDate();
        // Periods are 0 day, 1 week, 2 fortnight, 3 month (the default) and 4 year, as in
        // getPeriodWhere.
        calculator.setDates(preferences.getInt("views_period", 3), functions.getWeekInteger(date),
                functions.getBiweekInteger(date), functions.getMonthInteger(date),
                functions.getYearInteger(date), date);
        return calculator;
    }

    /**
     * Income and expense of the selected accounts in the last seven periods of the chosen one,
     * the current period first (FlowView draws it rightmost).
     */
    private ArrayList<ModelFlow> getListFlow() {
        ArrayList<ModelFlow> list = new ArrayList<>();
        int period = preferences.getInt("views_period", 3);
        BalanceCalculator calculator = new BalanceCalculator(context);
        Calendar calendar = Calendar.getInstance();
        // Seven periods, from the current one backwards, one entry each.
        for (int i = 0; i < 7; i++) {
            // Formatted with Locale.US, so the digits stay Western whatever the device's language.
            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
            calculator.setDates(period, functions.getWeekInteger(date), functions.getBiweekInteger(date),
                    functions.getMonthInteger(date), functions.getYearInteger(date), date);
            list.add(new ModelFlow(getFlowLabel(period, date), calculator.getTotal("+"), calculator.getTotal("-")));
            // A day of the period before
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Fortnight: day 20 becomes the 15th, inside the first fortnight, and day 10 goes back
            // 10 days to the last day of the month before. Month: 20 May becomes 1 May, then 1
            // April.
            switch (period) {
                case 0:
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case 1:
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                    break;
                case 2:
                    if (day > 15) calendar.set(Calendar.DAY_OF_MONTH, 15);
                    else calendar.add(Calendar.DAY_OF_MONTH, -day);
                    break;
                case 4:
                    calendar.add(Calendar.YEAR, -1);
                    break;
                default:
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.MONTH, -1);
                    break;
            }
        }
        return list;
    }

    // Label of a bar: the day, the number of the week or fortnight, the month or the year
    private String getFlowLabel(int period, String date) {
        switch (period) {
            case 0:
                return String.valueOf(functions.getDayInteger(date));
            case 1:
                return String.valueOf(functions.getWeekInteger(date));
            case 2:
                return String.valueOf(functions.getBiweekInteger(date));
            case 4:
                return String.valueOf(functions.getYearInteger(date));
            default:
                String month = functions.getMonthName(date);
                // Month names are cut to three characters; shorter names stay whole.
                return month.length() > 3 ? month.substring(0, 3) : month;
        }
    }

    /**
     * Condition of the chosen period on table_movements, its values added to args.
     */
    private String getPeriodWhere(List<String> args) {
        // Values are appended after those already in args, in placeholder order. Example: period 1
        // appends the year and the week and returns "year=? AND week=?".
        String date = functions.getDate();
        int period = preferences.getInt("views_period", 3);
        if (period == 0) {
            args.add(date);
            return "date=?";
        }
        args.add(String.valueOf(functions.getYearInteger(date)));
        switch (period) {
            case 1:
                args.add(String.valueOf(functions.getWeekInteger(date)));
                return "year=? AND week=?";
            case 2:
                args.add(String.valueOf(functions.getBiweekInteger(date)));
                return "year=? AND fortnight=?";
            case 4:
                return "year=?";
            default:
                args.add(String.valueOf(functions.getMonthInteger(date)));
                return "year=? AND month=?";
        }
    }

    private void addCategoryLines(ViewHolder holder, int textColor, String sign) {
        List<String> args = new ArrayList<>();
        args.add(sign);
        // The sign goes in args first, matching the first placeholder; transfer=0 leaves transfers
        // out.
        String where = "sign=? AND transfer=0 AND " + database.getSqlAccounts() + " AND " + getPeriodWhere(args);
        // One line per category, the largest total first.
        Cursor cursor = database.getWritableDatabase().rawQuery("SELECT category, SUM(amount) FROM table_movements WHERE "
                + where + " GROUP BY category ORDER BY SUM(amount) DESC", args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                addLine(holder, textColor, cursor.getString(0), cursor.getDouble(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void addAccountLines(ViewHolder holder, int textColor) {
        Cursor cursor = database.getCursorOrder("table_accounts", "*", "account");
        if (cursor.moveToFirst()) {
            do {
                String account = database.getString(cursor, "account");
                // The balance covers all dates, not just the period. Example: an initial 100 with
                // sign "-", incomes 50 and expenses 20 give -100 + 50 - 20 = -70.
                double initialBalance = database.getDouble(cursor, "initial_balance");
                // Accounts with sign "-" carry their initial balance as a debt, as in FragmentAccounts.
                if (database.getString(cursor, "sign").equals("-")) initialBalance = initialBalance * -1;
                double balance = initialBalance + getAccountSum(account, "+") - getAccountSum(account, "-");
                addText(holder, textColor, account, currency.format(balance, database.getString(cursor, "iso_code"),
                        database.getSymbolFromAccount(account)));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private double getAccountSum(String account, String sign) {
        Cursor cursor = database.getWritableDatabase().rawQuery(
                "SELECT SUM(amount) FROM table_movements WHERE account=? AND sign=?", new String[]{account, sign});
        // No result row counts as 0.
        double sum = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        cursor.close();
        return sum;
    }

    private void addBudgetLines(ViewHolder holder, int textColor) {
        Cursor cursor = database.getCursorOrder("table_budgets", "*", "number");
        if (cursor.moveToFirst()) {
            do {
                // Shows each budget's planned amount, not what has been spent.
                addLine(holder, textColor, database.getString(cursor, "category"), database.getDouble(cursor, "budget"));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void addLine(ViewHolder holder, int textColor, String label, double amount) {
        addText(holder, textColor, label, currency.format(amount));
    }

    private void addText(ViewHolder holder, int textColor, String label, String value) {
        // The parent is given for layout parameters but not attached, and addView attaches the
        // line afterwards.
        View line = LayoutInflater.from(context).inflate(R.layout.row_cardview_line, holder.layoutLines, false);
        TextView textLabel = line.findViewById(R.id.text1);
        TextView textValue = line.findViewById(R.id.text2);
        textLabel.setText(label);
        textValue.setText(value);
        textLabel.setTextColor(textColor);
        textValue.setTextColor(textColor);
        holder.layoutLines.addView(line);
    }

    private void startAddRecords(int page) {
        preferences.edit().putInt("pager_index", page).apply();
        context.startActivity(new Intent(context, ActivityAddRecords.class));
        // The bottom-in animation applies only when the context is an Activity.
        if (context instanceof Activity) ((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Opens a screen of the side menu of the main screen. It is posted, since the new screen
     * replaces home, and with it the card whose button is still in its click.
     */
    private void openScreen(View view, int menuId) {
        view.post(new CardViewDelayedTask(this, menuId, TASK_OPEN));
    }

    /**
     * Clicks a view of the main screen: a side menu entry, or a button of home that shows its
     * popup or screen.
     */
    private void clickOnMain(int id) {
        ((Activity) context).findViewById(id).performClick();
    }

    /*
     * Buttons of the cards (CardViewClickRouter)
     * */
    void onAddIncomeClick(View view) {
        // Pages 0, 1 and 2 match the income, expense and transfer pages that ActivityMain also
        // uses.
        startAddRecords(0);
    }

    void onAddExpenseClick(View view) {
        startAddRecords(1);
    }

    void onTransferClick(View view) {
        startAddRecords(2);
    }

    // Balance
    void onBalanceDetailsClick(View view) {
        openScreen(view, R.id.menuReportByDate);
    }

    // Expenses by category, the report set to expenses
    void onExpensesDetailsClick(View view) {
        // The report type is written before the screen opens, so the report finds it.
        preferences.edit().putInt("report_category_type", 1).apply();
        openScreen(view, R.id.menuReportByCategory);
    }

    // Incomes by category, the report set to incomes
    void onIncomesDetailsClick(View view) {
        preferences.edit().putInt("report_category_type", 0).apply();
        openScreen(view, R.id.menuReportByCategory);
    }

    void onAccountsDetailsClick(View view) {
        openScreen(view, R.id.menuAccounts);
    }

    void onBudgetsDetailsClick(View view) {
        openScreen(view, R.id.menuBudgets);
    }

    // Incomes and expenses, the report by date showing both
    void onFlowDetailsClick(View view) {
        preferences.edit().putInt("report_date_type", 0).apply();
        openScreen(view, R.id.menuReportByDate);
    }

    // The period of all cards, chosen in the popup of home
    void onPeriodClick(View view) {
        clickOnMain(R.id.actionButtonDate);
    }

    // Hidden after the click, so the button is not removed while it handles it
    void onHideClick(View view) {
        view.post(new CardViewDelayedTask(this, (int) view.getTag(), TASK_HIDE));
    }

    // The accounts the cards count, chosen in the popup of home
    void onAccountsClick(View view) {
        clickOnMain(R.id.cardCurrentAccount);
    }

    // ActivityCardViews: show, hide or reset the cards
    void onSettingsClick(View view) {
        clickOnMain(R.id.actionButtonConfig);
    }

    /*
     * Posted tasks (CardViewDelayedTask)
     * */
    void hideCardById(long idCard) {
        // Searches by id, because the position may have changed between the click and the posted
        // run; hideCard saves the change and animates it.
        for (int i = 0; i < listCards.size(); i++) {
            if (listCards.get(i).getIdCard() == idCard) {
                hideCard(i);
                return;
            }
        }
    }

    void clickMenuById(long menuId) {
        // Menu ids are ints; the long comes from the posted task.
        clickOnMain((int) menuId);
    }

    /**
     * A tap on a pie chart card folds its chart away or shows it again; title and total stay.
     */
    public static void onChartPieClick(HolderChartPie holder, View view) {
        holder.layoutChart.setVisibility(holder.layoutChart.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Views are found once per holder, so binding a recycled card does no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final TextView textTitle;
        public final LinearLayout layoutLines;
        public final LinearLayout layoutButtons;
        public final Button buttonAddIncome;
        public final Button buttonAddExpense;
        public final Button buttonTransfer;
        public final Button buttonOpen;
        public final ImageButton buttonPeriod;
        public final ImageButton buttonHide;
        public final ImageButton buttonAccounts;
        public final ImageButton buttonSettings;

        public ViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            layoutLines = view.findViewById(R.id.layoutLines);
            layoutButtons = view.findViewById(R.id.layoutButtons);
            buttonAddIncome = view.findViewById(R.id.buttonAddIncome);
            buttonAddExpense = view.findViewById(R.id.buttonAddExpense);
            buttonTransfer = view.findViewById(R.id.buttonTransfer);
            buttonOpen = view.findViewById(R.id.buttonOpen);
            buttonPeriod = view.findViewById(R.id.buttonPeriod);
            buttonHide = view.findViewById(R.id.buttonHide);
            buttonAccounts = view.findViewById(R.id.buttonAccounts);
            buttonSettings = view.findViewById(R.id.buttonSettings);
        }
    }
}
