/*
 * Lists the movements of one year, either one month of it or the whole year, and narrows them by a
 * search text and by the account, category and date range chosen in the filter panel. Each change
 * of a filter, the period or the sort order calls updateList. updateList reads the search box on
 * the main thread and queues the query on a single background thread. The new cursor then comes
 * back to the main thread, where it replaces the old one, feeds the list adapter and gives the
 * signed total. The cursor field is shared by the list, the total, the export and the row menu.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.Theme;

/**
 * List of the movements of one month or of a whole year, narrowed by a search text and by the
 * account, category and date range of the filter panel; the list is read on a background thread.
 */
public class FragmentMovementList extends Fragment {

    /**
     * Period positions 1 to 12 are the months of R.array.months; WHOLE_YEAR is the year.
     */
    private static final int WHOLE_YEAR = 13;

    /**
     * Set in onAttach by casting the context, so the host must be an Activity; it is used only to
     * set the transition when the add screen opens.
     */
    private Activity activity;
    private Context context;
    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private Currency currency;

    private ListView listView;
    private View layoutFilter;
    private View layoutSearch;
    private EditText editSearch;
    private TextView textPeriod;
    private TextView textTotal;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDateFrom;
    private TextView textDateTo;

    /**
     * The query reads year, period and the filter fields below from the background thread, and the
     * handlers change them on the main thread just before they queue a refresh.
     */
    private int year;
    /**
     * A value from 1 to 12 means that month of year; WHOLE_YEAR means no month condition is added
     * to the query.
     */
    private int period;
    private boolean ascending = false;
    /**
     * An empty string means the filter is not set, so its condition is left out of the query;
     * clearFilter puts all four filters back to empty.
     */
    private String account = "";
    private String category = "";
    private String dateFrom = "";
    private String dateTo = "";
    /**
     * Copied from the search box by updateList on the main thread, so the worker never has to read
     * the view.
     */
    private String search = "";
    /**
     * The cursor now on screen; it is replaced only on the main thread, and the cursor it replaces
     * is closed there.
     */
    private Cursor cursor;
    /**
     * A single thread runs the queries in the order they were asked for, so the last change of a
     * filter is also the last result shown.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_movement_list, container, false);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        currency = new Currency(context);
        Theme theme = new Theme(context, layout);
        theme.setLayoutMain(R.id.layoutMain);

        listView = theme.setListView(R.id.listView);
        layoutFilter = layout.findViewById(R.id.layoutFilter);
        layoutSearch = layout.findViewById(R.id.layoutSearch);
        editSearch = theme.setEditText(R.id.editSearch);
        textPeriod = theme.setSpinner(R.id.spinnerPeriod);
        textTotal = theme.setTotalText(R.id.textTotal);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        textDateFrom = theme.setSpinner(R.id.textDate1);
        textDateTo = theme.setSpinner(R.id.textDate2);

        // Each listener is given its own position in this array, so that index is all it has to
        // tell the buttons apart; reordering the array changes which action a view gets.
        int[] ids = {R.id.imageFilter, R.id.imageSearch, R.id.buttonOrder, R.id.buttonLeft, R.id.buttonRight,
                R.id.spinnerAccount, R.id.spinnerCategory, R.id.textDate1, R.id.textDate2, R.id.buttonExport,
                R.id.buttonClear, R.id.imageClose, R.id.actionButtonAdd};
        for (int i = 0; i < ids.length; i++) {
            layout.findViewById(ids[i]).setOnClickListener(new MovementListClickListener(this, i));
        }
        textPeriod.setOnClickListener(v -> showDialogPeriods());
        listView.setOnItemClickListener(this::onMovementItemClick);
        // Each edited character queues a new query, so the list follows the search text as it is
        // typed.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateList();
            }
        });
        // The list opens on the current month; period holds a month number from 1 to 12 here,
        // never WHOLE_YEAR.
        year = functions.getYearInteger(functions.getDate());
        period = functions.getMonthInteger(functions.getDate());
        // Only the filter fields and labels are reset here; the first query runs from onResume.
        clearFilter();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from editing or adding a movement
        updateList();
    }

    @Override
    public void onDestroy() {
        // The executor is shut down after the cursor is closed, and a query that is already queued
        // can still run and post its result; onListUpdated drops that result once isAdded is
        // false.
        if (cursor != null) cursor.close();
        executor.shutdown();
        super.onDestroy();
    }

    private void updateList() {
        search = editSearch.getText().toString().trim();
        // Index 0 is the runnable that runs updateListInBackground on the worker thread.
        executor.execute(new MovementListRunnable(this, 0));
    }

    /**
     * Builds the query from the period and the filters, with every value as a parameter.
     */
    void updateListInBackground() {
        // Example: the filters set to March, one account and the search text "rent" give "year=?
        // AND month=? AND account=? AND (detail LIKE ? OR category LIKE ? OR account LIKE ?)". The
        // arguments are then the year, "3", the account name and "%rent%" three times, in that
        // order.
        StringBuilder where = new StringBuilder("year=?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(year));
        if (period != WHOLE_YEAR) {
            where.append(" AND month=?");
            args.add(String.valueOf(period));
        }
        if (!account.isEmpty()) {
            where.append(" AND account=?");
            args.add(account);
        }
        if (!category.isEmpty()) {
            where.append(" AND category=?");
            args.add(category);
        }
        if (!dateFrom.isEmpty()) {
            where.append(" AND date_idx>=?");
            // The date index is taken at the first second of the start day and at the last second
            // of the end day, so both chosen days are wholly inside the range.
            args.add(functions.getDateIdx(dateFrom, "00:00:00"));
        }
        if (!dateTo.isEmpty()) {
            where.append(" AND date_idx<=?");
            args.add(functions.getDateIdx(dateTo, "23:59:59"));
        }
        if (!search.isEmpty()) {
            where.append(" AND (detail LIKE ? OR category LIKE ? OR account LIKE ?)");
            // The same pattern fills each of the three LIKE placeholders, so the args list stays
            // aligned with the question marks.
            for (int i = 0; i < 3; i++) args.add("%" + search + "%");
        }
        Cursor newCursor = database.getReadableDatabase().query("table_movements", null, where.toString(),
                args.toArray(new String[0]), null, null, ascending ? "date_idx ASC" : "date_idx DESC");
        // A query cursor first reads its rows when they are counted, so this call does the
        // database read here on the worker thread rather than later on the main thread.
        newCursor.getCount();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The old cursor is closed only after onListUpdated has given the adapter the new one,
            // so the list never reads a closed cursor.
            Cursor old = cursor;
            cursor = newCursor;
            onListUpdated();
            if (old != null) old.close();
        });
    }

    /**
     * Shows the rows read and their total, incomes less expenses.
     */
    void onListUpdated() {
        if (!isAdded()) return;
        listView.setAdapter(new AdapterList(context, cursor, database, functions, currency, 1, true));
        double total = 0;
        // Moving to position -1 first makes the loop start at the first row, whatever position the
        // adapter left the cursor in.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            double amount = database.getDouble(cursor, "amount");
            // A sign of "+" adds the amount and any other sign subtracts it; for example, an
            // income of 100 and an expense of 30 give 70.
            total += database.getString(cursor, "sign").equals("+") ? amount : -amount;
        }
        textTotal.setText(currency.format(total));
        // Month numbers 1 to 12 are positions 0 to 11 of R.array.months, hence the minus one.
        String month = period == WHOLE_YEAR ? getString(R.string.all) : functions.getElementFromResource(period - 1, R.array.months);
        textPeriod.setText(month + ", " + year);
    }

    private void clearFilter() {
        account = "";
        category = "";
        dateFrom = "";
        dateTo = "";
        spinnerAccount.setText(R.string.account_all);
        spinnerCategory.setText(R.string.category_all);
        textDateFrom.setText(R.string.add_date);
        textDateTo.setText(R.string.add_date);
    }

    private void showDialogPeriods() {
        // The months come at positions 0 to 11 and "all" at position 12, so onPeriodSelected's
        // position + 1 gives 1 to 12 or 13, which is WHOLE_YEAR.
        ArrayList<String> list = new ArrayList<>(functions.getListFromResource(R.array.months));
        list.add(getString(R.string.all));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listPeriods = customDialog.setListViewDialog(R.id.listView);
        listPeriods.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        listPeriods.setOnItemClickListener(new MovementListItemClickListener(this, list, dialog, 2));
    }

    /**
     * Steps one month, or one year when the whole year is shown.
     */
    private void movePeriod(int step) {
        // In whole-year mode the arrows move by years and the period stays WHOLE_YEAR.
        if (period == WHOLE_YEAR) {
            year += step;
        } else {
            period += step;
            // The month wraps into the next or previous year: period 12 with step +1 becomes 1 of
            // the next year, and period 1 with step -1 becomes 12 of the year before.
            if (period < 1 || period > 12) {
                year += step;
                period = (period < 1) ? 12 : 1;
            }
        }
        updateList();
    }

    void onFilterClick(View view) {
        layoutFilter.setVisibility(layoutFilter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onSearchClick(View view) {
        layoutSearch.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
    }

    void onCloseSearchClick(View view) {
        // Clearing the text triggers the watcher, which reloads the list with no search before the
        // box is hidden.
        editSearch.setText("");
        layoutSearch.setVisibility(View.GONE);
    }

    void onSortClick(View view) {
        ascending = !ascending;
        updateList();
    }

    void onPreviousPeriodClick(View view) {
        movePeriod(-1);
    }

    void onNextPeriodClick(View view) {
        movePeriod(1);
    }

    void onSelectAccountClick(View view) {
        // The current account is passed so the list can mark it, and the dialog index 0 sends the
        // choice to onAccountSelected.
        ArrayList<ModelAccounts> list = database.getListRowAccounts(account);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listAccounts = customDialog.setListViewDialog(R.id.listView);
        listAccounts.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        listAccounts.setOnItemClickListener(new MovementListItemClickListener(this, list, dialog, 0));
    }

    /**
     * Categories used by the movements, of the chosen account when there is one.
     */
    void onSelectCategoryClick(View view) {
        ArrayList<String> list = new ArrayList<>();
        // With no account chosen, both the condition and its arguments are null, so categories
        // come from every movement of every period.
        String where = account.isEmpty() ? null : "account=?";
        String[] args = account.isEmpty() ? null : new String[]{account};
        // The first argument asks for distinct rows, so each category appears once, in
        // alphabetical order; the try block closes the cursor after the loop.
        try (Cursor categories = database.getReadableDatabase().query(true, "table_movements", new String[]{"category"},
                where, args, null, null, "category", null)) {
            while (categories.moveToNext()) list.add(categories.getString(0));
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listCategories = customDialog.setListViewDialog(R.id.listView);
        listCategories.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        listCategories.setOnItemClickListener(new MovementListItemClickListener(this, list, dialog, 1));
    }

    void onSelectDateFromClick(View view) {
        // The calendar opens on the date already chosen, or on today when none is set; a picked
        // date is stored as returned and shown formatted.
        DialogCalendar.newInstance(context, dateFrom.isEmpty() ? functions.getDate() : dateFrom, date -> {
            dateFrom = date;
            textDateFrom.setText(functions.getDateToDisplay(date));
            updateList();
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void onSelectDateToClick(View view) {
        DialogCalendar.newInstance(context, dateTo.isEmpty() ? functions.getDate() : dateTo, date -> {
            dateTo = date;
            textDateTo.setText(functions.getDateToDisplay(date));
            updateList();
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void onExportClick(View view) {
        // The rows currently listed are exported, with the year and period to describe them.
        new FileShare(context).setFileExcelFromMovementList(cursor, year, period);
    }

    void onClearFilterClick(View view) {
        clearFilter();
        updateList();
    }

    void onAddRecordClick(View view) {
        startActivity(new Intent(context, ActivityAddRecords.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Storing the name as the filter, showing it and reloading are shared by all three ways of
     * choosing an account.
     */
    private void setAccount(ModelAccounts selected) {
        account = selected.getAccount();
        spinnerAccount.setText(account);
        updateList();
    }

    void onAccountSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        setAccount((ModelAccounts) list.get(position));
        dialog.dismiss();
    }

    void onCategorySelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        category = (String) list.get(position);
        spinnerCategory.setText(category);
        dialog.dismiss();
        updateList();
    }

    void onPeriodSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        // Positions 0 to 11 become months 1 to 12, and position 12 ("all") becomes WHOLE_YEAR.
        this.period = position + 1;
        dialog.dismiss();
        updateList();
    }

    public void onAccountItemSelected(List list, AdapterAccountsSelection adapter, AdapterView parent, View view, int position, long id) {
        ModelAccounts selected = (ModelAccounts) list.get(position);
        // Only the chosen entry stays marked, since items are compared by identity, and the
        // adapter is told to redraw the marks.
        for (Object item : list) ((ModelAccounts) item).setSelected(item == selected);
        adapter.notifyDataSetChanged();
        setAccount(selected);
    }

    public void onPopupAccountSelected(PopupWindow popupWindow, List list, AdapterView parent, View view, int position, long id) {
        setAccount((ModelAccounts) list.get(position));
        popupWindow.dismiss();
    }

    /**
     * Menu of the list: export it or clear the filters.
     */
    void onPopupMenuItemSelected(PopupWindow popupWindow, AdapterView parent, View view, int position, long id) {
        popupWindow.dismiss();
        // Position 0 exports the list and any other position clears the filters.
        if (position == 0) onExportClick(view);
        else onClearFilterClick(view);
    }

    /**
     * A movement of the list opens its edit / copy / delete menu.
     */
    public void onMovementItemClick(AdapterView parent, View view, int position, long id) {
        // The menu gets the adapter on screen and the total view, together with the row id.
        MenuRecords menuRecords = new MenuRecords(context, (AdapterList) listView.getAdapter());
        menuRecords.setValues(id, "*");
        menuRecords.setTotal(textTotal);
        menuRecords.show(view);
    }
}
