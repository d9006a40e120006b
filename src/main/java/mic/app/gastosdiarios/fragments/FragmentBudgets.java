/*
 * Shows the spending budgets with a total spent against the summed budget amounts and a progress
 * bar, for a month and year the user steps through or picks. On each resume, one background task
 * recomputes the spent amount of every budget row from the movements, writes it back, and then
 * posts to the main thread to swap in a fresh budgets cursor and update the totals. The isUpdating
 * and isPending flags keep refreshes from overlapping. Tapping a budget stores its id in pointer,
 * which the edit, delete and detail dialogs then look up in the shared cursor. Adding, item
 * actions and account choice first check the license.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterBudgets;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.adapters.UiHelper;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentBudgets extends Fragment {

    private static final String TAG = "FRAGMENT_BUDGETS";
    /**
     * Passed to AdapterList when the detail dialog builds its list of movements.
     */
    private static final int TEXT_SMALL = 0;
    /**
     * Period codes kept in the period column of table_budgets. getWhere switches on them, and they
     * are also used as indexes into listPeriods.
     */
    private static final int BUDGET_BY_DAY = 0;
    private static final int BUDGET_BY_WEEK = 1;
    private static final int BUDGET_BY_BIWEEK = 2;
    private static final int BUDGET_BY_MONTH = 3;
    private static final int BUDGET_BY_YEAR = 4;
    /**
     * Compared in menuAction with the position of the tapped row in the actions popup. The details
     * entry is appended after the shared actions.
     */
    private static final int BUDGET_EDIT = 0;
    private static final int BUDGET_DELETE = 1;
    private static final int BUDGET_DETAILS = 2;
    /**
     * Direction codes understood by go.
     */
    private static final int BUDGET_GO_LEFT = 0;
    private static final int BUDGET_GO_RIGHT = 1;
    /**
     * Length in milliseconds of the shake played on the category row when no category has been
     * chosen.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    /**
     * Set when a movement in the detail dialog is opened for actions, so closeDetail only
     * refreshes when something may have changed.
     */
    private boolean isEdited;
    /**
     * isUpdating is true while a refresh is running. isPending records that another refresh was
     * asked for meanwhile, so updateFinished runs exactly one more.
     */
    private boolean isUpdating = false;
    private boolean isPending = false;
    private Context context;
    private SharedPreferences preferences;
    private AdapterBudgets adapter;
    private PurchaseManager purchaseManager;
    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private Theme theme;
    /**
     * Budgets cursor that backs the list adapter. updateAdapter replaces it, and
     * moveCursorToPointer positions it for the edit and detail dialogs.
     */
    private Cursor cursor;
    private Currency currency;

    /**
     * Views of the edit dialog, fetched again each time showDialogEdit runs. The selection
     * callbacks write into whichever dialog was built last.
     */
    private EditText editBudget;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView spinnerPeriod;
    private ImageView imageAccount;
    private ImageView imageCategory;

    /**
     * Period names, indexed directly by the period codes above.
     */
    private List<String> listPeriods;
    private RelativeLayout layoutCategory;
    private ListView listBudgets;
    private LinearLayout layoutProgress;
    private TextView textMonth;
    private TextView textTotal;
    private TextView textBudget;
    private ProgressBar progressBudget;

    /**
     * _id of the budget chosen from the list. It is set to 0 for a new budget before writeBudget
     * is called.
     */
    private int pointer;
    /**
     * Period code currently chosen in the edit dialog.
     */
    private int period;
    /**
     * Month 1 to 12 and year used to build the date filter in getWhere.
     */
    private int month;
    private int year;
    /**
     * Accumulated by readDatabase on the worker thread and shown by updateTotal after the result
     * is posted back.
     */
    private double totalAmount;
    private double totalBudget;
    private String nameMonth;
    /**
     * Account shown in the edit dialog. It also scopes the category list and the category icon
     * lookup.
     */
    private String accountBudget;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);
        currency = new Currency(context);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        purchaseManager = new PurchaseManager(context);
        preferences = functions.getSharedPreferences();
        accountBudget = database.getFirstSelectedAccount();
        // Month and year come back from the values saveChanges stored, and fall back to today's
        // date the first time.
        month = preferences.getInt("budget_number_month", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt("budget_number_year", functions.getYearInteger(functions.getDate()));
        theme = new Theme(context, view);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        ImageButton buttonLeft = theme.setImageButtonCell(R.id.buttonLeft);
        ImageButton buttonRight = theme.setImageButtonCell(R.id.buttonRight);
        textMonth = theme.setCellSunday(R.id.textMonth);
        // Has to run after textMonth is fetched, because it writes the label into that view.
        updateNameMonth();
        // The period migration runs before the first budgets cursor is opened, so the adapter
        // reads the shifted values.
        updatePeriods();
        listPeriods = functions.getListFromResource(R.array.reports_03);
        // With this element removed, the list positions match the period codes used as indexes by
        // showDialogEdit and periodSelected.
        listPeriods.remove(1);
        cursor = getBudgetsCursor();
        adapter = new AdapterBudgets(context, cursor, database, functions);
        listBudgets = theme.setListView(R.id.listBudgets, 5);
        listBudgets.setAdapter(adapter);

        // The add button belongs to the activity, so each time the view is created it is rebound
        // to this fragment's handler.
        ActivityMain.actionButtonAdd.setOnClickListener(v -> addBudgetClick());
        listBudgets.setOnItemClickListener((parent, itemView, position, id) -> budgetItemClick(itemView, id));
        buttonLeft.setOnClickListener(v -> previousMonth());
        buttonRight.setOnClickListener(v -> nextMonth());
        textMonth.setOnClickListener(v -> monthsClick());

        theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        textTotal = theme.setTextView(R.id.textTotal);
        textBudget = theme.setTextView(R.id.textBudget);
        progressBudget = view.findViewById(R.id.progressBudget);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes only the latest budgets cursor, the one the adapter holds at that moment.
        if (cursor != null) cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
        // Refreshing on every resume brings in movements added or changed on other screens.
        updateOnBackground();
    }

    /**
     * Starts a refresh, or only marks one as pending if a refresh is already running. The totals
     * are zeroed here because readDatabase adds to them, and the list is hidden behind the
     * progress layout until updateFinished.
     */
    public void updateOnBackground() {
        if (isUpdating) {
            isPending = true;
            return;
        }
        isUpdating = true;
        totalAmount = 0;
        totalBudget = 0;
        listBudgets.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        updateInBackground();
                    }
                });
    }

    /**
     * Checks that the fragment still has an activity and a view before the posted result touches
     * the UI. The background read may finish after the user has left the screen.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() &&
                getActivity() != null &&
                !isDetached() &&
                isAdded() &&
                getView() != null;
    }

    public void addBudgetClick() {
        if (purchaseManager.isLicensed()) {
            showDialogEdit(true);
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    public void budgetItemClick(View itemView, long id) {
        if (purchaseManager.isLicensed()) {
            showMenuActions(itemView, id);
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    void previousMonth() {
        go(BUDGET_GO_LEFT);
    }

    void nextMonth() {
        go(BUDGET_GO_RIGHT);
    }

    void monthsClick() {
        showDialogMonths();
    }

    /**
     * Runs on the main thread. isUpdating is cleared even when the fragment is no longer shown, so
     * a later refresh is not blocked, and a pending request then starts one new refresh.
     */
    void updateFinished() {
        if (isFragmentSafe()) {
            listBudgets.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            updateAdapter();
            updateTotal();
        }
        isUpdating = false;
        if (isPending) {
            isPending = false;
            updateOnBackground();
        }
    }

    void updateInBackground() {
        // Only one refresh runs at a time. A request made meanwhile is held and started again
        // from updateFinished.
        readDatabase();

        // Views may only be changed on the main thread, so the result is posted to the main looper
        // instead of being applied from the worker.
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateFinished();
                            }
                        });
    }

    /**
     * For each budget row, sums the matching expenses through getSum and stores that spent value
     * with setTotalSpent. It then adds the spent value and the budget amount to the running
     * totals. Example: budgets of 100 and 50 with 30 and 70 spent give totalAmount 100 and
     * totalBudget 150. It uses its own local cursor, never the adapter's.
     */
    private void readDatabase() {
        Cursor cursor = database.getCursorOrder("table_budgets", "*", "_id");
        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                int period = database.getInteger(cursor, "period");
                double amount = database.getDouble(cursor, "budget");
                double total = getSum(account, category, period);
                Log.i(TAG, "account: " + account + ", category: " + category + ", period: " + period + ", total: " + total);
                database.setTotalSpent(id, total);
                totalAmount += total;
                totalBudget += amount;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    void accountsClick() {
        showDialogAccounts();
    }

    void categoryClick() {
        showDialogCategories();
    }

    void periodClick() {
        showDialogPeriods();
    }

    private void saveClick(Dialog dialog) {
        saveBudget(dialog);
    }

    /**
     * The list is refreshed so the saved row and its spent total appear, and then the edit dialog
     * is closed.
     */
    private void updateOnFinishSaveBudget(Dialog dialog) {
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * List positions start at 0 and months at 1, so position 0 becomes month 1. The month name
     * from the list replaces the label and the totals are recomputed.
     */
    void monthSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        month = position + 1;
        nameMonth = (String) list.get(position);
        String text = nameMonth + ", " + year;
        textMonth.setText(text);
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * The position is stored as the period code, which works because listPeriods is indexed by
     * those codes.
     */
    void periodSelected(Dialog dialog, AdapterView parent, View view, int position, long id) {
        period = position;
        spinnerPeriod.setText(listPeriods.get(position));
        dialog.dismiss();
    }

    /**
     * Changing the account resets the category to its placeholder, because the category list is
     * looked up for accountBudget.
     */
    void accountSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        ModelAccounts account = (ModelAccounts) list.get(position);
        accountBudget = account.getAccount();
        spinnerAccount.setText(accountBudget);
        imageAccount.setImageResource(account.getResource());

        spinnerCategory.setText(R.string.spinner_category);
        imageCategory.setImageResource(R.drawable.cat_symbol_10);
        dialog.dismiss();
    }

    void categorySelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        ModelCategories category = (ModelCategories) list.get(position);
        spinnerCategory.setText(category.getCategory());
        imageCategory.setImageResource(category.getResource());
        dialog.dismiss();
    }

    /**
     * The popup is closed after whichever action was chosen. A position outside the three codes
     * only closes it.
     */
    public void menuAction(View itemView, Dialog dialog, int position) {
        switch (position) {
            case BUDGET_EDIT:
                showDialogEdit(false);
                break;
            case BUDGET_DELETE:
                showDialogDelete(itemView);
                break;
            case BUDGET_DETAILS:
                showDialogDetail();
                break;
        }
        dialog.dismiss();
    }

    public void deleteConfirm(View itemView, Dialog dialog) {
        delete(itemView, dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Deletes the row whose _id equals pointer and plays the delete animation on the tapped item.
     * The refresh is delayed by the animation time so the list is not rebuilt while the item is
     * still animating.
     */
    private void delete(View itemView, Dialog dialog) {
        database.delete("table_budgets", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);
        dialog.dismiss();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
        itemView.startAnimation(animation);
        new Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateOnBackground();
                            }
                        },
                        functions.getAnimationDelay());
    }

    /**
     * Opens the record actions for one movement and hands them the detail adapter and total view.
     * isEdited is flagged so that closing the detail recomputes the budget totals.
     */
    public void onDetailItemClick(AdapterList adapter, TextView textTotal, View itemView, long id) {
        isEdited = true;
        MenuRecords menu = new MenuRecords(context, adapter);
        menu.setValues(id, "-");
        menu.setTotal(textTotal);
        menu.show(itemView);
    }

    /**
     * Exports the detail movements together with the selected year and month.
     */
    private void exportDetail(Cursor cursor, View view) {
        FileShare file = new FileShare(context);
        file.setFileExcelFromMovementList(cursor, year, month);
    }

    /**
     * The detail cursor belongs to the dialog, so it is closed here. The budgets refresh happens
     * only when isEdited was set.
     */
    public void closeDetail(Dialog dialog, Cursor cursor) {
        cursor.close();
        dialog.dismiss();
        if (isEdited) updateOnBackground();
    }

    /**
     * Both checks always run, so an empty or zero amount and a missing category are reported
     * together. For example, "0" converts to 0 and is rejected. The row is written with a spent
     * amount of 0, and the refresh that follows recomputes it.
     */
    private void saveBudget(Dialog dialog) {
        String amount = editBudget.getText().toString();
        String account = spinnerAccount.getText().toString();
        String category = spinnerCategory.getText().toString();
        double budget = functions.strToDouble(editBudget.getText().toString());
        boolean isAllFull = true;
        if (amount.equals("") || functions.strToDouble(amount) == 0) {
            isAllFull = false;
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        }
        if (category.equals(context.getString(R.string.spinner_category))) {
            isAllFull = false;
            startAnimationCategory();
        }
        if (isAllFull) {
            database.writeBudget(pointer, account, category, period, 0, budget, "", "", false);
            functions.toast(R.string.message_toast_01);
            updateOnFinishSaveBudget(dialog);
        }
    }

    /**
     * Stores the month, year and label so onCreateView can restore them.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("budget_number_month", month);
        editor.putInt("budget_number_year", year);
        editor.putString("budget_name_month", nameMonth);
        editor.apply();
    }

    /**
     * Appends an entry for all accounts, with a card icon. It is marked as selected when the field
     * already shows it.
     */
    private void showDialogAccounts() {
        if (purchaseManager.isLicensed()) {
            String account = spinnerAccount.getText().toString();
            List list = database.getListRowAccounts(account);
            String all = context.getString(R.string.account_all);
            boolean selected = account.equals(all);
            list.add(new ModelAccounts(all, R.drawable.acc_cards, selected));

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, itemView, position, id) -> accountSelected(list, dialog, parent, itemView, position, id));
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    /**
     * Appends an entry for all categories of the current account. It is marked as selected when
     * the field already shows it.
     */
    private void showDialogCategories() {
        String category = spinnerCategory.getText().toString();
        List list = database.getListRowCategories(category, "-", accountBudget, false);
        boolean selected = (category.equals(context.getString(R.string.category_all)) || category.equals(context.getString(R.string.category_all)));
        list.add(new ModelCategories(context.getString(R.string.category_all), "-", accountBudget, R.drawable.cat_all, selected));

        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(context, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, itemView, position, id) -> categorySelected(list, dialog, parent, itemView, position, id));
        } else {
            customDialog.showDialogCreateCategories(accountBudget);
        }
    }

    /**
     * Asks for confirmation. Only the yes button deletes, and no just closes the dialog.
     */
    private void showDialogDelete(View itemView) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);
        buttonOk.setOnClickListener(v -> deleteConfirm(itemView, dialog));
        buttonCancel.setOnClickListener(v -> dismissDialog(dialog));
    }

    private void showDialogDetail() {
        isEdited = false;
        Currency currency = new Currency(context);
        // This reads the shared budgets cursor after moving it to the tapped budget. The local
        // cursor declared below shadows the field only from that line on.
        moveCursorToPointer();
        // The header total comes from the amount column of the budget row the cursor was moved to.
        double amount = database.getDouble(cursor, "amount");
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        int period = database.getInteger(cursor, "period");
        // The budget's date, account and category filter is narrowed to rows signed '-', which are
        // expenses.
        String where = getWhere(account, category, period) + " AND sign='-'";
        // This cursor feeds the detail list and export, and closeDetail closes it.
        Cursor cursor = database.getCursorWhere("table_movements", "*", where, "date_idx");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listDetail = customDialog.setListViewDialog(R.id.listDetail, 5);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        textTotal.setText(currency.format(amount));
        Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);

        // When the currency is hidden, a line naming its ISO code is shown instead.
        if (currency.isCurrencyHidden()) {
            String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);

        listDetail.setOnItemClickListener((parent, itemView, position, id) -> onDetailItemClick(adapter, textTotal, itemView, id));
        buttonExport.setOnClickListener(v -> exportDetail(cursor, v));
        buttonClose.setOnClickListener(v -> closeDetail(dialog, cursor));

        // With no matching movements, a message is shown and export is disabled. The dialog stays
        // open.
        if (cursor.getCount() == 0) {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
            buttonExport.setEnabled(false);
        }
    }

    /**
     * Builds the budget dialog either empty for a new budget or filled from the budget at pointer.
     * It stores its views in fields so the selection callbacks can update them.
     */
    private void showDialogEdit(boolean newBudget) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_budget, true);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        imageAccount = dialog.findViewById(R.id.imageAccount);
        imageCategory = dialog.findViewById(R.id.imageCategory);
        editBudget = customDialog.setEditDialog(R.id.editAmount);
        spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerPeriod = customDialog.setSpinnerDialog(R.id.spinnerPeriod);
        layoutCategory = dialog.findViewById(R.id.layoutCategory);
        LinearLayout layoutDate = dialog.findViewById(R.id.layoutDate);
        layoutDate.setVisibility(View.GONE);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // Links the amount field to the save button through functions.getWatcher.
        editBudget.addTextChangedListener(functions.getWatcher(editBudget, buttonSave));

        if (newBudget) {
            // New budgets start with pointer 0, a monthly period, the current account and the
            // category placeholder. Save starts disabled.
            pointer = 0;
            period = BUDGET_BY_MONTH;
            title.setText(R.string.budget_new);
            editBudget.setText("");
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(R.string.spinner_category);
            spinnerPeriod.setText(listPeriods.get(period));
            imageAccount.setImageResource(database.getAccountIcon(accountBudget));
            imageCategory.setImageResource(R.drawable.cat_symbol_10);
            buttonSave.setEnabled(false);
        } else {
            // Reads the chosen row from the shared cursor. If pointer matches no row,
            // moveCursorToPointer leaves the cursor past the end.
            moveCursorToPointer();
            accountBudget = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            period = database.getInteger(cursor, "period");
            String amount = database.getString(cursor, "budget");
            int iconCategory = database.getCategoryIcon(category, "-", accountBudget, false);
            int iconAccount = database.getAccountIcon(accountBudget);
            // The "all" category and "all" account get fixed icons instead of the database lookup.
            iconCategory = category.equals(context.getString(R.string.category_all)) ? R.drawable.cat_all : iconCategory;
            iconAccount = accountBudget.equals(context.getString(R.string.account_all)) ? R.drawable.acc_cards : iconAccount;
            title.setText(R.string.budget_edit);
            editBudget.setText(amount);
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(category);
            spinnerPeriod.setText(listPeriods.get(period));
            imageAccount.setImageResource(iconAccount);
            imageCategory.setImageResource(iconCategory);
        }

        spinnerAccount.setOnClickListener(v -> accountsClick());
        spinnerCategory.setOnClickListener(v -> categoryClick());
        spinnerPeriod.setOnClickListener(v -> periodClick());
        buttonSave.setOnClickListener(v -> saveClick(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The current label is passed as the item to mark in the month list.
     */
    private void showDialogMonths() {
        String item = textMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = getMonths();
        ListView listView = functions.createListToChoose(dialog, item, list);
        listView.setOnItemClickListener((parent, view, position, id) -> monthSelected(list, dialog, parent, view, position, id));
    }

    private void showDialogPeriods() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, listPeriods.get(period), listPeriods);
        listView.setOnItemClickListener((parent, view, position, id) -> periodSelected(dialog, parent, view, position, id));
    }

    /**
     * The tapped row's list id is kept as pointer for the follow-up action. A details entry is
     * added after the shared actions, and the popup is placed next to the tapped item.
     */
    private void showMenuActions(View itemView, long id) {
        pointer = (int) id;
        final Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);
        List list = functions.getListActions(false);
        ModelImageText model = new ModelImageText(R.drawable.option_details, R.string.budget_detail);
        list.add(model);
        ListView listMenu = customDialog.setListViewDialog(R.id.listView);
        listMenu.setAdapter(new AdapterImageText(context, functions.isTablet(), list, true));
        listMenu.setOnItemClickListener((parent, view, position, itemId) -> menuAction(itemView, dialog, position));
        customDialog.setPositionChange(dialog, itemView);
    }

    private void startAnimationCategory() {
        // Shakes the category row to show which field is missing, and shows a toast with the
        // reason.
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        functions.toast(R.string.message_attention_33);
    }

    /**
     * Opens a new cursor so the list shows the spent totals that readDatabase just wrote, then
     * hands it to the adapter.
     */
    private void updateAdapter() {
        cursor = getBudgetsCursor();
        adapter.changeCursor(cursor);
    }

    /**
     * Builds a label such as "<third month name>, year" from month 3, using array index 2. A month
     * outside 1 to 12 keeps the previous label.
     */
    private void updateNameMonth() {
        if (month >= 1 && month <= 12) nameMonth = functions.getElementFromResource((month - 1), R.array.months) + ", " + year;
        textMonth.setText(nameMonth);
    }

    // One-time migration: shifts every stored budget period down by one
    private void updatePeriods() {
        // This preference row marks the migration as done. When it exists, nothing is rewritten.
        String sql = "SELECT * FROM table_preferences WHERE key = 'budget_reduce_period'";
        Cursor cursor = database.getCursor(sql);
        if (!cursor.moveToFirst()) {
            cursor = database.getCursorOrder("table_budgets", "*", "_id");
            if (cursor.moveToFirst()) {
                do {
                    int id = database.getInteger(cursor, "_id");
                    String account = database.getString(cursor, "account");
                    String category = database.getString(cursor, "category");
                    int period = database.getInteger(cursor, "period");
                    double total = database.getDouble(cursor, "amount");
                    double budget = database.getDouble(cursor, "budget");
                    // Rows with period 0 are left as they are. The others are rewritten one step
                    // lower, keeping their total and budget.
                    if (period >= 1) {
                        database.writeBudget(id, account, category, period - 1, total, budget, "", "", true);
                    }
                } while (cursor.moveToNext());
            }
            // Writes the marker so the shift runs only once.
            database.writePreference(0, "budget_reduce_period", "true");
        }
    }

    private Cursor getBudgetsCursor() {
        // Budgets are listed in category order.
        return database.getCursorOrder("table_budgets", "*", "category");
    }

    /**
     * Leaves the cursor on the row whose _id equals pointer. With no match, the loop runs off the
     * end and the cursor stays past the last row.
     */
    private void moveCursorToPointer() {
        if (cursor.moveToFirst()) {
            do {
                if (database.getInteger(cursor, "_id") == pointer) return;
            } while (cursor.moveToNext());
        }
    }

    /**
     * Month names in array order, so index 0 is the first month and monthSelected can add 1.
     */
    private List<String> getMonths() {
        String[] array = getResources().getStringArray(R.array.months);
        List<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    private void updateTotal() {
        textTotal.setText(currency.format(totalAmount));
        textBudget.setText(currency.format(totalBudget));
        // Theme draws the progress bar from spent against budget and styles the total text from
        // the same values.
        theme.setProgressBudget(textTotal, progressBudget, totalAmount, totalBudget);
    }

    /**
     * Sums the rows for each account separately and converts each account's sum by its stored
     * rate. The rate is applied only when the account's ISO code is set, differs from the main one
     * and the rate is above 0. Example: account sums of 100 in the main currency and 20 at rate
     * 1.5 add up to 130. Apostrophes in account names are doubled so the SQL literal stays intact.
     */
    public double getSumMultiCurrency(String sql, String where) {
        double result = 0;
        String mainISO = database.getISOCode();
        Cursor cursor = database.getCursorOrder("table_accounts", "*", "account");
        if (cursor.moveToFirst()) {
            do {
                double sum;
                String account = database.getString(cursor, "account");
                String isoCode = database.getString(cursor, "iso_code");
                double rate = database.getDouble(cursor, "rate");
                if (where.isEmpty()) {
                    sum = database.getSum(sql, "account ='" + account.replace("'", "''") + "'");
                } else {
                    sum = database.getSum(sql, "account ='" + account.replace("'", "''") + "' AND " + where);
                }
                if (!mainISO.equals(isoCode) && !isoCode.isEmpty() && rate > 0) {
                    sum = sum * rate;
                }
                result += sum;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Builds the budget's filter and adds up the matching amounts across all accounts.
     */
    private double getSum(String account, String category, int period) {
        String where = getWhere(account, category, period);
        return getSumMultiCurrency("-", where);
    }

    /**
     * Builds the WHERE clause for a budget. The date is today's day of the month with the selected
     * month and year, joined by '/'. Week and fortnight numbers come from that date. Example: a
     * monthly budget in month 5 gives "year='<year>' AND month='5'". Unless the account or
     * category is the "all" entry, it adds a filter for it, and it always appends the transfer
     * clause.
     */
    private String getWhere(String account, String category, int period) {
        String where = "";
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        StringBuilder builder = new StringBuilder();
        UiHelper.appendDoubleDigit(functions, day, builder, "/");
        UiHelper.appendDoubleDigit(functions, month, builder, "/");
        String date = builder.append(year).toString();

        switch (period) {
            case BUDGET_BY_DAY:
                where = "date='" + date + "'";
                break;
            case BUDGET_BY_WEEK:
                int iWeek = functions.getWeekInteger(date);
                where = "year='" + year + "' AND week='" + iWeek + "'";
                break;
            case BUDGET_BY_BIWEEK:
                int iBiweek = functions.getBiweekInteger(date);
                where = "year='" + year + "' AND fortnight='" + iBiweek + "'";
                break;
            case BUDGET_BY_MONTH:
                where = "year='" + year + "' AND month='" + month + "'";
                break;
            case BUDGET_BY_YEAR:
                where = "year='" + year + "'";
                break;
        }

        where = !account.equals(context.getString(R.string.account_all)) ? where + " AND "
                + "account='" + account.replace("'", "''") + "'" : where;
        where = !category.equals(context.getString(R.string.category_all)) ? where + " AND "
                + "category='" + category.replace("'", "''") + "'" : where;

        where = where + " " + functions.getSqlTransfer("transfers_budgets");

        // Stores the last filter and its sort order in preferences under sum_where, cursor_where
        // and cursor_order.
        preferences.edit().putString("sum_where", where).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx").apply();
        Log.i(TAG, "where: " + where);
        return where;
    }

    /**
     * Steps the month and rolls over the year. Going left from month 1 gives month 12 of the year
     * before, and going right from month 12 gives month 1 of the next year. The label, the totals
     * and the saved preferences are all updated.
     */
    private void go(int direction) {
        if (direction == BUDGET_GO_LEFT) {
            if (month > 1) month--;
            else {
                month = 12;
                year--;
            }
            updateNameMonth();
            updateOnBackground();
            saveChanges();
        }
        if (direction == BUDGET_GO_RIGHT) {
            if (month < 12) month++;
            else {
                month = 1;
                year++;
            }
            updateNameMonth();
            updateOnBackground();
            saveChanges();
        }
    }

}
