package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;

/**
 * The app's SQLite database, kept in the file "database". Backups copy that file as it is, so the
 * table and column names must stay as they are. No method closes the database: callers keep the
 * SQLiteDatabase of getWritableDatabase() open between calls, and close the cursors they get.
 * Where and order strings built by callers are passed through unchanged; values of the
 * statements written here go as parameters.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE";
    private static final String DATABASE_NAME = "database";
    /**
     * A higher version would run onUpgrade, which only creates missing tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS in every CREATE lets createTables and the createTable methods run on a
     * database that has the tables, without touching their rows.
     */
    private static final String TABLE_MOVEMENTS = "CREATE TABLE IF NOT EXISTS table_movements ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', category TEXT DEFAULT '', "
            + "amount REAL DEFAULT 0, sign TEXT DEFAULT '', detail TEXT DEFAULT '', date TEXT DEFAULT '', "
            + "time TEXT DEFAULT '', picture TEXT DEFAULT '', code TEXT DEFAULT '', confirmed INTEGER DEFAULT 0, "
            + "transfer INTEGER DEFAULT 0, iso_code TEXT DEFAULT '', date_idx TEXT DEFAULT '', day INTEGER DEFAULT 0, "
            + "week INTEGER DEFAULT 0, fortnight INTEGER DEFAULT 0, month INTEGER DEFAULT 0, year INTEGER DEFAULT 0, "
            + "selected INTEGER DEFAULT 0)";
    private static final String TABLE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS table_accounts ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', detail TEXT DEFAULT '', "
            + "initial_balance REAL DEFAULT 0, sign TEXT DEFAULT '+', iso_code TEXT DEFAULT '', rate REAL DEFAULT 1, "
            + "icon TEXT DEFAULT '', income REAL DEFAULT 0, expense REAL DEFAULT 0, balance REAL DEFAULT 0, "
            + "negative_max REAL DEFAULT 0, positive_max REAL DEFAULT 0, value_type INTEGER DEFAULT 1, "
            + "include_total INTEGER DEFAULT 1, selected INTEGER DEFAULT 0)";
    private static final String TABLE_AUTOMATICS = "CREATE TABLE IF NOT EXISTS table_automatics ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT DEFAULT '', period INTEGER DEFAULT 0, "
            + "repeat INTEGER DEFAULT 0, each INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, account TEXT DEFAULT '', "
            + "category TEXT DEFAULT '', amount REAL DEFAULT 0, sign TEXT DEFAULT '', detail TEXT DEFAULT '', "
            + "code TEXT DEFAULT '', initial_date TEXT DEFAULT '', next_date TEXT DEFAULT '', "
            + "counter INTEGER DEFAULT 0, selected INTEGER DEFAULT 0)";
    private static final String TABLE_BUDGETS = "CREATE TABLE IF NOT EXISTS table_budgets ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', category TEXT DEFAULT '', "
            + "period INTEGER DEFAULT 0, amount REAL DEFAULT 0, budget REAL DEFAULT 0, initial_date TEXT DEFAULT '', "
            + "final_date TEXT DEFAULT '', show INTEGER DEFAULT 0, number INTEGER DEFAULT 0, selected INTEGER DEFAULT 0)";
    private static final String TABLE_CARDVIEWS = "CREATE TABLE IF NOT EXISTS table_cardviews ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, id_card INTEGER DEFAULT 0, name TEXT DEFAULT '', "
            + "period INTEGER DEFAULT 0, sign TEXT DEFAULT '', show INTEGER DEFAULT 0, number INTEGER DEFAULT 0)";
    private static final String TABLE_CATEGORIES = "CREATE TABLE IF NOT EXISTS table_categories ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', category TEXT DEFAULT '', "
            + "icon TEXT DEFAULT '', sign TEXT DEFAULT '', number INTEGER DEFAULT 0, selected INTEGER DEFAULT 0)";
    private static final String TABLE_CURRENCIES = "CREATE TABLE IF NOT EXISTS table_currencies ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, iso_code TEXT DEFAULT '', symbol TEXT DEFAULT '', "
            + "icon TEXT DEFAULT '', selected INTEGER DEFAULT 0)";
    private static final String TABLE_PREFERENCES = "CREATE TABLE IF NOT EXISTS table_preferences ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT DEFAULT '', value TEXT DEFAULT '')";
    private static final String TABLE_RECORDS = "CREATE TABLE IF NOT EXISTS table_records ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT DEFAULT '', title TEXT DEFAULT '', "
            + "category TEXT DEFAULT '', amount REAL DEFAULT 0, sign TEXT DEFAULT '', detail TEXT DEFAULT '', "
            + "date TEXT DEFAULT '')";

    // Currencies offered on first run, as ISO code and symbol. AddNewCurrencies adds the others.
    private static final String[][] CURRENCIES = {
            {"ARS", "$"}, {"AUD", "$"}, {"BOB", "Bs"}, {"BRL", "R$"}, {"CAD", "$"}, {"CHF", "Fr"},
            {"CLP", "$"}, {"CNY", "¥"}, {"COP", "$"}, {"EUR", "€"}, {"GBP", "£"}, {"INR", "₹"},
            {"JPY", "¥"}, {"KRW", "₩"}, {"MXN", "$"}, {"PEN", "S/"}, {"RUB", "₽"}, {"USD", "$"},
            {"UYU", "$"}, {"VES", "Bs"}};

    // Home-screen cards on first run: id_card in display order. 6, 7 and 8 are the add buttons,
    // hidden at first.
    private static final int[] CARDS = {0, 1, 6, 7, 8, 2, 3, 4, 5};

    private final Context context;
    private Functions functions;
    private IconFactory iconFactory;
    /**
     * The database being created, while onCreate runs. The seeding methods write through it,
     * because getWritableDatabase() may not be called again from inside onCreate.
     */
    private SQLiteDatabase creating;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Set before any seeding step: each one writes through db(), which returns this while it
        // is set.
        creating = db;
        createTables(db);
        // First run: the currencies with USD chosen, the default accounts with their categories,
        // and the home-screen cards.
        createCurrencies();
        // After createCurrencies, since it marks the stored USD row. Before createAccounts, which
        // gives the accounts getISOCode().
        setISOCode("USD");
        createAccounts(true);
        createCardviews();
        // Cleared so later calls open the database through getWritableDatabase().
        creating = null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A table that exists keeps its columns as they are.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(TABLE_MOVEMENTS);
        db.execSQL(TABLE_ACCOUNTS);
        db.execSQL(TABLE_AUTOMATICS);
        db.execSQL(TABLE_BUDGETS);
        db.execSQL(TABLE_CARDVIEWS);
        db.execSQL(TABLE_CATEGORIES);
        db.execSQL(TABLE_CURRENCIES);
        db.execSQL(TABLE_PREFERENCES);
        db.execSQL(TABLE_RECORDS);
    }

    private SQLiteDatabase db() {
        // getWritableDatabase() hands back the same open database on each call, so nothing here
        // closes it.
        return creating != null ? creating : getWritableDatabase();
    }

    private Functions functions() {
        if (functions == null) {
            functions = new Functions(context);
        }
        return functions;
    }

    private IconFactory iconFactory() {
        if (iconFactory == null) {
            iconFactory = new IconFactory(context);
        }
        return iconFactory;
    }

    // Writes a row: a new one when id is 0, else the row with that _id.
    private void write(String table, int id, ContentValues values) {
        // AUTOINCREMENT ids start at 1, so 0 never names a row. An update whose _id is not found
        // changes nothing and inserts nothing.
        if (id == 0) {
            db().insert(table, null, values);
        } else {
            db().update(table, values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    // First column of the first row of a query, or the given value when there is no row.
    private String queryString(String sql, String[] args, String none) {
        Cursor cursor = db().rawQuery(sql, args);
        String value = none;
        // A NULL, as SUM over no rows or an empty column gives, counts as no value.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    // The same as a number.
    private double queryDouble(String sql, String[] args, double none) {
        Cursor cursor = db().rawQuery(sql, args);
        // An aggregate always returns one row, so none applies only to a lookup that finds no row,
        // such as the rate of an unknown account.
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : none;
        cursor.close();
        return value;
    }

    private boolean exists(String sql, String[] args) {
        Cursor cursor = db().rawQuery(sql, args);
        // True when the query returns at least one row.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private List<String> queryList(String sql, String[] args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                // Integer columns come back as their text, e.g. month 3 as "3".
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * A caller's where added to a condition of this class. Callers give it with or without a
     * leading "AND", or empty.
     */
    private static String and(String where) {
        String condition = where.trim();
        // Case does not matter: "AND month=3", "and month=3" and "month=3" all give " AND
        // (month=3)"; "" gives "".
        if (condition.regionMatches(true, 0, "AND ", 0, 4)) {
            condition = condition.substring(4).trim();
        }
        // The parentheses keep an OR in the caller's where from taking in rows of the other sign.
        return condition.isEmpty() ? "" : " AND (" + condition + ")";
    }

    // ------------------------------------------------------------------------------------------
    // Generic access
    // ------------------------------------------------------------------------------------------

    public Cursor getCursor(String sql) {
        // The caller closes the returned cursor.
        return db().rawQuery(sql, null);
    }

    public Cursor getCursorOrder(String table, String columns, String order) {
        String sql = "SELECT " + columns + " FROM " + table;
        if (!order.isEmpty()) {
            sql += " ORDER BY " + order;
        }
        return db().rawQuery(sql, null);
    }

    public Cursor getCursorWhere(String table, String columns, String where, String order) {
        // where must not be empty here: "WHERE" with nothing after it is a syntax error.
        String sql = "SELECT " + columns + " FROM " + table + " WHERE " + where;
        if (!order.isEmpty()) {
            sql += " ORDER BY " + order;
        }
        return db().rawQuery(sql, null);
    }

    public String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    public int getInteger(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    // Booleans are stored as 1/0; restored rows may hold the text "true".
    public boolean getBoolean(Cursor cursor, String column) {
        String value = getString(cursor, column);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // An empty where becomes null, which updates every row. The value goes as text; INTEGER
        // and REAL columns store numeric text as a number.
        db().update(table, values, where.isEmpty() ? null : where, null);
    }

    public void delete(String table, String where) {
        // An empty where deletes every row.
        db().delete(table, where.isEmpty() ? null : where, null);
    }

    // option "rows" counts the rows of the table, "cols" its columns.
    public int getCount(String table, String option) {
        if (option.equals("cols")) {
            // LIMIT 0 gives the columns without reading a row.
            Cursor cursor = db().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            int count = cursor.getColumnCount();
            cursor.close();
            return count;
        }
        return (int) DatabaseUtils.queryNumEntries(db(), table);
    }

    public int getVersion() {
        return db().getVersion();
    }

    public boolean isTableEmpty(String table) {
        return DatabaseUtils.queryNumEntries(db(), table) == 0;
    }

    public boolean isTableExists(String table) {
        return exists("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
    }

    public boolean isColumnExists(String table, String column) {
        Cursor cursor = db().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        // getColumnIndex returns -1 for a column the table lacks.
        boolean found = cursor.getColumnIndex(column) != -1;
        cursor.close();
        return found;
    }

    public void renameTable(String from, String to) {
        db().execSQL("ALTER TABLE " + from + " RENAME TO " + to);
    }

    public void deleteTable(String table) {
        db().execSQL("DROP TABLE IF EXISTS " + table);
    }

    public void createTableCardviews() {
        db().execSQL(TABLE_CARDVIEWS);
    }

    public void createTableCurrencies() {
        db().execSQL(TABLE_CURRENCIES);
    }

    public void createTablePreferences() {
        db().execSQL(TABLE_PREFERENCES);
    }

    public void resetTable(String table) {
        // Rows go but the table stays; the AUTOINCREMENT counter is not reset, so new ids follow
        // the old ones.
        db().delete(table, null, null);
    }

    /**
     * Wipes the user's data. Currencies and preferences stay. With defaults the first-run
     * accounts, categories and cards are written again (the user's reset); without, the tables
     * are left empty for a restore to fill.
     */
    public void reset(boolean defaults) {
        String[] tables = {"table_movements", "table_accounts", "table_categories", "table_budgets",
                "table_automatics", "table_records", "table_cardviews"};
        for (String table : tables) {
            resetTable(table);
        }
        if (defaults) {
            // The accounts take getISOCode(), which survives because table_currencies is not
            // wiped.
            createAccounts(true);
            createCardviews();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Accounts and the account selection
    // ------------------------------------------------------------------------------------------

    public void writeAccount(int id, String account, String detail, double initialBalance, String sign,
                             String isoCode, double rate, String icon, double income, double expense,
                             double balance, double negativeMax, double positiveMax, boolean valueType,
                             boolean includeTotal, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("detail", detail);
        values.put("initial_balance", initialBalance);
        values.put("sign", sign);
        values.put("iso_code", isoCode);
        values.put("rate", rate);
        values.put("icon", icon);
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        values.put("negative_max", negativeMax);
        values.put("positive_max", positiveMax);
        // Booleans are stored as 1 and 0, which the "selected=1" queries and getBoolean expect.
        values.put("value_type", valueType);
        values.put("include_total", includeTotal);
        values.put("selected", selected);
        write("table_accounts", id, values);
    }

    // Stores the totals computed for an account.
    public void writeAccount(String account, double income, double expense, double balance) {
        ContentValues values = new ContentValues();
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        // Matched by name, so every row with that name gets the totals.
        db().update("table_accounts", values, "account=?", new String[]{account});
    }

    public boolean existAccount(String account) {
        return exists("SELECT _id FROM table_accounts WHERE account=?", new String[]{account});
    }

    public boolean existAccount(String account, int excludeId) {
        // For an edit: the row being edited does not count as a duplicate of itself.
        return exists("SELECT _id FROM table_accounts WHERE account=? AND _id<>?",
                new String[]{account, String.valueOf(excludeId)});
    }

    /**
     * The default accounts: cash (selected) and those of account_name_01 and _02, in the app
     * currency. With categories, the cash account also gets the default categories.
     */
    public void createAccounts(boolean categories) {
        String isoCode = getISOCode();
        String cash = context.getString(R.string.cash);
        // Only cash is selected at first, so the sums and getSqlAccounts start with it alone. All
        // three accounts start with 1000 as negative and positive maximum.
        writeAccount(0, cash, "", 0, "+", isoCode, 1.0, "cash", 0, 0, 0, 1000, 1000, true, true, true);
        writeAccount(0, context.getString(R.string.account_name_01), "", 0, "+", isoCode, 1.0, "bank",
                0, 0, 0, 1000, 1000, true, true, false);
        writeAccount(0, context.getString(R.string.account_name_02), "", 0, "+", isoCode, 1.0, "card",
                0, 0, 0, 1000, 1000, true, true, false);
        if (categories) {
            // Only the cash account gets default categories.
            createCategories(cash);
        }
    }

    public void selectAccount(String account) {
        setAccountSelected(true, "account=?", new String[]{account});
    }

    public void unSelectAccount(String account) {
        setAccountSelected(false, "account=?", new String[]{account});
    }

    public void selectAllAccounts() {
        // null where and args update every account.
        setAccountSelected(true, null, null);
    }

    public void unSelectAllAccounts() {
        setAccountSelected(false, null, null);
    }

    private void setAccountSelected(boolean selected, String where, String[] args) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        db().update("table_accounts", values, where, args);
    }

    public List<String> getListSelectedAccounts() {
        // Sorted by name, so getFirstSelectedAccount gives the first in alphabetical order.
        return queryList("SELECT account FROM table_accounts WHERE selected=1 ORDER BY account", null);
    }

    public List<String> getListAccounts() {
        return queryList("SELECT account FROM table_accounts ORDER BY account", null);
    }

    // The first selected account by name, or the "all" text when none is selected.
    public String getFirstSelectedAccount() {
        List<String> list = getListSelectedAccounts();
        return list.isEmpty() ? context.getString(R.string.all) : list.get(0);
    }

    // Every account for a picker; the current one is marked.
    public ArrayList<ModelAccounts> getListRowAccounts(String current) {
        return getListRowAccounts(current, false);
    }

    // With stored, the stored selection is marked instead of current.
    private ArrayList<ModelAccounts> getListRowAccounts(String current, boolean stored) {
        ArrayList<ModelAccounts> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT account, icon, selected FROM table_accounts ORDER BY account", null);
        if (cursor.moveToFirst()) {
            do {
                String account = cursor.getString(0);
                list.add(new ModelAccounts(account, iconFactory().getAccountResource(cursor.getString(1)),
                        stored ? cursor.getInt(2) == 1 : account.equals(current)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Every account with its stored selection. The flags append the "multiple accounts" row and
     * then the "all accounts" row, which the account popups place last.
     */
    public ArrayList<ModelAccounts> getListRowAccounts(boolean multiple, boolean all) {
        // current is null and unused here, since stored is true.
        ArrayList<ModelAccounts> list = getListRowAccounts(null, true);
        if (multiple) {
            list.add(new ModelAccounts(context.getString(R.string.account_multiple), R.drawable.acc_cards, false));
        }
        if (all) {
            list.add(new ModelAccounts(context.getString(R.string.account_all), R.drawable.acc_cards, false));
        }
        return list;
    }

    /**
     * The selected accounts as an SQL condition for table_movements, e.g. "account IN ('A','B')".
     * With none selected it matches no row.
     */
    public String getSqlAccounts() {
        StringBuilder sql = new StringBuilder("account IN (");
        List<String> list = getListSelectedAccounts();
        for (int i = 0; i < list.size(); i++) {
            // sqlEscapeString quotes each name and doubles its quotes, e.g. Bank's becomes
            // 'Bank''s'.
            sql.append(i > 0 ? "," : "").append(DatabaseUtils.sqlEscapeString(list.get(i)));
        }
        // With none selected the result is "account IN ()", which SQLite accepts and which matches
        // no row.
        return sql.append(")").toString();
    }

    // Icon of the account; a name that is no account (such as a label) gets the cards icon.
    public int getAccountIcon(String account) {
        String icon = queryString("SELECT icon FROM table_accounts WHERE account=?", new String[]{account}, null);
        // null means there is no account of that name.
        return icon == null ? R.drawable.acc_cards : iconFactory().getAccountResource(icon);
    }

    public String getISOCodeFromAccount(String account) {
        return queryString("SELECT iso_code FROM table_accounts WHERE account=?", new String[]{account}, "");
    }

    public String getSymbolFromAccount(String account) {
        return queryString("SELECT c.symbol FROM table_accounts a JOIN table_currencies c ON c.iso_code=a.iso_code "
                + "WHERE a.account=?", new String[]{account}, "");
    }

    // Rate of the account's currency to the app currency; 1 for an unknown account.
    public double getRateFromAccount(String account) {
        return queryDouble("SELECT rate FROM table_accounts WHERE account=?", new String[]{account}, 1);
    }

    /**
     * Initial balance of the selected accounts, a "-" (debt) account counting negative, each one
     * converted to the app currency like getSumMultiCurrency does.
     */
    public double getInitialBalance() {
        // Columns 3 and 4 are initial_balance and sign, in the order of the query in
        // sumSelectedAccounts.
        return sumSelectedAccounts(row -> "-".equals(row.getString(4)) ? -row.getDouble(3) : row.getDouble(3));
    }

    /**
     * Sum over the selected accounts of an amount each, read from its row (account, iso_code,
     * rate, initial_balance, sign) and converted to the app currency.
     */
    private double sumSelectedAccounts(ToDoubleFunction<Cursor> amount) {
        double result = 0;
        String mainIso = getISOCode();
        Cursor cursor = db().rawQuery("SELECT account, iso_code, rate, initial_balance, sign FROM table_accounts "
                + "WHERE selected=1", null);
        if (cursor.moveToFirst()) {
            do {
                // For example, a row whose amount is 100 with rate 20 adds 2000.
                result += convert(amount.applyAsDouble(cursor), mainIso, cursor.getString(1), cursor.getDouble(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    // An amount in another, known currency with a positive rate is converted; else it is kept.
    private static double convert(double amount, String mainIso, String isoCode, double rate) {
        // No conversion for an account with no currency, one in the app currency, or one with a
        // rate of 0 or less.
        if (isoCode != null && !isoCode.isEmpty() && !mainIso.equals(isoCode) && rate > 0) {
            return amount * rate;
        }
        return amount;
    }

    // Every account, and so its movements, takes this currency.
    public void updateCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        db().update("table_accounts", values, null, null);
        // Movements too, since getMovementValues copies the account's currency into each movement.
        db().update("table_movements", values, null, null);
    }

    // ------------------------------------------------------------------------------------------
    // Movements
    // ------------------------------------------------------------------------------------------

    /**
     * Writes a movement (a new one when id is 0). day, week, fortnight, month and year come from
     * the date, and the currency from the account.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail,
                              String date, String time, String dateIdx, String picture, String code,
                              boolean confirmed, boolean transfer) {
        ContentValues values = getMovementValues(account, category, amount, sign, detail, date, time, dateIdx, code);
        values.put("picture", picture);
        values.put("confirmed", confirmed);
        values.put("transfer", transfer);
        write("table_movements", id, values);
    }

    // A movement of an automatic operation, which stays unconfirmed.
    public void writeMovementFromScheduler(int id, String account, String category, String amount, String sign,
                                           String detail, String date, String time, String code) {
        ContentValues values = getMovementValues(account, category, amount, sign, detail, date, time,
                getUniqueDateIdx(date, time), code);
        values.put("confirmed", false);
        values.put("transfer", false);
        write("table_movements", id, values);
    }

    private ContentValues getMovementValues(String account, String category, String amount, String sign,
                                            String detail, String date, String time, String dateIdx, String code) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        // Given as text; the REAL column stores numeric text as a number.
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("code", code);
        // Read at write time; "" for an unknown account.
        values.put("iso_code", getISOCodeFromAccount(account));
        values.put("date_idx", dateIdx);
        putDate(values, date, time);
        return values;
    }

    private void putDate(ContentValues values, String date, String time) {
        values.put("date", date);
        values.put("time", time);
        values.put("day", functions().getDayInteger(date));
        values.put("week", functions().getWeekInteger(date));
        values.put("fortnight", functions().getBiweekInteger(date));
        values.put("month", functions().getMonthInteger(date));
        values.put("year", functions().getYearInteger(date));
    }

    /**
     * Edits both movements of a transfer, found by their shared date_idx: detail, date and time
     * on both, which get a new shared date_idx for the new date and time; the amount only on the
     * movement in the given currency, since the other may hold a converted amount.
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx, String isoCode) {
        String[] args = {dateIdx};
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        // Must run first: the update below moves date_idx, after which this one would find neither
        // movement.
        db().update("table_movements", values, "transfer=1 AND date_idx=? AND iso_code=?", new String[]{dateIdx, isoCode});
        values = new ContentValues();
        values.put("detail", detail);
        // Worked out while both movements still hold the old date_idx, and given to both, so the
        // pair keeps one shared value.
        values.put("date_idx", getUniqueDateIdx(date, time));
        putDate(values, date, time);
        db().update("table_movements", values, "transfer=1 AND date_idx=?", args);
    }

    /**
     * A date_idx for the date and app-format time that no movement has yet. The seconds, which
     * the app's times lack, tell apart the movements of one minute: the first free one is taken,
     * and past 59 a number is added after the last one.
     */
    public String getUniqueDateIdx(String date, String time) {
        // The first 6 characters of getTimeIdx(time) are kept; each try appends a two-digit
        // second.
        String minute = functions().getTimeIdx(time).substring(0, 6);
        for (int second = 0; ; second++) {
            // Tries 00 to 59. From 60 on the second stays 59 and 1, 2 and so on follow it: second
            // 60 gives "...591", 61 gives "...592".
            String dateIdx = functions().getDateIdx(date, minute + functions().doubleDigit(Math.min(second, 59)));
            if (second > 59) {
                dateIdx += second - 59;
            }
            // The loop has no bound; it ends at the first date_idx no movement holds.
            if (!exists("SELECT _id FROM table_movements WHERE date_idx=?", new String[]{dateIdx})) {
                return dateIdx;
            }
        }
    }

    // Sum of the movements with the sign that meet where (any account); 0 when none.
    public double getSum(String sign, String where) {
        // The sign goes as a parameter, the caller's where as text.
        return queryDouble("SELECT SUM(amount) FROM table_movements WHERE sign=?" + and(where), new String[]{sign}, 0);
    }

    // The same; caller names the calling code in the log.
    public double getSum(String sign, String where, String caller) {
        // caller is only written to the debug log.
        Log.d(TAG, "getSum(" + sign + ") from " + caller);
        return getSum(sign, where);
    }

    /**
     * Sum of the movements of the selected accounts with the sign that meet where, in the app
     * currency: the sum of an account in another currency is multiplied by its rate.
     */
    public double getSumMultiCurrency(String sign, String where, String caller) {
        Log.d(TAG, "getSumMultiCurrency(" + sign + ") from " + caller);
        String condition = and(where);
        // One SUM per selected account, run while the account cursor is open; sumSelectedAccounts
        // applies the rate.
        return sumSelectedAccounts(row -> queryDouble("SELECT SUM(amount) FROM table_movements WHERE sign=? AND account=?"
                + condition, new String[]{sign, row.getString(0)}, 0));
    }

    // Years having movements; order is "ASC" or "DESC".
    public ArrayList<String> getYears(String order) {
        return new ArrayList<>(queryList("SELECT DISTINCT year FROM table_movements ORDER BY year " + order, null));
    }

    // Months (1 to 12) having movements in the year, ascending.
    public List<Integer> getMonths(int year) {
        List<Integer> months = new ArrayList<>();
        for (String month : queryList("SELECT DISTINCT month FROM table_movements WHERE year=? ORDER BY month",
                new String[]{String.valueOf(year)})) {
            months.add(Integer.parseInt(month));
        }
        return months;
    }

    // ------------------------------------------------------------------------------------------
    // Categories
    // ------------------------------------------------------------------------------------------

    public void writeCategory(int id, String account, String category, String icon, String sign, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("icon", icon);
        values.put("sign", sign);
        values.put("selected", selected);
        write("table_categories", id, values);
    }

    public boolean existCategory(String category, String account, String sign) {
        return exists("SELECT _id FROM table_categories WHERE category=? AND account=? AND sign=?",
                new String[]{category, account, sign});
    }

    public boolean existCategory(String category, String account, String sign, int excludeId) {
        return exists("SELECT _id FROM table_categories WHERE category=? AND account=? AND sign=? AND _id<>?",
                new String[]{category, account, sign, String.valueOf(excludeId)});
    }

    // Renames (and re-icons) a category in every account.
    public void updateCategories(String oldName, String newName, String icon) {
        ContentValues values = new ContentValues();
        values.put("category", newName);
        values.put("icon", icon);
        db().update("table_categories", values, "category=?", new String[]{oldName});
    }

    public void selectCategory(int id) {
        setCategorySelected(id, true);
    }

    public void unSelectCategory(int id) {
        setCategorySelected(id, false);
    }

    private void setCategorySelected(int id, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        write("table_categories", id, values);
    }

    /**
     * Categories of the account with the sign, for a picker; current is marked. For the "all
     * accounts" entry, those of every account. all appends the "all categories" row.
     */
    public ArrayList<ModelCategories> getListRowCategories(String current, String sign, String account, boolean all) {
        ArrayList<ModelCategories> list = new ArrayList<>();
        Cursor cursor;
        if (account.equals(context.getString(R.string.account_all))) {
            // Grouped by name; MIN(icon) picks one of the icons when accounts give the category
            // different ones.
            cursor = db().rawQuery("SELECT category, MIN(icon) FROM table_categories WHERE sign=? GROUP BY category "
                    + "ORDER BY category", new String[]{sign});
        } else {
            cursor = db().rawQuery("SELECT category, icon FROM table_categories WHERE sign=? AND account=? "
                    + "ORDER BY category", new String[]{sign, account});
        }
        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(0);
                // In the grouped case account is the "all accounts" text, not a real account.
                list.add(new ModelCategories(category, sign, account,
                        iconFactory().getCategoryResource(cursor.getString(1)), category.equals(current)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (all) {
            String categoryAll = context.getString(R.string.category_all);
            list.add(new ModelCategories(categoryAll, sign, account, R.drawable.cat_all, categoryAll.equals(current)));
        }
        return list;
    }

    // Icon of the category of that account and sign; transfers have their own.
    public int getCategoryIcon(String category, String sign, String account, boolean isTransfer) {
        if (isTransfer) {
            return R.drawable.action_transfer;
        }
        String icon = queryString("SELECT icon FROM table_categories WHERE category=? AND sign=? AND account=?",
                new String[]{category, sign, account}, "empty_image");
        return iconFactory().getCategoryResource(icon);
    }

    // The default income and expense categories for the account, leaving out those it has.
    public void createCategories(String account) {
        createCategories(account, "+", context.getResources().getStringArray(R.array.categories_income));
        createCategories(account, "-", context.getResources().getStringArray(R.array.categories_expense));
    }

    private void createCategories(String account, String sign, String[] categories) {
        for (int i = 0; i < categories.length; i++) {
            // Existing categories are skipped, so running this again adds no duplicates. number
            // stays the index in the resource array even when some are skipped.
            if (!existCategory(categories[i], account, sign)) {
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("category", categories[i]);
                values.put("icon", "empty_image");
                values.put("sign", sign);
                values.put("number", i);
                db().insert("table_categories", null, values);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Currencies
    // ------------------------------------------------------------------------------------------

    // Code of the app currency (the selected one), "" when none is selected.
    public String getISOCode() {
        // Only the first row is read when several currencies are selected.
        return queryString("SELECT iso_code FROM table_currencies WHERE selected=1", null, "");
    }

    public String getSymbol() {
        return queryString("SELECT symbol FROM table_currencies WHERE selected=1", null, "");
    }

    public void setISOCode(String isoCode) {
        ContentValues values = new ContentValues();
        // Other currencies keep their flag; unSelectAllCurrencies clears them.
        values.put("selected", true);
        db().update("table_currencies", values, "iso_code=?", new String[]{isoCode});
    }

    public void unSelectAllCurrencies() {
        // The INTEGER column stores the text "0" as the integer 0.
        update("table_currencies", "selected", "0", "");
    }

    public String getSymbolFromIsoCode(String isoCode) {
        return queryString("SELECT symbol FROM table_currencies WHERE iso_code=?", new String[]{isoCode}, "");
    }

    public boolean existISOCode(String isoCode) {
        return exists("SELECT _id FROM table_currencies WHERE iso_code=?", new String[]{isoCode});
    }

    public boolean existISOCode(String isoCode, int excludeId) {
        return exists("SELECT _id FROM table_currencies WHERE iso_code=? AND _id<>?",
                new String[]{isoCode, String.valueOf(excludeId)});
    }

    public void writeCurrency(int id, String isoCode, String symbol, String icon) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        values.put("symbol", symbol);
        values.put("icon", icon);
        write("table_currencies", id, values);
    }

    public List<ModelCurrency> getListRowCurrencies(String current) {
        List<ModelCurrency> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT iso_code, symbol FROM table_currencies ORDER BY iso_code", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new ModelCurrency(cursor.getString(0), cursor.getString(1), cursor.getString(0).equals(current)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void createCurrencies() {
        for (String[] currency : CURRENCIES) {
            // No icon is stored for the first-run currencies.
            writeCurrency(0, currency[0], currency[1], "");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Budgets, automatic operations, cards, preferences, records
    // ------------------------------------------------------------------------------------------

    // amount is what was spent in the period, budget the limit.
    public void writeBudget(int id, String account, String category, int period, double amount, double budget,
                            String initialDate, String finalDate, boolean show) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("period", period);
        values.put("amount", amount);
        values.put("budget", budget);
        values.put("initial_date", initialDate);
        values.put("final_date", finalDate);
        values.put("show", show);
        write("table_budgets", id, values);
    }

    public void setTotalSpent(int id, double total) {
        ContentValues values = new ContentValues();
        // Only the spent amount changes; budget, the limit, stays.
        values.put("amount", total);
        write("table_budgets", id, values);
    }

    public void writeAutomatic(int id, String title, int period, int repeat, int each, boolean enabled, String account,
                               String category, double amount, String sign, String detail, String code,
                               String initialDate, String nextDate) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("period", period);
        values.put("repeat", repeat);
        values.put("each", each);
        values.put("enabled", enabled);
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("code", code);
        values.put("initial_date", initialDate);
        values.put("next_date", nextDate);
        write("table_automatics", id, values);
    }

    public void updateOperation(int id, String nextDate, int counter) {
        ContentValues values = new ContentValues();
        values.put("next_date", nextDate);
        values.put("counter", counter);
        write("table_automatics", id, values);
    }

    public void writeCardview(int id, int idCard, String name, int period, String sign, boolean show, int number) {
        ContentValues values = getCardValues(idCard, period, sign, show, number);
        values.put("name", name);
        write("table_cardviews", id, values);
    }

    public void writeCardview(int id, int idCard, int period, String sign, boolean show, int number) {
        write("table_cardviews", id, getCardValues(idCard, period, sign, show, number));
    }

    private ContentValues getCardValues(int idCard, int period, String sign, boolean show, int number) {
        ContentValues values = new ContentValues();
        values.put("id_card", idCard);
        values.put("period", period);
        values.put("sign", sign);
        values.put("show", show);
        values.put("number", number);
        return values;
    }

    public void setCardviewName(int idCard, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db().update("table_cardviews", values, "id_card=?", new String[]{String.valueOf(idCard)});
    }

    // The default cards, monthly; the incomes card counts "+", the others "-".
    public void createCardviews() {
        for (int number = 0; number < CARDS.length; number++) {
            int idCard = CARDS[number];
            // The name is the card's title string; number is the card's place in CARDS.
            String name = context.getString(new ModelCardview(idCard, number, false).getTitle());
            // idCard < 6 shows cards 0 to 5 and hides 6, 7 and 8. Card 2 gets number 5, its place
            // in CARDS.
            writeCardview(0, idCard, name, 3, idCard == 2 ? "+" : "-", idCard < 6, number);
        }
    }

    public void writePreference(int id, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        write("table_preferences", id, values);
    }

    public void writeRecord(int id, String account, String title, String category, String amount, String sign,
                            String detail, String date) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("title", title);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("date", date);
        write("table_records", id, values);
    }
}
