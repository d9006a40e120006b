/*
 * Shows a dialog of options for the movement set through setValues. Edit and copy open
 * ActivityEditRecords with that id and a copy flag, while delete asks for confirmation first.
 * After deleting, the adapter's cursor is read again and, if setTotal gave a TextView, the total
 * is summed again from the cursor rows. The fields id and sign are shared by the click handlers,
 * so setValues must run before show for each tapped row.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityEditRecords;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Edit / copy / delete menu of one movement of a list; after a delete the list and its total are
 * read again.
 */
public class MenuRecords {

    /**
     * These match the order options are added in show; delete is position 2 and reaches the else
     * branch of onMenuItemClick.
     */
    private static final int OPTION_EDIT = 0;
    private static final int OPTION_COPY = 1;

    private final Context context;
    private final AdapterList adapter;
    private final Database database;
    private final CustomDialog customDialog;
    private final Currency currency;
    /**
     * Stays null unless setTotal is called; refresh then only updates the list.
     */
    private TextView textTotal;
    /**
     * Zero until setValues is called.
     */
    private long id;
    /**
     * Sign the total counts: "+" or "-" alone, "*" for incomes less expenses.
     */
    private String sign = "*";

    public MenuRecords(Context context, AdapterList adapter) {
        this.context = context;
        this.adapter = adapter;
        database = new Database(context);
        customDialog = new CustomDialog(context);
        currency = new Currency(context);
    }

    public void setValues(long id, String sign) {
        this.id = id;
        this.sign = sign;
    }

    public void setTotal(TextView textTotal) {
        this.textTotal = textTotal;
    }

    /**
     * The menu is a dialog of options; the anchor row is only where the user tapped.
     */
    public void show(View view) {
        List<ModelImageText> options = new ArrayList<>();
        options.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        options.add(new ModelImageText(R.drawable.option_details, R.string.copy));
        options.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, new Functions(context).isTablet(), options, false));
        // The lambda captures this dialog so the chosen option can close it before acting.
        listView.setOnItemClickListener((parent, v, position, rowId) -> onMenuItemClick(dialog, parent, v, position, rowId));
    }

    public void onMenuItemClick(Dialog dialog, AdapterView<?> parent, View view, int position, long rowId) {
        dialog.dismiss();
        // Any position other than 0 or 1 is treated as delete.
        if (position == OPTION_EDIT || position == OPTION_COPY) {
            Intent intent = new Intent(context, ActivityEditRecords.class);
            intent.putExtra("id", id);
            intent.putExtra("copy_record", position == OPTION_COPY);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        } else {
            showDialogDelete();
        }
    }

    private void showDialogDelete() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_delete_record);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> deleteRecord(dialog));
        // Cancel only closes the confirmation; nothing is deleted.
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dismissMenuDialog(dialog, v));
    }

    /**
     * A transfer goes with its other leg, the row sharing its date_idx.
     */
    private void deleteRecord(Dialog dialog) {
        String[] args = {String.valueOf(id)};
        // Try-with-resources closes this cursor before refresh runs. If no row has the id,
        // moveToFirst is false and the delete by id removes nothing.
        try (Cursor cursor = database.getReadableDatabase().query("table_movements", null, "_id=?", args, null, null, null)) {
            if (cursor.moveToFirst() && database.getBoolean(cursor, "transfer")) {
                args = new String[]{database.getString(cursor, "date_idx")};
                // Every transfer row with this date_idx goes, so both legs of the transfer are
                // removed together.
                database.getWritableDatabase().delete("table_movements", "transfer=1 AND date_idx=?", args);
            } else {
                database.getWritableDatabase().delete("table_movements", "_id=?", args);
            }
        }
        dialog.dismiss();
        refresh();
    }

    @SuppressWarnings("deprecation")
    private void refresh() {
        Cursor cursor = adapter.getCursor();
        // requery refreshes the adapter's own cursor in place so the deleted rows disappear from
        // the list.
        cursor.requery();
        adapter.notifyDataSetChanged();
        if (textTotal == null) return;
        double total = 0;
        // moveToPosition(-1) rewinds the cursor so the loop starts at the first row. With rows "+"
        // 100 and "-" 30: sign "*" gives 100 - 30 = 70, sign "-" gives 30, sign "+" gives 100.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            String rowSign = database.getString(cursor, "sign");
            double amount = database.getDouble(cursor, "amount");
            if (sign.equals("*")) total += rowSign.equals("+") ? amount : -amount;
            else if (sign.equals(rowSign)) total += amount;
        }
        textTotal.setText(currency.format(total));
    }

    public static void dismissMenuDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
