/*
 * Shows the license registration screen and, when it is opened by an intent that carries an email
 * in EXTRA_TEXT, stores that email through PurchaseManager, sets both license flags and turns the
 * screen into a success message. onCreate wires the views and calls searchIntent last, so
 * buttonOpenLicense already exists when searchIntent swaps its label and click action from
 * launching the license app to returning to ActivityMain. A second path lets the user write to the
 * support address: the email label opens a dialog whose send button starts disabled, and sending
 * hands the message to a system chooser.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class ActivityLicenseRegister extends AppCompatActivity {

    private static final String TAG = "LICENSE_REGISTER";

    /**
     * Created in onCreate and used later for the version text, device info and the body text
     * watcher, so the dialog methods must not run before onCreate.
     */
    private Functions functions;
    /**
     * Kept as a field because searchIntent replaces the text and listener that onCreate gives it.
     */
    private Button buttonOpenLicense;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_register);

        functions = new Functions(this);

        buttonOpenLicense = findViewById(R.id.buttonOpenLicense);
        TextView textEmail = findViewById(R.id.textEmail);
        TextView textAppVersion = findViewById(R.id.textAppVersion);

        buttonOpenLicense.setOnClickListener(v -> startAppLicense());
        textEmail.setOnClickListener(this::onEmailClick);
        textAppVersion.setText(functions.getAppVersion());

        // Runs after the default listener is set, so when an email extra is present the listener
        // set in searchIntent replaces it.
        searchIntent();
    }

    void onEmailClick(View view) {
        showDialogEmail();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is routed through onBackPressed so the fade and bottom-out transition plays; the
        // method returns false in every case, so the key event is not reported as handled.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Get the intent that opened this activity; if it carries the user email, register the license.
     */
    private void searchIntent() {
        Log.i(TAG, "searchIntent()");
        Intent appLinkIntent;
        String appLinkAction;
        PurchaseManager purchaseManager;
        // Only shown to the user in the second success message; it is not read from the app.
        int versionApp = 3;

        appLinkIntent = getIntent();
        appLinkAction = appLinkIntent.getAction();
        Log.i(TAG, "action: " + appLinkAction);
        // Only the presence of EXTRA_TEXT decides the path; the action is logged but never
        // checked. With no extra the screen keeps its default layout and button.
        String email = appLinkIntent.getStringExtra(Intent.EXTRA_TEXT);

        if (email != null) {
            // The email and both license flags are set before any view changes.
            purchaseManager = new PurchaseManager(this);
            purchaseManager.setUserEmail(email);
            purchaseManager.setApkLicense(true);
            purchaseManager.setLicense(true);

            String message1 = getString(R.string.message_found_01) + " " + email;
            String message2 = getString(R.string.message_found_02) + " " + versionApp;
            String message3 = getString(R.string.message_success_01);

            TextView textTitle = findViewById(R.id.textTitle);
            TextView textMessage01 = findViewById(R.id.textMessage01);
            TextView textMessage02 = findViewById(R.id.textMessage02);
            TextView textMessage03 = findViewById(R.id.textMessage03);
            TextView textMessage04 = findViewById(R.id.textMessage04);

            textTitle.setText(R.string.title_success);
            textMessage01.setText(message1);
            textMessage02.setText(message2);
            textMessage03.setText(message3);
            // Only three message lines are used in the success state, so the fourth is hidden.
            textMessage04.setVisibility(View.GONE);
            buttonOpenLicense.setText(R.string.button_back);
            // Replaces the startAppLicense listener set in onCreate.
            buttonOpenLicense.setOnClickListener(v -> startActivityMain());
        }
    }

    /**
     * Send the email to user using the default app.
     * @param editBody Body of the email.
     */
    private void sendEmail(EditText editBody) {
        // Device info is appended after a blank line, so it is sent below whatever the user typed.
        String body = editBody.getText().toString() + "\n \n" + functions.getDeviceInfo();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The message/rfc822 type limits the chooser to apps that declare they handle email
        // messages.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /**
     * Show the dialog to send an email.
     */
    private void showDialogEmail() {
        Dialog dialogSendToMail;
        CustomDialog customDialog;
        EditText editBody;
        Button buttonCancel;
        Button buttonSend;

        customDialog = new CustomDialog(this);
        dialogSendToMail = customDialog.buildDialog(R.layout.dialog_send_mail, true);

        customDialog.setTextDialog(R.id.textTitle);
        customDialog.setTextDialog(R.id.textSendTo);
        // The subject row is hidden because sendEmail fills the subject from the app name and
        // version.
        dialogSendToMail.findViewById(R.id.layoutSubject).setVisibility(View.GONE);

        EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
        editSendTo.setText(R.string.support_email);
        // The recipient is fixed to the support address and cannot be edited.
        editSendTo.setEnabled(false);

        editBody = dialogSendToMail.findViewById(R.id.editBody);
        buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // getWatcher is given both the body and this button, so typing in the body is what can
        // enable sending.
        buttonSend.setEnabled(false);

        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        // The email is handed off first and the dialog is dismissed only after that.
        buttonSend.setOnClickListener(v -> onSendEmailClick(editBody, dialogSendToMail, v));
        buttonCancel.setOnClickListener(v -> dismissDialog(dialogSendToMail, v));
    }

    void onSendEmailClick(EditText editBody, Dialog dialog, View view) {
        sendEmail(editBody);
        dialog.dismiss();
    }

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Open the ActivityMain.
     */
    void startActivityMain() {
        Intent intent;

        intent = new Intent(this, ActivityMain.class);
        // With CLEAR_TOP, an ActivityMain already in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Open the app to register license
     */
    void startAppLicense() {
        Intent intent;
        Bundle bundle;
        // An action string, not a class reference, so the system resolves it to whatever activity
        // declares this action; when none does, startActivity throws ActivityNotFoundException and
        // the catch shows the error dialog.
        String intentApp = "mic.app.gastosdiarios.activities.ActivityLicenseRegister";

        try {
            bundle = getBundle();

            intent = new Intent(intentApp);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            // finish is reached only after startActivity succeeds; on failure this screen stays
            // open behind the error dialog.
            finish();
        }
        catch (ActivityNotFoundException e) {
            new CustomDialog(this).showDialog(R.string.message_error_try_again, e.getMessage(), R.layout.dialog_attention);
        }
    }

    /**
     * Builds the extras sent under the "bundle" key, with app_version fixed to "3" and
     * open_register_activity fixed to true.
     */
    private Bundle getBundle() {
        String appVersion;
        boolean openFromRegister;
        Bundle bundle;

        appVersion = "3";
        openFromRegister = true;

        bundle = new Bundle();
        bundle.putString("app_version", appVersion);
        bundle.putBoolean("open_register_activity", openFromRegister);
        return bundle;
    }
}
