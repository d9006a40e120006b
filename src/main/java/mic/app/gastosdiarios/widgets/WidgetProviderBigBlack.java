package mic.app.gastosdiarios.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivitySplash;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The flag PendingIntent.FLAG_UPDATE_CURRENT has no immutability flag, hence the lint
 * suppression.
 */
@SuppressLint("UnspecifiedImmutableFlag")
public class WidgetProviderBigBlack extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] updatedWidgetIds) {
        ComponentName componentName = new ComponentName(context, getClass());
        // The ids are re-read from the manager rather than taken from the argument, so all
        // instances of this provider refresh.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        Currency currency = new Currency(context);
        Functions functions = new Functions(context);
        SharedPreferences preferences = functions.getSharedPreferences();

        // Get title
        String monthName = functions.getMonthName(functions.getDate());
        // The title shows the current month plus the previous balance, matching the balance
        // computed below.
        String title = monthName + " + " + context.getString(R.string.balance_previous);

        // Get data

        String incomeStr = preferences.getString("widget_income", "0");
        String balancePreviousStr = preferences.getString("widget_balance_previous", "0");
        String expenseStr = preferences.getString("widget_expense", "0");

        double income = functions.strToDouble(incomeStr);
        double balancePrevious = functions.strToDouble(balancePreviousStr);
        double expense = functions.strToDouble(expenseStr);
        // Example: income 500, previous 200, expense 300 gives a balance of 400.
        double balance = income + balancePrevious - expense;

        for (int appWidgetId : appWidgetIds)
        {
            // Create an Intent to launch ActivitySplash
            Intent intentUpdate = new Intent(context, ActivitySplash.class);

            // Put the widget ids into the intent
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, updatedWidgetIds);
            intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Use the intent's own URI as its data
            intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));

            // Create a pending intent that wraps the intent to launch the activity
            PendingIntent pendingIntentUpdate = functions.getPendingIntent(intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

            // Generate our layout as a remote view
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayout());
            remoteViews.setTextViewText(R.id.textTitle, title);
            remoteViews.setTextViewText(R.id.textIncome, currency.format(income));
            remoteViews.setTextViewText(R.id.textRemaining, currency.format(balancePrevious));
            remoteViews.setTextViewText(R.id.textExpense, currency.format(expense));
            remoteViews.setTextViewText(R.id.textBalance, currency.format(balance));
            // Tapping anywhere on the widget root opens ActivitySplash.
            remoteViews.setOnClickPendingIntent(R.id.myWidget, pendingIntentUpdate);

            // Apply update
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * The layout this widget draws; the other sizes and colours override it.
     */
    protected int getLayout() {
        return R.layout.widget_balance_big_black;
    }
}
