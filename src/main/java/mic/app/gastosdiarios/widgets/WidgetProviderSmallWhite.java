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
 * Small white home-screen widget: the same figures as WidgetProviderBigBlack, read from the keys that
 * WidgetHandler saves, drawn on layout widget_balance_small_white.
 */
@SuppressLint("UnspecifiedImmutableFlag")
public class WidgetProviderSmallWhite extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] view) {
        ComponentName comp = new ComponentName(context, WidgetProviderSmallWhite.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comp);

        Currency currency = new Currency(context);
        Functions functions = new Functions(context);
        SharedPreferences preferences = functions.getSharedPreferences();

        // Get title
        String monthName = functions.getMonthName(functions.getDate());
        String title = monthName + " + " + context.getString(R.string.balance_previous);

        // Get data
        double income = functions.strToDouble(preferences.getString("widget_income", "0"));
        double remaining = functions.strToDouble(preferences.getString("widget_balance_previous", "0"));
        double expense = functions.strToDouble(preferences.getString("widget_expense", "0"));
        double balance = income + remaining - expense;

        for (int i : appWidgetIds)
        {
            // Intent that opens ActivitySplash
            Intent intentUpdate = new Intent(context, ActivitySplash.class);
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, view);
            intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate.setData(Uri.parse(intentUpdate.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntentUpdate = functions.getPendingIntent(intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

            // Remote view of the layout
            RemoteViews mWidgetBalance = new RemoteViews(context.getPackageName(), R.layout.widget_balance_small_white);
            mWidgetBalance.setTextViewText(R.id.textTitle, title);
            mWidgetBalance.setTextViewText(R.id.textIncome, currency.format(income));
            mWidgetBalance.setTextViewText(R.id.textRemaining, currency.format(remaining));
            mWidgetBalance.setTextViewText(R.id.textExpense, currency.format(expense));
            mWidgetBalance.setTextViewText(R.id.textBalance, currency.format(balance));
            mWidgetBalance.setOnClickPendingIntent(R.id.myWidget, pendingIntentUpdate);

            // Apply update
            appWidgetManager.updateAppWidget(i, mWidgetBalance);
        }
    }
}
