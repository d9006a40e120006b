/*
 * Migrates an older database layout into new tables and then fills in week numbers for movements,
 * showing progress while it works. onCreate renames the old Spanish-named tables to old_* names,
 * records which ones existed and counts movement rows. A worker thread then copies each old table
 * into its new counterpart, but only when old movements exist and the new movements table is still
 * empty. When copying ends, the main thread starts a second worker that writes a week value for
 * each distinct movement date, guarded by a flag row in table_preferences. The flags, counts and
 * start time are instance fields shared by both phases, and the activity finishes itself,
 * optionally opening ActivityMain, once the week phase posts back to the main thread.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityUpdateTables extends AppCompatActivity {
    
    private final static String TAG = "UPDATE_TABLES";
    
    /**
     * Passed as the first argument of every write call in the copy steps and of writePreference.
     */
    private final static int NEW_RECORD = 0;
    /**
     * Card ids of the three add-button cards; updateTableCardviews writes any of them that the old
     * data lacks.
     */
    private final static int CARD_BUTTONS_ADD_01 = 6;
    private final static int CARD_BUTTONS_ADD_02 = 7;
    private final static int CARD_BUTTONS_ADD_03 = 8;
    /**
     * Period value given to any add-button card that updateTableCardviews has to create.
     */
    private final static int MONTHLY = 3;
    
    /**
     * Key of the table_preferences row whose value reads "true" once every movement date has a
     * week number.
     */
    private final static String KEY = "week_is_updated";
    
    /**
     * Number of copy steps that got past their early checks; it is only logged.
     */
    private int counter = 0;
    
    /**
     * Row counts taken in onCreate that gate the copy phase; both stay 0 when no movimientos table
     * exists.
     */
    private int countOldMovements;
    private int countTableMovements;
    
    private Database database;
    private Functions functions;
    // Estados de las preferencias
    private SharedPreferences preferences;
    // Estados de los CardViews
    private boolean existCardViews;
    // Estados de los presupuestos
    private boolean existBudgets;
    // Variable para mostrar el tiempo de ejecución
    private long start;
    private long end;
    // Views
    private ProgressBar progressBar;
    private TextView textProgress;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_update_tables);
        
        database = new Database(this);
        functions = new Functions(this);
        preferences = functions.getSharedPreferences();
        
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        
        theme.setTextView(R.id.textAppName);
        theme.setTextView(R.id.textMessage1);
        theme.setTextView(R.id.textMessage2);
        progressBar = theme.setProgressDrawable(R.id.progressBar, R.drawable.progressbar_dark_blue);
        textProgress = theme.setTextView(R.id.textProgress);
        
        // An existing movimientos table is what marks the old layout and triggers every rename
        // below, so once it is renamed a later launch takes the else branch.
        if (database.isTableExists("movimientos")) {
            
            Log.i(TAG, "creating new tables");
            
            // Renombramos las tablas antiguas
            database.deleteTable("balances");
            // Each rename is guarded, since an old install may lack some of these tables; the data
            // is kept under old_* names for the copy steps.
            if (database.isTableExists("automaticas")) database.renameTable("automaticas", "old_automatics");
            if (database.isTableExists("cardviews")) {
                database.renameTable("cardviews", "old_cardviews");
                // Remembered so updateTableCardviews can rebuild default cards when there is no
                // old table to copy.
                existCardViews = true;
            }
            if (database.isTableExists("categorias")) database.renameTable("categorias", "old_categories");
            if (database.isTableExists("cuentas")) database.renameTable("cuentas", "old_accounts");
            if (database.isTableExists("movimientos")) database.renameTable("movimientos", "old_movements");
            if (database.isTableExists("presupuestos")) {
                database.renameTable("presupuestos", "old_budgets");
                // Remembered so updateTableBudgets can skip its step when there is no old_budgets
                // table.
                existBudgets = true;
            }
            if (database.isTableExists("registros")) database.renameTable("registros", "old_records");
            database.createTableCardviews();
            database.createTableCurrencies();
            
            // These counts decide in runUpdateTablesBody whether the copy runs at all, and the old
            // count also becomes the progress bar maximum.
            countOldMovements = database.getCount("old_movements", "rows");
            countTableMovements = database.getCount("table_movements", "rows");
            
            Log.i(TAG, "Version: " + database.getVersion());
            Log.i(TAG, "old_movements: " + countOldMovements + ", table_movements: " + countTableMovements);
            
        } else {
            // Zero old movements means runUpdateTablesBody skips every copy step and goes straight
            // to the week phase.
            countOldMovements = 0;
            countTableMovements = 0;
        }
        
        // isUpdatedWeekNumber queries this table on the worker thread, so it must exist before any
        // background work starts.
        if (!database.isTableExists("table_preferences")) database.createTablePreferences();
        
        updateTablesOnBackground();
    }
    
    /**
     * Only logs and never calls super, so the back key cannot close the screen while tables are
     * being rewritten.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        
        // Routes the back key through the override above; super still receives the event
        // afterwards.
        if (keycode == KeyEvent.KEYCODE_BACK) onBackPressed();
        
        return super.onKeyDown(keycode, event);
    }
    
    /**
     * Maps a period name to its index in R.array.periods by exact string match, so the fourth
     * entry gives 3. A name not in the list, including an empty one, also gives 0, the same as the
     * first entry.
     */
    private int getPeriod(String periodName) {
        
        int position = 0;
        List<String> list = functions.getListFromResource(R.array.periods);
        
        for (int i = 0; i < list.size(); i++) {
            
            if (list.get(i).equals(periodName)) {
                position = i;
                break;
            }
        }
        return position;
    }
    
    // Comprobamos para no actualizar varias veces
    private boolean isUpdatedWeekNumber() {
        
        boolean valueToReturn = false;
        
        // Returns true only when the flag row holds exactly "true"; any other value, such as the
        // "0" written for a forced update, counts as not done. A missing row is created with
        // "false", so the update that ends the week phase has a row to change.
        Cursor cursor = database.getCursor("SELECT * FROM table_preferences WHERE key = '" + KEY + "'");
        if (cursor.moveToFirst()) {
            valueToReturn = database.getString(cursor, "value").equals("true");
            
        } else {
            database.writePreference(NEW_RECORD, KEY, "false");
        }
        cursor.close();
        
        return valueToReturn;
    }
    
    /**
     * Runs on the main thread via updateProgress. The percentage uses integer division before
     * widening to double, so count 3 of total 8 gives 300 / 8 = 37 rather than 37.5; callers pass
     * zero-based cursor positions, so the last of 8 rows shows 87 %. Total is at least 1 here,
     * because every caller is inside a loop over at least one row.
     */
    void displayProgress(int count, int total) {
        
        double result = (count * 100) / total;
        String value = functions.roundDouble(result) + " %";
        textProgress.setText(value);
        progressBar.setProgress(count);
    }
    
    /**
     * Runs on the main thread after the copy phase and chains straight into the week phase,
     * whether or not any table was copied.
     */
    void finishTablesUpdate() {
        
        end = System.currentTimeMillis();
        double totalTime = (end - start) / 1000.0;
        Log.i(TAG, "Tables update completed... (" + totalTime + " seconds)");
        
        Log.i(TAG, "Tables changed: " + counter);
        
        // Iniciamos la siguiente actualización
        updateWeekNumberOnBackground();
    }
    
    /**
     * Runs on the executor thread. A RuntimeException in one table is logged and the remaining
     * tables are still copied; the week update always starts, since the handler post is outside
     * the try.
     */
    void runUpdateTablesBody() {
        
        // Copies only when old rows exist and the new movements table is still empty, so migrated
        // movements are not appended a second time.
        if (countOldMovements > 0 && countTableMovements == 0) {
            
            Log.i(TAG, "UPDATING...");
            
            try {
                
                runTableStep(this::updateTableAccounts);
              
                runTableStep(this::updateTableAutomatics);
                
                runTableStep(this::updateTableBudgets);
                
                runTableStep(this::updateTableCardviews);
                
                runTableStep(this::updateTableCategories);
                
                runTableStep(this::updateTableMovements);
                
                runTableStep(this::updateTableRecords);
                
            } catch (RuntimeException e) {
                
                Log.e(TAG, "error: " + e.getMessage());
            }
        }
        // Finalizamos las operaciones
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> finishTablesUpdate());
    }
    
    /**
     * Wraps one copy step so that a RuntimeException is logged and the following steps still run.
     */
    private void runTableStep(Runnable step) {
        
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }
    
    /**
     * Runs on the main thread as the last step; ActivityMain is started only when the intent asks
     * for it, and this screen closes in either case.
     */
    void finishWeekUpdate() {
        
        end = System.currentTimeMillis();
        double totalTime = (end - start) / 1000.0; // Segundos
        Log.i(TAG, "Week number update completed... (" + totalTime + " seconds)");
    
        if (getIntent().getBooleanExtra("start_activity_main", false)) startActivityMain();
        
        finish();
    }
    
    /**
     * Runs on the worker thread using the cursor opened on the main thread. For each distinct date
     * it writes the week from getWeekInteger into every movement with that date, one UPDATE per
     * date, and reports progress. The flag is set to "true" only after the loop, so an exception
     * mid-loop leaves it unset and the next run repeats the whole pass. The finish step is posted
     * whether or not any work was done.
     */
    void runWeekNumberUpdate(Cursor cursor, int total) {
        
        SQLiteDatabase db = database.getWritableDatabase();
        
        if (!isUpdatedWeekNumber()) {
            
            Log.i(TAG, "Updating...");
            
            try {
                
                if (cursor.moveToFirst()) {
                    
                    do {
                        String date = cursor.getString(0);
                        String query = "UPDATE table_movements SET week = '" + functions.getWeekInteger(date) + "' WHERE date='" + date + "'";
                        db.compileStatement(query).executeUpdateDelete();
                        
                        updateProgress(cursor.getPosition(), total);
                        
                    } while (cursor.moveToNext());
                }
                database.update("table_preferences", "value", "true", "key='" + KEY + "'");
                
            } catch (RuntimeException e) {
                
                Log.e(TAG, "error: " + e.getMessage());
            }
            
        } else {
            
            Log.i(TAG, "Week number is updated, no changes were necessary...");
        }
        // Finalizamos las operaciones en segundo plano
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> finishWeekUpdate());
    }
    
    /**
     * overridePendingTransition is called right after startActivity, which is when it takes effect
     * for this transition.
     */
    private void startActivityMain() {
    
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
    
    /**
     * Worker threads call this; runOnUiThread hands the view changes to the main thread, the only
     * thread allowed to touch views.
     */
    private void updateProgress(int count, int total) {
        
        runOnUiThread(() -> displayProgress(count, total));
    }
    
    private void updateTableAccounts() {
    
        Log.i(TAG, "updating table account...");
        counter++;
        
        // The old accounts take the place of the defaults that Database.onCreate wrote.
        database.resetTable("table_accounts");
        Cursor cursor = database.getCursor("SELECT * FROM old_accounts");
        
        // Cogemos la cuenta que estaba en la versión anterior para marcarla para la nueva versión
        String currentAccount = preferences.getString("current_account", "");
    
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            boolean plus;
            do {
                String account = database.getString(cursor, "cuenta");
                String detail = database.getString(cursor, "detalle");
                String sign = database.getString(cursor, "signo");
                String image = database.getString(cursor, "icono");
                double incomes = database.getDouble(cursor, "ingresos");
                double expenses = database.getDouble(cursor, "gastos");
                double balance = database.getDouble(cursor, "saldo");
                double negative = database.getDouble(cursor, "maximo_negativo");
                double positive = database.getDouble(cursor, "maximo_positivo");
                
                // An account is treated as positive unless its old sign is exactly "-". Every
                // copied account is marked selected, and only the one matching a non-empty saved
                // current_account is marked current.
                plus = !sign.equals("-");
                boolean selected = true;
                boolean current = !currentAccount.isEmpty() && currentAccount.equals(account);
        
                database.writeAccount(NEW_RECORD, account, detail, 0.0, sign, "", 1.0, image,
                        incomes, expenses, balance, negative, positive, plus, selected, current
                );
        
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        // Si no hay cuentas seleccionadas seleccionamos una
        if (database.getListSelectedAccounts().size() == 0) {
            
            // When the cash name is in the list, the first listed account is selected; otherwise
            // the cash name itself is passed to selectAccount.
            Log.i(TAG, "Not selected accounts, the app will select one...");
            
            List<String> listAccounts = database.getListAccounts();
    
            if (listAccounts.indexOf(getString(R.string.cash)) > -1) {
                
                // This size check cannot fail, since indexOf has already found the cash name in
                // the list.
                if (listAccounts.size() >= 1) database.selectAccount(listAccounts.get(0));
                
            } else {
                
                database.selectAccount(getString(R.string.cash));
            }
        }
    }
    
    private void updateTableAutomatics() {
        
        Log.i(TAG, "updating table automatics...");
        counter++;
        
        Cursor cursor = database.getCursor("SELECT * FROM old_automatics");
    
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            int count = 1;
            do {
                // Titles are numbered from 1 in row order, so the third old row gets the
                // operations title followed by " 3".
                String title = getString(R.string.operations_title) + " " + count;
                String period;
                String periodOld = database.getString(cursor, "regla");
                String periodStr = database.getString(cursor, "periodo");
                String repeatStr = database.getString(cursor, "repetir");
                boolean enabledBool = database.getString(cursor, "activo").equals("si");
                String account = database.getString(cursor, "cuenta");
                String category = database.getString(cursor, "categoria");
                double amount = database.getDouble(cursor, "cantidad");
                String typeStr = database.getString(cursor, "tipo");
                String detail = database.getString(cursor, "detalle");
                
                String today = functions.getDate();
                
                String symbolInfinite = getString(R.string.infinite_symbol);
                String dateIdx = functions.createCode();
                String startDate = today;
                
                int times = 0;
                // times stays 0 for the infinite symbol; otherwise it is the old repeat text
                // parsed by strToInt.
                if (!repeatStr.equals(symbolInfinite)) times = functions.strToInt(repeatStr);
                count++;
                
                // Only the exact expense string yields "-"; any other type becomes "+".
                String sign = typeStr.equals(getString(R.string.expense)) ? "-" : "+";
                
                // The periodo column wins, and an empty one falls back to regla; getPeriod then
                // turns the chosen name into its list index.
                if (!periodStr.isEmpty()) period = periodStr;
                else period = periodOld;
                
                // La fecha inicial es la actual...
                int dayValue = functions.getDayInteger(startDate);

                // Every migrated automatic starts today: the day number comes from today's date,
                // and dateIdx is a fresh createCode value for each row.
                database.writeAutomatic(
                        NEW_RECORD, title, getPeriod(period), times, dayValue, enabledBool, account,
                        category, amount, sign, detail, dateIdx, today, startDate);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    private void updateTableBudgets() {
    
        // Salimos si la tabla budgets no existe
        if (!existBudgets) {
            // existBudgets is set only when onCreate renamed presupuestos, so without it there is
            // no old_budgets table to read.
            Log.i(TAG, "Table budgets DOESN'T EXISTS!");
            return;
        }
        
        Log.i(TAG, "updating table budgets...");
        counter++;
        
        Cursor cursor = database.getCursor("SELECT * FROM old_budgets");
    
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            do {
                String account = database.getString(cursor, "cuenta");
                String category = database.getString(cursor, "categoria");
                int period = database.getInteger(cursor, "periodo");
                double budget = database.getDouble(cursor, "cantidad");
                double amount = database.getDouble(cursor, "presupuesto");
                String initialDate = database.getString(cursor, "fecha_inicial");
                String finalDate = database.getString(cursor, "fecha_final");
                boolean check = database.getBoolean(cursor, "mostrar");
                
                // The old "all" label is replaced by the separate account-all and category-all
                // strings, matched exactly.
                String all = getString(R.string.all);
                if (account.equals(all)) account = getString(R.string.account_all);
                if (category.equals(all)) category = getString(R.string.category_all);
                
                database.writeBudget(NEW_RECORD, account, category, period, budget, amount, initialDate, finalDate, check);
        
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    /**
     * Copies the old cards and then makes sure the three add-button cards (ids 6, 7 and 8) exist,
     * since old data may lack them. The default cards that Database.onCreate wrote are cleared
     * first, so each card stands once.
     */
    private void updateTableCardviews() {
        
        database.resetTable("table_cardviews");
        
        if (!existCardViews) {
            
            // With no old table the defaults are rebuilt, and counter is not raised.
            database.createCardviews();
            
            Log.i(TAG, "Table cardviews DOESN'T EXISTS!");
            
            return;
        }
        
        Log.i(TAG, "updating table cardviews...");
        counter++;
        
        Cursor cursor = database.getCursor("SELECT * FROM old_cardviews");

        boolean addButtons01 = false;
        boolean addButtons02 = false;
        boolean addButtons03 = false;
    
        int count = 0;
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            do {
                boolean visibleBool = database.getString(cursor, "visible").equals("si");
                int cardviewId = database.getInteger(cursor, "id_card");
                int period = database.getInteger(cursor, "periodo");
                int sort = database.getInteger(cursor, "indice");
                String name = database.getString(cursor, "nombre");
                String type = database.getString(cursor, "tipo");
    
                // Records which add-button ids the old data had; every row, whatever its id, is
                // still copied below.
                switch (cardviewId) {
                    case CARD_BUTTONS_ADD_01:
                        addButtons01 = true;
                        break;
                    case CARD_BUTTONS_ADD_02:
                        addButtons02 = true;
                        break;
                    case CARD_BUTTONS_ADD_03:
                        addButtons03 = true;
                        break;
                }
                database.writeCardview(NEW_RECORD, cardviewId, name, period, type, visibleBool, sort);
                
                count++;
            } while (cursor.moveToNext());
        }
        
        // Si la tabla cardview esta recién creada lo añadimos todo
        if (count == 0) {
            
            // An old table with no rows gets the defaults instead, and all three flags are set so
            // no extra button cards follow; counter rises a second time on this path.
            Log.i(TAG, "creating table cardviews...");
            counter++;
            
            // Crearemos específicamente los buttons card add
            database.createCardviews();
            
            addButtons01 = true;
            addButtons02 = true;
            addButtons03 = true;
        }
        
        // Añadimos los buttons card que falten
        if (!addButtons01) database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
        if (!addButtons02) database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_02, MONTHLY, "-", false, 3);
        if (!addButtons03) database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
        
        cursor.close();
    }
    
    private void updateTableCategories() {
    
        Log.i(TAG, "updating table categories...");
        counter++;
        
        database.resetTable("table_categories");
        Cursor cursor = database.getCursor("SELECT * FROM old_categories");
        
        // El campo icono puede no existir en la tabla antigua
        boolean fieldExists = database.isColumnExists("old_categories", "icono");
    
        if (cursor.moveToFirst()) {
    
            do {
                String account = database.getString(cursor, "cuenta");
                String category = database.getString(cursor, "categoria");
                String sign = database.getString(cursor, "signo");
                
                String icon;
                // The column check runs once before the loop; when the old table has no icono
                // column, every row gets "category_empty".
                if (fieldExists) {
                    
                    icon = database.getString(cursor, "icono");
                    
                } else {
                    
                    icon = "category_empty";
                }
        
                database.writeCategory(NEW_RECORD, account, category, icon, sign, false);
        
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    private void updateTableMovements() {
        
        Log.i(TAG, "updating table movements...");
        counter++;
        
        Cursor cursor = database.getCursor("SELECT * FROM old_movements");
    
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            do {
                String account = database.getString(cursor, "cuenta");
                String category = database.getString(cursor, "categoria");
                // The amount is carried over as text and is not parsed.
                String amount = database.getString(cursor, "cantidad");
                String sign = database.getString(cursor, "signo");
                String detail = database.getString(cursor, "detalle");
                String date = database.getString(cursor, "fecha");
                String time = database.getString(cursor, "hora");
                String dateIdx = database.getUniqueDateIdx(date, time);
                // A movement counts as a transfer only when its category equals the localized
                // transfer string exactly.
                boolean isTransfer = category.equals(this.getString(R.string.transfer));
                
                database.writeMovement(
                        NEW_RECORD, account, category, amount, sign, detail, date, time,
                        dateIdx, "", "", true, isTransfer);
                
                // Progress is measured against countOldMovements, the same value set as the bar
                // maximum before the worker started.
                updateProgress(cursor.getPosition(), countOldMovements);
        
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    private void updateTableRecords() {
    
        Log.i(TAG, "updating table records...");
        counter++;
        
        Cursor cursor = database.getCursor("SELECT * FROM old_records");
    
        if (cursor.moveToFirst()) {
    
            // Escribimos la nueva tabla
            do {
                String title = database.getString(cursor, "titulo");
                String account = database.getString(cursor, "cuenta");
                String category = database.getString(cursor, "categoria");
                String amount = database.getString(cursor, "cantidad");
                String sign = database.getString(cursor, "signo");
                String detail = database.getString(cursor, "detalle");
                String date = database.getString(cursor, "fecha");
            
                // The write call takes account before title, unlike the order in which they are
                // read above.
                database.writeRecord(
                        NEW_RECORD, account, title, category, amount, sign, detail, date);
        
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    public void updateTablesOnBackground() {
        
        start = System.currentTimeMillis();
        Log.i(TAG, "Start updating tables...");
        
        progressBar.setMax(countOldMovements);
        textProgress.setText("0%");
        
        // A new single-thread executor keeps the database work off the main thread; the progress
        // views are set up before it starts.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runUpdateTablesBody());
    }
    
    public void updateWeekNumberOnBackground() {
    
        if (getIntent().getBooleanExtra("force_week_update", false)) {
            
            // Writing "0" forces a redo, since only "true" counts as done. If the row does not
            // exist yet, this changes nothing and isUpdatedWeekNumber creates it later.
            database.update("table_preferences", "value", "0", "key='" + KEY + "'");
        }
        
        Log.i(TAG, "Start week number update...");
        
        // Runs on the main thread, where finishTablesUpdate calls it. DISTINCT means one UPDATE
        // per date rather than per movement; the cursor and its count go to the worker, and the
        // count also sets the bar range.
        Cursor cursor = database.getCursor("SELECT DISTINCT date FROM table_movements ORDER BY date_idx");
        int countMovements = cursor.getCount();
    
        // start is reset here so the logged week time excludes the copy phase.
        start = System.currentTimeMillis();
    
        progressBar.setMax(countMovements);
        textProgress.setText("0%");
        
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runWeekNumberUpdate(cursor, countMovements));
    }
}
