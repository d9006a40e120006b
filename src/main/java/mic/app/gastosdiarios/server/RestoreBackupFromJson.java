/*
 * Restores a backup, received as a JSON response, into the local SQLite database and shows
 * progress and the outcome in dialogs. The response carries a "content" array whose entries pair a
 * "table" name with a "records" array, and getRecords picks out one entry by name.
 * executeOnBackground builds a progress dialog on the calling thread, counts every record to be
 * handled and submits the work to a single-thread executor. restoreAll first builds id-to-name
 * lookup lists for accounts, categories and extras, then writes each table in its own transaction,
 * turning server ids into names and dates and times into the local format, and inserting a row
 * only when no matching row exists. The shared counter currentLine and the success and message
 * fields are updated along the way; progress goes to the UI thread after each record, and a final
 * runnable posted to the main looper leads to finishRestore.
 */
package mic.app.gastosdiarios.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.DispatchRunnable;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.DialogActionClickListener;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreBackupFromJson {

    /**
     * Tag used for every log line this class writes.
     */
    private static final String TAG = "SERVER_RESPONSE";

    /**
     * Holds the same object as activity; it is used for resources, helpers and the database.
     */
    private final Context context;
    /**
     * The constructor casts the context to this type, and it is used to post progress updates with
     * runOnUiThread.
     */
    private final Activity activity;

    /**
     * Expected to hold a "content" array of objects, each with a "table" string and a "records"
     * array; the restore only reads it.
     */
    private final JSONObject jsonResponse;

    /**
     * May be null; finishRestore checks it before dismissing.
     */
    private final Dialog dlgParent;
    /**
     * Created only in executeOnBackground, and finishRestore dismisses it, so executeOnBackground
     * has to run before the restore finishes.
     */
    private Dialog dlgProgress;

    private final Functions functions;
    private final CustomDialog customDialog;
    private final Database database;
    /**
     * One writable handle shared by every transaction, existence check and insert in the class.
     */
    private final SQLiteDatabase db;

    // Estas listas contienen los valores para sustituir
    // - el id_account por el account correspondiente
    // - el id_category por el category correspondiente
    private final List<Value> listAccounts = new ArrayList<>();
    private final List<Value> listCategories = new ArrayList<>();
    /**
     * Each entry keeps an id with both a category name and an account name; after sorting, its
     * lowest id becomes idExtra.
     */
    private final List<Value> listExtras = new ArrayList<>();

    /**
     * Fixed ids that name-lookup methods answer with string resources instead of searching the
     * lists; they are checked before any list search.
     */
    final static private int ID_TRANSFER = 10000;
    final static private int ID_ACCOUNT_ALL = 10001;
    final static private int ID_CATEGORY_ALL = 10002;

    /**
     * Starts true and is only ever set to false, by captureException; later steps keep running
     * after a failure, and finishRestore reads it once at the end.
     */
    private boolean success = true;
    /**
     * Each captureException call overwrites it, so after several failures only the text of the
     * last one reaches the error dialog.
     */
    private String message = "";

    // Primer ID de la lista de extras: los ID a partir de este valor
    // se buscan en la lista de extras
    private int idExtra;

    private ProgressBar progressBar;
    private TextView textProgress;
    /**
     * Sum computed by getTotalLines before the worker starts; it is both the progress bar maximum
     * and the divisor for the percentage.
     */
    private int maxLines;
    /**
     * Shared running count, reset in restoreAll and post-incremented after each record in the list
     * builders and restore loops.
     */
    private int currentLine;

    /**
     * The context must be an Activity; any other Context makes the cast below throw
     * ClassCastException.
     */
    public RestoreBackupFromJson(Context context, JSONObject jsonResponse, Dialog dlgParent) {

        this.context = context;
        this.activity = (Activity) context;
        this.jsonResponse = jsonResponse;
        this.dlgParent = dlgParent;
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        // The writable database is opened once here and stays open for the whole life of the
        // instance.
        db = database.getWritableDatabase();
    }

    /**
     * Must be called on the main thread, because it builds a dialog and sets view text before
     * handing the work to a worker thread.
     */
    public void executeOnBackground() {

        // Se procede a restaurar los datos en un thread diferente
        dlgProgress = customDialog.buildDialog(R.layout.dialog_progress_line, true);
        // The dialog cannot be dismissed by the user, so only finishRestore closes it.
        dlgProgress.setCancelable(false);

        progressBar = customDialog.setProgress(R.id.progressBar, R.drawable.progressbar_dark_blue);
        textProgress = customDialog.setTextDialog(R.id.textProgress);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);

        // Se calcula el número total de registros a procesar
        maxLines = getTotalLines();
        // The maximum is set before the worker starts, so the first progress update already has a
        // correct scale.
        progressBar.setMax(maxLines);
        textProgress.setText("0%");

        // A single-thread executor runs the restore steps one after another, off the main thread,
        // in the order restoreAll calls them.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new RestoreBackupRunnable(this, 0));
    }

    // Se obtienen las listas con los nombres de accounts y categories
    // las cuales serán utilizadas para guardar los registros de
    // las tablas: automatics, budgets, categories y movements
    private void createAccountList() {
        // Builds the account lookup list from "id_account" and "name"; on a JSONException the list
        // keeps the entries read so far and the sort is skipped.
        JSONArray jsonArray;
        try {
            jsonArray = getRecords("backup_accounts");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                int key = jsonObject.getInt("id_account");
                String name = jsonObject.getString("name");
                listAccounts.add(new Value(key, name));
                // Each account counts once here and once more in restoreAccounts, matching the
                // doubled count in getTotalLines.
                updateProgress(currentLine++, maxLines);
            }
            // Sorting by id keeps the list in ascending order; getAccountName only does a linear
            // search over it.
            sortList(listAccounts);
        } catch (JSONException e) {
            captureException("Error getting account list: ", e);
        }
    }

    /**
     * Same pattern as the account list, keyed by "id_category"; these entries also count twice
     * towards maxLines.
     */
    private void createCategoryList() {
        JSONArray jsonArray;
        try {
            jsonArray = getRecords("backup_categories");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                int key = jsonObject.getInt("id_category");
                String name = jsonObject.getString("name");
                listCategories.add(new Value(key, name));
                updateProgress(currentLine++, maxLines);
            }
            sortList(listCategories);
        } catch (JSONException e) {
            captureException("Error getting category list: ", e);
        }
    }

    /**
     * Reads the "category" field as the name and the "account" field as the account name of each
     * extra.
     */
    private void createExtraList() {
        JSONArray jsonArray;
        try {
            jsonArray = getRecords("backup_extras");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                int key = jsonObject.getInt("id_extra");
                String name = jsonObject.getString("category");
                String nameAccount = jsonObject.getString("account");
                listExtras.add(new Value(key, name, nameAccount));
                updateProgress(currentLine++, maxLines);
            }
            sortList(listExtras);
            // With no extras idExtra stays 0, and the name lookups then search the main lists for
            // every id before trying the empty extras list.
            if (listExtras.size() > 0) {
                // After the ascending sort, the first entry holds the lowest extra id; for extras
                // with ids 50 and 51, idExtra becomes 50.
                idExtra = listExtras.get(0).getId();
            }
        } catch (JSONException e) {
            captureException("Error getting extra list: ", e);
        }
    }

    /**
     * Ascending order by id; Integer.compare gives the sign without the overflow a subtraction of
     * two ints could produce.
     */
    private static int compareValues(Value lhs, Value rhs) {
        return Integer.compare(lhs.getId(), rhs.getId());
    }

    /**
     * Records the failure for finishRestore and logs only the given text; callers keep going after
     * it returns.
     */
    private void captureException(String logTrace, JSONException exception) {
        success = false;
        message = logTrace;
        Log.e(TAG, logTrace);
    }

    /**
     * Depends on createAccountList and createExtraList having run first, since it reads both lists
     * and idExtra.
     */
    private String getAccountName(int id) {
        if (id == ID_ACCOUNT_ALL) {
            // La denominación de la cuenta es "Todas"
            return context.getString(R.string.account_all);
        }
        // With idExtra 50, id 12 searches the account list and id 51 goes straight to the extras;
        // an id found in neither list yields an empty string.
        if (id < idExtra || idExtra == 0) {
            for (Value element : listAccounts) {
                if (element.getId() == id) {
                    return element.getName();
                }
            }
        }
        // Si no se encontró en la lista de cuentas se busca en los extras
        return getExtraAccount(id);
    }

    /**
     * Checks the two fixed ids first, then the same idExtra split as getAccountName, but returns
     * the extra's category name.
     */
    private String getCategoryName(int id) {
        if (id == ID_TRANSFER) {
            // La denominación de la categoría es "Transferencia"
            return context.getString(R.string.transfer);
        }
        if (id == ID_CATEGORY_ALL) {
            // La denominación de la categoría es "Todas"
            return context.getString(R.string.category_all);
        }
        if (id < idExtra || idExtra == 0) {
            for (Value element : listCategories) {
                if (element.getId() == id) {
                    return element.getName();
                }
            }
        }
        // Si no se encontró en la lista de categorías se busca en los extras
        return getExtraCategory(id);
    }

    // Se convierte la fecha proveniente del servidor al formato propio
    // Formato de fecha en el servidor YYYY-MM-DD
    private String getDate(String value) {
        // Reads the year from characters 0-3, the month from 5-6 and the day from 8-9, and returns
        // them as day/month/year.
        String result;
        // Values shorter than ten characters cannot hold the full server format, so they are
        // replaced by whatever Functions.getDate returns.
        if (value.isEmpty() || value.length() < 10) {
            result = functions.getDate();
        } else {
            String year = value.substring(0, 4);
            String month = value.substring(5, 7);
            String day = value.substring(8, 10);
            // Si el año es igual a 0000 es porque la fecha está en blanco
            if (year.equals("0000")) {
                result = "";
            } else {
                // The separators of the server value are never checked; only the character
                // positions are used.
                result = day + "/" + month + "/" + year;
            }
        }
        return result;
    }

    /**
     * Linear search that stops at the first matching id; an unmatched id gives an empty string,
     * which is then stored as the account name.
     */
    private String getExtraAccount(int id) {
        String result = "";
        for (Value element : listExtras) {
            if (element.getId() == id) {
                result = element.getNameAccount();
                break;
            }
        }
        return result;
    }

    /**
     * Same search as getExtraAccount, returning the category name of the matching extra.
     */
    private String getExtraCategory(int id) {
        String result = "";
        for (Value element : listExtras) {
            if (element.getId() == id) {
                result = element.getName();
                break;
            }
        }
        return result;
    }

    /**
     * Takes the "iso_code" of the first currency record, and keeps "USD" if it cannot be read.
     */
    private String getIsoCode() {
        String result = "USD";
        try {
            JSONArray jsonArray = getRecords("backup_currencies");
            // When the backup has no currency entry, getRecords returns an empty array and this
            // call throws, so the restore is marked as failed and "USD" is kept.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            result = jsonObject.getString("iso_code");
        } catch (JSONException e) {
            captureException("Error getting records from table accounts: ", e);
        }
        return result;
    }

    /**
     * Every amount passes through Functions.getFormattedValue before it is stored or compared.
     */
    private String getNumeric(String value) {
        return functions.getFormattedValue(value);
    }

    /**
     * Rescans the whole "content" array on every call and returns the records of the first entry
     * whose "table" matches.
     */
    private JSONArray getRecords(String table) {
        JSONArray jsonArray;
        try {
            jsonArray = jsonResponse.getJSONArray("content");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                String tableName = jsonObject.getString("table");
                // A table name that appears in no entry falls through to the empty array below
                // without marking failure; only a malformed response goes through
                // captureException.
                if (tableName.equals(table)) {
                    return jsonObject.getJSONArray("records");
                }
            }
        } catch (JSONException e) {
            captureException("Error getting records: ", e);
        }
        // En caso de un error se devuelve una lista vacía
        return new JSONArray();
    }

    // Se convierte la hora proveniente del servidor al formato propio
    // Formato de hora en el servidor HH:MM:SS
    private String getTime(String value) {
        // Uses the hours from characters 0-1 and the minutes from 3-4; seconds are dropped, so
        // "08:45:30" becomes functions.getTime(8, 45).
        String result;
        if (value.isEmpty() || value.length() < 6) {
            result = functions.getTime();
        } else {
            // Values shorter than six characters are replaced by Functions.getTime(), as the check
            // above decides.
            int hours = functions.strToInt(value.substring(0, 2));
            int minutes = functions.strToInt(value.substring(3, 5));
            result = functions.getTime(hours, minutes);
        }
        return result;
    }

    /**
     * The total has to match the number of updateProgress calls, one per record handled, so the
     * bar scale fits the work done.
     */
    private int getTotalLines() {

        int total;
        JSONArray jsonArray;

        // Las cuentas y las categorías se procesan dos veces:
        // al construir las listas y al restaurar los registros
        jsonArray = getRecords("backup_accounts");
        total = 2 * jsonArray.length();
        jsonArray = getRecords("backup_automatics");
        total += jsonArray.length();
        jsonArray = getRecords("backup_budgets");
        total += jsonArray.length();
        jsonArray = getRecords("backup_cardviews");
        total += jsonArray.length();
        jsonArray = getRecords("backup_categories");
        total += 2 * jsonArray.length();
        jsonArray = getRecords("backup_currencies");
        total += jsonArray.length();
        jsonArray = getRecords("backup_movements");
        total += jsonArray.length();
        jsonArray = getRecords("backup_preferences");
        total += jsonArray.length();
        // Los extras solamente se utilizan para construir las listas
        jsonArray = getRecords("backup_extras");
        total += jsonArray.length();
        return total;
    }

    // Se duplican las comillas simples para que el valor sea válido dentro de la consulta SQL
    private static String escapeQuotes(String value) {
        // A null value is passed through as null; for example "it's" becomes "it''s", so the quote
        // no longer ends the SQL literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds an INSERT from parallel column and value lists; nothing happens when the two lists
     * differ in size.
     */
    private void insertInto(String table, String condition, List<String> arrayCol, List<String> arrayVal) {

        StringBuilder query = new StringBuilder("INSERT INTO " + table + " (");
        // Columns and values are matched by position, so each restore method must list them in the
        // same order.
        if (arrayCol.size() == arrayVal.size()) {
            for (int count = 0; count < arrayCol.size(); count++) {
                query.append(arrayCol.get(count)).append(",");
            }
            // Drops the trailing comma after the last column name before the VALUES part is
            // opened.
            query = new StringBuilder(query.substring(0, query.length() - 1) + ") VALUES (");
            for (int count = 0; count < arrayCol.size(); count++) {
                // Any column named "_id" gets no value in the VALUES list; every other value is
                // quoted and escaped.
                if (!arrayCol.get(count).equals("_id")) {
                    query.append("'").append(escapeQuotes(arrayVal.get(count))).append("',");
                }
            }
            // The insert runs only when notFound finds no row for the condition, which keeps a
            // second copy of the same record out of the table.
            if (notFound(table, condition)) {
                // Drops the trailing comma and closes the statement; columns [a,b] with values [x,
                // it's] give INSERT INTO t (a,b) VALUES ('x','it''s');
                query = new StringBuilder(query.substring(0, query.length() - 1) + ");");
                try {
                    db.execSQL(query.toString());
                } catch (SQLiteException exception) {
                    Log.i(TAG, "insertInto(): " + exception.getMessage());
                }
            }
        }
    }

    /**
     * Builds a non-cancelable information dialog with a single line of text and an OK button.
     */
    private void showDialogMessage() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_information, false);
        dialog.setCancelable(false);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        textLine1.setText(R.string.message_information_02);
        textLine2.setVisibility(View.GONE);
        buttonOk.setText(R.string.button_ok);
        // The listener receives the dialog and the code 6.
        buttonOk.setOnClickListener(new DialogActionClickListener(dialog, 6));
    }

    /**
     * Runs on the main thread, since it dismisses dialogs and builds new ones; it is reached after
     * restoreAll has finished all tables.
     */
    private void finishRestore() {

        // Se cierran ambos dialog
        dlgProgress.dismiss();
        // The parent dialog is optional and is closed only when one was given.
        if (dlgParent != null) {
            dlgParent.dismiss();
        }
        // success holds the combined outcome of every step, so a single failure in any table leads
        // to the attention dialog.
        if (success) {
            // La restauración se realizó correctamente
            showDialogMessage();
        } else {
            // Se produjo un error durante la restauración
            customDialog.showDialog(
                    R.string.message_attention_04,
                    message, R.layout.dialog_attention);
        }
    }

    /**
     * Returns true when the query gives no row; the condition is put into the SQL as it is, so its
     * values must already be escaped.
     */
    private boolean notFound(String table, String condition) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " +
                condition, null);
        // moveToFirst returns false on an empty result, so negating it gives the "not found"
        // answer.
        boolean result = !cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Accounts are matched by name only, so a backup holding two accounts with the same name keeps
     * just the first one.
     */
    private void restoreAccounts() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_accounts");
            // All inserts for this table share one transaction, which keeps thousands of inserts
            // fast. A JSONException thrown inside the loop skips setTransactionSuccessful, so the
            // inserts of this table are rolled back when the transaction ends.
            for (int count = 0; count < jsonArray.length(); count++) {

                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "account",           // Nombre de la cuenta
                        "detail",            // Detalle de la cuenta
                        "initial_balance",   // Balance inicial
                        "sign",              // Signo de movimientos
                        "iso_code",          // Código ISO de la moneda
                        "rate",              // Tasa respecto a la moneda base
                        "icon",              // Nombre del icono
                        "income",            // Total de Ingresos
                        "expense",           // Total de Gastos
                        "balance",           // Balance final
                        "negative_max",      // Cantidad máxima en negativo
                        "positive_max",      // Cantidad máxima en positivo
                        "value_type",        // Tipo de valor
                        "include_total",     // Si se incluye en totales
                        "selected"));        // Si la cuenta está seleccionada

                String name = jsonObject.getString("name");
                // Values follow the column order above, so the JSON "icon_name" goes into "icon"
                // and "final_balance" into "balance".
                arrayVal = new ArrayList<>(Arrays.asList(
                        name,                                               // name
                        jsonObject.getString("detail"),                     // detail
                        getNumeric(jsonObject.getString("initial_balance")),   // initial_balance
                        jsonObject.getString("sign"),                       // sign
                        jsonObject.getString("iso_code"),                   // iso_code
                        jsonObject.getString("rate"),                       // rate
                        jsonObject.getString("icon_name"),                  // icon_name
                        getNumeric(jsonObject.getString("income")),            // income
                        getNumeric(jsonObject.getString("expense")),           // expense
                        getNumeric(jsonObject.getString("final_balance")),     // final_balance
                        getNumeric(jsonObject.getString("negative_max")),      // negative_max
                        getNumeric(jsonObject.getString("positive_max")),      // positive_max
                        jsonObject.getString("value_type"),                 // value_type
                        jsonObject.getString("include_total"),              // include_total
                        jsonObject.getString("selected")));                 // selected

                // The name is escaped here and also inside insertInto, each time for its own SQL
                // statement.
                String condition = "account='" + escapeQuotes(name) + "'";
                insertInto("table_accounts", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table accounts: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Needs the lookup lists, because the rows store account and category names instead of the
     * server ids.
     */
    private void restoreAutomatics() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_automatics");
            for (int count = 0; count < jsonArray.length(); count++) {

                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "title",            // Título del movimiento
                        "period",           // Periodicidad
                        "repeat",           // Repetir cada
                        "each",             // Cada
                        "enabled",          // Si se encuentra activado
                        "account",          // Nombre de la cuenta
                        "category",         // Nombre de la categoría
                        "amount",           // Valor de la transacción
                        "sign",             // Signo
                        "detail",           // Detalle del movimiento
                        "code",             // Código de la operación
                        "initial_date",     // Fecha en que se inició
                        "next_date",        // Fecha en que se debe ejecutar
                        "counter",          // Veces que se ejecutó
                        "selected"));       // Si se encuentra seleccionado

                String period = jsonObject.getString("period");
                // Ids are resolved to names before the insert; an unknown id becomes an empty
                // string instead of failing.
                String accountName = getAccountName(jsonObject.getInt("id_account"));
                String categoryName = getCategoryName(jsonObject.getInt("id_category"));
                String amount = getNumeric(jsonObject.getString("amount"));
                String initialDate = getDate(jsonObject.getString("initial_date"));
                // The value list follows the column order above, with "selected" always stored as
                // "0".
                arrayVal = new ArrayList<>(Arrays.asList(
                        // Se crea un título con el texto añadiendo el ID
                        context.getString(R.string.operations_title) + " "
                                + jsonObject.getInt("id_operation"),
                        period,                                         // period
                        jsonObject.getString("repeat_number"),          // repeat_number
                        jsonObject.getString("each_number"),            // each_number
                        jsonObject.getString("enabled"),                // enabled
                        accountName,                                    // account
                        categoryName,                                   // category
                        amount,                                         // amount
                        jsonObject.getString("sign"),                   // sign
                        jsonObject.getString("detail"),                 // detail
                        jsonObject.getString("operation_code"),         // code
                        initialDate,                                    // initial_date
                        getDate(jsonObject.getString("next_date")),     // next_date
                        jsonObject.getString("counter"),                // counter
                        "0"));                                          // selected

                // The duplicate check uses the converted amount and date, the same values that are
                // inserted, so stored rows are compared in the same format.
                String condition = "period='" + escapeQuotes(period) + "'" +
                        " AND account='" + escapeQuotes(accountName) + "'" +
                        " AND category='" + escapeQuotes(categoryName) + "'" +
                        " AND initial_date='" + escapeQuotes(initialDate) + "'" +
                        " AND amount='" + escapeQuotes(amount) + "'";
                insertInto("table_automatics", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table automatics: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as automatics, with "show" set to "1" and "number" and "selected" set to "0"
     * for every restored budget.
     */
    private void restoreBudgets() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_budgets");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "account",              // Nombre de la cuenta
                        "category",             // Nombre de la categoría
                        "period",               // Periodicidad
                        "amount",               // Total de ingresos o gastos
                        "budget",               // Presupuesto
                        "initial_date",         // Fecha inicial dd/mm/yyyy
                        "final_date",           // Fecha final dd/mm/yyyy
                        "show",                 // Se muestra en la lista
                        "number",               // Número de columna
                        "selected"));           // Si se encuentra seleccionado

                String period = jsonObject.getString("period");
                String accountName = getAccountName(jsonObject.getInt("id_account"));
                String categoryName = getCategoryName(jsonObject.getInt("id_category"));
                String amount = getNumeric(jsonObject.getString("amount"));
                String budget = getNumeric(jsonObject.getString("budget"));
                // Both dates go through getDate, so a "0000" year is stored as an empty string.
                arrayVal = new ArrayList<>(Arrays.asList(
                        accountName,                                    // account
                        categoryName,                                   // category
                        period,                                         // period
                        amount,                                         // amount
                        budget,                                         // budget
                        getDate(jsonObject.getString("initial_date")),  // initial_date
                        getDate(jsonObject.getString("final_date")),    // final_date
                        "1",                                            // show
                        "0",                                            // number
                        "0"));                                          // selected

                // A budget counts as already present when period, account, category, amount and
                // budget all match.
                String condition = "period='" + escapeQuotes(period) + "'" +
                        " AND account='" + escapeQuotes(accountName) + "'" +
                        " AND category='" + escapeQuotes(categoryName) + "'" +
                        " AND amount='" + escapeQuotes(amount) + "'" +
                        " AND budget='" + escapeQuotes(budget) + "'";
                insertInto("table_budgets", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table budgets: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Card settings are matched by "id_card" alone; the JSON field "show_card" fills the "show"
     * column.
     */
    private void restoreCardviews() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            jsonArray = getRecords("backup_cardviews");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);

                List<String> arrayCol = new ArrayList<>(Arrays.asList(
                        "id_card",          // id_card
                        "name",             // Nombre
                        "period",           // Periodo de tiempo
                        "sign",             // Gastos o Ingresos
                        "show",             // Si se muestran los valores
                        "number"));         // Nro. de columna

                String idCard = jsonObject.getString("id_card");
                // Values follow the column order of the list above.
                List<String> arrayVal = new ArrayList<>(Arrays.asList(
                        idCard,                                         // id_card
                        jsonObject.getString("name"),                   // name
                        jsonObject.getString("period"),                 // period
                        jsonObject.getString("sign"),                   // sign
                        jsonObject.getString("show_card"),              // show
                        jsonObject.getString("number")));               // number

                // Only the first record with a given id_card is inserted; later ones with the same
                // id are skipped by the existence check.
                String condition = "id_card='" + escapeQuotes(idCard) + "'";
                insertInto("table_cardviews", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table cardviews: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Restores the category rows themselves; the category name comes straight from the JSON, and
     * only the account id is resolved through the lookup.
     */
    private void restoreCategories() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_categories");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "account",              // Nombre de la cuenta
                        "category",             // Nombre de la categoría
                        "icon",                 // Nombre del icono
                        "sign",                 // Signo de movimientos
                        "number",               // Número de posición
                        "selected"));           // Si la categoría está seleccionada

                // An account id found in neither the account nor the extras list gives an empty
                // account name here.
                String accountName = getAccountName(jsonObject.getInt("id_account"));
                String categoryName = jsonObject.getString("name");
                String sign = jsonObject.getString("sign");
                arrayVal = new ArrayList<>(Arrays.asList(
                        accountName,                                    // account
                        categoryName,                                   // category
                        jsonObject.getString("icon_name"),              // icon_name
                        sign,                                           // sign
                        "0",                                            // number
                        "0"));                                          // selected

                // The same category name may exist once for each account and sign combination.
                String condition = "account='" + escapeQuotes(accountName) + "'" +
                        " AND category='" + escapeQuotes(categoryName) + "'" +
                        " AND sign='" + escapeQuotes(sign) + "'";
                insertInto("table_categories", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table categories: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each currency keeps the "selected" flag from the backup.
     */
    private void restoreCurrencies() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_currencies");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "iso_code",                 // iso_code
                        "symbol",                   // symbol
                        "icon",                     // icon
                        "selected"));               // selected

                // The ISO code is the only key used to detect an existing currency.
                String currencyCode = jsonObject.getString("iso_code");
                arrayVal = new ArrayList<>(Arrays.asList(
                        jsonObject.getString("iso_code"),                   // iso_code
                        jsonObject.getString("symbol"),                     // symbol
                        jsonObject.getString("icon_name"),                  // icon_name
                        jsonObject.getString("selected")));                 // selected

                String condition = "iso_code='" + escapeQuotes(currencyCode) + "'";
                insertInto("table_currencies", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table currencies: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Restores the largest table; each record's account and category ids are resolved to names,
     * and its date and time are converted to the local format.
     */
    private void restoreMovements() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_movements");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "account",      // Nombre de la cuenta a la que pertenece el movimiento
                        "category",     // Nombre de la categoría
                        "amount",       // Valor del movimiento
                        "sign",         // Signo de movimientos
                        "detail",       // Descripción del movimiento
                        "date",         // Fecha del movimiento
                        "time",         // Hora del movimiento
                        "picture",      // Imagen adjunta al movimiento
                        "code",         // Código del movimiento
                        "confirmed",    // Si se confirma el movimiento automático
                        "transfer",     // Si se trata de una transferencia
                        "iso_code",     // Código ISO de la moneda
                        "date_idx",     // Índice de fecha (para organizar por fecha)
                        "day",          // Día
                        "week",         // Semana
                        "fortnight",    // Quincena
                        "month",        // Mes
                        "year",         // Año
                        "selected"));   // Si el movimiento se encuentra seleccionado

                // The account name is read once and used both in the values and in the duplicate
                // condition.
                String accountName = getAccountName(jsonObject.getInt("id_account"));
                String dateIndex = jsonObject.getString("date_idx");
                String detail = jsonObject.getString("detail");
                String amount = jsonObject.getString("amount");
                arrayVal = new ArrayList<>(Arrays.asList(
                        accountName,                                        // account
                        getCategoryName(jsonObject.getInt("id_category")),  // category
                        getNumeric(amount),                                 // amount
                        jsonObject.getString("sign"),                       // sign
                        detail,                                             // detail
                        getDate(jsonObject.getString("date_record")),       // date
                        getTime(jsonObject.getString("time_record")),       // time
                        jsonObject.getString("picture"),                    // picture
                        jsonObject.getString("operation_code"),             // code
                        jsonObject.getString("confirmed"),                  // confirmed
                        jsonObject.getString("transfer"),                   // transfer
                        jsonObject.getString("iso_code"),                   // iso_code
                        dateIndex,                                          // date_idx
                        jsonObject.getString("day"),                        // day
                        jsonObject.getString("week"),                       // week
                        jsonObject.getString("fortnight"),                  // fortnight
                        jsonObject.getString("month"),                      // month
                        jsonObject.getString("year"),                       // year
                        "0"));                                              // selected

                // A movement counts as already present when date_idx, account, detail and amount
                // all match.
                String condition = "date_idx='" + escapeQuotes(dateIndex) + "'" +
                        " AND account='" + escapeQuotes(accountName) + "'" +
                        " AND detail='" + escapeQuotes(detail) + "'" +
                        " AND amount='" + escapeQuotes(amount) + "'";
                insertInto("table_movements", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table movements: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Preferences are keyed by "key_name"; restoreAll clears table_preferences beforehand, so the
     * existence check here only stops keys repeated within the backup.
     */
    private void restorePreferences() {

        JSONArray jsonArray;
        db.beginTransaction();
        try {
            List<String> arrayCol;
            List<String> arrayVal;

            jsonArray = getRecords("backup_preferences");
            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                arrayCol = new ArrayList<>(Arrays.asList(
                        "key",                  // Keyword indicando el valor
                        "value"));              // Valor correspondiente al keyword

                String keyword = jsonObject.getString("key_name");
                arrayVal = new ArrayList<>(Arrays.asList(
                        keyword,                                            // key
                        jsonObject.getString("value")));                    // value

                // Only the first value for a repeated key is kept.
                String condition = "key='" + escapeQuotes(keyword) + "'";
                insertInto("table_preferences", condition, arrayCol, arrayVal);
                updateProgress(currentLine++, maxLines);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            captureException("Error getting records from table preferences: ", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the whole restore synchronously on the calling thread; the executor started in
     * executeOnBackground supplies a worker thread for it.
     */
    private void restoreAll() {

        // Resets the shared counter so progress starts from zero on every run.
        currentLine = 0;
        // Database preparation runs before any record is read, in this fixed order.
        database.reset(false);
        database.resetTable("table_preferences");
        database.unSelectAllCurrencies();

        // The ISO code is read from the backup before any table is restored.
        database.setISOCode(getIsoCode());
        // The three lookup lists must be built before the restore steps, which resolve ids through
        // them and through idExtra.
        createAccountList();
        createCategoryList();
        createExtraList();
        // Each step runs even if an earlier one failed; each commits or rolls back its own table
        // independently.
        restoreAccounts();
        restoreAutomatics();
        restoreBudgets();
        restoreCardviews();
        restoreCategories();
        restoreCurrencies();
        restoreMovements();
        restorePreferences();

        // The finishing runnable is posted to the main looper only after every table step has
        // returned, so it runs after all database work is done.
        new Handler(Looper.getMainLooper()).post(new RestoreBackupRunnable(this, 1));
    }

    /**
     * Sorts in place by ascending id, using compareValues.
     */
    private void sortList(List<Value> list) {
        Collections.sort(list, RestoreBackupFromJson::compareValues);
    }

    /**
     * Dismisses the given dialog; the view argument plays no part.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        closeDialog(dialog, view);
    }

    private static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Posts a DispatchRunnable with the code 4 to the UI thread; callers pass currentLine++, so
     * the first record reports 0 and the last reports maxLines - 1.
     */
    private void updateProgress(int current, int maximum) {
        activity.runOnUiThread(new DispatchRunnable(current, maximum, 4, this));
    }

    /**
     * Changes views, so it must run on the main thread; with no records, updateProgress is never
     * called, so the zero divisor is never reached.
     */
    private void updateProgressText(int current, int maximum) {
        // The division is on ints before the result is widened to double, so 1 of 3 gives 33 and
        // then 33.0, never 33.33.
        double progress = current * 100 / maximum;
        String value = functions.roundDouble(progress) + " %";
        textProgress.setText(value);
        progressBar.setProgress(current);
    }

    /**
     * Gives callers outside the class access to the private restore; it blocks until every table
     * is done.
     */
    public static void runBackgroundRestore(RestoreBackupFromJson restore) {
        restore.restoreAll();
    }

    /**
     * Gives callers outside the class access to finishRestore; it has to be called on the main
     * thread.
     */
    public static void onRestoreFinished(RestoreBackupFromJson restore) {
        restore.finishRestore();
    }

    /**
     * Gives callers outside the class access to the private progress display; it has to be called
     * on the main thread.
     */
    public static void publishProgress(RestoreBackupFromJson restore, int current, int maximum) {
        restore.updateProgressText(current, maximum);
    }
}
