/*
 * Checks the report by date, the report by category and the trends screen against the same set of
 * movements. Before each screen opens, the test writes its settings to shared preferences. Totals
 * are then read from static lists on the fragment classes and from views found with find, which
 * skips the rows of lists. The category test also deletes a movement from a detail dialog and
 * checks the new total.
 */
package mic.app.gastosdiarios.fragments;

import static mic.app.gastosdiarios.fragments.BudgetsTest.idle;
import static mic.app.gastosdiarios.fragments.BudgetsTest.movement;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private ActivityMain activity;
    private SharedPreferences preferences;

    /** Movements of 2025 on cash and savings, plus some outside the year or the accounts. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The report settings are written to these preferences before each screen is opened.
        preferences = new Functions(activity).getSharedPreferences();
        String cash = activity.getString(R.string.cash);
        String savings = activity.getString(R.string.account_name_02);
        movement(activity, cash, "Salary", "100", "+", "10/01/2025");
        movement(activity, cash, "Food", "30", "-", "15/01/2025");
        movement(activity, cash, "Food", "20", "-", "03/02/2025");
        movement(activity, cash, "Taxi", "50", "-", "04/02/2025");
        movement(activity, cash, "Food", "999", "-", "20/12/2024");    // other year
        movement(activity, savings, "Food", "777", "-", "16/01/2025"); // account not selected
    }

    /** Text of a view of the shown screen, leaving out the rows of its lists. */
    private String text(int id) {
        return find(activity.findViewById(R.id.frameContainer), id).getText().toString();
    }

    /**
     * Depth-first search that returns the first view with the id. It does not descend into
     * AdapterViews, so a list row with the same id cannot match. The result is null when nothing
     * matches.
     */
    private static TextView find(View view, int id) {
        if (view.getId() == id) return (TextView) view;
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void reportByDateTotalsPerMonth() {
        // Monthly report (5) of incomes and expenses (0) for 2025.
        preferences.edit().putInt("report_date_period", 5).putInt("report_date_type", 0)
                .putInt("report_date_year_number", 2025).apply();
        activity.findViewById(R.id.menuReportByDate).performClick();
        idle();

        // Two months appear, January and February. Incomes are 100 and 0; expenses are 30 for
        // January and 20 + 50 = 70 for February. The 999 from 2024 and the 777 on savings are left
        // out, so the balance is 100 - 100 = 0.
        assertEquals(2, FragmentReportByDate.getListLabels().size());
        assertEquals(Arrays.asList(100.0, 0.0), FragmentReportByDate.getListIncomes());
        assertEquals(Arrays.asList(30.0, 70.0), FragmentReportByDate.getListExpenses());
        Currency currency = new Currency(activity);
        assertEquals(currency.format(100), text(R.id.textIncome));
        assertEquals(currency.format(100), text(R.id.textExpense));
        assertEquals(currency.format(0), text(R.id.textBalance));
    }

    @Test
    public void reportByCategoryTotalsWithShares() {
        // Expenses (1) of the year (5) 2025.
        preferences.edit().putInt("report_category_type", 1).putInt("report_category_period", 5)
                .putInt("report_category_year_number", 2025).apply();
        activity.findViewById(R.id.menuReportByCategory).performClick();
        idle();

        ListView list = activity.findViewById(R.id.listReports);
        // Food is 30 + 20 = 50 from two movements and Taxi is 50, so each is 50 / 100 = 50% of the
        // expenses.
        assertEquals(2, list.getAdapter().getCount());
        ModelReportCategory food = null;
        ModelReportCategory taxi = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ModelReportCategory m = (ModelReportCategory) list.getAdapter().getItem(i);
            if (m.getCategory().equals("Food")) food = m;
            if (m.getCategory().equals("Taxi")) taxi = m;
        }
        assertEquals(50, food.getAmount(), 0.001);
        assertEquals(2, food.getCounter());
        assertEquals(50, taxi.getAmount(), 0.001);
        // The two amounts are equal, so the order of the rows is not fixed and Food's position is
        // looked up.
        int position = list.getAdapter().getItem(0) == food ? 0 : 1;
        TextView share = list.getAdapter().getView(position, null, list).findViewById(R.id.textInfo);
        assertEquals(String.format(java.util.Locale.getDefault(), "%.1f %%", 50.0), share.getText().toString());
        assertEquals(new Currency(activity).format(100), text(R.id.textBalance));

        // A movement deleted from the detail of Food leaves the other one in its total
        list.performItemClick(null, position, 0);
        android.app.Dialog detail = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView movements = detail.findViewById(R.id.listDetail);
        // Opens the action list for the first movement of Food's detail, passing the adapter's
        // item id.
        movements.performItemClick(null, 0, movements.getAdapter().getItemId(0));
        ((ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        // Position 2 of the action list followed by the confirmation removes the 30 entry, leaving
        // 20 in the total.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(new Currency(activity).format(20), ((TextView) detail.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void trendsCompareThePeriods() {
        // Expenses (0), months of the year (0) 2025.
        preferences.edit().putInt("trends_type", 0).putInt("trends_period", 0).putInt("trends_year", 2025).apply();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentTrends()).commitNow();
        idle();

        // One amount per month: January 30, February 20 + 50 = 70, March 0.
        assertEquals(12, FragmentTrends.getListAmounts().size());
        assertEquals(30.0, FragmentTrends.getListAmounts().get(0), 0.001);
        assertEquals(70.0, FragmentTrends.getListAmounts().get(1), 0.001);
        assertEquals(0.0, FragmentTrends.getListAmounts().get(2), 0.001);
        ListView list = activity.findViewById(R.id.listReports);
        TextView change = list.getAdapter().getView(1, null, list).findViewById(R.id.textSubTitle);
        // February against January: (70 - 30) / 30 = +133.3%.
        assertEquals(String.format(java.util.Locale.getDefault(), "%+.1f %%", 133.3), change.getText().toString());
        assertEquals(new Currency(activity).format(100), text(R.id.textTotal));

        // All years: 2024 then 2025.
        activity.findViewById(R.id.spinnerPeriod).performClick();
        ListView options = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Option 2 groups by year, giving 999 for 2024 and 100 for 2025; the 777 on savings is
        // still excluded.
        options.performItemClick(null, 2, 2);
        idle();
        assertEquals(Arrays.asList(999.0, 100.0), FragmentTrends.getListAmounts());
    }
}
