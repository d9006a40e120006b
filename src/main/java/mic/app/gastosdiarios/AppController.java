/*
 * Application subclass that, on creation, records itself as a static singleton and starts Firebase
 * with crash collection enabled. It then applies the language saved in preferences through Lingver
 * and stores an icon-pack id. It also lazily creates one Volley request queue and one analytics
 * tracker, which later callers share.
 */
package mic.app.gastosdiarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yariksoffice.lingver.Lingver;

import mic.app.gastosdiarios.utils.Functions;

public class AppController extends MultiDexApplication
{
    public static final String TAG = "APP_CONTROLLER";
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Tracker tracker;


    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Every request added here gets the shared TAG, so cancelPendingRequests(TAG) cancels them
        // as a group.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context exists when the secondary dex
        // files are installed.
        MultiDex.install(this);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue is still null and nothing is cancelled; this
        // avoids creating a queue just to cancel it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
    public synchronized Tracker getDefaultTracker() {
        // Built on the first call and reused afterwards; synchronized so callers on different
        // threads get the same tracker.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use from the application context, then reused for all later requests.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the rest of setup, so code run during onCreate can already call
        // getInstance.
        mInstance = this;

        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Functions functions = new Functions(this);
        SharedPreferences sp = functions.getSharedPreferences();

        // Language APP
        String language = sp.getString("application_language", "");
        // An empty string, which is also the default when the key is absent, means no language was
        // saved, so Lingver starts without an explicit language.
        if (language.isEmpty()) {
            Lingver.init(this);
        } else {
            Lingver.init(this, language);
        }

        // ICON TRANSPORTATION ID
        sp.edit().putString("pack_icon_transports_id", "pack_icon_transports").apply();
    }
}
