/*
 * Sums income and expense movements from the Database for a chosen period and computes the balance
 * carried into that period. State is set first by setToday, which selects the current month, or by
 * setDates; getTotal filters by the stored period fields, while getBalancePrevious adds the
 * initial balance to the net of every movement before the period starts. Both build SQL condition
 * text and pass it with a '+' or '-' symbol to getSumMultiCurrency, adding the transfer clause in
 * ways that differ between the two paths.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import mic.app.gastosdiarios.files.Database;

public class BalanceCalculator {

    private static final String TAG = "BALANCE_CALCULATOR";
    private final Database database;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Day string used by period 0 and by getBalancePrevious; it stays null until setToday or
     * setDates runs, so one of them must be called first.
     */
    private String date;
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * Period codes: 0 day, 1 week, 2 fortnight, 3 month, 4 year; these field defaults hold only
     * until setToday or setDates replaces them.
     */
    private int period = 3;
    private int week = 1;
    private int biweek = 1;
    private int month = 1;
    private int year = 2023;

    public BalanceCalculator(Context context){
        database = new Database(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    public void setToday(){
        // starts with the current month of today's date
        period = 3;
        date = functions.getDate();
        month = functions.getMonthInteger(date);
        week = functions.getWeekInteger(date);
        biweek = functions.getBiweekInteger(date);
        year = functions.getYearInteger(date);
    }

    /**
     * Values are stored as given with no range check; a period outside 0 to 4 makes getTotal use
     * an empty period condition.
     */
    public void setDates(int period, int week, int fortnight, int month, int year, String date){
        this.period = period;
        this.week = week;
        this.biweek = fortnight;
        this.month = month;
        this.year = year;
        this.date = date;
    }

    /**
     * Result is initial balance plus income minus expense of all earlier years, plus the part of
     * the current year before the period. Fortnight, month and year are derived from date, while
     * the week case reads the week field. Period 4 has no case, so only earlier years count, which
     * fits a year period starting on January 1.
     */
    public double getBalancePrevious(){
        Log.i(TAG, "=======================================");
        Log.i(TAG, "getBalancePrevious()");
        long elapsedTime = System.currentTimeMillis();
        int idx;
        int fortnightInteger = functions.getBiweekInteger(date);
        int monthInteger = functions.getMonthInteger(date);
        int yearInteger = functions.getYearInteger(date);
        double amountAdd = 0;
        double amountSub = 0;
        StringBuilder condition = new StringBuilder();
        // records of the previous years
        amountAdd += getSum("+", "year<'"+yearInteger+"'");
        amountSub += getSum("-", "year<'"+yearInteger+"'");
        switch (period){
            case 0:
                // starts from the first day of the year to today
                String dateBegin = functions.getDateIdx("01/01/"+yearInteger, "00:00:00");
                String dateFinal = functions.getDateIdx(date, "23:59:59");
                // must be first records of the day
                double dayAdd = getSum("+","date='"+date+"'");
                double daySub = getSum("-","date='"+date+"'");
                // must be all records accounted with date_idx
                double yearAdd = getSum("+","date_idx BETWEEN '"+dateBegin+"' AND '"+dateFinal+"'");
                double yearSub = getSum("-","date_idx BETWEEN '"+dateBegin+"' AND '"+dateFinal+"'");
                // subtract the total of this day from all the days of the year up to this day
                amountAdd += yearAdd-dayAdd;
                amountSub += yearSub-daySub;
                break;
            case 1:
                // records elapsed weeks from 1 to the current week
                for (idx=1;idx<=52;idx++){
                    if (idx<week) condition.append("week='").append(idx).append("' OR ");
                }
                // Each term ends in " OR ", so 4 characters are cut before wrapping in
                // parentheses; week 4 gives (week='1' OR week='2' OR week='3'). In week 1 nothing
                // is appended, the length test fails and no query runs.
                if (condition.length()>4){
                    condition = new StringBuilder("(" + condition.substring(0, condition.length() - 4) + ")");
                    amountAdd += getSum("+","year=" + yearInteger + " AND " + condition);
                    amountSub += getSum("-","year=" + yearInteger + " AND " + condition);
                }
                break;
            case 2:
                // records elapsed fortnights from 1 to the current fortnight
                for (idx=1;idx<=24;idx++){
                    if (idx<fortnightInteger) condition.append("fortnight='").append(idx).append("' OR ");
                }
                // Fortnight 3 gives (fortnight='1' OR fortnight='2'); the first fortnight builds
                // nothing and skips the queries.
                if (condition.length()>4){
                    condition = new StringBuilder("(" + condition.substring(0, condition.length() - 4) + ")");
                    amountAdd += getSum("+","year=" + yearInteger + " AND " + condition);
                    amountSub += getSum("-","year=" + yearInteger + " AND " + condition);
                }
                break;
            case 3:
                // records elapsed months from 1 to the current month
                for (idx=1;idx<=12;idx++){
                    if (idx<monthInteger) condition.append("month='").append(idx).append("' OR ");
                }
                // Month 1 builds no condition, so in January only earlier years and the initial
                // balance count.
                if (condition.length()>4){
                    condition = new StringBuilder("(" + condition.substring(0, condition.length() - 4) + ")");
                    amountAdd += getSum("+","year='" + yearInteger + "' AND " + condition);
                    amountSub += getSum("-","year='" + yearInteger + "' AND " + condition);
                }
                break;
        }

        elapsedTime = System.currentTimeMillis() - elapsedTime;
        Log.i(TAG, "getRemaining() -> time: ("+elapsedTime/1000.0+" seconds)");
        return database.getInitialBalance() + (amountAdd - amountSub);
    }

    public double getSum(String symbol, String condition){
        double amount;
        // account_selection defaults to 1 when absent; only the value 3 skips the transfer clause,
        // any other value appends it.
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String innerJoin = functions.getSqlTransfer("transfers_summaries");
        // the transfer clause is only added when not all accounts are selected
        if (accountSelection==SELECTION_ALL_ACCOUNTS){
            amount = database.getSumMultiCurrency(symbol, condition, this.getClass().getSimpleName().concat(" (632)"));
        } else {
            condition = condition.concat(" " + innerJoin);
            amount = database.getSumMultiCurrency(symbol, condition, this.getClass().getSimpleName().concat(" (634)"));
        }
        return amount;
    }

    public double getTotal(String symbol){
        Log.i(TAG, "=======================================");
        Log.i(TAG, "getTotal("+ symbol +")");
        long elapsedTime = System.currentTimeMillis();
        String condition;

        // Example: period 2 with year 2023 and biweek 5 gives year='2023' AND fortnight='5'.
        switch (period){
            case 0:
                condition = "date='"+ date +"'";
                break;
            case 1:
                condition = "year='"+ year +"' AND week='"+ week +"'";
                break;
            case 2:
                condition = "year='"+ year +"' AND fortnight='"+ biweek +"'";
                break;
            case 3:
                condition = "year='"+ year +"' AND month='"+ month +"'";
                break;
            case 4:
                condition = "year='" + year + "'";
                break;
            default:
                // With an unknown period the query text is only the transfer clause, with no
                // period filter.
                condition = "";
                break;
        }

        // The measured time covers only building the condition, not the query below.
        elapsedTime = System.currentTimeMillis() - elapsedTime;

        // SQL clause for the transfers of the summaries
        String innerJoin = " " + functions.getSqlTransfer("transfers_summaries");
        Log.i(TAG, "getTotal("+ symbol +") -> time: ("+elapsedTime/1000.0+" seconds)");
        Log.i(TAG, condition + innerJoin);
        // Unlike getSum, the transfer clause is appended here whatever the account selection.
        return database.getSumMultiCurrency(symbol, condition + innerJoin, this.getClass().getSimpleName().concat(" (670)"));
    }
}
