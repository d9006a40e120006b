/*
 * Screen that promotes the App Store version of the app. It has a button that opens the store
 * page, a back image and a checkbox whose state is saved under "cancel_ios_ad" in the app's shared
 * preferences. Leaving by back plays a slide-out animation, and each resume creates a SetAnalytics
 * for this activity.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityAd extends AppCompatActivity
{
    private static final String TAG = "ACTIVITY_AD";
    /**
     * Assigned in onCreate before the checkbox listener is registered, so the listener always has
     * preferences to write to.
     */
    private SharedPreferences preferences;

    void onOpenLinkClick(View view) {
        openLink();
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Each toggle is saved at once with apply, which writes to disk asynchronously.
     */
    private void onCancelAdChecked(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean("cancel_ios_ad", isChecked).apply();
    }

    private void openLink() {
        String link = "https://apps.apple.com/us/app/daily-expenses-finance/id1414523287";

        // If no installed app handles VIEW for this URI, startActivity throws; the screen then
        // shows a toast and logs the error instead of crashing.
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.message_attention_35), Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the exit uses the right_in and right_out animations.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        Functions functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        ImageView imageBack = findViewById(R.id.imageBack);
        Button buttonAppStore = findViewById(R.id.buttonAppStore);
        CheckBox checkCancelAd = findViewById(R.id.checkCancelAd);

        // Listeners are attached only after setContentView and findViewById have run, so the views
        // exist.
        buttonAppStore.setOnClickListener(view -> onOpenLinkClick(view));
        imageBack.setOnClickListener(view -> onBackClick(view));
        checkCancelAd.setOnCheckedChangeListener((buttonView, isChecked)
                -> onCancelAdChecked(buttonView, isChecked));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes through onBackPressed to get the animation. Every key, Back included,
        // is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new SetAnalytics is built on every resume, and the object is not kept.
        new SetAnalytics(this);
    }
}
