/*
 * Robolectric tests that place one widget from each of six providers, each with its own layout,
 * then check the figures the widgets show and where a tap leads. setUp creates the widgets through
 * the shadow AppWidgetManager and keeps their ids, and text reads a TextView from the view
 * Robolectric renders for a widget. Two tests write movements, either straight to the Database or
 * through the expense page of ActivityAddRecords. They then idle the main looper and compare each
 * widget's text with Currency.format of the expected amounts. The third test clicks each widget's
 * root view and checks which activity starts.
 */
package mic.app.gastosdiarios.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.utils.BalanceCalculator;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Paired by index with LAYOUTS, so provider i is created with layout i, and both arrays must
     * keep the same order and length.
     */
    private static final Class<?>[] PROVIDERS = {
            WidgetProviderSmallBlack.class, WidgetProviderMediumBlack.class, WidgetProviderBigBlack.class,
            WidgetProviderSmallWhite.class, WidgetProviderMediumWhite.class, WidgetProviderBigWhite.class};
    private static final int[] LAYOUTS = {
            R.layout.widget_balance_small_black, R.layout.widget_balance_medium_black, R.layout.widget_balance_big_black,
            R.layout.widget_balance_small_white, R.layout.widget_balance_medium_white, R.layout.widget_balance_big_white};

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Holds the widget id for each entry of PROVIDERS at the same index, filled again by setUp
     * before every test.
     */
    private final int[] ids = new int[PROVIDERS.length];

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        for (int i = 0; i < PROVIDERS.length; i++) {
            // The cast is unchecked because the array's element type is Class<?>, which is why
            // setUp carries SuppressWarnings.
            ids[i] = widgets.createWidget((Class<? extends AppWidgetProvider>) PROVIDERS[i], LAYOUTS[i]);
        }
    }

    private String text(int widget, int id) {
        // Throws if the id is missing from the widget's current view or is not a TextView.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    @Test
    public void everyWidgetShowsTheFiguresAfterAMovement() {
        Functions functions = new Functions(app);
        Database db = new Database(app);
        String date = functions.getDate();
        String time = functions.getTime();
        String account = db.getFirstSelectedAccount();
        // Both movements share one date and time, so a date index is fetched for each of them; "+"
        // is the income of 500 and "-" is the expense of 120.
        db.writeMovement(0, account, "Salary", "500", "+", "", date, time, db.getUniqueDateIdx(date, time), "", "", true, false);
        db.writeMovement(0, account, "Food", "120", "-", "", date, time, db.getUniqueDateIdx(date, time), "", "", true, false);

        // what the app sends after saving a movement
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WidgetHandler(app, activity).update();
        // Runs whatever the update posted to the main looper before the widget texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        BalanceCalculator calculator = new BalanceCalculator(app);
        calculator.setToday();
        // The previous balance is read rather than assumed, so the expected remaining and balance
        // follow what the calculator reports.
        double previous = calculator.getBalancePrevious();
        Currency currency = new Currency(app);
        for (int widget : ids) {
            assertEquals(currency.format(500), text(widget, R.id.textIncome));
            assertEquals(currency.format(120), text(widget, R.id.textExpense));
            assertEquals(currency.format(previous), text(widget, R.id.textRemaining));
            // With a previous balance of 0, 500 + 0 - 120 gives 380.
            assertEquals(currency.format(500 + previous - 120), text(widget, R.id.textBalance));
        }
    }

    @Test
    public void savingAnExpenseOnTheAddScreenUpdatesTheWidgets() {
        // Written before the activity is built, so the activity opens on the expense page when it
        // starts.
        new Functions(app).getSharedPreferences().edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_EXPENSE).apply();
        ActivityAddRecords activity = Robolectric.buildActivity(ActivityAddRecords.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If no FragmentAddExpense is attached, page stays null and the lookup below throws.
            if (f.getClass() == FragmentAddExpense.class) page = f.requireView();
        }
        ((EditText) page.findViewById(R.id.editAmount)).setText("25");
        page.findViewById(R.id.spinnerCategory).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // performItemClick needs a row view, which is taken from the adapter at position 0, so the
        // first category is picked.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, categories.getItemIdAtPosition(0));
        activity.findViewById(R.id.actionButtonSave).performClick();
        // Lets the save, and the widget update it leads to, finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        for (int widget : ids) assertEquals(new Currency(app).format(25), text(widget, R.id.textExpense));
    }

    @Test
    public void tappingAWidgetOpensTheLauncherActivity() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int widget : ids) {
            View root = widgets.getViewFor(widget).findViewById(R.id.myWidget);
            root.performClick();
            // getNextStartedActivity takes the intent off the queue, so each widget's click is
            // checked on its own.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(launcher.getComponent(), started.getComponent());
        }
    }
}
