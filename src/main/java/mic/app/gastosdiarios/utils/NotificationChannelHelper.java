package mic.app.gastosdiarios.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

import androidx.annotation.NonNull;

/**
 * Notification channel settings.
 */
public abstract class NotificationChannelHelper
{
    /**
     * Create a <code>NotificationChannel</code> instance.
     * @param channelName Notification channel name.
     * @return Notification channel.
     */
    public static NotificationChannel createChannel(String channelName)
    {
        // Create notification channel
        String channelID = "mic.app.gastosdiarios";
        // Every channel made here shares this one ID, so creating it again with another name
        // replaces the settings of the same channel.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // NotificationChannel exists only on API 26 and up, so callers must guard older devices.
        return new NotificationChannel(channelID, channelName, importance);
    }

    /**
     * Install private lockscreen visibility.
     * @param channel Notification channel.
     */
    public static void setPublicLockscreenVisibility(@NonNull NotificationChannel channel)
    {
        // This sets VISIBILITY_PRIVATE despite the method name, so the lock screen hides the
        // content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /**
     * Install visible notification light.
     * @param channel Notification channel.
     */
    public static void enableLights(@NonNull NotificationChannel channel)
    {
        // Light and vibration settings only take effect if they are applied before the channel is
        // registered with NotificationManager. After that the user controls them.
        channel.enableLights(true);
    }

    /**
     * Install notification light color.
     * @param channel Notification channel.
     */
    public static void setBlueLightColor(@NonNull NotificationChannel channel)
    {
        channel.setLightColor(Color.BLUE);
    }

    /**
     * Install vibration.
     * @param channel Notification channel.
     */
    public static void enableVibration(@NonNull NotificationChannel channel)
    {
        channel.enableVibration(true);
    }
}
