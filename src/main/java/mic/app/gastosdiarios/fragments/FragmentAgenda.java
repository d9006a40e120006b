/*
 * Screen for the scheduled operations stored in table_automatics. It lists the operations whose
 * next date falls in a chosen month and opens dialogs to add, edit, switch on or off and delete
 * them. month and year drive the list query. pointer, code, date, nextDate, period, repeat and
 * sign hold the operation being edited between showDialogEdit and onSaveClick. Saving writes
 * through Database.writeAutomatic and, for a new operation, asks Scheduler to post what is already
 * due. Dates are read by character position as "dd/MM/yyyy".
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityItemClickListener;
import mic.app.gastosdiarios.activities.MultiArgClickListener;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Scheduler;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Agenda of the automatic (scheduled) operations of table_automatics, listed by the month of their
 * next date. The add/edit dialog sets amount, account, category, initial date, period and number
 * of repetitions; saving posts at once the movements already due (Scheduler.runOne).
 */
public class FragmentAgenda extends Fragment {

    /**
     * 0 stands for "forever" and is shown as the infinite symbol; as the first entry of the repeat
     * list, its index equals its count.
     */
    private static final int REPEAT_FOREVER = 0;
    /**
     * The period index that getEach treats as weekly, storing a day of the week instead of a day
     * of the month.
     */
    private static final int PERIOD_WEEKLY = 1;
    /**
     * Largest count offered, so the repeat list has 61 entries, 0 to 60.
     */
    private static final int MAX_REPEAT = 60;

    private Context context;
    private Database database;
    private Functions functions;
    private CustomDialog customDialog;
    /**
     * Created without a cursor; updateMonth gives it one for each month, and changeCursor closes
     * the previous one.
     */
    private SimpleCursorAdapter adapter;
    private TextView textMonth;
    private Dialog dialogEdit;
    private Dialog dialogItem;
    private TextView textAccount;
    private TextView textCategory;
    private TextView textDate;
    private TextView textPeriod;
    private TextView textRepeat;
    private TextView textAmount;
    private EditText editDetail;

    /**
     * Month 1 to 12 and the year shown on the screen, both starting at today's date.
     */
    private int month;
    private int year;
    /**
     * _id of the operation in the dialog, 0 for a new one; onSaveClick uses it to choose the next
     * date, and onDialogConfirmClick deletes by it.
     */
    private int pointer;
    private int period;
    private int repeat;
    /**
     * Initial date of the operation in the dialog; nextDate is set only when an existing operation
     * is opened.
     */
    private String date;
    private String nextDate;
    private String sign = "-";
    /**
     * Code of the operation in the dialog, from createCode for a new one or else the stored one;
     * the enable switch and Scheduler.runOne find the operation by it.
     */
    private String code = "";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        database = new Database(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        Theme theme = new Theme(context, view);
        // The list opens on the current month.
        month = functions.getMonthInteger(functions.getDate());
        year = functions.getYearInteger(functions.getDate());

        textMonth = theme.setTextView(R.id.textMonth);
        theme.setImageButtonCell(R.id.buttonLeft).setOnClickListener(new AgendaClickListener(this, 1));
        theme.setImageButtonCell(R.id.buttonRight).setOnClickListener(new AgendaClickListener(this, 2));
        theme.setButton(R.id.buttonAdd).setOnClickListener(new AgendaClickListener(this, 0));

        // The four columns map in order to the four row views; SELECT * also supplies the "_id"
        // column that a cursor adapter needs.
        adapter = new SimpleCursorAdapter(context, R.layout.row_agenda, null,
                new String[]{"next_date", "category", "amount", "detail"},
                new int[]{R.id.textDate, R.id.textCategory, R.id.textAmount, R.id.textDetail}, 0);
        ListView listAgenda = theme.setListView(R.id.listAgenda);
        listAgenda.setAdapter(adapter);
        listAgenda.setOnItemClickListener(new ActivityItemClickListener(this, 2));
        updateMonth();
        return view;
    }

    /**
     * Operations whose next date falls in the month shown, e.g. "05/2024" for May 2024.
     */
    private Cursor getAgendaCursor() {
        // SQLite substr is 1-based: for "15/05/2024", substr(next_date, 4, 7) is "05/2024" and
        // substr(next_date, 1, 2) is "15", so rows sort by their two-digit day.
        String monthYear = functions.doubleDigit(month) + "/" + year;
        return database.getWritableDatabase().rawQuery("SELECT * FROM table_automatics " +
                "WHERE substr(next_date, 4, 7)=? ORDER BY substr(next_date, 1, 2)", new String[]{monthYear});
    }

    private void updateMonth() {
        List<String> months = functions.getListFromResource(R.array.months);
        // Month 1 reads index 0 of R.array.months.
        textMonth.setText(months.get(month - 1) + " " + year);
        adapter.changeCursor(getAgendaCursor());
    }

    // Controls of the agenda screen (AgendaClickListener)

    public void onAddClick(View view) {
        showDialogEdit(null);
    }

    public void onPreviousMonthClick(View view) {
        // Example: one month back from January 2024 gives December 2023.
        month--;
        if (month < 1) {
            month = 12;
            year--;
        }
        updateMonth();
    }

    public void onNextMonthClick(View view) {
        // Example: one month on from December 2024 gives January 2025.
        month++;
        if (month > 12) {
            month = 1;
            year++;
        }
        updateMonth();
    }

    /**
     * The list item id is the operation's _id; the adapter's cursor is left on the tapped row.
     */
    public void onAgendaItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is read through the adapter's own cursor, which stays on that row; the
        // item dialog's buttons receive this same cursor.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        dialogItem = customDialog.buildDialog(R.layout.dialog_agenda_item, true);
        // Any enabled value other than 1 appends the disabled label.
        String enabled = database.getInteger(cursor, "enabled") == 1 ? "" : " (" + context.getString(R.string.agenda_disabled) + ")";
        customDialog.setTextDialog(R.id.textBody).setText(database.getString(cursor, "category") + ": " +
                database.getDouble(cursor, "amount") + "\n" + context.getString(R.string.agenda_next_date) + " " +
                database.getString(cursor, "next_date") + enabled);
        // The edit button gets the cursor and the item dialog, the enable button the operation's
        // code and the cursor.
        customDialog.setButtonDialog(R.id.buttonEdit).setOnClickListener(new MultiArgClickListener(9, this, cursor, dialogItem));
        customDialog.setButtonDialog(R.id.buttonEnable).setOnClickListener(
                new MultiArgClickListener(8, this, database.getString(cursor, "code"), cursor));
    }

    /**
     * Switches the operation on or off; a disabled operation is skipped by the Scheduler.
     */
    public void onItemActionClick(String operationCode, Cursor cursor, View view) {
        // Toggle: 1 becomes "0" and anything else "1"; the update matches by code, and updateMonth
        // then requeries the list.
        String enabled = database.getInteger(cursor, "enabled") == 1 ? "0" : "1";
        database.getWritableDatabase().execSQL("UPDATE table_automatics SET enabled=? WHERE code=?",
                new Object[]{enabled, operationCode});
        dialogItem.dismiss();
        updateMonth();
    }

    public void onItemDialogClick(Cursor cursor, Dialog dialog, View view) {
        // The item dialog is closed before the edit dialog is built from the cursor's row.
        dialog.dismiss();
        showDialogEdit(cursor);
    }

    // Add and edit dialog

    /**
     * A null cursor opens an empty dialog for a new operation; otherwise the dialog is filled from
     * the cursor's current row.
     */
    private void showDialogEdit(Cursor cursor) {
        // Each open rebuilds the dialog and rebinds these fields, so later handlers work on the
        // latest dialog's views.
        dialogEdit = customDialog.buildDialog(R.layout.dialog_agenda, true);
        textAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        textCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        textDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        textPeriod = customDialog.setSpinnerDialog(R.id.spinnerPeriod);
        textRepeat = customDialog.setSpinnerDialog(R.id.spinnerRepeat);
        textAmount = customDialog.setSpinnerDialog(R.id.textAmount);
        editDetail = customDialog.setEditDialog(R.id.editDetail);
        RadioGroup radioSign = dialogEdit.findViewById(R.id.radioSign);
        View buttonDelete = customDialog.setButtonDialog(R.id.buttonDelete);

        if (cursor == null) {
            // A new operation gets pointer 0, a fresh code, today's date, period index 3, repeat
            // forever and the expense sign; no category is preset and delete is hidden.
            pointer = 0;
            code = functions.createCode();
            textAccount.setText(database.getFirstSelectedAccount());
            textAmount.setText("");
            date = functions.getDate();
            period = 3;
            repeat = REPEAT_FOREVER;
            sign = "-";
            buttonDelete.setVisibility(View.GONE);
        } else {
            // An existing operation fills every field from the row, keeping next_date in nextDate
            // for onSaveClick.
            pointer = database.getInteger(cursor, "_id");
            code = database.getString(cursor, "code");
            textAccount.setText(database.getString(cursor, "account"));
            textCategory.setText(database.getString(cursor, "category"));
            textAmount.setText(String.valueOf(database.getDouble(cursor, "amount")));
            editDetail.setText(database.getString(cursor, "detail"));
            date = database.getString(cursor, "initial_date");
            nextDate = database.getString(cursor, "next_date");
            period = database.getInteger(cursor, "period");
            repeat = database.getInteger(cursor, "repeat");
            sign = database.getString(cursor, "sign");
        }
        radioSign.check(sign.equals("+") ? R.id.radioIncome : R.id.radioExpense);
        // The listener is set after check(), so the initial check does not clear the category; a
        // changed sign clears it because categories are listed per sign.
        radioSign.setOnCheckedChangeListener((group, checkedId) -> {
            sign = checkedId == R.id.radioIncome ? "+" : "-";
            textCategory.setText("");
        });
        textDate.setText(date);
        textPeriod.setText(functions.getListFromResource(R.array.periods).get(period));
        textRepeat.setText(getRepeatText(repeat));

        textAccount.setOnClickListener(new AgendaClickListener(this, 3));
        textCategory.setOnClickListener(new AgendaClickListener(this, 4));
        textDate.setOnClickListener(new AgendaClickListener(this, 5));
        textRepeat.setOnClickListener(new AgendaClickListener(this, 6));
        textPeriod.setOnClickListener(new AgendaClickListener(this, 7));
        textAmount.setOnClickListener(new AgendaClickListener(this, 8));
        customDialog.setButtonDialog(R.id.buttonSave).setOnClickListener(new AgendaClickListener(this, 9));
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new AgendaClickListener(this, 10));
        buttonDelete.setOnClickListener(new AgendaClickListener(this, 11));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(new AgendaClickListener(this, 12));
    }

    private String getRepeatText(int value) {
        // Example: 0 gives the infinite symbol and 12 gives "12".
        return value == REPEAT_FOREVER ? context.getString(R.string.infinite_symbol) : String.valueOf(value);
    }

    public void onSelectAccountClick(View view) {
        ArrayList<ModelAccounts> list = database.getListRowAccounts(textAccount.getText().toString());
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), list));
        listView.setOnItemClickListener(new AgendaListItemClickListener(this, list, dialog, 0));
    }

    public void onSelectCategoryClick(View view) {
        String account = textAccount.getText().toString();
        // Categories are filtered by the dialog's sign and account; none opens the
        // create-categories dialog for that account.
        ArrayList<ModelCategories> list = database.getListRowCategories(textCategory.getText().toString(), sign, account, false);
        if (list.isEmpty()) {
            customDialog.showDialogCreateCategories(account);
        } else {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterCategoriesSelection(context, functions.isTablet(), list));
            listView.setOnItemClickListener(new AgendaListItemClickListener(this, list, dialog, 1));
        }
    }

    public void onAccountSelected(List items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        textAccount.setText(((ModelAccounts) items.get(position)).getAccount());
        // Categories belong to an account, so a new account clears the category.
        textCategory.setText("");
        dialog.dismiss();
    }

    public void onCategorySelected(List items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        textCategory.setText(((ModelCategories) items.get(position)).getCategory());
        dialog.dismiss();
    }

    public void onSelectDateClick(View view) {
        // The calendar opens on the initial date; an empty result is ignored by onDateSelected.
        DialogCalendar.newInstance(context, date, this::onDateSelected)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    private void onDateSelected(String newDate) {
        if (!newDate.isEmpty()) {
            date = newDate;
            textDate.setText(date);
        }
    }

    /**
     * The number of times the operation runs: the infinite symbol (0, forever) or 1 to 60.
     */
    public void onSelectRepeatClick(View view) {
        List<String> list = new ArrayList<>();
        // The loop builds 61 entries from 0 to 60, so a list position equals its repeat count:
        // position 0 is forever and position 12 is 12.
        for (int count = REPEAT_FOREVER; count <= MAX_REPEAT; count++) {
            list.add(getRepeatText(count));
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, textRepeat.getText().toString(), list);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            repeat = position;
            textRepeat.setText(list.get(position));
            dialog.dismiss();
        });
    }

    /**
     * The period is the index in R.array.periods (0 daily ... 7 annual), as Scheduler reads it.
     */
    public void onSelectPeriodClick(View view) {
        List<String> list = functions.getListFromResource(R.array.periods);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // The current period's label is passed with the list, along with the labels to choose
        // from.
        ListView listView = functions.createListToChoose(dialog, list.get(period), list);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            period = position;
            textPeriod.setText(list.get(position));
            dialog.dismiss();
        });
    }

    public void onAmountClick(View view) {
        // The calculator starts from the amount text; an empty result keeps it.
        DialogCalculator.newInstance(context, textAmount.getText().toString(), this::onCalculatorResult)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    private void onCalculatorResult(String total) {
        if (!total.isEmpty()) {
            textAmount.setText(total);
        }
    }

    /**
     * Saves the operation. A new one lets the Scheduler post at once the movements due from its
     * initial date up to today, which also moves its next date on; an edited one keeps its next
     * date and counter.
     */
    public void onSaveClick(View view) {
        String account = textAccount.getText().toString();
        String category = textCategory.getText().toString();
        // An amount of 0 or less, like an empty account or category, stops the save with a toast
        // and keeps the dialog open.
        double amount = functions.strToDouble(textAmount.getText().toString());
        if (account.isEmpty() || category.isEmpty() || amount <= 0) {
            functions.toast(R.string.agenda_fields_required);
            return;
        }
        // The category is passed twice, and the last argument is the initial date for a new
        // operation or the stored next date for an edited one.
        database.writeAutomatic(pointer, category, period, repeat, getEach(), true, account, category,
                amount, sign, editDetail.getText().toString(), code, date, pointer == 0 ? date : nextDate);
        if (pointer == 0) {
            // Only a new operation is run at once, so saving an edit never posts its movements
            // again.
            new Scheduler(context).runOne(code);
        }
        dialogEdit.dismiss();
        updateMonth();
    }

    /**
     * Day the operation falls on: the day of the week (Calendar.SUNDAY = 1) for weekly operations,
     * else the day of the month, as Scheduler.getNextDate expects.
     */
    private int getEach() {
        // Example "15/05/2024": day 15 is stored for any period but weekly; for weekly,
        // Calendar.set(2024, 4, 15) with a zero-based month gives Wednesday, DAY_OF_WEEK 4.
        int day = functions.strToInt(date.substring(0, 2));
        if (period != PERIOD_WEEKLY) {
            return day;
        }
        // getInstance keeps today's time of day; only the date fields are set, which is enough for
        // DAY_OF_WEEK.
        Calendar calendar = Calendar.getInstance();
        calendar.set(functions.strToInt(date.substring(6, 10)), functions.strToInt(date.substring(3, 5)) - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public void onCancelClick(View view) {
        dialogEdit.dismiss();
    }

    public void onCloseClick(View view) {
        dialogEdit.dismiss();
    }

    public void onDeleteClick(View view) {
        // Deletion waits for confirmation in a second dialog over the edit dialog.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_01);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new AgendaDialogClickListener(this, dialog, 0));
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new AgendaDialogClickListener(this, dialog, 1));
    }

    /**
     * Deletes the operation being edited; the movements it already posted stay.
     */
    public void onDialogConfirmClick(Dialog dialog, View view) {
        // pointer is the edited operation's _id; both dialogs close and the list is requeried.
        database.getWritableDatabase().delete("table_automatics", "_id=?", new String[]{String.valueOf(pointer)});
        dialog.dismiss();
        dialogEdit.dismiss();
        updateMonth();
    }

    public void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Account and category lists built on an AdapterList cursor (AgendaItemClickListener)

    public void onAccountListItemClick(AdapterList adapterList, TextView textView, AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor at this position, and its account column fills the
        // text view.
        textView.setText(database.getString((Cursor) adapterList.getItem(position), "account"));
    }

    public void onCategoryListItemClick(AdapterList adapterList, TextView textView, AdapterView<?> parent, View view, int position, long id) {
        textView.setText(database.getString((Cursor) adapterList.getItem(position), "category"));
    }

    // Account selection of the list (MultiItemClickDispatcher)

    public void onAccountItemSelected(List items, AdapterAccountsSelection adapterAccounts, AdapterView<?> parent, View view, int position, long id) {
        // Tapping toggles the account's stored selection and redraws the list with the new state.
        ModelAccounts item = (ModelAccounts) items.get(position);
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            database.selectAccount(item.getAccount());
        } else {
            database.unSelectAccount(item.getAccount());
        }
        adapterAccounts.notifyDataSetChanged();
    }

    public void onPopupAccountSelected(PopupWindow popupWindow, List items, AdapterView<?> parent, View view, int position, long id) {
        // Clearing all selections before selecting the tapped account leaves it as the only
        // selected one.
        database.unSelectAllAccounts();
        database.selectAccount(((ModelAccounts) items.get(position)).getAccount());
        popupWindow.dismiss();
        updateMonth();
    }
}
