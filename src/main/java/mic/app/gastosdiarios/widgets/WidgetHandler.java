/*
 * Keeps the app's home-screen widgets in step with the balance. The constructor prepares a
 * BalanceCalculator set to today and lists the six widget provider classes. update computes
 * income, expense and previous balance, stores them as strings in shared preferences, then
 * broadcasts an update request to every listed provider with its widget ids. Each provider then
 * reads those preferences to draw its views. isActiveAny reports whether any widget of the listed
 * classes is placed.
 */
package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.utils.BalanceCalculator;
import mic.app.gastosdiarios.utils.Functions;

public class WidgetHandler
{
    // Constants

    private static final String TAG = "WIDGET_HANDLER";

    // Widgets

    private final List<Class> list = new ArrayList<>();

    // Variables

    private final Context context;
    private final Application application;
    private final SharedPreferences preferences;
    private final BalanceCalculator balanceCalculator;

    // Constructor

    public WidgetHandler(Context context, Activity activity) {
        this.application = activity.getApplication();
        this.context = context;

        Functions functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();

        this.balanceCalculator = new BalanceCalculator(context);
        balanceCalculator.setToday();

        // Only widgets of classes in this list are counted by isActiveAny and refreshed by update,
        // so a new provider must be added here.
        list.add(WidgetProviderSmallBlack.class);
        list.add(WidgetProviderMediumBlack.class);
        list.add(WidgetProviderBigBlack.class);

        list.add(WidgetProviderSmallWhite.class);
        list.add(WidgetProviderMediumWhite.class);
        list.add(WidgetProviderBigWhite.class);
    }

    public boolean isActiveAny() {
        int total = 0;

        for (Class clazz : list)
        {
            // Get widget instances
            ComponentName componentName = new ComponentName(application, clazz);
            // A class with no placed widgets yields an empty array, so total stays 0 when none are
            // placed and the method returns false.
            int[] ids = AppWidgetManager.getInstance(application).getAppWidgetIds(componentName);
            Log.i(TAG, clazz.getSimpleName() + ": " + ids.length);

            total += ids.length;
        }

        return total > 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Methods

    /** Update widget data */
    public void update() {
        // Get data

        double income = balanceCalculator.getTotal("+");
        double expense = balanceCalculator.getTotal("-");
        double balancePrevious = balanceCalculator.getBalancePrevious();

        // Save data

        preferences.edit().putString("widget_income", String.valueOf(income)).apply();
        // Providers read these keys with a default of "0", parse them back and show income +
        // previous balance - expense, for example 500 + 100 - 200 = 400.
        preferences.edit().putString("widget_balance_previous", String.valueOf(balancePrevious)).apply();
        preferences.edit().putString("widget_expense", String.valueOf(expense)).apply();

        // Apply

        for (Class provider : list)
        {
            Intent intent = new Intent(context, provider);

            // Ask the provider to update its widgets
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName componentName = new ComponentName(application, provider);
            int[] ids = AppWidgetManager.getInstance(application).getAppWidgetIds(componentName);

            // The ids are looked up per provider, so each broadcast targets only that class; an
            // empty array is still sent when none of its widgets is placed.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);  // Widget update procedure
        }
    }
}
