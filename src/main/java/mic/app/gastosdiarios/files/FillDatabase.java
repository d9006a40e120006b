/*
 * Seeds an empty movements table with sample incomes, expenses and budgets for the current month
 * and the two previous years, doing the writes off the UI thread. The constructor reads account
 * names, the income category, the expense category list and one time string from resources and
 * Functions, and asks Database to create categories for two accounts. executeOnBackground shows a
 * non-cancellable progress dialog and hands a FillDatabaseRunnable to a single-thread executor.
 * fillMovements then writes every row through writeMovement using the shared db handle, records
 * the outcome in finish, and posts a second FillDatabaseRunnable to the main looper.
 * showFillResult, reachable through notifyFillFinished, toasts the outcome and dismisses the
 * dialog. Each row first passes a strict calendar check, so day numbers a month lacks are dropped
 * rather than rolled over.
 */
package mic.app.gastosdiarios.files;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class FillDatabase {

    private static final String TAG = "FILL_DATABASE";
    private final Context context;
    private final Functions functions;
    private final Database database;
    private final String accountCash;
    private final String accountCard;
    private final String accountSavings;
    /**
     * Captured once in the constructor; every movement this instance writes carries this same
     * time, and writeMovement also derives the date index from it.
     */
    private final String time;
    private final String income;
    /**
     * Expense categories in resource order; the fill reads indices 0 through 8, so the array needs
     * at least nine entries or get throws IndexOutOfBoundsException, which the
     * NumberFormatException handler in fillMovements does not catch.
     */
    private final List<String> listExpenses;
    /**
     * Writable handle opened in fillMovements before the first writeMovement call; writeMovement
     * inserts through it, so it has to be assigned before any movement is written.
     */
    private SQLiteDatabase db;
    /**
     * Created in executeOnBackground and dismissed in showFillResult, so showFillResult can only
     * run after executeOnBackground has set it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on the worker thread by fillMovements and read on the main thread by showFillResult:
     * true when the table was empty and the fill ran, false when existing movements stopped it.
     */
    private boolean finish;

    public FillDatabase(Context context) {
        this.context = context;
        functions = new Functions(context);
        database = new Database(context);
        // Account
        accountCash = context.getString(R.string.cash);
        accountCard = context.getString(R.string.account_name_01);
        accountSavings = context.getString(R.string.account_name_02);
        // Time
        time = functions.getTime();
        // Income category
        income = context.getString(R.string.sales);
        // Expense categories
        listExpenses = functions.getListFromResource(R.array.categories_expense);
        // Create categories
        database.createCategories(accountCard);
        // Categories are requested for the card and savings accounts at construction, before and
        // independently of the emptiness check in fillMovements, so this happens even when no
        // movements end up written.
        database.createCategories(accountSavings);
    }

    /**
     * Call from the UI thread, since it builds and shows a dialog; the database writes then happen
     * on the executor's single worker thread.
     */
    public void executeOnBackground() {
        // Step 0: Create and show progress background task dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_01));
        // Not cancellable, so the user cannot close it while the fill runs; only showFillResult
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Step 1: create an executor that will execute the task (background work)
        Executor executor = Executors.newSingleThreadExecutor();
        // Step 2: execute task in background
        executor.execute(new FillDatabaseRunnable(this, 1));
    }

    // Entry points used by FillDatabaseRunnable
    public static void runFillMovements(FillDatabase task){
        // These static bridges give FillDatabaseRunnable access to private methods:
        // runFillMovements does the database writes, while notifyFillFinished shows a toast and
        // dismisses the dialog, so it belongs on the main thread, where fillMovements posts its
        // runnable.
        task.fillMovements();
    }

    public static void notifyFillFinished(FillDatabase task){
        task.showFillResult();
    }

    /**
     * Writes three budgets on the cash account for the expense categories at resource indices 2, 3
     * and 7, with the numbers 1400, 1200 and 850 in the same argument position; these go through
     * Database.writeBudget, not through the db handle used for movements.
     */
    private void createBudgets() {
        String category_2 = functions.getElementFromResource(2, R.array.categories_expense);
        database.writeBudget(0, accountCash, category_2,3,0.0,1400,"","",false);
        String category_3 = functions.getElementFromResource(3, R.array.categories_expense);
        database.writeBudget(0, accountCash, category_3,4,0.0,1200,"","",false);
        String category_7 = functions.getElementFromResource(7, R.array.categories_expense);
        database.writeBudget(0, accountCash, category_7,4,0.0,850,"","",false);
    }

    // Generate a random detail for a movement
    private String getDetailRandom() {
        // Stays at this initial value if reflection fails, so the movement is still written.
        String detail = "";
        // A new Random per call, so each movement's detail is chosen independently.
        Random random = new Random();
        // Gets all the fields available from the String class
        Field[] fields = R.string.class.getFields();
        // Get a random field
        int index = random.nextInt(fields.length - 1);
        // Read the detail of the field
        try {
            // getInt reads the static resource id held by the field, and getString turns that id
            // into its text, so the detail is the text of an arbitrary app string resource; the
            // index from nextInt(fields.length - 1) runs from 0 to length minus 2, so with 300
            // fields it is 0 to 298.
            detail = context.getString(fields[index].getInt(R.string.class));
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is caught; it is logged at info level and the method
            // returns the initial detail.
            Log.i(TAG,"error: " + e.getMessage());
        }
        return detail;
    }

    /**
     * Tells writeMovement whether the day, month and year that Functions extracts form a real
     * calendar date; for 30/02 it calls set(year, 1, 30) on a non-lenient calendar, getTime
     * throws, and false is returned, so that movement is skipped.
     */
    private boolean isValid(String date){
        int year = functions.getYearInteger(date);
        int month = functions.getMonthInteger(date);
        int day = functions.getDayInteger(date);
        try {
            // Validation of date
            Calendar calendar = Calendar.getInstance();
            // With leniency on, day 30 of February would roll into March instead of failing, and
            // the row would be stored under the wrong month.
            calendar.setLenient(false); // this is important!!
            calendar.set(year, month - 1, day); // note: month = 0..11!
            // set only records the fields; the non-lenient check runs when getTime recomputes the
            // time, which is where an impossible date throws IllegalArgumentException.
            calendar.getTime();
            return true;
        } catch (Exception e){
            // Logs the rejected date in day/month/year order; the caller drops the movement
            // without any other signal.
            Log.i(TAG,"date: " + day + "/" + month + "/" + year);
            return false;
        }
    }

    /**
     * Runs on the main thread after the fill; chooses the success or the attention toast from
     * finish, then closes the dialog opened in executeOnBackground.
     */
    private void showFillResult(){
        if(finish){
            functions.toast(R.string.message_toast_01);
        } else {
            functions.toast(R.string.message_attention_20);
        }
        // Dismiss progress dialog
        progressDialog.dismiss();
    }

    /**
     * Runs on the worker thread. Sample data is written only when table_movements is empty, so a
     * second run adds no movements or budgets; either way it then posts a FillDatabaseRunnable to
     * the main looper, because the toast and dialog dismissal in showFillResult have to happen on
     * the UI thread.
     */
    private void fillMovements() {
        // 1. Verify if the movements table is empty
        if (database.isTableEmpty("table_movements")) {
            db = database.getWritableDatabase();
            // Takes characters 3 and 4 of today's date, which for a value shaped like 15/07/yyyy
            // gives 07; keeping the month as a two-digit string lets the built dates follow the
            // same dd/MM/yyyy layout.
            String month = functions.getDate().substring(3, 5);
            try {
                // 0. Create budgets
                createBudgets();
                // 1. Current month incomes and expenses
                writeMovement(accountCard, listExpenses.get(8), "45000", "-", functions.getDate(), time);
                // Parsed once: the current month of this year gets daily rows, the year before
                // gets trend and yearly rows, and the year before that only yearly rows.
                int currentYear = functions.getYearInteger(functions.getDate());
                // Month
                setMonthIncomes(month, String.valueOf(currentYear));
                setMonthExpenses(month, String.valueOf(currentYear));
                // Trends
                setTrends(String.valueOf(currentYear - 1));
                // Past year incomes and expenses
                setYearIncomes(String.valueOf(currentYear - 1));
                setYearExpenses(String.valueOf(currentYear - 1));
                // Two years ago incomes and expenses
                setYearIncomes(String.valueOf(currentYear - 2));
                setYearExpenses(String.valueOf(currentYear - 2));
            } catch (NumberFormatException e) {
                // A parse failure stops the remaining steps, but rows already inserted stay and
                // finish is still set to true below.
                Log.i(TAG, "error: " + e.getMessage());
            }
            finish = true;
        } else {
            // Existing movements leave the table untouched and select the attention toast.
            finish = false;
        }
        // Message for task end
        new Handler(Looper.getMainLooper()).post(new FillDatabaseRunnable(this, 0));
    }

    /**
     * Writes the current month's expenses in three runs: two runs of one row per day from 01 to 30
     * on cash or card, then six savings rows on days 25 to 30. Every day is written regardless of
     * today, so days after the current one also get rows; in a 30-day month all survive, while in
     * a non-leap February isValid drops days 29 and 30 of each run.
     */
    private void setMonthExpenses(String month, String year){
        writeMovement(accountCash, listExpenses.get(2), "50", "-", "01/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "150", "-", "02/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "500", "-", "03/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "250", "-", "04/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "50", "-", "05/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(3), "500", "-", "06/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "50", "-", "07/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "150", "-", "08/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(3), "550", "-", "09/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(2), "500", "-", "10/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "543", "-", "11/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "150", "-", "12/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "450", "-", "13/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(1), "10", "-", "14/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "150", "-", "15/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "250", "-", "16/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "990", "-", "17/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "650", "-", "18/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(3), "150", "-", "19/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "350", "-", "20/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(2), "250", "-", "21/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(3), "750", "-", "22/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(2), "150", "-", "23/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "550", "-", "24/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(2), "350", "-", "25/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "789", "-", "26/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(3), "450", "-", "27/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "350", "-", "28/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(2), "250", "-", "29/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "567", "-", "30/" + month + "/" + year, time);

        // Second pass over days 01 to 30, mainly on categories 0 and 4 through 7, so most days
        // carry two cash or card expenses.
        writeMovement(accountCash, listExpenses.get(0), "50", "-", "01/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "950", "-", "02/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(6), "500", "-", "03/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(7), "250", "-", "04/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "550", "-", "05/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "500", "-", "06/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(6), "50", "-", "07/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(7), "150", "-", "08/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(4), "250", "-", "09/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "900", "-", "10/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(6), "150", "-", "11/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "150", "-", "12/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(4), "420", "-", "13/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "950", "-", "14/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "150", "-", "15/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(7), "250", "-", "16/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "1500", "-", "17/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "990", "-", "18/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(0), "150", "-", "19/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(7), "350", "-", "20/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2500", "-", "21/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(1), "10", "-", "22/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(6), "150", "-", "23/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(7), "550", "-", "24/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(4), "630", "-", "25/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(0), "150", "-", "26/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(6), "450", "-", "27/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(7), "350", "-", "28/" + month + "/" + year, time);
        writeMovement(accountCard, listExpenses.get(5), "2500", "-", "29/" + month + "/" + year, time);
        writeMovement(accountCash, listExpenses.get(1), "15", "-", "30/" + month + "/" + year, time);

        // Fractional amounts are passed as text and stored exactly as given, because writeMovement
        // puts the amount string into the row unchanged.
        writeMovement(accountSavings, listExpenses.get(2), "350.25", "-", "25/" + month + "/" + year, time);
        writeMovement(accountSavings, listExpenses.get(4), "1500.44", "-", "26/" + month + "/" + year, time);
        writeMovement(accountSavings, listExpenses.get(3), "450.17", "-", "27/" + month + "/" + year, time);
        writeMovement(accountSavings, listExpenses.get(2), "350.56", "-", "28/" + month + "/" + year, time);
        writeMovement(accountSavings, listExpenses.get(2), "677.99", "-", "29/" + month + "/" + year, time);
        writeMovement(accountSavings, listExpenses.get(4), "150.81", "-", "30/" + month + "/" + year, time);
    }

    /**
     * All current-month income goes to the cash account under the single income category, often
     * with several rows on one day; as with expenses, days 29 and 30 disappear in months that lack
     * them.
     */
    private void setMonthIncomes(String month, String year){
        writeMovement(accountCash, income, "3800", "+", "01/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1700", "+", "01/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1200", "+", "02/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2500", "+", "03/" + month + "/" + year, time);
        writeMovement(accountCash, income, "3560", "+", "03/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "04/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1600", "+", "05/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "06/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2280", "+", "06/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "07/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1200", "+", "08/" + month + "/" + year, time);
        writeMovement(accountCash, income, "400", "+", "09/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1100", "+", "10/" + month + "/" + year, time);
        writeMovement(accountCash, income, "500", "+", "11/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "12/" + month + "/" + year, time);
        writeMovement(accountCash, income, "700", "+", "13/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2790", "+", "13/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1300", "+", "14/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "15/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1300", "+", "16/" + month + "/" + year, time);
        writeMovement(accountCash, income, "400", "+", "17/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2650", "+", "17/" + month + "/" + year, time);
        writeMovement(accountCash, income, "500", "+", "18/" + month + "/" + year, time);
        writeMovement(accountCash, income, "5750", "+", "18/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "19/" + month + "/" + year, time);
        writeMovement(accountCash, income, "8900", "+", "19/" + month + "/" + year, time);
        writeMovement(accountCash, income, "700", "+", "20/" + month + "/" + year, time);
        writeMovement(accountCash, income, "500", "+", "20/" + month + "/" + year, time);
        writeMovement(accountCash, income, "400", "+", "20/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2840", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1860", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1900", "+", "22/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "23/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1500", "+", "23/" + month + "/" + year, time);
        writeMovement(accountCash, income, "3400", "+", "23/" + month + "/" + year, time);
        writeMovement(accountCash, income, "900", "+", "24/" + month + "/" + year, time);
        writeMovement(accountCash, income, "4960", "+", "24/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2780", "+", "24/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "25/" + month + "/" + year, time);
        writeMovement(accountCash, income, "6580", "+", "25/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "26/" + month + "/" + year, time);
        writeMovement(accountCash, income, "500", "+", "27/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1300", "+", "28/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1200", "+", "29/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "30/" + month + "/" + year, time);
    }

    /**
     * Writes categories 0, 1 and 2 on the first of each month of the given year, one cash row per
     * category per month; fillMovements passes the previous year.
     */
    private void setTrends(String year){
        // 01/01 - 01/12
        String cat_0 = listExpenses.get(0);
        String cat_1 = listExpenses.get(1);
        String cat_2 = listExpenses.get(2);

        // Each block of three holds one month's values for categories 0, 1 and 2; the date string
        // is day 01 followed by the month number, here January.
        writeMovement(accountCash, cat_0, "1516", "-", "01/01/" + year, time);
        writeMovement(accountCash, cat_1, "3819", "-", "01/01/" + year, time);
        writeMovement(accountCash, cat_2, "3474", "-", "01/01/" + year, time);

        writeMovement(accountCash, cat_0, "623", "-", "01/02/" + year, time);
        writeMovement(accountCash, cat_1, "4450", "-", "01/02/" + year, time);
        writeMovement(accountCash, cat_2, "2739", "-", "01/02/" + year, time);

        writeMovement(accountCash, cat_0, "697", "-", "01/03/" + year, time);
        writeMovement(accountCash, cat_1, "5646", "-", "01/03/" + year, time);
        writeMovement(accountCash, cat_2, "5081", "-", "01/03/" + year, time);

        writeMovement(accountCash, cat_0, "1529", "-", "01/04/" + year, time);
        writeMovement(accountCash, cat_1, "6452", "-", "01/04/" + year, time);
        writeMovement(accountCash, cat_2, "3600", "-", "01/04/" + year, time);

        writeMovement(accountCash, cat_0, "554", "-", "01/05/" + year, time);
        writeMovement(accountCash, cat_1, "7702", "-", "01/05/" + year, time);
        writeMovement(accountCash, cat_2, "3821", "-", "01/05/" + year, time);

        writeMovement(accountCash, cat_0, "1005", "-", "01/06/" + year, time);
        writeMovement(accountCash, cat_1, "5875", "-", "01/06/" + year, time);
        writeMovement(accountCash, cat_2, "2700", "-", "01/06/" + year, time);

        writeMovement(accountCash, cat_0, "2738", "-", "01/07/" + year, time);
        writeMovement(accountCash, cat_1, "5289", "-", "01/07/" + year, time);
        writeMovement(accountCash, cat_2, "2780", "-", "01/07/" + year, time);

        writeMovement(accountCash, cat_0, "2318", "-", "01/08/" + year, time);
        writeMovement(accountCash, cat_1, "4989", "-", "01/08/" + year, time);
        writeMovement(accountCash, cat_2, "1981", "-", "01/08/" + year, time);

        writeMovement(accountCash, cat_0, "3183", "-", "01/09/" + year, time);
        writeMovement(accountCash, cat_1, "5550", "-", "01/09/" + year, time);
        writeMovement(accountCash, cat_2, "2504", "-", "01/09/" + year, time);

        writeMovement(accountCash, cat_0, "1233", "-", "01/10/" + year, time);
        writeMovement(accountCash, cat_1, "6912", "-", "01/10/" + year, time);
        writeMovement(accountCash, cat_2, "4332", "-", "01/10/" + year, time);

        writeMovement(accountCash, cat_0, "2760", "-", "01/11/" + year, time);
        writeMovement(accountCash, cat_1, "1878", "-", "01/11/" + year, time);
        writeMovement(accountCash, cat_2, "2002", "-", "01/11/" + year, time);

        writeMovement(accountCash, cat_0, "3875", "-", "01/12/" + year, time);
        writeMovement(accountCash, cat_1, "2760", "-", "01/12/" + year, time);
        writeMovement(accountCash, cat_2, "2360", "-", "01/12/" + year, time);
    }

    /**
     * One category-5 cash expense on the first of each month of the given year; fillMovements
     * calls it for the previous year and the one before, so both years receive the same twelve
     * amounts.
     */
    private void setYearExpenses(String year){
        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/01/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "1750", "-", "01/02/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/03/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "1000", "-", "01/04/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/05/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "7500", "-", "01/06/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/07/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "3900", "-", "01/08/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/09/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/10/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "8700", "-", "01/11/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "4500", "-", "01/12/" + year, time);
    }

    /**
     * One income on the first of each month, spread across cash and savings, with November on the
     * card account; both past years receive identical rows.
     */
    private void setYearIncomes(String year){
        writeMovement(accountCash, income, "15000", "+", "01/01/" + year, time);
        writeMovement(accountSavings, income, "17500", "+", "01/02/" + year, time);
        writeMovement(accountSavings, income, "18000", "+", "01/03/" + year, time);
        writeMovement(accountCash, income, "16000", "+", "01/04/" + year, time);
        writeMovement(accountSavings, income, "13000", "+", "01/05/" + year, time);
        writeMovement(accountCash, income, "17000", "+", "01/06/" + year, time);
        writeMovement(accountSavings, income, "8000", "+", "01/07/" + year, time);
        writeMovement(accountSavings, income, "9000", "+", "01/08/" + year, time);
        writeMovement(accountCash, income, "14000", "+", "01/09/" + year, time);
        writeMovement(accountCash, income, "13000", "+", "01/10/" + year, time);
        writeMovement(accountCard, income, "25000", "+", "01/11/" + year, time);
        writeMovement(accountCash, income, "30000", "+", "01/12/" + year, time);
    }

    /**
     * Checks the date first and skips the row if it is not a real day; otherwise it derives the
     * indexed date and the day, week, fortnight, month and year columns from the date through
     * Functions and inserts one row into table_movements through db.
     */
    private void writeMovement(String account, String category, String amount, String sign, String date, String timePaid) {
        if (isValid(date)) {
            String dateIdxTimePaid = functions.getTimeIdx(timePaid);
            // Built by Functions from the date and the time index computed on the previous line,
            // so the time has to be converted first.
            String dateIdx = functions.getDateIdxRandom(date, dateIdxTimePaid);
            int day = functions.getDayInteger(date);
            int week = functions.getWeekInteger(date);
            int fortnight = functions.getBiweekInteger(date);
            int month = functions.getMonthInteger(date);
            int year = functions.getYearInteger(date);
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("category", category);
            // The amount stays text as passed, whole or fractional; the sign column carries the
            // direction, and every amount passed in this class is positive.
            values.put("amount", amount);
            values.put("sign", sign);
            values.put("time", timePaid);
            values.put("date", date);
            values.put("date_idx", dateIdx);
            values.put("day", day);
            values.put("week", week);
            values.put("fortnight", fortnight);
            values.put("month", month);
            values.put("year", year);
            // Sample rows are never marked as transfers, confirmed or selected.
            values.put("transfer", false);
            values.put("confirmed", false);
            values.put("selected", false);
            // Each row draws its own detail, so repeated rows on the same day still differ in
            // detail text.
            values.put("detail", getDetailRandom());
            // A null second argument is allowed here because values always carries columns.
            db.insert("table_movements",null, values);
        }
    }

}
