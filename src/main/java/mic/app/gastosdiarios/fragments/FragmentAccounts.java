/*
 * Shows every account from table_accounts in a list and, on a background thread, recomputes each
 * account's income, expense and balance and sums the balances per currency into up to four totals
 * at the top. It also runs the dialogs for adding, editing, deleting and resetting an account,
 * changing its icon, viewing per-period figures, transferring money between accounts and
 * refreshing exchange rates. Tapping a row stores its `_id` in `pointer`, and
 * `moveCursorToPointer` then places the shared `cursor` field on that row before any action reads
 * from it. The `account*` fields and the dialog widget fields are shared between the dialog that
 * fills them and the callbacks that save them. Work done on executor threads is handed back to the
 * main looper before any view is touched.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.NetworkState;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.RequestExchangeRate;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The class holds plain `android.widget.Switch` fields, and this annotation silences lint's
 * suggestion to use the compat or material switch instead.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class FragmentAccounts extends Fragment {

    /**
     * `messageError` holds this value when validation passed; on failure it holds a string
     * resource id that `onSaveFinished` shows in a dialog.
     */
    private final static int NOT_ERROR = 0;
    /**
     * Compared with the `account_selection` preference, whose default is `SELECTION_ONE_ACCOUNT`.
     * A new account starts with `selected` set only when the preference equals 3.
     */
    private final static int SELECTION_ALL_ACCOUNTS = 3;
    private final static int SELECTION_ONE_ACCOUNT = 1;

    /**
     * List positions in the row action popup, matched in `onActionSelected`. Positions 3 and 4 are
     * the two items that `showListActions` appends after the ones returned by
     * `functions.getListActions(true)`.
     */
    private final static int ACCOUNT_EDIT = 0;
    private final static int ACCOUNT_DELETE = 1;
    private final static int ACCOUNT_DETAILS = 2;
    private final static int ACCOUNT_RESET = 3;
    private final static int ACCOUNT_CHANGE_ICON = 4;

    /**
     * Positions in the toolbar popup built by `getListMenu`, which adds transfer first and rate
     * update second. `onMenuItem` relies on that order.
     */
    private final static int ACTION_TRANSFER = 0;
    private final static int ACTION_UPDATE_RATE = 1;

    private final static String TAG = "ACCOUNT_TAG";

    private SharedPreferences preferences;
    private Database db;
    private Currency currency;
    private Functions functions;
    private CustomDialog customDialog;
    private SetAnalytics analytics;
    private Theme theme;
    private IconFactory iconFactory;
    /**
     * The adapter's cursor over table_accounts, in `getCursorAccount` order. `updateAdapter`
     * replaces it and `onDestroy` closes it. `moveCursorToPointer` repositions it, and the
     * one-argument `getString`, `getBoolean` and `getDouble` helpers read whatever row it
     * currently points at.
     */
    private Cursor cursor;
    /**
     * The add/edit account dialog. It is kept in a field because `onCloseEdit` and
     * `onSaveFinished` dismiss it from separate callbacks.
     */
    private Dialog dlgEdit;
    private LinearLayout layoutLine1, layoutLine2, layoutProgress, layoutNegative, layoutPositive;
    private TextView textTotal1, textTotal2, textTotal3, textTotal4;

    private Activity activity;
    private Context context;
    private ListView listAccounts;
    private Button buttonSave;
    private Switch switchTotal, switchBalance;
    private ImageView imageAccount, imageSource, imageTarget;
    private TextView spinnerType, spinnerSource, spinnerTarget, spinnerCurrency;
    private TextView textDate, textTime;
    private CheckBox checkDelete;
    private EditText editAccountName, editDetail, editAmount;
    private EditText editInitialBalance, editLimitNegative, editLimitPositive;

    /**
     * Working copy of the account shown in the edit dialog. `showDialogEditAccount` fills it, the
     * type, currency and icon pickers change it, `saveOnBackground` copies the text fields into
     * it, and `onSaveBackground` writes it. `readDatabase` also overwrites `accountIncome`,
     * `accountExpense` and `accountBalance` for each row it reads.
     */
    private String appIsoCode, currentDate, accountName, accountDescription,
            accountSign, accountIsoCode, accountIcon;
    private double accountRate, accountInitialBalance, accountPositiveMax, accountNegativeMax,
            accountIncome, accountExpense, accountBalance;
    private boolean accountIsBalancePositive;
    private boolean accountIsIncludeForTotal;
    private boolean accountIsSelected;
    /**
     * Set while an executor is running `onReadDatabase`, so `updateOnBackground` starts at most
     * one read at a time. `onUpdateFinished` clears it on the main thread.
     */
    private boolean isUpdating = false;
    private boolean isNewAccount;
    /**
     * `pointer` is the `_id` of the row last tapped, or 0 while adding a new account. `hour`,
     * `minute` and `amPm` seed the transfer time picker and are updated by `onTimeSet`.
     */
    private int amPm, hour, minute, messageError, pointer;

    private AdapterAccounts adapter;
    /**
     * Per-currency totals rebuilt by `readDatabase` on the executor thread and read by
     * `updateBalances` on the main thread after the post. Entry 0 is always the app currency.
     */
    public final ArrayList<ModelAccounts> accountTotals = new ArrayList<>();

    /**
     * Runs on an executor thread. The totals are computed there, and `onUpdateFinished` is posted
     * to the main looper because it changes views.
     */
    void onReadDatabase() {
        readDatabase();
        new Handler(Looper.getMainLooper()).post(() -> onUpdateFinished());
    }

    /**
     * For each account, income and expense come from movement sums. The stored initial balance is
     * negated when the account's sign is "-", and the result is written back to the row. Accounts
     * flagged `include_total` are then added into the entry for their currency in `accountTotals`.
     */
    private void readDatabase() {
        accountTotals.clear();

        // Seeds the app currency with a total of 0, so it heads the list even when no included
        // account uses it.
        String appSymbol = db.getSymbolFromIsoCode(appIsoCode);
        ModelAccounts modelAccounts = new ModelAccounts(0, appIsoCode, appSymbol);
        accountTotals.add(modelAccounts);

        // The ordering places accounts included in the total before the others, and sorts by name
        // within each group.
        Cursor cursor = getCursorAccount();

        if (cursor.moveToFirst()) {
            do {

                String account = db.getString(cursor, "account");
                String sign = db.getString(cursor, "sign");
                String iso = db.getString(cursor, "iso_code");
                double initialBalance = db.getDouble(cursor, "initial_balance");

                accountIncome = getSum(account, "+", "");
                accountExpense = getSum(account, "-", "");
                accountBalance = accountIncome - accountExpense;

                if (sign.equals("-")) {
                    initialBalance = initialBalance * -1;
                }

                // Example: an account with sign "-", initial_balance 100, income 50 and expense 30
                // gives (-100 + 50) - 30 = -80. The same figures with sign "+" give 120.
                accountBalance = (initialBalance + accountIncome) - accountExpense;

                // An empty iso_code is replaced in the table and locally by the app currency. A
                // null value does not match this test and is kept as it is.
                if (iso != null && iso.isEmpty()) {
                    db.update("table_accounts", "iso_code", appIsoCode, "account='" + account + "'");
                    Log.i(TAG, "Updating account with empty iso code: " + account);
                    iso = appIsoCode;
                }

                if (db.getBoolean(cursor, "include_total")) {
                    // Balances are grouped by currency. For example, two USD accounts with
                    // balances 10 and 20 produce one USD entry of 30, and an account in the app
                    // currency adds into entry 0.
                    int index = search(iso, accountTotals);
                    if (index == -1) {
                        // The symbol for a new currency entry is looked up through the account,
                        // whereas entry 0 gets its symbol from the ISO code.
                        String symbol = db.getSymbolFromAccount(account);
                        modelAccounts = new ModelAccounts(accountBalance, iso, symbol);
                        accountTotals.add(modelAccounts);
                    } else {
                        modelAccounts = accountTotals.get(index);
                        double total = modelAccounts.getTotal();
                        modelAccounts.setTotal(total + accountBalance);
                        accountTotals.set(index, modelAccounts);
                    }
                }

                // Persists the recomputed figures, so the list rows and the details dialog read
                // up-to-date values when `updateAdapter` re-queries the table.
                db.writeAccount(account, accountIncome, accountExpense, accountBalance);

            } while (cursor.moveToNext());
        }

        cursor.close();

    }

    /**
     * The item order must match `ACTION_TRANSFER` (0) and `ACTION_UPDATE_RATE` (1), because
     * `onMenuItem` switches on the position.
     */
    private List<ModelImageText> getListMenu() {
        List<ModelImageText> items = new ArrayList<>();

        items.add(new ModelImageText(R.drawable.action_transfer, R.string.popup_menu_01));
        items.add(new ModelImageText(R.drawable.action_update, R.string.popup_menu_02));

        return items;
    }

    /**
     * Reads from the shared `cursor` at its current row. Callers first call `moveCursorToPointer`
     * so that the row is the one at `pointer`.
     */
    private String getString(String column) {
        return db.getString(cursor, column);
    }

    private boolean getBoolean(String column) {
        return db.getBoolean(cursor, column);
    }

    private double getDouble(String column) {
        return db.getDouble(cursor, column);
    }

    /**
     * Linear scan that stops on the row whose `_id` equals `pointer`. If no row matches, the
     * cursor is left after the last row; an empty cursor is left before the first row.
     */
    private void moveCursorToPointer() {
        if (cursor.moveToFirst()) {
            do {
                if (db.getInteger(cursor, "_id") == pointer) return;
            } while (cursor.moveToNext());
        }
    }

    /**
     * Sums the amounts of one account's movements with sign "+" (income) or "-" (expense).
     * `subWhere` is either empty (all time) or starts with "AND" to restrict the period, for
     * example "AND date='...'". The third argument is a label made of the class's simple name and
     * a fixed suffix, passed through to `db.getSum`.
     */
    private double getSum(String account, String sign, String subWhere) {

        String where = "account='" + account + "' " + subWhere;
        String className = this.getClass().getSimpleName();
        return db.getSum(sign, where, className + " (1065)");

    }

    /**
     * Returns -1 for a "+" account, which `showDialogDetails` treats as "hide the available row".
     * For a "-" account it returns balance + negative_max; for example, balance -80 with a limit
     * of 1000 gives 920. The result is 0 when no row has this `_id`.
     */
    private double getAvailableBalance() {

        double limit = 0;
        String where = "_id='" + pointer + "'";
        Cursor cursor = db.getCursorWhere("table_accounts", "*", where, "");

        if (cursor.moveToFirst()) {

            String sign = db.getString(cursor, "sign");
            double balance = db.getDouble(cursor, "balance");

            if (sign.equals("+")) {
                limit = -1;
            } else {
                double limitNegative = db.getDouble(cursor, "negative_max");
                limit = balance + limitNegative;
            }

        }

        cursor.close();

        return limit;
    }

    /**
     * Formats one entry with its own ISO code and symbol, so every total line shows its own
     * currency.
     */
    private String getTotalFrom(int index, List<ModelAccounts> modelAccounts) {

        ModelAccounts accounts = modelAccounts.get(index);
        return currency.format(accounts.getTotal(), accounts.getIsoCode(), accounts.getSymbol());
    }

    /**
     * Returns the index of the first entry whose ISO code equals `iso`, or -1. `readDatabase` uses
     * -1 to decide that a new currency entry is needed.
     */
    private int search(String iso, List<ModelAccounts> accounts) {

        int value = -1;

        for (int i = 0; i < accounts.size(); i++) {

            ModelAccounts modelAccounts = accounts.get(i);
            if (modelAccounts.getIsoCode().equals(iso)) {
                value = i;
                break;
            }

        }

        return value;
    }

    /**
     * Called on the executor thread from `onSaveBackground`. The checks run in this order: empty
     * name, a name containing a single quote, then a duplicate name. Only the first failure is
     * reported through `messageError`. The quote check matters because account names are placed
     * inside single-quoted where clauses throughout this class.
     */
    private boolean validations(String accountName) {
        boolean isValidated = false;

        if (accountName.isEmpty()) {
            messageError = R.string.message_attention_31;
        } else if (accountName.contains("'")) {
            messageError = R.string.message_attention_27;
        } else {

            isValidated = true;

            // A new account must not share a name with any existing one. An edited account also
            // passes `pointer`, so the lookup is tied to the row being edited.
            if (isNewAccount) {
                if (db.existAccount(accountName)) {
                    messageError = R.string.message_exist_account;
                    isValidated = false;
                }
            } else {
                if (db.existAccount(accountName, pointer)) {
                    messageError = R.string.message_exist_account;
                    isValidated = false;
                }
            }

        }

        return isValidated;
    }

    /**
     * Used by both the adapter and `readDatabase`, so the list and the totals walk accounts in the
     * same order.
     */
    private Cursor getCursorAccount() {
        return db.getCursorOrder("table_accounts", "*", "include_total DESC, account");
    }

    /**
     * The name is read before the row is deleted because the other tables refer to accounts by
     * name, not by id. Related categories, movements and records are removed only when the box in
     * the delete dialog is ticked, so `showDialogDelete` must have bound `checkDelete` first.
     */
    public void delete(int pointer) {

        String where = "_id='" + pointer + "'";
        Cursor cursor = db.getCursorWhere("table_accounts", "*", where, "account");

        if (cursor.moveToFirst()) {

            accountName = db.getString(cursor, "account");

            where = "_id='" + pointer + "'";
            db.delete("table_accounts", where);

            if (checkDelete.isChecked()) {
                db.delete("table_categories", "account='" + accountName + "'");
                db.delete("table_movements", "account='" + accountName + "'");
                db.delete("table_records", "account='" + accountName + "'");
            }

            // After the deletion, the first account left in the table is made the selected one.
            // With an empty table, `getFirstAccount` falls back to the localized "cash" name.
            db.selectAccount(getFirstAccount());
        }

        cursor.close();
    }

    /**
     * Deletes every movement of the account at `pointer` but keeps the account row. After the
     * refresh, its balance falls back to the signed initial balance; for example, a "+" account
     * with initial balance 100 shows 100 again.
     */
    void reset(Dialog dialog) {
        moveCursorToPointer();
        String account = getString("account");
        db.delete("table_movements", "account='" + account + "'");
        functions.toast(R.string.message_toast_02);
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * The spinners still show their placeholder text from `resetSpinnersAccount` when no account
     * was picked, and that text is what the source and target checks compare against. When both
     * accounts use the same currency, both movements get the same amount. Otherwise the converter
     * dialog asks for the target amount before saving.
     */
    private void saveTransfer(Dialog dialog) {

        String source = spinnerSource.getText().toString();
        String target = spinnerTarget.getText().toString();
        String isoSource = db.getISOCodeFromAccount(source);
        String isoTarget = db.getISOCodeFromAccount(target);
        String amount = editAmount.getText().toString();
        String detail = editDetail.getText().toString();

        // Detail followed by "(transfer from source -> to target)"
        String description = detail + (detail.isEmpty() ? "" : " ") + "("
                + context.getString(R.string.transfer) + " "
                + context.getString(R.string.account_text_05) + " " + source + " -> "
                + context.getString(R.string.account_text_06) + " " + target + ")";

        boolean isValid = false;

        // The checks run in order and only the first failing one shows a message. The empty and
        // "0" cases are caught before the number format check.
        if (amount.equals("") || amount.equals("0")) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (source.equals(context.getString(R.string.spinner_source))) {
            customDialog.showDialog(R.string.message_attention_16, "", R.layout.dialog_attention);
        } else if (target.equals(context.getString(R.string.spinner_target))) {
            customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
        } else if (source.equals(target)) {
            customDialog.showDialog(R.string.message_attention_18, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(amount)) {
            String message = context.getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            isValid = true;
        }

        if (isValid) {
            if (!isoSource.equals(isoTarget)) {
                showDialogCurrencyConverter(source, target, amount, description, dialog);
            } else {
                // With the same currency on both sides, the source and target amounts are the same
                // formatted value.
                String value = functions.getFormattedValue(amount);
                save(source, target, value, value, description, dialog);
            }
        }
    }

    /**
     * Writes a transfer as two movements: an expense "-" on source for sourceAmount and an income
     * "+" on target for targetAmount. Both share the same date, time and unique key, which pairs
     * them.
     */
    private void save(String source, String target, String sourceAmount, String targetAmount, String description, Dialog dialog) {
        // The dialog is null when the call comes from the converter, because `onConverterConfirm`
        // has already dismissed both dialogs.
        Log.i(TAG, "saving transfer...");

        analytics.setTracker("new_record", "transfer");

        // The time is taken back from the displayed text and converted by `getTimeApp` before
        // being stored, so it keeps whatever the picker last set.
        String value = textTime.getText().toString();
        String time = functions.getTimeApp(value);
        // The key is derived from the date and time and is written on both movements, which is how
        // the two halves of a transfer are linked.
        String unique = db.getUniqueDateIdx(currentDate, time);

        // Write record with source account
        db.writeMovement(0, source, context.getString(R.string.transfer), sourceAmount,
                "-", description, currentDate, time, unique,
                "", "", true, true);

        // Write record with target account
        db.writeMovement(0, target, context.getString(R.string.transfer), targetAmount,
                "+", description, currentDate, time, unique,
                "", "", true, true);

        // `analytics` is created in `onResume`, so this path assumes the fragment has already been
        // resumed.
        functions.toast(R.string.message_toast_01);

        if (dialog != null) {
            dialog.dismiss();
        }

        updateOnBackground();

    }

    /**
     * Runs on the main thread. It copies every widget value into fields before starting the
     * executor, because the background step must not touch views. The sign, currency and icon are
     * not read here; their pickers have already set `accountSign`, `accountIsoCode` and
     * `accountIcon`.
     */
    public void saveOnBackground() {
        Log.i(TAG, "saveOnBackground()");

        ProgressDialog dialog = ProgressDialog.show(context,
                context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));

        dialog.setCancelable(false);
        dialog.show();

        // Disabled so a second tap cannot start another save. `onSaveFinished` enables it again
        // whatever the outcome.
        buttonSave.setEnabled(false);
        // Reset before validation runs, because `validations` writes `messageError` only on
        // failure.
        messageError = NOT_ERROR;

        // The trimmed new name is passed as a parameter instead of being stored, so
        // `this.accountName` still holds the name loaded when the dialog opened. That is how a
        // rename is detected.
        String accountName = editAccountName.getText().toString().trim();
        accountDescription = editDetail.getText().toString();
        accountInitialBalance = functions.strToDouble(editInitialBalance.getText().toString());
        accountNegativeMax = functions.strToDouble(editLimitNegative.getText().toString());
        accountPositiveMax = functions.strToDouble(editLimitPositive.getText().toString());
        accountIsBalancePositive = switchBalance.isChecked();
        accountIsIncludeForTotal = switchTotal.isChecked();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> onSaveBackground(accountName, dialog));

    }

    /**
     * The progress view is shown on every call, even when a read is already running; that read's
     * `onUpdateFinished` hides it again. A call made while `isUpdating` is true starts no new
     * read.
     */
    public void updateOnBackground() {
        Log.i(TAG, "updateOnBackground()");

        layoutProgress.setVisibility(View.VISIBLE);
        listAccounts.setVisibility(View.GONE);

        if (!isUpdating) {

            isUpdating = true;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> onReadDatabase());

        }

    }

    /**
     * Income accounts show only the positive limit field and expense accounts only the negative
     * one, matching which limit `getAvailableBalance` uses.
     */
    private void updateAccount() {

        if (accountSign.equals("+")) {
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        } else {
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }

    }

    /**
     * Re-queries the accounts and hands the new cursor to the adapter. The field is updated too,
     * so later calls to `moveCursorToPointer` see the fresh rows.
     */
    private void updateAdapter() {
        cursor = getCursorAccount();
        adapter.changeCursor(cursor);
    }

    private void updateBalances(List<ModelAccounts> accounts) {

        int size = accounts.size();

        if (size == 0) {
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        } else if (size == 1) {
            textTotal1.setText(getTotalFrom(0, accounts));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        } else if (size == 2) {
            textTotal1.setText(getTotalFrom(0, accounts));
            textTotal2.setText(getTotalFrom(1, accounts));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        } else if (size == 3) {
            textTotal1.setText(getTotalFrom(0, accounts));
            textTotal2.setText(getTotalFrom(1, accounts));
            textTotal3.setText(getTotalFrom(2, accounts));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        } else {
            textTotal1.setText(getTotalFrom(0, accounts));
            textTotal2.setText(getTotalFrom(1, accounts));
            textTotal3.setText(getTotalFrom(2, accounts));
            textTotal4.setText(getTotalFrom(3, accounts));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept as an Activity, because the time picker is shown through the
        // activity's fragment manager and the icon grid uses it as a context.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        db = new Database(context);
        theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        appIsoCode = db.getISOCode();
        // The icon factory and the add, menu and toolbar views are static members of
        // `ActivityMain`, shared with the host activity.
        iconFactory = ActivityMain.iconFactory;

        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        textTotal1 = theme.setTotalText(R.id.textTotal1);
        textTotal2 = theme.setTotalText(R.id.textTotal2);
        textTotal3 = theme.setTotalText(R.id.textTotal3);
        textTotal4 = theme.setTotalText(R.id.textTotal4);
        layoutLine1 = view.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = view.findViewById(R.id.layoutTotalLine2);
        layoutProgress = view.findViewById(R.id.layoutProgress);

        theme.setTextView(R.id.textProgress);

        // An empty accounts table is filled with default accounts before the first query, so the
        // list is never empty on first launch.
        if (db.isTableEmpty("table_accounts")) {
            db.createAccounts(false);
        }

        cursor = getCursorAccount();
        adapter = new AdapterAccounts(context, cursor, db, currency, iconFactory);

        listAccounts = theme.setListView(R.id.listAccounts, 5);
        listAccounts.setAdapter(adapter);

        // The license is checked once here. The click handlers below capture that value, so a
        // later purchase takes effect the next time the view is created.
        PurchaseManager purchaseManager = new PurchaseManager(context);
        boolean isLicensed = purchaseManager.isLicensed();

        // The shared floating add button and menu button get new listeners each time this view is
        // created, replacing any set by another screen.
        ActivityMain.actionButtonAdd.setOnClickListener(v -> {
            if (isLicensed) {
                showDialogEditAccount(true);
            } else {
                customDialog.showDialogLicenseRequired();
            }
        });

        ActivityMain.actionButtonMenu.setOnClickListener(v -> onMenuClick(v));

        listAccounts.setOnItemClickListener((parent, itemView, position, id) -> {
            if (isLicensed) {
                showListActions(itemView, id);
            } else {
                customDialog.showDialogLicenseRequired();
            }
        });

        // Computes the totals and stored balances once the view is built. Until `onUpdateFinished`
        // runs, the list stays hidden behind the progress layout.
        updateOnBackground();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on each resume. `save` records its transfer event through this instance.
        analytics = new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last cursor given to the adapter.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The same picker serves both the source and the target of a transfer. The chosen account's
     * icon and name are written into whichever image and spinner were passed in. The spinner's
     * current text is handed to `getListRowAccounts` when the list is built.
     */
    private void showDialogAccounts(TextView spinnerAccount, ImageView imageAccount) {

        String accountName = spinnerAccount.getText().toString();
        List<ModelAccounts> accounts = db.getListRowAccounts(accountName);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        ListView listAccounts = customDialog.setListViewDialog(R.id.listView);
        listAccounts.setAdapter(new AdapterAccountsSelection
                (context, functions.isTablet(), accounts));

        listAccounts.setOnItemClickListener((parent, view, position, id) ->
                onAccountSelected(accounts, imageAccount, spinnerAccount, dialog, parent, view, position, id));

    }

    private void showDialogCalculator() {
        // The calculator starts from whatever amount is already typed. An empty result leaves the
        // field unchanged (see `onCalculatorResult`).
        String text = editAmount.getText().toString();
        DialogCalculator.newInstance(context, text, total -> onCalculatorResult(total))
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    private void showDialogCalendar() {
        // The calendar opens on the transfer's current date, and `onDateSelected` keeps that date
        // if the picker returns an empty string.
        DialogCalendar.newInstance(context, currentDate, date -> onDateSelected(date))
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    private void showDialogCurrencies() {

        // The object is constructed only for the work its constructor does; it runs before the
        // currency list is read, and the instance is discarded.
        new AddNewCurrencies(context);

        // The account's current ISO code is passed along when the currency list is built.
        List<ModelCurrency> currencies = db.getListRowCurrencies(accountIsoCode);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        ListView listCurrencies = customDialog.setListViewDialog(R.id.listView);
        listCurrencies.setAdapter(new AdapterCurrencies(context, currencies));
        listCurrencies.setOnItemClickListener((parent, view, position, id) ->
                onCurrencySelected(currencies, dialog, parent, view, position, id));

        scrollListCurrencies(listCurrencies);

    }

    /**
     * The scroll runs on the main looper 200 ms after the list is set up, giving the dialog's list
     * time to lay out first.
     */
    private void scrollListCurrencies(ListView listCurrencies) {
        new Handler(Looper.getMainLooper()).postDelayed(()
                -> onScrollCurrencies(listCurrencies), 200);
    }

    /**
     * Offline, the dialog still opens with a notice, and the target amount can be typed by hand.
     * OK stays disabled until the target field has text, through the watcher.
     */
    private void showDialogCurrencyConverter(String source, String target, String sourceAmount, String description, Dialog transferDialog) {

        String isoSource = db.getISOCodeFromAccount(source);
        String isoTarget = db.getISOCodeFromAccount(target);
        boolean isOnline = isOnline();

        Dialog converterDialog = customDialog.buildDialog(R.layout.dialog_currency_converter, true);

        TextView textInfo = customDialog.setTextDialog(R.id.textInfo);
        TextView textSourceIso = converterDialog.findViewById(R.id.textSourceIsoCode);
        TextView textTargetIso = converterDialog.findViewById(R.id.textTargetIsoCode);
        ImageView imageLoading = converterDialog.findViewById(R.id.imageLoading);
        TextView textSourceAmount = converterDialog.findViewById(R.id.textSourceAmount);
        EditText editTarget = customDialog.setEditDialog(R.id.editTargetAmount);

        if (!isOnline) {
            textInfo.setText(R.string.message_attention_40);
        }

        // Set iso codes and amount
        textSourceIso.setText(isoSource);
        textTargetIso.setText(isoTarget);
        textSourceAmount.setText(sourceAmount);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        if (editTarget.getText().toString().isEmpty()) {
            buttonOk.setEnabled(false);
        }

        editTarget.addTextChangedListener(functions.getWatcher(editTarget, buttonOk));

        imageLoading.setOnClickListener(v ->
                onConverterRequest(imageLoading, isoSource, isoTarget, sourceAmount, editTarget, v));

        buttonOk.setOnClickListener(v ->
                onConverterConfirm(converterDialog, transferDialog, editTarget, source, target, sourceAmount, description, v));

        buttonClose.setOnClickListener(v -> converterDialog.dismiss());

        // Starts the first rate request as soon as the dialog opens. Tapping the loading image
        // sends the request again.
        imageLoading.performClick();
    }

    /**
     * The account's movement count decides what the dialog offers. With movements, it shows the
     * count and a box to also delete the account's categories, movements and records. Without
     * movements, the box and the count are hidden. The tapped row view is passed on so
     * `onDeleteClick` can animate it.
     */
    private void showDialogDelete(View view) {

        int count = getAccountCount(pointer);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_delete_account, true);

        customDialog.setTextDialog(R.id.textBody);
        TextView textMessage1 = customDialog.setTextDialog(R.id.textMessage1);
        TextView textMessage2 = customDialog.setTextDialog(R.id.textMessage2);
        checkDelete = customDialog.setCheckBoxDialog(R.id.checkDelete);
        Button buttonYes = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonNo = customDialog.setButtonDialog(R.id.buttonCancel);

        if (count > 0) {
            String message = context.getString(R.string.database_table_1) + " " + count;
            textMessage1.setText(R.string.message_attention_25);
            textMessage2.setText(message);
        } else {
            textMessage1.setText(R.string.message_attention_24);
            textMessage2.setVisibility(View.GONE);
            checkDelete.setVisibility(View.GONE);
        }

        buttonYes.setText(R.string.button_yes);
        buttonNo.setText(R.string.button_no);

        buttonYes.setOnClickListener(v -> onDeleteClick(dialog, view, v));

        buttonNo.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * Shows income, expense and their difference for today, this week, this month and this year.
     * Each period is filtered on the movement columns date, week, month and year. The period
     * balances leave out the initial balance, whereas "current balance" is the stored total
     * written by `readDatabase`.
     */
    private void showDialogDetails() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_account_details, true);

        customDialog.setHeaderDialog(R.id.textHeader01);
        customDialog.setHeaderDialog(R.id.textHeader02);
        customDialog.setHeaderDialog(R.id.textHeader03);
        customDialog.setHeaderDialog(R.id.textHeader04);

        customDialog.setCellDialog(R.id.labelIncome01);
        customDialog.setCellDialog(R.id.labelIncome02);
        customDialog.setCellDialog(R.id.labelIncome03);
        customDialog.setCellDialog(R.id.labelIncome04);
        customDialog.setCellDialog(R.id.labelExpense01);
        customDialog.setCellDialog(R.id.labelExpense02);
        customDialog.setCellDialog(R.id.labelExpense03);
        customDialog.setCellDialog(R.id.labelExpense04);
        customDialog.setCellDialog(R.id.labelBalance01);
        customDialog.setCellDialog(R.id.labelBalance02);
        customDialog.setCellDialog(R.id.labelBalance03);
        customDialog.setCellDialog(R.id.labelBalance04);

        // Expense amounts
        TextView[] textExpenses = {
                customDialog.setCellDialog(R.id.textExpense01),
                customDialog.setCellDialog(R.id.textExpense02),
                customDialog.setCellDialog(R.id.textExpense03),
                customDialog.setCellDialog(R.id.textExpense04)
        };

        // Income amounts
        TextView[] textIncomes = {
                customDialog.setCellDialog(R.id.textIncome01),
                customDialog.setCellDialog(R.id.textIncome02),
                customDialog.setCellDialog(R.id.textIncome03),
                customDialog.setCellDialog(R.id.textIncome04)
        };

        // Balance amounts
        TextView[] textBalances = {
                customDialog.setCellDialog(R.id.textBalance01),
                customDialog.setCellDialog(R.id.textBalance02),
                customDialog.setCellDialog(R.id.textBalance03),
                customDialog.setCellDialog(R.id.textBalance04)
        };

        LinearLayout layoutAvailable = dialog.findViewById(R.id.layoutAvailableBalance);
        double availableBalance = getAvailableBalance();

        customDialog.setCellDialog(R.id.labelAvailableBalance);
        TextView textAvailableBalance = customDialog.setCellDialog(R.id.textAvailableBalance);
        textAvailableBalance.setText(currency.format(availableBalance));

        // -1 is the marker `getAvailableBalance` returns for income accounts, which have no
        // negative limit, so the row is hidden for them.
        if (availableBalance == -1) {
            layoutAvailable.setVisibility(View.GONE);
        }

        // Repositions the shared cursor on the tapped row before the balance and the name are read
        // from it.
        moveCursorToPointer();
        double currentBalance = db.getDouble(cursor, "balance");

        customDialog.setCellDialog(R.id.labelCurrentBalance);
        TextView textCurrentBalance = customDialog.setCellDialog(R.id.textCurrentBalance);
        textCurrentBalance.setText(currency.format(currentBalance));

        String todayDate = functions.getDate();
        accountName = getString("account");

        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        titleDialog.setText(accountName);

        // Calculate for today
        String subWhere = "AND date='" + todayDate + "'";

        double income = getSum(accountName, "+", subWhere);
        double expense = getSum(accountName, "-", subWhere);

        textIncomes[0].setText(currency.format(income));
        textExpenses[0].setText(currency.format(expense));
        textBalances[0].setText(currency.format(income - expense));

        // Calculate for week
        subWhere = "AND week='" + functions.getWeekInteger(todayDate) + "' " +
                "AND year='" + functions.getYearInteger(todayDate) + "'";

        income = getSum(accountName, "+", subWhere);
        expense = getSum(accountName, "-", subWhere);

        textIncomes[1].setText(currency.format(income));
        textExpenses[1].setText(currency.format(expense));
        textBalances[1].setText(currency.format(income - expense));

        // Calculate for month
        subWhere = "AND month='" + functions.getMonthInteger(todayDate) + "' " +
                "AND year='" + functions.getYearInteger(todayDate) + "'";

        income = getSum(accountName, "+", subWhere);
        expense = getSum(accountName, "-", subWhere);

        textIncomes[2].setText(currency.format(income));
        textExpenses[2].setText(currency.format(expense));
        textBalances[2].setText(currency.format(income - expense));

        // Calculate for year
        subWhere = "AND year='" + functions.getYearInteger(todayDate) + "'";

        income = getSum(accountName, "+", subWhere);
        expense = getSum(accountName, "-", subWhere);

        textIncomes[3].setText(currency.format(income));
        textExpenses[3].setText(currency.format(expense));
        textBalances[3].setText(currency.format(income - expense));

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * One dialog serves both adding and editing. isNew resets the fields to defaults; otherwise
     * they are loaded from the cursor row at pointer.
     */
    private void showDialogEditAccount(boolean isNew) {

        // Every widget is looked up again on each open and stored in fields, which
        // `saveOnBackground` and the picker callbacks read later.
        dlgEdit = customDialog.buildDialog(R.layout.dialog_edit_account, true);

        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        View textType = customDialog.setTextDialog(R.id.textType);
        customDialog.setTextDialog(R.id.textCurrency);
        customDialog.setTextDialog(R.id.textInitialBalance);
        customDialog.setTextDialog(R.id.textLimitNegative);
        customDialog.setTextDialog(R.id.textLimitPositive);
        imageAccount = dlgEdit.findViewById(R.id.imageAccount);
        editAccountName = customDialog.setEditDialog(R.id.editAccountName);
        editDetail = customDialog.setEditDialog(R.id.editDescription);
        spinnerType = customDialog.setSpinnerDialog(R.id.spinnerType);
        spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        editInitialBalance = customDialog.setEditDialog(R.id.editInitialBalance);
        editLimitNegative = customDialog.setEditDialog(R.id.editLimitNegative);
        editLimitPositive = customDialog.setEditDialog(R.id.editLimitPositive);
        layoutNegative = dlgEdit.findViewById(R.id.layoutNegative);
        layoutPositive = dlgEdit.findViewById(R.id.layoutPositive);
        switchBalance = customDialog.setSwitchDialog(R.id.switchInitialBalance);
        switchTotal = customDialog.setSwitchDialog(R.id.switchIncludeTotal);
        buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        isNewAccount = isNew;

        if (isNew) {

            titleDialog.setText(R.string.account_text_01);
            // For a new account, Save stays disabled until the name watcher sees text. Example
            // defaults: icon "cash", income type, app currency, rate 1.0 and both limits 1000.
            buttonSave.setEnabled(false);
            layoutNegative.setVisibility(View.GONE);

            pointer = 0;
            accountIcon = "cash";
            accountName = "";
            accountDescription = "";
            accountSign = "+";
            accountInitialBalance = 0;
            accountIsoCode = appIsoCode;
            accountRate = 1.0;
            accountPositiveMax = 1000;
            accountNegativeMax = 1000;
            accountIsBalancePositive = true;
            accountIsIncludeForTotal = true;

            // A new account starts out selected only when the `account_selection` preference is
            // `SELECTION_ALL_ACCOUNTS`.
            int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
            accountIsSelected = selection == SELECTION_ALL_ACCOUNTS;

        } else {

            titleDialog.setText(R.string.account_text_02);

            // Edit mode loads every field from the tapped row, which `moveCursorToPointer` finds
            // through `pointer`.
            moveCursorToPointer();
            accountIcon = getString("icon");
            accountName = getString("account");
            accountDescription = getString("detail");
            accountSign = getString("sign");
            accountIsoCode = getString("iso_code");
            accountRate = getDouble("rate");
            accountInitialBalance = getDouble("initial_balance");
            accountPositiveMax = getDouble("positive_max");
            accountNegativeMax = getDouble("negative_max");
            accountIsSelected = getBoolean("selected");
            accountIsBalancePositive = getBoolean("value_type");
            accountIsIncludeForTotal = getBoolean("include_total");

        }

        imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
        editAccountName.setText(accountName);
        editAccountName.addTextChangedListener(functions.getWatcher(editAccountName, buttonSave));
        editDetail.setText(accountDescription);
        spinnerCurrency.setText(accountIsoCode);
        editInitialBalance.setText(functions.roundDouble(accountInitialBalance));
        editLimitPositive.setText(functions.roundDouble(accountPositiveMax));
        editLimitNegative.setText(functions.roundDouble(accountNegativeMax));
        switchBalance.setChecked(accountIsBalancePositive);
        switchTotal.setChecked(accountIsIncludeForTotal);

        // Shows the type label and the limit field that match the loaded `accountSign`.
        updateAccount();

        textType.setOnClickListener(v -> onToastClick(v));
        imageAccount.setOnClickListener(v -> onIconClick(v));
        spinnerType.setOnClickListener(v -> onTypesClick(v));
        spinnerCurrency.setOnClickListener(v -> onCurrencyClick(v));
        buttonSave.setOnClickListener(v -> onSaveClick(v));
        buttonCancel.setOnClickListener(v -> onCloseEdit(v));

    }

    /**
     * Asks for confirmation before `reset`, which deletes all of the account's movements.
     */
    private void showDialogReset() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        TextView body = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_attention);

        body.setText(R.string.account_reset_confirmation);

        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(v -> reset(dialog));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * The picker opens on the stored `hour`, `minute` and `amPm`: the current time set by
     * `showDialogTransfer`, or the last pick. It is shown through the activity's platform fragment
     * manager, and the seconds value it returns is ignored in `onTimeSet`.
     */
    private void showDialogTime() {
        TimePickerDialog tpd = TimePickerDialog.newInstance
                ((layout, hourOfDay, minuteOfHour, second) -> onTimeSet(layout, hourOfDay, minuteOfHour, second),
                        hour, minute, functions.is24HoursMode(), amPm);
        tpd.show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    /**
     * Stores the transfer widgets in fields read by `saveTransfer`, `onTimeSet`, `onDateSelected`
     * and the account pickers. `editDetail` is the same field the edit dialog uses, so it points
     * at whichever dialog opened last. Here Save is a local variable, so the edit dialog's
     * `buttonSave` field is not touched.
     */
    private void showDialogTransfer() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfer, true);

        ImageView imageCalculator = dialog.findViewById(R.id.imageCalculator);
        imageSource = dialog.findViewById(R.id.imageSource);
        imageTarget = dialog.findViewById(R.id.imageTarget);

        editAmount = customDialog.setEditDialog(R.id.editAmount);
        spinnerSource = customDialog.setSpinnerDialog(R.id.spinnerSource);
        spinnerTarget = customDialog.setSpinnerDialog(R.id.spinnerTarget);
        editDetail = customDialog.setEditDialog(R.id.editDetail);
        textDate = customDialog.setSpinnerDialog(R.id.textDate);
        textTime = customDialog.setSpinnerDialog(R.id.textTime);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Runs after the image and spinner fields are bound, because it writes the placeholders
        // into them.
        resetSpinnersAccount();

        // The date and time start at now. The date is kept in storage format in `currentDate` and
        // shown in display format.
        currentDate = functions.getDate();
        hour = functions.getHour();
        minute = functions.getMinute();
        amPm = functions.getAmPm();

        textDate.setText(functions.getDateToDisplay(currentDate));
        textTime.setText(functions.getTimeToDisplay(functions.getTime()));
        editAmount.addTextChangedListener(functions.getWatcher(editAmount, buttonSave));
        buttonSave.setEnabled(false);

        imageCalculator.setOnClickListener(v -> onCalculatorClick(v));
        spinnerSource.setOnClickListener(v -> onSourceClick(v));
        spinnerTarget.setOnClickListener(v -> onTargetClick(v));
        textDate.setOnClickListener(v -> onTransferDateClick(v));
        textTime.setOnClickListener(v -> onTransferTimeClick(v));

        buttonSave.setOnClickListener(v -> onTransferSave(dialog, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    /**
     * The entry matching the current sign is marked with `true`. The list order (income at 0,
     * expense at 1) is what `onTypeSelected` uses to set the sign.
     */
    private void showDialogTypes() {

        List<ModelSimpleText> items = new ArrayList<>();

        if (accountSign.equals("+")) {
            items.add(new ModelSimpleText(context.getString(R.string.income), true));
            items.add(new ModelSimpleText(context.getString(R.string.expense), false));
        } else {
            items.add(new ModelSimpleText(context.getString(R.string.income), false));
            items.add(new ModelSimpleText(context.getString(R.string.expense), true));
        }

        // Create the dialog and list view
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, items));
        listView.setOnItemClickListener((parent, view, position, id) ->
                onTypeSelected(items, dialog, parent, view, position, id));

    }

    /**
     * Sends one request per distinct foreign currency among the accounts. Every callback dismisses
     * the same progress dialog, so it closes on the first reply, whether or not that reply
     * succeeded.
     */
    private void showDialogUpdateRates() {

        if (isOnline()) {

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_progress, false);
            TextView textMessage = customDialog.setTextDialog(R.id.textMessage);
            textMessage.setText(R.string.message_progress_08);
            dialog.setCancelable(false);

            List<String> isoCodes = getListIsoCodes();

            // With every account in the app currency there is nothing to fetch, so the message is
            // shown as a toast and the dialog is closed.
            if (!isoCodes.isEmpty()) {
                for (String iso : isoCodes) {
                    new RequestExchangeRate(iso, appIsoCode,
                            (isSuccess, rate) -> onRateUpdated(iso, dialog, isSuccess, rate));
                }
            } else {
                Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        } else {
            customDialog.showDialog(R.string.message_attention_40, "", R.layout.dialog_attention);
        }

    }

    /**
     * Purchased icon packs come first and the free pack is appended as the last section. With
     * `isFromEdit`, a pick only changes the preview and `accountIcon`, and is saved with the rest
     * of the edit dialog. Otherwise, `onIconSelected` writes the icon to the row at `pointer`
     * straight away.
     */
    private void showGalleryIcons(boolean isFromEdit) {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);

        List<ModelSection> items = iconFactory.getSectionsFromPurchasedPacks();
        items.add(new ModelSection(context.getString(R.string.pack_free), iconFactory.getListAccountModel()));

        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);

        AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, items, recyclerView);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (parent, position, v) -> onIconSelected(adapter, isFromEdit, dialog, parent, position, v));

    }

    private void showListActions(View view, long id) {

        // Stores the tapped row's id. Every later action (edit, delete, details, reset, icon
        // change) finds its row by this value.
        pointer = (int) id;
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);

        List<ModelImageText> items = functions.getListActions(true);

        items.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
        items.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        ListView listActions = customDialog.setListViewDialog(R.id.listView);
        listActions.setAdapter(new AdapterImageText(context, functions.isTablet(), items, true));
        listActions.setOnItemClickListener((parent, v, position, itemId) ->
                onActionSelected(view, dialog, parent, v, position, itemId));

        // Places the popup relative to the tapped row.
        customDialog.setPositionChange(dialog, view);

    }

    /**
     * Explains the account type currently held in `accountSign`. It is called from a tap on the
     * type label in the edit dialog.
     */
    private void showToast() {
        if (accountSign.equals("+")) {
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the placeholder texts that `saveTransfer` compares against to detect an account that
     * was never picked.
     */
    private void resetSpinnersAccount() {

        imageSource.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageSource, theme.getTextColor());
        spinnerSource.setText(R.string.spinner_source);
        spinnerSource.setTextColor(theme.getTextColor());

        imageTarget.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageTarget, theme.getTextColor());
        spinnerTarget.setText(R.string.spinner_target);
        spinnerTarget.setTextColor(theme.getTextColor());
    }

    private void showPopupMenu(View view) {

        List<ModelImageText> items = getListMenu();
        PopupWindow popupWindow = customDialog.buildPopupWindow(view);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), items, true));
        listView.setOnItemClickListener((parent, v, position, id) ->
                onMenuItem(popupWindow, parent, v, position, id));

        popupWindow.setContentView(listView);
        View popupView = popupWindow.getContentView();
        // The horizontal offset is the anchor's width minus the popup content's measured width,
        // which lines the popup's right edge up with the anchor's.
        popupWindow.showAsDropDown(view, view.getWidth() - popupView.getMeasuredWidth(), 0);

    }

    private boolean isOnline() {
        NetworkState networkState = new NetworkState(context);
        return networkState.isOnline();
    }

    /**
     * Returns the first account name the query returns, or the localized "cash" string when the
     * table is empty.
     */
    private String getFirstAccount() {

        String account = context.getString(R.string.cash);
        Cursor cursor = db.getCursorOrder("table_accounts", "account", "");

        if (cursor.moveToFirst()) {
            account = cursor.getString(0);
        }

        cursor.close();

        return account;
    }

    /**
     * Collects the distinct ISO codes of accounts whose currency is not the app's. Example:
     * accounts in EUR, EUR and USD with GBP as the app currency give [EUR, USD].
     */
    private List<String> getListIsoCodes() {

        String where = "iso_code<>'" + appIsoCode + "'";
        List<String> isoCodes = new ArrayList<>();

        Cursor cursor = db.getCursorWhere("table_accounts", "*", where, "");

        if (cursor.moveToFirst()) {
            do {

                String iso = db.getString(cursor, "iso_code");

                if (!iso.equals(appIsoCode) && !isoCodes.contains(iso)) {
                    isoCodes.add(iso);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return isoCodes;
    }

    /**
     * Resolves the account name from its `_id` and then counts that account's movements by name.
     * The result is 0 when the id matches no row or the account has no movements.
     */
    private int getAccountCount(int pointer) {

        int count = 0;
        String where = "_id='" + pointer + "'";
        Cursor cursor = db.getCursorWhere("table_accounts", "account", where, "");

        String accountName = "";

        if (cursor.moveToFirst()) {
            accountName = cursor.getString(0);
        }

        cursor.close();

        if (!accountName.isEmpty()) {
            where = "account='" + accountName + "'";
            cursor = db.getCursorWhere("table_movements", "*", where, "");

            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }

        }

        // Closes the movements cursor, or the first cursor a second time when no name was found.
        cursor.close();

        return count;
    }

    void onAccountSelected(List<ModelAccounts> accounts, ImageView imageAccount, TextView spinnerAccount,
                                   Dialog dialog, AdapterView<?> parent, View view, int position, long id) {

        // `position` indexes the same list that was given to the selection adapter. The text color
        // is switched from the placeholder color to the normal edit color to show that a real
        // account was picked.
        ModelAccounts account = accounts.get(position);
        imageAccount.setImageResource(account.getResource());
        spinnerAccount.setText(account.getAccount());
        spinnerAccount.setTextColor(theme.getEditTextColor());
        dialog.dismiss();

    }

    void onCalculatorResult(String total) {

        if (!total.isEmpty()) {
            editAmount.setText(total);
        }

    }

    void onCalculatorClick(View view) {
        showDialogCalculator();
    }

    void onCloseEdit(View view) {
        dlgEdit.dismiss();
    }

    /**
     * Checks the typed target amount and shows a toast if it is invalid, leaving both dialogs
     * open. On success, both dialogs are closed here and `save` gets null, so it does not dismiss
     * anything again.
     */
    private void onConverterConfirm(Dialog converterDialog, Dialog transferDialog, EditText editTarget, String source, String target, String sourceAmount, String description, View view) {
        String targetAmount = editTarget.getText().toString();
        if (functions.isNotValidDouble(targetAmount)) {
            functions.toast(R.string.message_attention_46);
            return;
        }
        converterDialog.dismiss();
        transferDialog.dismiss();
        save(source, target, functions.getFormattedValue(sourceAmount), functions.getFormattedValue(targetAmount), description, null);
    }

    void onConverterRequest(ImageView imageLoading, String isoSource, String isoTarget, String sourceAmount, EditText editTarget, View view) {
        imageLoading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
        new RequestExchangeRate(isoSource, isoTarget,
                (isSuccess, rate) -> onConverterResult(imageLoading, sourceAmount, editTarget, isSuccess, rate));
    }

    /**
     * On success, the target amount is the source amount times the rate, rounded for display; for
     * example, 100 at rate "0.5" gives 50. On failure, only the spinning animation stops and the
     * field keeps its text.
     */
    void onConverterResult(ImageView imageLoading, String sourceAmount, EditText editTarget, Boolean isSuccess, String rateStr) {
        imageLoading.clearAnimation();
        if (isSuccess) {
            double rate = functions.strToDouble(rateStr);
            double amount = functions.strToDouble(sourceAmount);
            double result = amount * rate;
            editTarget.setText(functions.roundDouble(result));
        }
    }

    void onCurrencyClick(View view) {
        showDialogCurrencies();
    }

    /**
     * Keeps the storage-format date for `save` and shows the display-format version.
     */
    void onDateSelected(String date) {
        if (!date.isEmpty()) {
            currentDate = date;
            textDate.setText(functions.getDateToDisplay(date));
        }
    }

    /**
     * The row is deleted first, then its view plays the delete animation. The list reload is
     * delayed by the animation's length so the refresh does not cut the animation short.
     */
    public void onDeleteClick(Dialog dialog, View rowView, View buttonView) {
        delete(pointer);
        functions.toast(R.string.message_toast_02);
        dialog.dismiss();
        rowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));
        new Handler(Looper.getMainLooper()).postDelayed(() -> updateOnBackground(), functions.getAnimationDelay());
    }

    /**
     * Runs on the main thread. On success with a foreign currency, the success toast and the
     * refresh come from onRateSaved after the rate arrives; on a same-currency success the list
     * is refreshed here.
     */
    private void onSaveFinished(ProgressDialog progressDialog) {
        // Runs on the main thread after the background save and re-enables Save whether validation
        // passed or failed.
        progressDialog.dismiss();
        buttonSave.setEnabled(true);
        if (messageError == NOT_ERROR) {
            dlgEdit.dismiss();
            // The rate is requested from the account's currency to the app's, and `onRateSaved`
            // writes it to the account row it finds by name.
            if (!appIsoCode.equals(accountIsoCode)) {
                new RequestExchangeRate(accountIsoCode, appIsoCode,
                        (isSuccess, rate) -> onRateSaved(isSuccess, rate));
            } else {
                functions.toast(R.string.message_toast_01);
                updateOnBackground();
            }
        } else {
            customDialog.showDialog(messageError, "", R.layout.dialog_attention);
        }
    }

    /**
     * The accountName parameter is the new name; this.accountName still holds the name loaded when
     * the dialog opened. A rename is copied to the five tables that store the account by name,
     * then this.accountName takes the saved name for onRateSaved.
     */
    private void onSaveBackground(String accountName, ProgressDialog progressDialog) {
        if (validations(accountName)) {
            // `pointer` is 0 for a new account and the edited row's `_id` otherwise. Income,
            // expense and balance are passed from the fields, which `readDatabase` recomputes on
            // the next refresh.
            db.writeAccount(pointer, accountName, accountDescription, accountInitialBalance, accountSign, accountIsoCode, accountRate, accountIcon, accountIncome, accountExpense, accountBalance, accountNegativeMax, accountPositiveMax, accountIsBalancePositive, accountIsIncludeForTotal, accountIsSelected);
            if (!isNewAccount && !accountName.equals(this.accountName)) {
                try {
                    db.update("table_categories", "account", accountName, "account='" + this.accountName + "'");
                    db.update("table_movements", "account", accountName, "account='" + this.accountName + "'");
                    db.update("table_automatics", "account", accountName, "account='" + this.accountName + "'");
                    db.update("table_records", "account", accountName, "account='" + this.accountName + "'");
                    db.update("table_budgets", "account", accountName, "account='" + this.accountName + "'");
                } catch (Exception e) {
                    Log.i(TAG, "error: " + e.getMessage());
                }
            }
            // Movements always take the account's currency, so a currency change reaches existing
            // rows, renamed ones included.
            db.update("table_movements", "iso_code", accountIsoCode, "account='" + accountName + "'");
            this.accountName = accountName;
        }
        // Posted whatever the validation result was, so the progress dialog is always closed and
        // any error message is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> onSaveFinished(progressDialog));
    }

    /**
     * Walks the accounts cursor and asks the currency list to scroll to the position of each row
     * whose `selected` flag is set. When several rows are set, the last request wins.
     */
    private void onScrollCurrencies(ListView listCurrencies) {
        if (cursor.moveToFirst()) {
            do {
                if (db.getBoolean(cursor, "selected")) {
                    listCurrencies.smoothScrollToPosition(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
    }

    void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        hour = hourOfDay;
        this.minute = minute;
        // The AM/PM marker is derived from the 24-hour value, and the stored time text is rebuilt
        // from hour, minute and marker before being shown.
        amPm = functions.getAmPm(hourOfDay);
        String time = functions.getTime(hour, this.minute, amPm);
        textTime.setText(functions.getTimeToDisplay(time));
    }

    void onTypesClick(View view) {
        showDialogTypes();
    }

    void onTypeSelected(List<ModelSimpleText> items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelSimpleText item = items.get(position);
        spinnerType.setText(item.getText());
        // Position 0 is income ("+") and any other position is expense ("-"), matching the order
        // built in `showDialogTypes`.
        if (position == 0) {
            accountSign = "+";
        } else {
            accountSign = "-";
        }
        updateAccount();
        dialog.dismiss();
    }

    /**
     * On success, every account in that currency gets the returned rate text. The progress dialog
     * is dismissed on success or failure.
     */
    private void onRateUpdated(String iso, Dialog dialog, Boolean isSuccess, String rate) {
        if (isSuccess) {
            Log.i(TAG, "Updating rate from: " + iso + " = " + rate);
            db.update("table_accounts", "rate", rate, "iso_code='" + iso + "'");
            Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    void onRateSaved(Boolean isSuccess, String rate) {
        // accountName holds the name just saved (onSaveBackground).
        if (isSuccess) {
            Log.i(TAG, "Updating rate from: " + accountName + " = " + rate);
            db.update("table_accounts", "rate", rate, "account='" + accountName + "'");
        }
        // The success toast and the refresh happen even when the rate request failed, because the
        // account itself was already saved.
        functions.toast(R.string.message_toast_01);
        updateOnBackground();
    }

    void onTargetClick(View view) {
        showDialogAccounts(spinnerTarget, imageTarget);
    }

    void onSourceClick(View view) {
        showDialogAccounts(spinnerSource, imageSource);
    }

    void onTransferDateClick(View view) {
        showDialogCalendar();
    }

    void onTransferTimeClick(View view) {
        showDialogTime();
    }

    void onTransferSave(Dialog dialog, View view) {
        saveTransfer(dialog);
    }

    void onIconClick(View view) {
        showGalleryIcons(true);
    }

    void onToastClick(View view) {
        showToast();
    }

    void onCurrencySelected(List<ModelCurrency> currencies, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCurrency currency = currencies.get(position);
        accountIsoCode = currency.getIsoCode();
        spinnerCurrency.setText(accountIsoCode);
        dialog.dismiss();
    }

    /**
     * The popup closes after the chosen dialog has been opened. All five actions act on the row at
     * `pointer`, which `showListActions` set.
     */
    public void onActionSelected(View rowView, Dialog dialog, AdapterView<?> parent, View itemView, int position, long id) {
        switch (position) {
            case ACCOUNT_EDIT:
                showDialogEditAccount(false);
                break;
            case ACCOUNT_DELETE:
                showDialogDelete(rowView);
                break;
            case ACCOUNT_DETAILS:
                showDialogDetails();
                break;
            case ACCOUNT_RESET:
                showDialogReset();
                break;
            case ACCOUNT_CHANGE_ICON:
                showGalleryIcons(false);
                break;
        }
        dialog.dismiss();
    }

    /**
     * The popup is dismissed before the chosen dialog opens.
     */
    void onMenuItem(PopupWindow popupWindow, AdapterView<?> parent, View view, int position, long id) {
        popupWindow.dismiss();
        switch (position) {
            case ACTION_TRANSFER:
                showDialogTransfer();
                break;
            case ACTION_UPDATE_RATE:
                showDialogUpdateRates();
                break;
        }
    }

    void onMenuClick(View view) {
        // The menu is anchored to the shared toolbar rather than to the tapped button, so it drops
        // down from the toolbar's right edge.
        showPopupMenu(ActivityMain.toolbar);
    }

    /**
     * The read can finish after the view is gone, so views are updated only while the fragment is
     * attached and has a view. `isUpdating` is cleared either way, so later refreshes can still
     * start.
     */
    void onUpdateFinished() {
        if (isFragmentSafe()) {
            layoutProgress.setVisibility(View.GONE);
            listAccounts.setVisibility(View.VISIBLE);
            updateBalances(accountTotals);
            updateAdapter();
        }
        isUpdating = false;
    }

    private boolean isFragmentSafe() {
        return !isRemoving()
                && getActivity() != null
                && !isDetached()
                && isAdded()
                && getView() != null;
    }

    /**
     * From the edit dialog, only the preview and `accountIcon` change and are saved later with
     * Save. From the row action, the icon is written to the row at `pointer` at once and the list
     * is re-queried.
     */
    public void onIconSelected(AdapterGallerySectioned adapter, boolean isFromEdit, Dialog dialog, RecyclerView recyclerView, int position, View view) {

        ModelIcon item = adapter.getItem(position);
        accountIcon = item.getName();

        if (isFromEdit) {
            imageAccount.setImageResource(item.getResource());
        } else {

            // Update in the database the new selected icon
            String where = "_id='" + pointer + "'";
            db.update("table_accounts", "icon", accountIcon, where);
            updateAdapter();
        }

        dialog.dismiss();

    }

    /**
     * Validation and the write happen on a background thread, and the dialog closes only in
     * `onSaveFinished` once they pass.
     */
    void onSaveClick(View v) {
        saveOnBackground();
    }

}
