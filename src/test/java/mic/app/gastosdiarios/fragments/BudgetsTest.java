/*
 * Checks that a budget counts only the matching spending of its period, and that a user without a
 * licence gets the licence dialog instead of the budget editor. The public static helpers
 * openScreen, idle and movement are also used by ReportsTest. Instead of polling for a condition,
 * idle waits a fixed time, so the assertions assume the background calculation finishes within
 * that time.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

    /** Opens the main screen and goes to the budgets through the side menu. */
    public static ActivityMain openScreen(int menuId) {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(menuId).performClick();
        idle();
        return activity;
    }

    /** Lets the background calculation finish and its result reach the main thread. */
    public static void idle() {
        // 20 rounds of 25 ms give about half a second of waiting, then one last idle. Work that
        // takes longer leaves the assertions reading old values, and an interrupt only cuts a
        // sleep short.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each movement is set at noon, and its date index is built from the date with "12:00:00".
     */
    public static void movement(Context context, String account, String category, String amount, String sign, String date) {
        Database db = new Database(context);
        Functions functions = new Functions(context);
        db.writeMovement(0, account, category, amount, sign, "", date, "12:00 pm",
                functions.getDateIdx(date, "12:00:00"), "", "", true, false);
    }

    @Test
    public void spentAgainstBudgetCountsOnlyThePeriod() {
        // The budgets screen has been opened once before (its first opening updates old budgets).
        ActivityMain activity = openScreen(R.id.menuBudgets);
        Database db = new Database(activity);
        Functions functions = new Functions(activity);
        String cash = activity.getString(R.string.cash);
        // Chooses March 2025 as the budget period to show.
        functions.getSharedPreferences().edit().putInt("budget_number_month", 3).putInt("budget_number_year", 2025).apply();
        // Monthly budget (period 3) of 100 for "Food" on cash.
        db.writeBudget(0, cash, "Food", 3, 0, 100, "", "", false);
        movement(activity, cash, "Food", "30", "-", "05/03/2025");
        movement(activity, cash, "Food", "12.5", "-", "28/03/2025");
        movement(activity, cash, "Food", "40", "-", "28/02/2025");   // other month
        movement(activity, cash, "Food", "70", "-", "05/03/2024");   // other year
        movement(activity, cash, "Taxi", "25", "-", "05/03/2025");   // other category
        movement(activity, cash, "Food", "500", "+", "05/03/2025");  // an income

        // Clicking the menu again reloads the screen, so the budget is recalculated with the
        // movements above.
        activity.findViewById(R.id.menuBudgets).performClick();
        idle();

        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT amount FROM table_budgets", null);
        assertTrue(cursor.moveToFirst());
        // Only the two March 2025 Food expenses count: 30 + 12.5 = 42.5.
        assertEquals(42.5, cursor.getDouble(0), 0.001);
        cursor.close();

        Currency currency = new Currency(activity);
        ListView list = activity.findViewById(R.id.listBudgets);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textRemaining);
        // What is left is 100 - 42.5 = 57.5.
        assertEquals(activity.getString(R.string.budget_left) + " " + currency.format(57.5), row.getText().toString());
        assertEquals(currency.format(42.5), ((TextView) activity.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void unpaidUserSeesTheLicenceDialog() {
        ActivityMain activity = openScreen(R.id.menuBudgets);
        ActivityMain.actionButtonAdd.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The licence dialog, not the budget editor.
        assertTrue(dialog.findViewById(R.id.textBenefits) != null);
        // No editAmount view means the editor was not opened, and the budget table stays empty.
        assertEquals(null, dialog.findViewById(R.id.editAmount));
        assertEquals(0, new Database(activity).getCount("table_budgets", "rows"));
    }
}
