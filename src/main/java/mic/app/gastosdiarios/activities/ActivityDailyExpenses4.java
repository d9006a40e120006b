/*
 * Screen that moves the user to the separate app whose package is DE4. Its step buttons install
 * that app from Google Play, launch it, show a sign-out notice, or start the upload flow in
 * ActivityDailyExpenses4Login. Each listener set in onCreate calls a static helper that forwards
 * to a private instance method, so the fields filled in onCreate must exist before any click.
 * tryToSend reads the migration date that the login activity writes to shared preferences and
 * blocks a second upload on the same day. Back navigation ends with a right-slide transition.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityDailyExpenses4 extends AppCompatActivity {

    private static final String TAG = "DAILY_EXPENSES_4";
    /**
     * Package name of the other app, used both to look up its launch intent and to build the store
     * page URLs.
     */
    private static final String DE4 = "com.encodemx.gastosdiarios4";

    private CustomDialog customDialog;
    private Functions functions;
    /**
     * Shared preferences obtained from Functions; tryToSend reads the date that
     * ActivityDailyExpenses4Login stores here.
     */
    private SharedPreferences preferences;

    // Dialog actions

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Clicks

    static void onBackClick(ActivityDailyExpenses4 context, View view) {
        context.onBackPressed();
    }

    static void onGooglePlayClick(ActivityDailyExpenses4 context, View view) {
        context.openGooglePlay();
    }

    static void onOpenDailyExpenses4Click(ActivityDailyExpenses4 context, View view) {
        context.openDailyExpenses4();
    }

    static void onSendClick(ActivityDailyExpenses4 context, View view) {
        context.tryToSend();
    }

    static void onSignOutClick(ActivityDailyExpenses4 context, View view) {
        context.showDialogSignOut();
    }

    // Interface for Android Navigation
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed so it gets the same slide animation as the back
        // image; returning false reports the event as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition replaces the default one.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_4);

        // Initialize
        customDialog = new CustomDialog(this);
        functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        // TextView
        TextView textVersion = findViewById(R.id.textVersion);
        // Label text is the database_version string, a space, then the app version reported by
        // Functions.
        String databaseVersion = getString(R.string.database_version)
                + " " + functions.getAppVersion();
        textVersion.setText(databaseVersion);

        // Click events
        findViewById(R.id.buttonStep04)
                .setOnClickListener(v ->
                        onSendClick(ActivityDailyExpenses4.this, v));

        // Buttons follow the on-screen steps: 01 opens the store, 02 launches the other app, 03
        // shows the sign-out notice and 04 starts the upload.
        findViewById(R.id.buttonStep01)
                .setOnClickListener(v ->
                        onGooglePlayClick(ActivityDailyExpenses4.this, v));

        findViewById(R.id.buttonStep02)
                .setOnClickListener(v ->
                        onOpenDailyExpenses4Click(ActivityDailyExpenses4.this, v));

        findViewById(R.id.buttonStep03)
                .setOnClickListener(v ->
                        onSignOutClick(ActivityDailyExpenses4.this, v));

        findViewById(R.id.imageBack)
                .setOnClickListener(v ->
                        onBackClick(ActivityDailyExpenses4.this, v));

    }

    /**
     * Open the new version
     * Abrir la nueva versión
     */
    private void openDailyExpenses4() {
        Log.i(TAG, "openDailyExpenses4()");

        try {
            // Null when the package has no launchable activity, for example when it is not
            // installed, which leads to the error dialog instead of a launch.
            Intent intent = getPackageManager().getLaunchIntentForPackage(DE4);

            if (intent != null) {
                intent.setType("text/plain");
                startActivity(intent);
            } else {
                customDialog.showDialog(R.string.de4_message_error_01, "", R.layout.dialog_attention);

                Log.i(TAG, "Package not found: " + DE4);
            }
        } catch (android.content.ActivityNotFoundException e) {
            // A launch that no activity can handle is only logged; the user sees no message.
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Open Google Play
     * Abrir Google Play
     */
    private void openGooglePlay() {
        try {
            // The market scheme opens the store app on the package page; ActivityNotFoundException
            // is thrown when no installed app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + DE4));

            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Fallback opens the same store page over http in whatever app handles web links.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + DE4));

            startActivity(intent);
        }
    }

    /**
     * Show a dialog
     * Mostrar un mensaje
     */
    private void showDialogSignOut() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_message_logout, true);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Closing is the only action offered by this notice.
        buttonClose.setOnClickListener(v ->
                dismissDialog(dialog, v));

        dialog.show();
    }

    /**
     * Starts the login activity for the new version
     * Iniciar la actividad de acceso para la nueva versión
     */
    private void startActivityLogin() {
        // The left-slide animation pairs with the right slide used on back, so forward and
        // backward moves animate in opposite directions.
        Intent intent = new Intent(this, ActivityDailyExpenses4Login.class);

        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Check the last migration date
     * Verificar la fecha de la última migración
     */
    private void tryToSend() {
        // Written by ActivityDailyExpenses4Login after each upload response, whether it succeeded
        // or not.
        String dateMigration = preferences.getString("date_migration_de4", "");
        String dateToday = functions.getDate();

        Log.i(TAG, "dateToday: " + dateToday);
        Log.i(TAG, "dateMigration: " + dateMigration);

        // Example: if both strings hold the same date, an upload already ran today and an
        // information dialog asks to try tomorrow; any other stored value opens the login screen.
        if (dateToday.equals(dateMigration)) {
            String message = getString(R.string.de4_message_try_tomorrow);

            customDialog.showDialog(R.string.de4_message_uploaded, message, R.layout.dialog_information);
        } else {
            startActivityLogin();
        }
    }
}
