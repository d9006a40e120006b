/*
 * Decides the first screen after launch while keeping the system splash screen on view. onCreate
 * first checks that a bundled drawable can be loaded and, if it cannot, goes to
 * ActivityAppCorrupted without installing the splash. Otherwise navigateNext runs 700 ms later and
 * picks the welcome screen on first open, the password screen when a password is on, or the main
 * screen, which on its first run is replaced by a one-time ActivityUpdateWeeks step. The splash
 * polls keepSplashScreen, which drops to false once navigation has started.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Delay in milliseconds before navigateNext runs.
     */
    private static final int DELAY = 700;
    /**
     * Marks the update-weeks step as done; both the welcome path and the first run of
     * startActivityMain set it to true.
     */
    private static final String KEY_PREFERENCE = "update_weeks__2";
    private boolean keepSplashScreen = true;
    private SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (!canAccessToResources()) {
            super.onCreate(savedInstanceState);
            startActivityAppCorrupted();
        }
        else {
            // The splash library requires installSplashScreen to be called before super.onCreate.
            SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(() -> shouldKeepSplashScreen());
            super.onCreate(savedInstanceState);

            Functions functions = new Functions(this);
            preferences = functions.getSharedPreferences();

            // preferences is assigned just above, so navigateNext always has it when the posted
            // call runs on the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(this::navigateNext, DELAY);
        }
    }

    /**
     * Can access to resources?
     * @return boolean If true, all are ready, if no, the resources aren't available.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private boolean canAccessToResources() {
        try {
            // The drawable is loaded only as a probe and the result is discarded.
            ContextCompat.getDrawable(this, R.drawable.pixel);
            return true;
        }
        catch (Resources.NotFoundException e) {
            Log.e("ERROR", "error: " + e.getMessage());
            return false;
        }
    }

    private void navigateNext() {
        boolean passwordEnabled = preferences.getBoolean("password_enabled", false);
        // Defaults to true, so with no stored value the welcome screen is shown; this class never
        // writes first_open.
        boolean firstOpen = preferences.getBoolean("first_open", true);

        if (firstOpen) {
            startActivityWelcome();
            // Setting the key here means a later launch through startActivityMain skips the
            // update-weeks step.
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
        }
        else if (passwordEnabled) startActivityPassword();
        else startActivityMain();

        // Cleared after the navigation call, so the splash stays up until the next screen has been
        // started.
        keepSplashScreen = false;
    }

    private boolean shouldKeepSplashScreen() {
        return keepSplashScreen;
    }

    private void startActivityAppCorrupted() {
        Intent intent = new Intent(this, ActivityAppCorrupted.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens ActivityMain, or ActivityUpdateWeeks once if the weeks have not been updated yet.
     */
    private void startActivityMain() {
        boolean checkWeeks = preferences.getBoolean(KEY_PREFERENCE, false);
        Intent intent = null;
        if (checkWeeks) {
            intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else {
            // The key is set before launching, so the next launch goes straight to ActivityMain
            // even if the user leaves the update screen early.
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
            intent = new Intent(this, ActivityUpdateWeeks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_activity_main", true);
            startActivity(intent);
        }
        finish();
    }

    private void startActivityPassword() {
        Intent intent = new Intent(this, ActivityPassword.class);
        // With CLEAR_TOP, an ActivityPassword already in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startActivityWelcome() {
        Intent intent = new Intent(this, ActivityWelcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
