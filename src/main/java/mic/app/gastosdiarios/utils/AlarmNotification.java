/*
 * Schedules, checks and cancels one exact alarm that broadcasts to NotificationReceiver at a
 * chosen hour and minute, and stores that choice in shared preferences. Every alarm operation
 * rebuilds the same broadcast intent with request code 0 through getIntent and getPendingIntent,
 * so set, isSetAlarm and cancel all address one pending intent. set either asks for the
 * exact-alarm permission or computes the next occurrence, schedules it, logs the wait and confirms
 * it through confirmAlarm. save only writes preferences and schedules nothing, so set must be
 * called separately.
 */
package mic.app.gastosdiarios.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.UiHelper;

@SuppressLint("UnspecifiedImmutableFlag")
public class AlarmNotification {

    private static final String TAG = "NOTIFICATIONS";
    private final AlarmManager alarmManager;
    private final Context context;
    private final Functions functions;
    /**
     * When false the confirmation is only logged, never shown as a Toast.
     */
    private final boolean isConfirmationVisible;

    public AlarmNotification(Context context, boolean confirmation){
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
        this.functions = new Functions(context);
        this.isConfirmationVisible = confirmation;
    }

    /**
     * Runs right after scheduling and queries isSetAlarm again, so the message reflects whether
     * the pending intent really exists; today is the localized today or tomorrow label chosen by
     * set.
     */
    private void confirmAlarm(Calendar calendar, String today){
        if (isSetAlarm()) {
            String hours = functions.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY));
            String minutes = functions.doubleDigit(calendar.get(Calendar.MINUTE));
            String message = context.getString(R.string.notifications_enabled)
                    + "\n" + today
                    + " " + calendarToString(calendar)
                    + "\n" + hours + ":" + minutes
                    + " " + context.getString(R.string.hrs);
            if (isConfirmationVisible) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            Log.i(TAG, message);
        }else{
            Log.i(TAG, "Alarm is not active!");
        }
    }

    private String calendarToString(Calendar calendar){
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January comes back as 0 and must be shown as 01.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        StringBuilder date = new StringBuilder();
        UiHelper.appendDoubleDigit(functions, day, date, "/" );
        date.append(functions.doubleDigit(month)).append("/").append(year);
        return date.toString();
    }

    /**
     * Takes whole days off first, then hours, minutes and seconds from what remains; for example
     * 90061000 gives 1 Days 1 Hours 1 Minutes 1 Seconds, and leftover milliseconds below one
     * second are dropped. Zero is accepted, negative values throw.
     */
    private String getDuration(long milliseconds) {
        if (milliseconds < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        milliseconds -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        milliseconds -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        return days + " Days " + hours + " Hours " + minutes + " Minutes " + seconds + " Seconds";
    }

    private Intent getIntent(){
        // The receiver class and the action together identify the pending intent, so changing
        // either makes isSetAlarm and cancel stop finding alarms created before.
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("NOTIFICATION_ALARM");
        return intent;
    }

    private PendingIntent getPendingIntent(Intent intent, int flag){
        // the pending intent is immutable on API 23 and above
        int flags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE | flag : flag;
        // Request code 0 is shared by every call; with FLAG_NO_CREATE this returns null when no
        // matching pending intent exists, which isSetAlarm and cancel rely on.
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * now and alarmTime are epoch milliseconds, so their durations read as time since 1970; only
     * the difference is the real wait, and set guarantees it is not negative, as getDuration
     * requires.
     */
    private void messageLog(long now, long alarmTime){
        long alarm = alarmTime - now;
        Log.i(TAG, "now: " + now + " = " + getDuration(now));
        Log.i(TAG, "calendar: " + alarmTime + " = " + getDuration(alarmTime));
        Log.i(TAG, "alarm: " + alarm + " = " + getDuration(alarm));
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void showDialogPermission(){
        // Posted to the main looper so the dialog is built on the UI thread even when set runs on
        // another thread.
        new Handler(Looper.getMainLooper())
                .post(() -> {
            // Show the permission dialog on the UI thread
            CustomDialog customDialog = new CustomDialog(context);
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_permissions, true);
            customDialog.setTextDialog(R.id.textLine1).setText(R.string.message_information_19);
            customDialog.setTextDialog(R.id.textLine2).setText(R.string.message_information_20);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonResolve);
            View buttonNo = customDialog.setButtonDialog(R.id.buttonClose);
            // Button click listeners
            buttonOk.setOnClickListener(view -> {
                // Open the exact alarm permission settings of this app
                Activity activity = (Activity) context;
                // The cast above requires the constructor's context to be an Activity, otherwise
                // tapping OK throws ClassCastException.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                dialog.dismiss();
            });
            buttonNo.setOnClickListener(view -> dialog.dismiss());
        });
    }

    public void cancel(){
        // Both the alarm and the pending intent itself are cancelled; cancelling the pending
        // intent is what makes isSetAlarm return false afterwards.
        PendingIntent pendingIntent = getPendingIntent(getIntent(), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public boolean isSetAlarm(){
        return getPendingIntent(getIntent(), PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void save(int hours, int minutes, boolean enabled){
        SharedPreferences.Editor editor = functions.getSharedPreferences().edit();
        editor.putInt("notification_hours", hours);
        editor.putInt("notification_minutes", minutes);
        editor.putBoolean("notifications_enabled", enabled);
        editor.apply();
    }

    public void set(int hour, int minutes){
        // On API 31 and above without the exact-alarm permission only the dialog appears and
        // nothing is scheduled, so set has to be called again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ! alarmManager.canScheduleExactAlarms()) {
            showDialogPermission();
        } else {
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            // Set the alarm date and time.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);
            calendar.set(Calendar.SECOND, 0);
            long alarmTime = calendar.getTimeInMillis();
            // If the alarm time has passed, set the alarm for the next day.
            String today = context.getString(R.string.today);
            // Example: at 21:00 asking for 07:30 gives a time earlier than now, so one day is
            // added and the label becomes tomorrow; asking for 22:00 keeps today.
            if (alarmTime < now) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                alarmTime = calendar.getTimeInMillis();
                today = context.getString(R.string.tomorrow);
            }
            messageLog(now, alarmTime);
            // Set the alarm.
            PendingIntent pendingIntent = getPendingIntent(getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires at wall-clock time even while the device sleeps, and setExact
            // schedules one shot, so the alarm does not repeat by itself.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            confirmAlarm(calendar, today);
        }
    }
}
