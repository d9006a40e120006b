/*
 * Turns the enabled rows of table_automatics into entries in table_movements on their due dates,
 * and keeps each row's next date and counter up to date. Dates are "dd/MM/yyyy" strings, compared
 * as integers built from year, month and day. execute replays every day from the stored
 * "last_schedule_date" through today, one runAll per day. Each runAll call can write at most one
 * movement per operation. runOne rebuilds a single operation from its initial date. getFinalDate
 * and getMatches use the same date stepping to preview a schedule without writing. The field* and
 * int* fields hold the row most recently read by readOperation; meetConditions and writeRecord
 * read them, so readOperation and the counter assignment must come first.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

import mic.app.gastosdiarios.adapters.UiHelper;
import mic.app.gastosdiarios.files.Database;

public class Scheduler {

    private static final String TAG = "SCHEDULE_RECORDS";

    /**
     * A stored repeat of 0 means no repetition limit; readOperation turns it into fieldForever.
     */
    private static final int REPEAT_FOREVER = 0;
    private static final int PERIOD_DAILY = 0;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_FORTNIGHTLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    private static final int PERIOD_ANNUALLY = 7;

    private final Database database;
    private final Functions functions;
    private final SharedPreferences preferences;

    private int fieldId;
    private String fieldNextDate;
    private int fieldCounter;
    private int fieldEach;
    private String fieldCode;
    private int fieldPeriod;
    private int fieldRepeat;
    private boolean fieldForever;
    private int intNextDate;
    private int intInitial;
    /**
     * Computed once in the constructor, so an instance kept past midnight still treats the earlier
     * day as today.
     */
    private final int intToday;

    public Scheduler(Context context) {
        database = new Database(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        intToday = strDateToInt(functions.getDate());
    }

    private String addDays(Calendar calendar, int days) {
        calendar.add(Calendar.DATE, days);
        return calendarToString(calendar);
    }

    /**
     * Here day is the operation's target day of month. Example with target 31: adding a month to
     * January 31 gives February's last day. The next call then finds the 28th, which is below 31
     * but 31 does not fit February, so the method adds a month and sets the day to min(31, 31),
     * which gives March 31.
     */
    private String addMonth(Calendar calendar, int day, int plus) {
        int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (day != calendarDay) {
            // A month shorter than the day ended on its last day: the next date is in a later month.
            if (day > calendarDay && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // Moves forward within the current month to the target day, which fits here.
                calendar.add(Calendar.DAY_OF_MONTH, day - calendarDay);
            } else {
                calendar.add(Calendar.MONTH, plus);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        } else {
            calendar.add(Calendar.MONTH, plus);
        }
        return calendarToString(calendar);
    }

    /**
     * Here day is a Calendar.DAY_OF_WEEK value; both are remapped Monday=1 through Sunday=7.
     * Example: from a Friday (5) to a Monday (1) gives 7 - 5 + 1 = 3 days; from Monday to Friday
     * gives 4 days; the same weekday gives 7.
     */
    private String addWeek(Calendar calendar, int day) {
        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (day != calendarDay) {
            calendarDay = getDayFromCalendar(calendarDay);
            day = getDayFromCalendar(day);
            if (day < calendarDay) {
                // wrap around into the following week
                calendar.add(Calendar.DATE, 7 - calendarDay + day);
            } else {
                calendar.add(Calendar.DATE, day - calendarDay);
            }
        } else {
            calendar.add(Calendar.DATE, 7);
        }
        return calendarToString(calendar);
    }

    private String addYear(Calendar calendar) {
        calendar.add(Calendar.YEAR, 1);
        return calendarToString(calendar);
    }

    /**
     * Turns a Calendar into the comparable integer by way of the date string.
     */
    private int calendarToInt(Calendar calendar) {
        return strDateToInt(calendarToString(calendar));
    }

    /**
     * Writes the day through UiHelper.appendDoubleDigit with a "/" separator, then the
     * double-digit month, a "/" and the year, which is the layout the substring parsers expect.
     */
    private String calendarToString(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        StringBuilder sb = new StringBuilder();
        UiHelper.appendDoubleDigit(functions, day, sb, "/");
        sb.append(functions.doubleDigit(month)).append("/").append(year);
        return sb.toString();
    }

    /**
     * Single quotes are doubled before being put into the SQL text; the lookup only checks whether
     * any movement with this code and date exists.
     */
    private boolean exist(String code, String date) {
        Cursor cursor = database.getCursorWhere("table_movements", "*",
                "code='" + code.replace("'", "''") + "' AND date='" + date.replace("'", "''") + "'", "");
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private int getDayFromCalendar(int day) {
        return switch (day) {
            case Calendar.MONDAY -> 1;
            case Calendar.TUESDAY -> 2;
            case Calendar.WEDNESDAY -> 3;
            case Calendar.THURSDAY -> 4;
            case Calendar.FRIDAY -> 5;
            case Calendar.SATURDAY -> 6;
            case Calendar.SUNDAY -> 7;
            default -> 0;
        };
    }

    /**
     * An empty date starts from the current date. A period outside the eight constants returns the
     * date unchanged. Setting year, month and day leaves the time of day at the current time,
     * which does not affect the returned string.
     */
    private String getNextDate(String date, int fieldPeriod, int fieldEach) {
        Calendar calendar = Calendar.getInstance();
        if (!date.isEmpty()) {
            int day = functions.strToInt(date.substring(0,2));
            int month = functions.strToInt(date.substring(3,5)) - 1;
            int year = functions.strToInt(date.substring(6,10));
            calendar.set(year, month, day);
        }
        switch (fieldPeriod) {
            case PERIOD_DAILY -> date = addDays(calendar, 1);
            case PERIOD_WEEKLY -> date = addWeek(calendar, fieldEach);
            // Fortnightly steps a fixed 15 days, not half a month.
            case PERIOD_FORTNIGHTLY -> date = addDays(calendar, 15);
            case PERIOD_MONTHLY -> date = addMonth(calendar, fieldEach, 1);
            case PERIOD_BIMONTHLY -> date = addMonth(calendar, fieldEach, 2);
            case PERIOD_QUARTERLY -> date = addMonth(calendar, fieldEach, 3);
            case PERIOD_BIANNUAL -> date = addMonth(calendar, fieldEach, 6);
            case PERIOD_ANNUALLY -> date = addYear(calendar);
        }
        return date;
    }

    /**
     * Due only when the day being run is on or after both the initial date and the stored next
     * date, and either the operation repeats without limit or its counter is still below the
     * repeat count.
     */
    private boolean meetConditions(int date) {
        if (date >= intInitial && date >= intNextDate) {
            printLog(date, intNextDate);
            if (fieldForever) {
                Log.i(TAG, "Operation will repeat forever");
                return true;
            } else {
                if ((fieldCounter < fieldRepeat)) {
                    Log.i(TAG, "The operation counter is below the maximum number of repetitions");
                    return true;
                } else {
                    Log.i(TAG, "The counter of the operation has exceeded the " +
                            "maximum number of repetitions");
                }
            }
        }
        return false;
    }

    private void printLog(int date, int next) {
        String comparison;
        if (date == next) {
            comparison = "==";
        } else {
            comparison = date > next ? ">" : "<";
        }
        Log.i(TAG, "intCurrentDate: " + date + " " + comparison + " intNextDate: " + next);
    }

    private void readOperation(Cursor cursor) {
        fieldId = database.getInteger(cursor, "_id");
        fieldCode = database.getString(cursor, "code");
        fieldNextDate = database.getString(cursor, "next_date");
        fieldPeriod = database.getInteger(cursor, "period");
        fieldRepeat = database.getInteger(cursor, "repeat");
        fieldEach = database.getInteger(cursor, "each");
        fieldForever = (fieldRepeat == REPEAT_FOREVER);
        intInitial = strDateToInt(database.getString(cursor, "initial_date"));
        intNextDate = strDateToInt(fieldNextDate);
    }

    /**
     * The movement is dated with the stored next date, not with the day being run, so a missed
     * occurrence keeps its own date. The next date is then stepped from that date and saved
     * together with the counter.
     */
    private void runAll(Calendar calendar) {
        Log.i(TAG, "runAll() - " + calendarToString(calendar));
        String operationDate;
        Cursor cursor = database.getCursorWhere("table_automatics", "*",
                "enabled='1'", "_id");
        if (cursor.moveToFirst()) {
            do {
                readOperation(cursor);
                fieldCounter = database.getInteger(cursor, "counter");
                if (meetConditions(calendarToInt(calendar))) {
                    operationDate = fieldNextDate;
                    writeRecord(cursor, operationDate);
                    String nextDate = getNextDate(operationDate, fieldPeriod, fieldEach);
                    // This runs even when writeRecord found an existing movement and skipped it,
                    // so the schedule still advances past that date without raising the counter.
                    database.updateOperation(fieldId, nextDate, fieldCounter);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Concatenates the year, doubleDigit(month) and doubleDigit(day), then parses the result, so
     * later dates give larger integers as long as both helpers return two digits. An empty string
     * yields today's value.
     */
    private int strDateToInt(String date) {
        Calendar calendar = Calendar.getInstance();
        if (!date.isEmpty()) {
            int day = functions.strToInt(date.substring(0,2));
            int month = functions.strToInt(date.substring(3,5)) - 1;
            int year = functions.strToInt(date.substring(6,10));
            calendar.set(year, month, day);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        String strDate = year + functions.doubleDigit(month) + functions.doubleDigit(day);
        return functions.strToInt(strDate);
    }

    private Calendar stringToCalendar(String strDate) {
        int day = functions.strToInt(strDate.substring(0,2));
        int month = functions.strToInt(strDate.substring(3,5)) - 1;
        int year = functions.strToInt(strDate.substring(6,10));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * Writes nothing when a movement with the same code and date already exists, which keeps
     * replays from duplicating entries. The counter goes up only when a movement is written. For
     * limited operations the detail gets a suffix: "Rent" on write 3 of 12 becomes "Rent [3/12]".
     */
    private void writeRecord(Cursor cursor, String operationDate) {
        if (!exist(fieldCode, operationDate)) {
            String account = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            String amount = String.valueOf(database.getDouble(cursor, "amount"));
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            fieldCounter += 1;
            if (!fieldForever) {
                if (!detail.isEmpty()) {
                    detail += " ";
                }
                detail += "[" + fieldCounter + "/" + fieldRepeat + "]";
            }
            database.writeMovementFromScheduler(0, account, category, amount,
                    sign, detail, operationDate, functions.getTime(), fieldCode);
            Log.i(TAG, "writeRecord() => " + category + " " + sign + amount + ", nextDate: " +
                    operationDate + ", counter: " + fieldCounter);
        }
    }

    public void execute() {
        String LAST_SCHEDULE_DATE = "last_schedule_date";
        // On the first run the default is today, so only today is processed.
        String strDateLast = preferences.getString(LAST_SCHEDULE_DATE, functions.getDate());
        Log.i(TAG, "Scheduler().execute() => last :" + strDateLast);
        int intDateLast = strDateToInt(strDateLast);
        Calendar calendar = stringToCalendar(strDateLast);
        // The stored date is the first day not yet run (the loop below ends on tomorrow), so
        // only a date after today means today has already been run.
        if (intDateLast > intToday) {
            Log.i(TAG, "App had already executed this function today, it's not necessary to update!");
        } else {
            // Example: a stored date three days before today runs four days (three ago, two ago,
            // yesterday and today), then leaves the calendar on tomorrow.
            do {
                runAll(calendar);
                calendar.add(Calendar.DATE, 1);
            } while (calendarToInt(calendar) <= intToday);
        }
        // In the skip branch the calendar still holds the stored date, so the value written back
        // is unchanged.
        preferences.edit().putString(LAST_SCHEDULE_DATE, calendarToString(calendar)).apply();
    }

    /**
     * Returns the first occurrence after today, stepping from the initial date. An initial date
     * that is already in the future is returned as it is.
     */
    public String getFinalDate(String initialDate, int period, int each) {
        String date = initialDate;
        if (strDateToInt(date) <= intToday) {
            do {
                date = getNextDate(date, period, each);
            } while (strDateToInt(date) <= intToday);
        }
        return date;
    }

    /**
     * Counts occurrences from the initial date through today, stopping at maxCount when it is
     * positive. Example, daily from two days ago: the count reaches 3 (two days ago, yesterday,
     * today) when the step lands on tomorrow.
     */
    public int getMatches(String initialDate, int period, int each, int maxCount) {
        int count = 0;
        String date = initialDate;
        if (strDateToInt(date) <= intToday) {
            do {
                count += 1;
                date = getNextDate(date, period, each);
            } while (((maxCount <= 0) || (count < maxCount)) &&
                    (strDateToInt(date) <= intToday));
        }
        return count;
    }

    /**
     * Uses only the first enabled row with this code, and rebuilds it from its initial date with
     * the counter reset to 0. Dates that already have a movement are skipped without being
     * counted.
     */
    public void runOne(String operationCode) {
        Log.i(TAG, "runOne()");
        String operationDate;
        Cursor cursor = database.getCursorWhere("table_automatics", "*",
                "enabled='1' AND code='" + operationCode.replace("'", "''") + "'", "_id");
        if (cursor.moveToFirst()) {
            readOperation(cursor);
            operationDate = database.getString(cursor, "initial_date");
            fieldCounter = 0;
            if (intInitial <= intToday) {
                // Writes, then steps, so the loop ends with operationDate on the first date after
                // today or after the last allowed repetition; that date is saved as the next date.
                while (true) {
                    writeRecord(cursor, operationDate);
                    operationDate = getNextDate(operationDate, fieldPeriod, fieldEach);
                    intNextDate = strDateToInt(operationDate);
                    if ((!fieldForever) && (fieldCounter >= fieldRepeat)) {
                        Log.i(TAG, "The maximum number of repetitions was reached.");
                        break;
                    }
                    if (!(intNextDate <= intToday)) {
                        break;
                    }
                }
            }
            // If the initial date is after today, the row is saved with its initial date and a
            // counter of 0.
            database.updateOperation(fieldId, operationDate, fieldCounter);
        }
        cursor.close();
    }

}
