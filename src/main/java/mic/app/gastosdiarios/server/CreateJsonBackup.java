/*
 * Turns the local tables into the JSON object of a server backup. getTables first fills the
 * name-to-id maps with readIds, then copies each table row by row through getRecords, which
 * rewrites date and time values with getValue and swaps account and category names for ids through
 * getAccountId and getCategoryId. A name pair found in neither map gets an id from getExtraId,
 * which also appends the record that backup_extras carries. The maps, the extras array and the
 * next extra id belong to the instance, so readIds must run before any getRecords call.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Builds the tables of a server backup: one array of records for each "backup_" table, with the
 * keys RestoreBackupFromJson reads back. Accounts and categories are referred to by id; names
 * found in no account or category row go to backup_extras, whose ids follow all the others.
 */
public class CreateJsonBackup {

    // Pseudo ids, as in RestoreBackupFromJson
    private static final int ID_TRANSFER = 10000;
    private static final int ID_ACCOUNT_ALL = 10001;
    private static final int ID_CATEGORY_ALL = 10002;

    private final Context context;
    private final Database database;
    private final Functions functions;
    /**
     * Name to id of the first row with that name, filled by readIds and read by getAccountId and
     * getCategoryId.
     */
    private final Map<String, Integer> mapAccounts = new HashMap<>();
    private final Map<String, Integer> mapCategories = new HashMap<>();
    /**
     * Keyed by account and category names joined with a newline, so each distinct pair of unknown
     * names gets exactly one extra id.
     */
    private final Map<String, Integer> mapExtras = new HashMap<>();
    private final JSONArray extras = new JSONArray();
    private int idExtra;

    public CreateJsonBackup(Context context) {
        this.context = context;
        database = new Database(context);
        functions = new Functions(context);
    }

    public JSONObject getTables(String idBackup) throws JSONException {
        // Both maps must be filled before any table is copied. For example, account ids up to 4
        // and category ids up to 12 give idExtra 13, so the first unknown pair gets 13 and the
        // next 14, above every real account or category id.
        idExtra = Math.max(readIds("table_accounts", "account", mapAccounts),
                readIds("table_categories", "category", mapCategories)) + 1;

        JSONObject tables = new JSONObject();
        tables.put("backup_accounts", getRecords(idBackup, "table_accounts",
                new String[]{"id_account", "name", "detail", "initial_balance", "sign", "iso_code", "rate",
                        "icon_name", "income", "expense", "final_balance", "negative_max", "positive_max",
                        "value_type", "include_total", "selected"},
                new String[]{"_id", "account", "detail", "initial_balance", "sign", "iso_code", "rate",
                        "icon", "income", "expense", "balance", "negative_max", "positive_max",
                        "value_type", "include_total", "selected"}));
        // id_account has no column here, so getRecords fills it from the row's account name
        // through getAccountId.
        tables.put("backup_categories", getRecords(idBackup, "table_categories",
                new String[]{"id_category", "name", "id_account", "icon_name", "sign"},
                new String[]{"_id", "category", null, "icon", "sign"}));
        tables.put("backup_automatics", getRecords(idBackup, "table_automatics",
                new String[]{"id_operation", "period", "repeat_number", "each_number", "enabled", "id_account",
                        "id_category", "amount", "sign", "detail", "operation_code", "initial_date",
                        "next_date", "counter"},
                new String[]{"_id", "period", "repeat", "each", "enabled", null,
                        null, "amount", "sign", "detail", "code", "initial_date",
                        "next_date", "counter"}));
        tables.put("backup_budgets", getRecords(idBackup, "table_budgets",
                new String[]{"id_account", "id_category", "period", "amount", "budget", "initial_date", "final_date"},
                new String[]{null, null, "period", "amount", "budget", "initial_date", "final_date"}));
        tables.put("backup_cardviews", getRecords(idBackup, "table_cardviews",
                new String[]{"id_card", "name", "period", "sign", "show_card", "number"},
                new String[]{"id_card", "name", "period", "sign", "show", "number"}));
        tables.put("backup_currencies", getRecords(idBackup, "table_currencies",
                new String[]{"iso_code", "symbol", "icon_name", "selected"},
                new String[]{"iso_code", "symbol", "icon", "selected"}));
        // Both ids of a movement come from its account and category names; a row flagged as
        // transfer gets ID_TRANSFER as its category.
        tables.put("backup_movements", getRecords(idBackup, "table_movements",
                new String[]{"id_account", "id_category", "amount", "sign", "detail", "date_record", "time_record",
                        "picture", "operation_code", "confirmed", "transfer", "iso_code", "date_idx", "day",
                        "week", "fortnight", "month", "year"},
                new String[]{null, null, "amount", "sign", "detail", "date", "time",
                        "picture", "code", "confirmed", "transfer", "iso_code", "date_idx", "day",
                        "week", "fortnight", "month", "year"}));
        tables.put("backup_preferences", getRecords(idBackup, "table_preferences",
                new String[]{"key_name", "value"},
                new String[]{"key", "value"}));
        // Filled while the tables above were read
        tables.put("backup_extras", extras);
        return tables;
    }

    /**
     * Maps each name to the first _id carrying it and returns the largest _id.
     */
    private int readIds(String table, String column, Map<String, Integer> map) {
        int max = 0;
        // Reading in _id order makes the last id seen the largest, and the containsKey check keeps
        // the lowest _id for a repeated name; an empty table returns 0.
        Cursor cursor = database.getCursor("SELECT _id, " + column + " FROM " + table + " ORDER BY _id");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            if (!map.containsKey(cursor.getString(1))) {
                map.put(cursor.getString(1), id);
            }
            max = id;
        }
        cursor.close();
        return max;
    }

    /**
     * A null column is the id of the row's account or category.
     */
    private JSONArray getRecords(String idBackup, String table, String[] keys, String[] columns) throws JSONException {
        JSONArray records = new JSONArray();
        // keys and columns are parallel arrays, so key i is filled from column i and both must
        // have the same length.
        Cursor cursor = database.getCursor("SELECT * FROM " + table);
        while (cursor.moveToNext()) {
            JSONObject record = new JSONObject();
            record.put("id_backup", idBackup);
            for (int i = 0; i < keys.length; i++) {
                // Any null column whose key is not id_account is filled as a category id, so a new
                // null column must be keyed id_account or id_category.
                if (columns[i] == null) {
                    record.put(keys[i], keys[i].equals("id_account") ? getAccountId(cursor) : getCategoryId(cursor));
                } else {
                    record.put(keys[i], getValue(keys[i], database.getString(cursor, columns[i])));
                }
            }
            records.put(record);
        }
        cursor.close();
        return records;
    }

    /**
     * Dates go as YYYY-MM-DD (a blank one as 0000-00-00) and times as HH:MM:SS, as the server keeps
     * them.
     */
    private String getValue(String key, String value) {
        if (key.endsWith("_date") || key.equals("date_record")) {
            // Reads characters 0-1 as day, 3-4 as month and 6-9 as year and writes them year
            // first; a value shorter than ten characters, the empty one included, becomes the zero
            // date, and anything past ten characters is dropped.
            return value.length() < 10 ? "0000-00-00" :
                    value.substring(6, 10) + "-" + value.substring(3, 5) + "-" + value.substring(0, 2);
        }
        if (key.equals("time_record")) {
            // An empty time stays empty instead of going through getTimeIdx.
            return value.isEmpty() ? "" : functions.getTimeIdx(value);
        }
        return value;
    }

    private int getAccountId(Cursor cursor) throws JSONException {
        String account = database.getString(cursor, "account");
        // The localized name meaning every account is checked before the map and sent as its
        // pseudo id.
        if (account.equals(context.getString(R.string.account_all))) {
            return ID_ACCOUNT_ALL;
        }
        Integer id = mapAccounts.get(account);
        return id != null ? id : getExtraId(cursor);
    }

    private int getCategoryId(Cursor cursor) throws JSONException {
        String category = database.getString(cursor, "category");
        // getColumnIndex is negative when the table has no transfer column, so the flag is read
        // only where it exists; a transfer row gets ID_TRANSFER whatever its category name.
        if (cursor.getColumnIndex("transfer") >= 0 && database.getBoolean(cursor, "transfer")) {
            return ID_TRANSFER;
        }
        if (category.equals(context.getString(R.string.category_all))) {
            return ID_CATEGORY_ALL;
        }
        Integer id = mapCategories.get(category);
        return id != null ? id : getExtraId(cursor);
    }

    /**
     * One extra carries both names of the row, so it answers for its account and its category.
     */
    private int getExtraId(Cursor cursor) throws JSONException {
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        // When both names of a row are unknown, getAccountId and getCategoryId build the same key,
        // so id_account and id_category of that row share one extra id.
        String key = account + "\n" + category;
        Integer id = mapExtras.get(key);
        if (id == null) {
            // A new pair takes the current idExtra and moves it up by one; its record goes
            // straight into the array that getTables puts under backup_extras.
            id = idExtra++;
            mapExtras.put(key, id);
            extras.put(new JSONObject().put("id_extra", id).put("category", category).put("account", account));
        }
        return id;
    }
}
