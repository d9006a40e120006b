/*
 * Gates entry to ActivityMain behind the password stored in shared preferences, with an optional
 * biometric prompt and two recovery routes. onCreate reads the saved password once and wires the
 * views, and onResume starts the biometric check each time the screen returns while
 * password_biometric is on. A correct typed password or a successful biometric match both end in
 * startActivityMain, which closes this screen. Recovery either opens ServerApi to email the
 * password, or, after wrong entries of 1, 2 and 3, makes the padlock image clickable so that three
 * taps turn the password off.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityPassword extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_PASSWORD";

    private Functions functions;
    private CustomDialog customDialog;
    private SharedPreferences preferences;
    /**
     * Kept as a field so the authentication callback can cancel the same prompt it was created
     * for.
     */
    private BiometricPrompt biometricPrompt;

    // Layout
    private TextView textTitle;
    private ImageView imagePadlock;

    // Password
    private boolean one, two, three = false;
    /**
     * Read once in onCreate, so every check in this screen compares against that value.
     */
    private String password;

    /**
     * Counts padlock taps, starting at 1.
     */
    private int counter = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();
        password = preferences.getString("password", "");

        setContentView(R.layout.activity_password);
        new SetAnalytics(this);
        Theme theme = new Theme(this, findViewById(android.R.id.content));

        // Layout
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        textTitle = theme.setTextView(R.id.textTitle);
        imagePadlock = findViewById(R.id.imagePadlock);
        EditText editPassword = theme.setEditText(R.id.editPassword);
        View buttonOk = theme.setButton(R.id.buttonOk);
        View textRecover = theme.setTextView(R.id.textRecover);

        imagePadlock.setOnClickListener(this::handleCounterClick);
        // The padlock ignores taps until checkPassword has seen the wrong entries 1, 2 and 3.
        imagePadlock.setClickable(false);
        buttonOk.setOnClickListener(v -> checkPassword(editPassword, v));
        textRecover.setOnClickListener(this::onRecoverClick);
    }

    void handleCounterClick(View view) {
        // Starting at 1, the first tap makes it 2, the second makes it 3, and the third passes
        // this check, so three taps after unlocking clear the password.
        if (counter >= 3) {
            functions.toast(R.string.message_toast_08);
            // Turning password_enabled off before leaving means ActivitySplash goes straight past
            // this screen on later launches.
            preferences.edit().putBoolean("password_enabled", false).apply();
            preferences.edit().putString("password", "").apply();
            startActivityMain();
        }
        else counter++;
    }

    private void checkPassword(EditText editPassword, View view) {
        String value = editPassword.getText().toString();

        // An exact, case-sensitive comparison with the saved password.
        if (password.equals(value)) startActivityMain();
        else {
            // A wrong entry still counts toward recovery when it is exactly "1", "2" or "3"; for
            // example typing 3, then 1, then 2 makes the padlock clickable after the third try.
            if (value.equals("1")) one = true;
            if (value.equals("2")) two = true;
            if (value.equals("3")) three = true;
            if (one && two && three) imagePadlock.setClickable(true);
            functions.toast(R.string.message_toast_07);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Read on every resume, so the prompt appears again each time the user comes back to this
        // screen while the setting is on.
        boolean biometric = preferences.getBoolean("password_biometric", false);
        if (biometric) authenticateWithBiometric();
    }

    /**
     * Starts scanning the biometric sensors.
     */
    private void authenticateWithBiometric() {
        // BiometricPrompt is only tried on Android 6.0 or later; below that only the typed
        // password works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(this);
            // BIOMETRIC_WEAK accepts weak and strong biometrics; any result not listed below does
            // nothing, leaving the typed password as the only way in.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    startBiometricScanner();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.i(TAG, "There is no biometric hardware!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.i(TAG, "The biometric hardware is unavailable!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.i(TAG, "The user does not have any biometric enrolled!");
                    break;
            }
        }
        else Log.i(TAG, "This feature requires Android 6.0 or higher.");
    }

    /**
     * Build the dialog to select your biometric
     */
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        // With device credentials not allowed, BiometricPrompt requires negative button text, and
        // a tap on that button arrives in the callback as ERROR_NEGATIVE_BUTTON.
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.biometric_dialog_subtitle))
                .setDescription(getString(R.string.biometric_dialog_message))
                .setNegativeButtonText(getString(R.string.button_cancel)).build();
    }

    void onRecoverClick(View view) {
        showDialogConfirmMail();
    }

    private void onConfirmMailClick(Dialog dialog, View view) {
        // ServerApi is started first and the confirm dialog is dismissed after.
        sendMailByServer();
        dialog.dismiss();
    }

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Open ServerApi to send an email to user.
     */
    private void sendMailByServer() {
        Intent intent = new Intent(this, ServerApi.class);
        intent.putExtra("server_action", ServerApi.SEND_EMAIL_PASSWORD);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Show the dialog to ask user to confirm sending email.
     */
    private void showDialogConfirmMail() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_07);
        buttonOk.setOnClickListener(v -> onConfirmMailClick(dialog, v));
        buttonCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        // With CLEAR_TOP, an ActivityMain already in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startBiometricScanner() {
        // The fingerprint icon stays while the prompt is active; it goes back to the padlock on
        // cancel and becomes the done icon on success.
        imagePadlock.setImageResource(R.drawable.fingerprint);
        // MainThreadExecutor makes the callbacks run on the main thread, where they change views.
        biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(final int errorCode, @NonNull final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only the cancel button restores the padlock icon; other errors are only logged
                // and leave the fingerprint icon in place.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && biometricPrompt != null) {
                    imagePadlock.setImageResource(R.drawable.padlock);
                    biometricPrompt.cancelAuthentication();
                }
                Log.i(TAG, getString(R.string.biometric_error) + " " + errorCode + ": " + errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A single unrecognized attempt; the prompt stays open for another try.
                Log.i(TAG, "App could not authenticate your biometric. ¡Please, try again!");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The success state is drawn before leaving, so it is what shows during the fade
                // transition.
                updateScreen();
                startActivityMain();
            }
        });
        biometricPrompt.authenticate(buildBiometricPrompt());
    }

    /**
     * Hides the typed-password form so only the done icon and success title remain.
     */
    private void updateScreen() {
        imagePadlock.setImageResource(R.drawable.done);
        textTitle.setText(R.string.biometric_succeed);
        findViewById(R.id.text1).setVisibility(View.GONE);
        findViewById(R.id.editPassword).setVisibility(View.GONE);
        findViewById(R.id.buttonOk).setVisibility(View.GONE);
        findViewById(R.id.textRecover).setVisibility(View.GONE);
    }

    /**
     * Runs each command later by posting it to the main looper's queue, never inline on the
     * calling thread.
     */
    public static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
