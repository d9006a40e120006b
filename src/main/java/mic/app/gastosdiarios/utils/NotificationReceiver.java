package mic.app.gastosdiarios.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import mic.app.gastosdiarios.R;

/**
 * Receives the alarm set by AlarmNotification, posts the daily reminder and sets the alarm again
 * for the same time on the next day, because setExact fires only once.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so a reminder still on screen is replaced rather than stacked.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * On API 26 and up a notification posted to a channel id that does not exist is not shown.
     */
    private static final String CHANNEL_ID = "mic.app.gastosdiarios";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26 and up (see NotificationChannelHelper).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelHelper.createChannel(context.getString(R.string.notification_channel));
            NotificationChannelHelper.setPublicLockscreenVisibility(channel);
            NotificationChannelHelper.enableLights(channel);
            NotificationChannelHelper.setBlueLightColor(channel);
            NotificationChannelHelper.enableVibration(channel);
            // The channel is created again on every alarm. An existing channel keeps the settings
            // the user changed.
            manager.createNotificationChannel(channel);
        }

        // Tapping the notification opens the app from its launcher screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 and immutable; the same PendingIntent is reused from day to day.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);

        // Same defaults as the first alarm set by FragmentIntro03 (20:30).
        SharedPreferences preferences = new Functions(context).getSharedPreferences();
        // Scheduled after posting, so each alarm sets the next one.
        new AlarmNotification(context, false).set(preferences.getInt("notification_hours", 20),
                preferences.getInt("notification_minutes", 30));
    }
}
