/*
 * Keeps a list of saved frequent records, reads table_records ordered by title into a list, and
 * lets a tapped record be copied into a movement dated now, edited or deleted. A row tap stores
 * the record's id in a field, and each option reads that field rather than a parameter. The
 * add/edit dialog keeps its state in fields (id, sign, account, date and the dialog's views),
 * which showDialogRecord fills and the picker and save handlers read, so showDialogRecord must run
 * before any of those handlers. Loading runs a query, then posts to the main looper to swap the
 * held cursor and set the adapter. A separate path lists the movements that share a detail text
 * and sums them by sign.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Frequent records (table_records): forms saved to be entered again. A record can be written as
 * a movement of today, edited or deleted; the list is read on a background thread.
 */
public class FragmentFrequentRecords extends Fragment {

    /**
     * Indexes into the options list built in onFrequentRecordItemClick, in the order the options
     * are added; any position past OPTION_EDIT is handled as delete.
     */
    private static final int OPTION_USE = 0;
    private static final int OPTION_EDIT = 1;

    /**
     * Set in onAttach and used to build every helper and dialog, so onCreateView relies on attach
     * having run first.
     */
    private Context context;
    private Database database;
    private CustomDialog customDialog;
    private Functions functions;
    private Currency currency;
    private ListView listView;
    /**
     * Cursor behind the main list; it is replaced on each reload and closed when replaced or in
     * onDestroy.
     */
    private Cursor cursor;

    /* The record open in the edit dialog; id 0 is a new one. */
    private Dialog dialogRecord;
    /**
     * Row id of the selected record. onAddClick sets it to 0 so that onSaveClick writes a new
     * record, while getRecord, writeMovement and the delete match it against _id.
     */
    private long id;
    /**
     * "+" for income and "-" for expense; it also filters the categories that onCategoryClick
     * offers.
     */
    private String sign = "-";
    private String account;
    /**
     * Stored date string, which the year, month and day selectors slice at fixed positions.
     */
    private String date;
    private EditText editDescription;
    private EditText editAmount;
    private TextView spinnerType;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_frequent_records, container, false);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        currency = new Currency(context);
        Theme theme = new Theme(context, layout);
        theme.setLayoutMain(R.id.layoutMain);
        listView = theme.setListView(R.id.listView);
        listView.setOnItemClickListener(this::onFrequentRecordItemClick);
        // This listener gets code 0, and the dialog views in showDialogRecord get 1 and up, so the
        // two sets never share a code.
        layout.findViewById(R.id.actionButtonAdd).setOnClickListener(new FrequentRecordsClickListener(this, 0));
        // The first load starts as soon as the view exists, behind a progress dialog.
        updateList();
        return layout;
    }

    @Override
    public void onDestroy() {
        // Releases the last cursor handed to the list adapter.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    private void updateList() {
        // The progress dialog stays up until finishBackgroundTask dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.dialog_progress));
        progressDialog.show();
        Executors.newSingleThreadExecutor().execute(new ProgressTaskRunnable(this, progressDialog, 0));
    }

    void startBackgroundTask(ProgressDialog progressDialog) {
        // Reads all columns, ordered by title.
        Cursor newCursor = database.getReadableDatabase().query("table_records", null, null, null, null, null, "title");
        // getCount makes the SQLite cursor fill its window on the calling thread, so the rows are
        // already read when the cursor reaches the main thread.
        newCursor.getCount();
        // The swap and the adapter change are posted to the main looper, because the views and the
        // shared cursor field are touched only there.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The old cursor is closed only once its replacement is ready, inside the same
            // main-thread message that installs it.
            if (cursor != null) cursor.close();
            cursor = newCursor;
            finishBackgroundTask(progressDialog);
        });
    }

    void finishBackgroundTask(ProgressDialog progressDialog) {
        // If the fragment was detached in the meantime, the new cursor is still kept (and closed
        // in onDestroy) but no adapter is set; the progress dialog is dismissed either way.
        if (isAdded()) {
            listView.setAdapter(new AdapterList(context, cursor, database, functions, currency, 1, true));
        }
        progressDialog.dismiss();
    }

    /**
     * A record opens its options: write it as today's movement, edit it or delete it.
     */
    public void onFrequentRecordItemClick(AdapterView parent, View view, int position, long id) {
        // Stored before any option can run, because writeMovement, showDialogRecord and the delete
        // confirmation all read this field.
        this.id = id;
        List<ModelImageText> options = new ArrayList<>();
        options.add(new ModelImageText(R.drawable.done, R.string.add_record_now));
        options.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        options.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listOptions = customDialog.setListViewDialog(R.id.listView);
        listOptions.setAdapter(new AdapterImageText(context, functions.isTablet(), options, false));
        // The lambda captures this options dialog so that the chosen action can dismiss it first.
        listOptions.setOnItemClickListener((list, row, index, rowId) -> onListActionSelected(view, dialog, list, row, index, rowId));
    }

    public void onListActionSelected(View row, Dialog dialog, AdapterView parent, View view, int position, long rowId) {
        dialog.dismiss();
        if (position == OPTION_USE) {
            writeMovement();
        } else if (position == OPTION_EDIT) {
            showDialogRecord();
        } else {
            // Delete asks for confirmation; the record id stays in the field until the OK
            // listener, built with code 0, is pressed.
            Dialog dialogDelete = customDialog.buildDialog(R.layout.dialog_confirm, true);
            customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_delete_record);
            customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new FrequentRecordsDialogClickListener(this, dialogDelete, 0));
            customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dismissDeleteDialog(dialogDelete, v));
        }
    }

    /**
     * Returns a cursor already moved to its first row; callers own it and close it with
     * try-with-resources.
     */
    private Cursor getRecord() {
        Cursor record = database.getReadableDatabase().query("table_records", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        record.moveToFirst();
        return record;
    }

    /**
     * The record becomes a movement dated today, at the current time.
     */
    private void writeMovement() {
        // Date and time are read once, so the same pair goes into the movement and into
        // getUniqueDateIdx.
        try (Cursor record = getRecord()) {
            String today = functions.getDate();
            String time = functions.getTime();
            // Account, category, amount, sign and detail are copied from the record; only the
            // date, time and date index come from the present.
            database.writeMovement(0, database.getString(record, "account"), database.getString(record, "category"),
                    functions.getFormattedValue(database.getString(record, "amount")), database.getString(record, "sign"),
                    database.getString(record, "detail"), today, time, database.getUniqueDateIdx(today, time),
                    "", "", true, false);
        }
        functions.toast(R.string.message_toast_01);
    }

    void onDialogConfirmClick(Dialog dialog, View view) {
        // Deletes by the id saved at item click, then reloads the list so the row disappears.
        database.getWritableDatabase().delete("table_records", "_id=?", new String[]{String.valueOf(id)});
        dialog.dismiss();
        updateList();
    }

    void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void onAddClick(View view) {
        // An id of 0 makes showDialogRecord skip loading a row and makes onSaveClick write a new
        // record.
        id = 0;
        showDialogRecord();
    }

    /**
     * Add / edit dialog; an edited record is loaded into it first.
     */
    private void showDialogRecord() {
        dialogRecord = customDialog.buildDialog(R.layout.dialog_frequent_record, true);
        editDescription = customDialog.setEditDialog(R.id.editDescription);
        editAmount = customDialog.setEditDialog(R.id.editAmount);
        spinnerType = customDialog.setSpinnerDialog(R.id.spinnerType);
        spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        textDate = customDialog.setSpinnerDialog(R.id.textDate);
        textTime = customDialog.setSpinnerDialog(R.id.textTime);
        // Defaults are reset each time so that a previous edit does not carry into a new record:
        // expense sign, first selected account, today's date and the placeholder category.
        sign = "-";
        account = database.getFirstSelectedAccount();
        date = functions.getDate();
        spinnerCategory.setText(R.string.spinner_category);
        // Only a saved record (id above 0) overrides the defaults with its row's values.
        if (id > 0) {
            try (Cursor record = getRecord()) {
                editDescription.setText(database.getString(record, "title"));
                editAmount.setText(functions.roundDouble(database.getDouble(record, "amount")));
                sign = database.getString(record, "sign");
                account = database.getString(record, "account");
                date = database.getString(record, "date");
                spinnerCategory.setText(database.getString(record, "category"));
            }
        }
        spinnerType.setText(sign.equals("+") ? R.string.income : R.string.expense);
        spinnerAccount.setText(account);
        textDate.setText(functions.getDateToDisplay(date));
        // The time field always starts at the current time, also when editing.
        textTime.setText(functions.getTimeToDisplay(functions.getTime()));
        int[] ids = {R.id.spinnerAccount, R.id.spinnerCategory, R.id.spinnerType, R.id.imageCalculator,
                R.id.textDate, R.id.textTime, R.id.buttonSave, R.id.buttonCancel};
        // Each view's listener code is its array position plus one, so spinnerAccount gets 1 and
        // buttonCancel gets 8; reordering ids changes which action each view triggers.
        for (int i = 0; i < ids.length; i++) {
            dialogRecord.findViewById(ids[i]).setOnClickListener(new FrequentRecordsClickListener(this, i + 1));
        }
    }

    private void showList(List items, int index) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView list = customDialog.setListViewDialog(R.id.listView);
        // Index 0 shows ModelAccounts through the account adapter, and 1 and 2 show plain strings;
        // the index also goes to the item listener.
        if (index == 0) {
            list.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), items));
        } else {
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        }
        list.setOnItemClickListener(new FrequentRecordsItemClickListener(this, items, dialog, index));
    }

    void onAccountClick(View view) {
        showList(database.getListRowAccounts(account), 0);
    }

    void onCategoryClick(View view) {
        List<String> names = new ArrayList<>();
        // The categories offered depend on both sign and account, which is why changing either one
        // resets the category.
        for (ModelCategories category : database.getListRowCategories("", sign, account, false)) {
            names.add(category.getCategory());
        }
        showList(names, 1);
    }

    void onTypeClick(View view) {
        List<String> types = new ArrayList<>();
        types.add(getString(R.string.expense));
        types.add(getString(R.string.income));
        showList(types, 2);
    }

    void onAmountClick(View view) {
        // The calculator starts from the typed amount, and an empty result leaves it as it was.
        DialogCalculator.newInstance(context, editAmount.getText().toString(), result -> {
            if (!result.isEmpty()) editAmount.setText(result);
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    void onDateClick(View view) {
        // An empty pick leaves both the date field and its text unchanged.
        DialogCalendar.newInstance(context, date, picked -> {
            if (!picked.isEmpty()) {
                date = picked;
                textDate.setText(functions.getDateToDisplay(picked));
            }
        }).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void onTimeClick(View view) {
        // Opens at the current hour and minute; the chosen time only changes the displayed text.
        TimePickerDialog.newInstance((picker, hour, minute, second) ->
                        textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, functions.getAmPm(hour)))),
                functions.getHour(), functions.getMinute(), functions.is24HoursMode(), functions.getAmPm())
                .show(requireActivity().getFragmentManager(), "dialog_fragment_time");
    }

    /**
     * Refuses an empty or non-numeric amount and the placeholder category.
     */
    void onSaveClick(View view) {
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        // Example: an amount of "" or "abc", or a category still showing the placeholder text,
        // brings up the attention dialog and nothing is saved.
        if (amount.isEmpty() || functions.isNotValidDouble(amount) || category.equals(getString(R.string.spinner_category))) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            return;
        }
        String title = editDescription.getText().toString();
        // When the description is empty, the category goes into the first text argument; the
        // description as typed is still passed later. The id is narrowed to int here.
        database.writeRecord((int) id, account, title.isEmpty() ? category : title, category,
                functions.getFormattedValue(amount), sign, title, date);
        dialogRecord.dismiss();
        updateList();
    }

    void onCancelClick(View view) {
        dialogRecord.dismiss();
    }

    void selectAccountItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Clears the category, because the list of categories depends on the account.
        account = ((ModelAccounts) list.get(position)).getAccount();
        spinnerAccount.setText(account);
        spinnerCategory.setText(R.string.spinner_category);
        dialog.dismiss();
    }

    void selectCategoryItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        spinnerCategory.setText((String) list.get(position));
        dialog.dismiss();
    }

    void selectTypeItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Position 1 means income because onTypeClick adds expense first and income second.
        sign = position == 1 ? "+" : "-";
        spinnerType.setText((String) list.get(position));
        spinnerCategory.setText(R.string.spinner_category);
        dialog.dismiss();
    }

    /*
     * Lists of years, months and days set one part of the record's dd/MM/yyyy date.
     */

    void selectYearItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Keeps the first six characters, "dd/MM/", and appends the chosen year string.
        setDate(date.substring(0, 6) + list.get(position), dialog);
    }

    void selectMonthItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Position 0 becomes "01", placed between the kept "dd/" and "/yyyy".
        setDate(date.substring(0, 3) + functions.doubleDigit(position + 1) + date.substring(5), dialog);
    }

    void selectDayItem(List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Position 4 becomes "05" and replaces the first two characters.
        setDate(functions.doubleDigit(position + 1) + date.substring(2), dialog);
    }

    private void setDate(String date, Dialog dialog) {
        // Sets both the field and the text, so what is saved matches what is shown.
        this.date = date;
        textDate.setText(functions.getDateToDisplay(date));
        dialog.dismiss();
    }

    /**
     * Lists the movements written from a record (same detail) with their total.
     */
    void onShowRecordsClick(String detail, ListView listDetail, Button button, TextView textTitle, TextView textTotal, View view) {
        // Finds the movements whose detail equals the given text, ordered by date_idx.
        Cursor movements = database.getReadableDatabase().query("table_movements", null, "detail=?", new String[]{detail}, null, null, "date_idx");
        AdapterList adapter = new AdapterList(context, movements, database, functions, currency, 0, true);
        listDetail.setAdapter(adapter);
        listDetail.setOnItemClickListener((parent, v, position, id) -> onDetailItemClick(adapter, textTotal, parent, v, position, id));
        textTitle.setText(detail);
        // A "+" sign adds and any other sign subtracts; for example +50, -20 and -5 give 25.
        double total = 0;
        // This cursor is also the adapter's, and the loop walks it from before the first row.
        while (movements.moveToNext()) {
            double amount = database.getDouble(movements, "amount");
            total += database.getString(movements, "sign").equals("+") ? amount : -amount;
        }
        textTotal.setText(currency.format(total));
        // Hiding the button keeps the movements from being loaded a second time.
        button.setVisibility(View.GONE);
    }

    void onDialogButtonClick(String detail, ListView listDetail, Button button, TextView textTitle, TextView textTotal, Dialog dialog, View view) {
        onShowRecordsClick(detail, listDetail, button, textTitle, textTotal, view);
    }

    public void onDetailItemClick(AdapterList adapter, TextView textTotal, AdapterView parent, View view, int position, long id) {
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        // Passes the movement id with "*" and hands over textTotal.
        menuRecords.setValues(id, "*");
        menuRecords.setTotal(textTotal);
        menuRecords.show(view);
    }

    void onRecordOptionClick(Dialog dialog, String title, String value, View view) {
        dialog.dismiss();
        functions.toast(R.string.message_toast_01);
    }

    public void onDialogViewClick(View target, Dialog dialog, View view) {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE; VISIBLE becomes GONE.
        target.setVisibility(target.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Each static dismiss helper only closes the given dialog; the view argument matches the
     * click-listener shape.
     */
    static void dismissAddDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissEditDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissDeleteDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissOptionsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissInfoDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
