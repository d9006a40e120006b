/*
 * Form that records one expense, or one income in the subclass, with account, category, amount,
 * detail, date and time, and writes it through Database.writeMovement. onCreateView builds the
 * views, fills account, date and time once, and wires click listeners, list listeners and dialog
 * callbacks through protected factory methods that the income page overrides, so both pages share
 * these handlers. The chosen account, date and time live in fields that the dialogs update.
 * saveRecord validates the form, writes it, then clears amount, detail and category. A second
 * dialog stores frequent records in table_records and loads them back into the form for the same
 * sign.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

/**
 * "Add expense" page of ActivityAddRecords. FragmentAddIncome extends it with the "+" sign; the
 * frequent records of table_records fill the form from the dialog behind the detail icon.
 */
public class FragmentAddExpense extends Fragment {

    /**
     * Sign written with every movement and used to filter categories and frequent records; the
     * income subclass sets "+" in its constructor, before onCreateView reads it.
     */
    protected String sign = "-";

    /**
     * Set in onAttach; the casts in registerCallbacks and showTour need the host to be
     * ActivityAddRecords and to implement OnToolTipListener.
     */
    protected Activity activity;
    protected Context context;
    protected Database database;
    protected CustomDialog customDialog;
    protected Functions functions;
    protected Theme theme;
    protected SharedPreferences preferences;

    /**
     * Receivers handed to the calendar, time picker and calculator; registerCallbacks sets them
     * during onCreateView, so they are null until the view exists.
     */
    private DialogCalendar.OnUpdateDateListener dateListener;
    private TimePickerDialog.OnTimeSetListener timeListener;
    private DialogCalculator.OnUpdateResultListener calculatorListener;

    /**
     * Date and time are taken on the first view only, so picked values survive a recreation.
     */
    private boolean isFirstOpen = true;
    /**
     * Like date and time, the account is taken only on the first view; after that setAccount keeps
     * it current, and category lists, frequent records and saves all read it.
     */
    private String account;
    private String date;
    /**
     * Time kept as hour, minute and the AM/PM flag from Functions; onTimeSelected derives amPm
     * from the picked hour.
     */
    private int hour;
    private int minute;
    private int amPm;
    /**
     * _id of the frequent record that last filled the form; 0 when none.
     */
    private long recordId;

    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;
    private ImageView imageAccount;
    private ImageView imageCategory;
    private EditText editAmount;
    private EditText editDetail;

    /**
     * The context here is the host activity, kept both as Activity and as Context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_add_record, container, false);

        // Helpers are created on each view, so after a recreation they work on the new views.
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        theme = new Theme(context, layout);
        preferences = functions.getSharedPreferences();

        theme.setLayoutMain(R.id.layoutMain);
        theme.setCardView(R.id.cardView);
        ImageView imageAmount = layout.findViewById(R.id.imageAmount);
        imageAmount.setImageResource(sign.equals("+") ? R.drawable.cristal_add_income : R.drawable.cristal_add_expense);
        imageAccount = layout.findViewById(R.id.imageAccount);
        imageCategory = layout.findViewById(R.id.imageCategory);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);

        if (isFirstOpen) {
            isFirstOpen = false;
            account = getSelectedAccount();
            date = functions.getDate();
            hour = functions.getHour();
            minute = functions.getMinute();
            amPm = functions.getAmPm();
        }
        // The category is reset on every view, so a category picked before a recreation is not
        // kept, while the account gets its icon from the database.
        setAccount(account, database.getAccountIcon(account));
        resetCategory();
        textDate.setText(functions.getDateToDisplay(date));
        textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, amPm)));

        View buttonSave = theme.setButtonSave(R.id.buttonSave);
        setListeners(layout, buttonSave);

        // Save button is invisible
        if (preferences.getInt("button_save", 1) == 0) {
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does
            // not move.
            buttonSave.setVisibility(View.INVISIBLE);
        }
        return layout;
    }

    /**
     * Each view gets a listener built with an index: 0 account, 1 category, 2 date, 3 time, 4
     * amount, 5 detail, 6 save, 7 calculator. registerCallbacks runs last, so the dialog receivers
     * are set before any click.
     */
    private void setListeners(View layout, View buttonSave) {
        layout.findViewById(R.id.layoutAmount).setOnClickListener(getClickListener(4));
        layout.findViewById(R.id.imageDetail).setOnClickListener(getClickListener(5));
        spinnerAccount.setOnClickListener(getClickListener(0));
        spinnerCategory.setOnClickListener(getClickListener(1));
        textDate.setOnClickListener(getClickListener(2));
        textTime.setOnClickListener(getClickListener(3));
        buttonSave.setOnClickListener(getClickListener(6));
        theme.setImageView(R.id.imageCalculator).setOnClickListener(getClickListener(7));
        registerCallbacks();
    }

    /**
     * Factory that the income page overrides to use its own listener class with the same indexes.
     */
    protected View.OnClickListener getClickListener(int index) {
        return new AddExpenseClickListener(this, index);
    }

    /**
     * One callbacks object serves the calendar, time picker, calculator and the activity's save
     * button of this page.
     */
    protected void registerCallbacks() {
        // A new callbacks object on each view replaces the one the activity held, so saves started
        // from the activity reach the current views.
        AddExpenseCallbacks callbacks = new AddExpenseCallbacks(this);
        setDialogListeners(callbacks, callbacks, callbacks);
        ((ActivityAddRecords) activity).setSaveExpense(callbacks);
    }

    /**
     * The three receivers may be one object; both registerCallbacks implementations pass the same
     * object three times.
     */
    protected void setDialogListeners(DialogCalendar.OnUpdateDateListener dateListener,
                                      TimePickerDialog.OnTimeSetListener timeListener,
                                      DialogCalculator.OnUpdateResultListener calculatorListener) {
        this.dateListener = dateListener;
        this.timeListener = timeListener;
        this.calculatorListener = calculatorListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tour started on the home screen goes on here, pointing at the close button.
        if (sign.equals("-") && preferences.getBoolean("tour_add_expense", false)) {
            // Tooltip 1 comes first; showTour chains tooltip 2 from its target click.
            showTour(1);
        }
    }

    /**
     * Tapping the target of tooltip 1 shows tooltip 2. A dismissal writes false to
     * "tour_add_expense", so onResume stops starting the tour.
     */
    private void showTour(int tooltip) {
        ((OnToolTipListener) activity).show(new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                if (tooltip == 1) showTour(2);
            }

            @Override
            public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                preferences.edit().putBoolean("tour_add_expense", false).apply();
            }
        }, tooltip);
    }

    /**
     * When the selection is "all" accounts, the first account is used, or cash when there is none.
     */
    private String getSelectedAccount() {
        // Example: if the stored selection equals the "all" string and the accounts are ["Bank",
        // "Card"], "Bank" is used; with no accounts, the cash string is used.
        String selected = database.getFirstSelectedAccount();
        if (selected.equals(getString(R.string.all))) {
            List<String> list = database.getListAccounts();
            return list.isEmpty() ? getString(R.string.cash) : list.get(0);
        }
        return selected;
    }

    /**
     * Besides the first view in onCreateView, the only writer of the account field, so the
     * displayed account and the next save agree.
     */
    private void setAccount(String account, int icon) {
        this.account = account;
        spinnerAccount.setText(account);
        imageAccount.setImageResource(icon);
    }

    /**
     * A picked category gets the edit-text colour; resetCategory uses the plain text colour, which
     * marks the placeholder.
     */
    private void setCategory(String category, int icon) {
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(theme.getEditTextColor());
        imageCategory.setImageResource(icon);
    }

    /**
     * The placeholder text means "no category"; saveRecord refuses it.
     */
    private void resetCategory() {
        // The empty icon is recoloured to the theme's text colour so it matches the placeholder
        // text.
        imageCategory.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        // saveRecord and onDialogSaveClick compare the label with this same string resource to
        // detect "no category".
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    /**
     * Focus comes first so the soft keyboard opens on this field; if the system service is null,
     * no keyboard is shown.
     */
    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void onAccountClick(View view) {
        // The current account is passed to the query with the list; the chosen row comes back
        // through the item listener built with index 0.
        ArrayList<ModelAccounts> list = database.getListRowAccounts(account);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener(getItemListener(list, dialog, 0));
    }

    /**
     * An account without categories of this sign opens the create-categories dialog instead.
     */
    void onCategoryClick(View view) {
        String current = spinnerCategory.getText().toString();
        // Categories are looked up by the shown label, this page's sign and the current account,
        // so the income and expense pages list different ones.
        ArrayList<ModelCategories> list = database.getListRowCategories(current, sign, account, false);
        if (list.isEmpty()) {
            customDialog.showDialogCreateCategories(account);
            return;
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener(getItemListener(list, dialog, 1));
    }

    /**
     * Factory that the income page overrides; the index tells the listener which list it serves, 0
     * for accounts and 1 for categories.
     */
    protected AdapterView.OnItemClickListener getItemListener(ArrayList list, Dialog dialog, int index) {
        return new AddExpenseItemClickListener(this, list, dialog, index);
    }

    void onDateClick(View view) {
        // The calendar opens on the stored date and reports through dateListener.
        DialogCalendar.newInstance(context, date, dateListener)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void onTimeClick(View view) {
        // The picker starts from the stored hour, minute and AM/PM, in 24-hour mode when Functions
        // reports it.
        TimePickerDialog.newInstance(timeListener, hour, minute, functions.is24HoursMode(), amPm)
                .show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    void onAmountClick(View view) {
        showKeyboard(editAmount);
    }

    void onCalculatorClick(View view) {
        // The calculator starts from the current amount text, which may be empty.
        DialogCalculator.newInstance(context, editAmount.getText().toString(), calculatorListener)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    void onSaveClick(View view) {
        saveRecord();
    }

    void onCancelClick(View view) {
        // Cancel leaves through the activity's back handling, and the unsaved form is discarded.
        activity.onBackPressed();
    }

    void onAccountItemClick(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so the cast to ModelAccounts holds
        // for the account dialog.
        ModelAccounts selected = (ModelAccounts) list.get(position);
        setAccount(selected.getAccount(), selected.getResource());
        // Categories belong to one account, so the choice is undone.
        resetCategory();
        dialog.dismiss();
    }

    void onCategoryItemClick(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCategories selected = (ModelCategories) list.get(position);
        setCategory(selected.getCategory(), selected.getResource());
        dialog.dismiss();
    }

    void onCalculatorResult(String result) {
        // An empty result leaves the amount as it was.
        if (!result.isEmpty()) {
            editAmount.setText(result);
        }
    }

    void onDateSelected(String date) {
        // An empty string leaves the date as it was; otherwise it replaces the stored date that
        // the next save uses.
        if (!date.isEmpty()) {
            this.date = date;
            textDate.setText(functions.getDateToDisplay(date));
        }
    }

    void onTimeSelected(RadialPickerLayout view, int hour, int minute, int second) {
        // The seconds value is ignored. For example, hour 14 gives amPm from
        // functions.getAmPm(14), and the displayed text is rebuilt from all three values.
        this.hour = hour;
        this.minute = minute;
        amPm = functions.getAmPm(hour);
        textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, amPm)));
    }

    /**
     * Refuses an empty, zero or negative amount, the placeholder category and a non-numeric amount
     * with the attention dialog; otherwise writes the movement and clears amount, detail and
     * category for the next one.
     */
    void saveRecord() {
        // Checks run in order and only the first failure is shown: "", "0" or any "-" gives
        // message 01; then the placeholder category gives message 03; then a non-numeric amount
        // such as "1.2.3" gives message 01 with message 46 added.
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();

        if (amount.isEmpty() || amount.equals("0") || amount.contains("-")) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(getString(R.string.spinner_category))) {
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(amount)) {
            String message = getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            // The time is read back from the displayed text and converted by getTimeApp, so the
            // saved time is the one the user sees.
            String time = functions.getTimeApp(textTime.getText().toString());
            // The database derives dateIdx from this date and time before the movement is written.
            String dateIdx = database.getUniqueDateIdx(date, time);
            database.writeMovement(0, account, category, functions.getFormattedValue(amount), sign,
                    editDetail.getText().toString(), date, time, dateIdx, "", "", true, false);
            new SetAnalytics(context).setTracker("new_record", sign.equals("+") ? "income" : "expense");
            functions.toast(R.string.message_toast_01);
            // Home-screen widgets are refreshed after each save.
            new WidgetHandler(context, activity).update();
            // Account, date and time stay, so several records of the same day can be entered in a
            // row.
            editAmount.setText("");
            editDetail.setText("");
            resetCategory();
        }
    }

    /*
     * Frequent records: the saved forms of table_records with this page's sign.
     */

    private Cursor getFrequentRecords() {
        // Only rows with this page's sign, ordered by title; onDetailClick and
        // onExpenseDialogClick both depend on this same order.
        SQLiteDatabase db = database.getReadableDatabase();
        return db.query("table_records", null, "sign=?", new String[]{sign}, null, null, "title");
    }

    /**
     * Detail icon: one button per frequent record, plus save (the form as a new record), delete
     * (the record that filled the form) and cancel.
     */
    void onDetailClick(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_frequent_records, true);
        LinearLayout layoutButtons = dialog.findViewById(R.id.layoutButtons);
        // try-with-resources closes the cursor once the buttons are built; each button keeps only
        // its row position.
        try (Cursor cursor = getFrequentRecords()) {
            while (cursor.moveToNext()) {
                Button button = new Button(context);
                button.setText(database.getString(cursor, "title"));
                // onExpenseDialogClick reads the position again through a new query with the same
                // order, so button n maps to row n while table_records is unchanged.
                final int position = cursor.getPosition();
                button.setOnClickListener(v -> onExpenseDialogClick(position, dialog, v));
                layoutButtons.addView(button);
            }
        }
        // Indexes 0, 1 and 2 tell the listener whether it serves save, delete or cancel.
        customDialog.setButtonDialog(R.id.buttonSave).setOnClickListener(new AddExpenseDialogClickListener(this, dialog, 0));
        customDialog.setButtonDialog(R.id.buttonDelete).setOnClickListener(new AddExpenseDialogClickListener(this, dialog, 1));
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new AddExpenseDialogClickListener(this, dialog, 2));
    }

    /**
     * A record button: its account, category, amount and detail fill the form.
     */
    public void onExpenseDialogClick(int position, Dialog dialog, View view) {
        try (Cursor cursor = getFrequentRecords()) {
            // A position with no row leaves the form as it was; the dialog is dismissed either
            // way.
            if (cursor.moveToPosition(position)) {
                // Remembered so the delete button of the dialog removes this record.
                recordId = database.getInteger(cursor, "_id");
                String recordAccount = database.getString(cursor, "account");
                setAccount(recordAccount, database.getAccountIcon(recordAccount));
                String category = database.getString(cursor, "category");
                // The category icon is looked up for the record's account and this page's sign.
                setCategory(category, database.getCategoryIcon(category, sign, recordAccount, false));
                editAmount.setText(functions.roundDouble(database.getDouble(cursor, "amount")));
                editDetail.setText(database.getString(cursor, "detail"));
            }
        }
        dialog.dismiss();
    }

    /**
     * The detail is the record's title, or the category when there is no detail.
     */
    void onDialogSaveClick(Dialog dialog, View view) {
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        String detail = editDetail.getText().toString();
        // This check refuses an empty or non-numeric amount and the placeholder category, all with
        // message 01; after saving, the form is not cleared.
        if (amount.isEmpty() || functions.isNotValidDouble(amount) || category.equals(getString(R.string.spinner_category))) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            return;
        }
        // Example: with detail "" and category "Food" the title is "Food"; with detail "Rent" the
        // title is "Rent". The record also keeps the form's account and date.
        database.writeRecord(0, account, detail.isEmpty() ? category : detail, category,
                functions.getFormattedValue(amount), sign, detail, date);
        functions.toast(R.string.message_toast_01);
        dialog.dismiss();
    }

    void onDialogDeleteClick(Dialog dialog, View view) {
        // Only a record that was loaded into the form can be deleted; recordId goes back to 0, so
        // a second delete does nothing.
        if (recordId > 0) {
            database.getWritableDatabase().delete("table_records", "_id=?", new String[]{String.valueOf(recordId)});
            recordId = 0;
        }
        dialog.dismiss();
    }

    void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Implemented by ActivityAddRecords, which owns the views the tour points at.
     */
    public interface OnToolTipListener {
        /**
         * showTour passes the tooltip to show, 1 or 2.
         */
        void show(TapTargetView.Listener listener, int tooltips);
    }
}
