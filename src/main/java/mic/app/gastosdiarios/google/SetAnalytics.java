package mic.app.gastosdiarios.google;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mic.app.gastosdiarios.AppController;

/**
 * Sends the analytics hits of the app through the tracker kept by AppController. Creating an
 * instance logs a screen view named after the class of the given context.
 */
public class SetAnalytics {
    /**
     * The tracker is shared through AppController, so the screen name set here stays on it and
     * goes with later hits sent through any instance.
     */
    private final Tracker tracker;

    /**
     * Each new instance sends one screen view, so creating it per event also logs a screen view
     * each time.
     */
    public SetAnalytics(Context context) {
        tracker = AppController.getInstance().getDefaultTracker();
        tracker.setScreenName(context.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Logs an event, e.g. ("new_record", "transfer"). */
    public void setTracker(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
