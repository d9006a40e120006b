/*
 * Checks scheduled movements and the daily reminder. Scheduler posts the movements whose dates
 * have come since last_schedule_date and moves each operation's next_date on. Running it again
 * over the same days must not post twice, and a monthly operation on the 31st keeps that day after
 * a short month. AlarmNotification sets an alarm whose PendingIntent goes to NotificationReceiver;
 * firing it posts one notification and leaves the alarm set.
 */
package mic.app.gastosdiarios.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * Dates are built relative to today in the dd/MM/yyyy form the database uses, so the tests do
     * not depend on the day they run.
     */
    private static String daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    @Test
    public void dueMovementsArePostedOnceAndTheNextDateMovesOn() {
        Context context = RuntimeEnvironment.getApplication();
        Database database = new Database(context);
        // Daily, three times, from five days ago; the app last ran six days ago
        String start = daysFromToday(-5);
        database.writeAutomatic(0, "Rent", 0, 3, 1, true, "Cash", "Home", 100, "-", "rent", "op1", start, start);
        // The last run is put a day before the start, so the scheduler starts before the
        // operation's first date.
        new Functions(context).getSharedPreferences().edit().putString("last_schedule_date", daysFromToday(-6)).apply();

        new Scheduler(context).execute();
        new Scheduler(context).execute();
        // Running again over the same days writes nothing twice
        new Functions(context).getSharedPreferences().edit().putString("last_schedule_date", daysFromToday(-6)).apply();
        // last_schedule_date is wound back and the scheduler runs a third time over days it has
        // already posted; the count below shows that nothing was written again.
        new Scheduler(context).execute();

        Cursor movements = database.getCursorWhere("table_movements", "*", "code='op1'", "date_idx");
        // Three postings, five, four and three days ago, stop at the limit of three even though
        // more days have passed.
        assertEquals(3, movements.getCount());
        movements.moveToFirst();
        assertEquals(start, database.getString(movements, "date"));
        // The detail gets the number of each posting out of the total appended in brackets.
        assertEquals("rent [1/3]", database.getString(movements, "detail"));
        movements.close();

        Cursor operation = database.getCursorWhere("table_automatics", "*", "code='op1'", "");
        operation.moveToFirst();
        assertEquals(3, database.getInteger(operation, "counter"));
        // After the third posting the next date is the following day, two days ago, although the
        // counter has reached its limit.
        assertEquals(daysFromToday(-2), database.getString(operation, "next_date"));
        operation.close();
    }

    @Test
    public void monthlyOnTheLastDayKeepsItAfterAShortMonth() {
        Context context = RuntimeEnvironment.getApplication();
        Database database = new Database(context);
        // Last year is used so that all three months are already in the past when runOne posts
        // them.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        database.writeAutomatic(0, "Rent", 3, 3, 31, true, "Cash", "Home", 100, "-", "", "op2", "31/01/" + year, "31/01/" + year);

        new Scheduler(context).runOne("op2");

        Cursor movements = database.getCursorWhere("table_movements", "*", "code='op2'", "date_idx");
        assertEquals(3, movements.getCount());
        movements.moveToLast();
        // The third posting falls on the 31st of March, so February did not move the later
        // postings to an earlier day.
        assertEquals("31/03/" + year, database.getString(movements, "date"));
        movements.close();
    }

    @Test
    public void reminderSetsAnAlarmWhoseReceiverPostsTheNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Exact alarms are allowed first, so that setting an alarm can succeed in Robolectric.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The reminder at the current minute has just passed, so it is set for tomorrow
        Calendar now = Calendar.getInstance();
        AlarmNotification alarmNotification = new AlarmNotification(context, false);
        alarmNotification.set(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.getNextScheduledAlarm();
        assertNotNull(alarm);
        // More than 20 hours away means the alarm was set for the same minute on the next day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 20 * 3600 * 1000L);
        assertTrue(alarmNotification.isSetAlarm());
        // The saved intent shows the alarm is routed to NotificationReceiver, which the test fires
        // next.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());

        // The alarm goes off
        alarm.operation.send();
        // Sending the PendingIntent queues the broadcast; idling the looper delivers it to the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(context.getString(R.string.notification_text),
                shadowOf(notifications.get(0)).getContentText().toString());
        // and the alarm stays set for the next day
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertTrue(alarmNotification.isSetAlarm());
    }
}
