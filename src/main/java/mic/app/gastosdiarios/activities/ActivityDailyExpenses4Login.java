/*
 * Login and upload screen that finds the user's account through ServerDailyExpenses4 and sends the
 * local database to it. A user starts either with email and password through the send button or
 * through the Google sign-in callback. Both paths reach requestSearchUser, which opens a
 * non-cancelable progress dialog before asking the server for the account. A positive account id
 * leads to requestSendDatabase, whose response updates that same dialog and records today's date
 * under date_migration_de4. The close button then launches the other app's splash screen and
 * returns to ActivityDailyExpenses4.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.ButtonGoogleLogin;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

@SuppressLint("SetTextI18n")
public class ActivityDailyExpenses4Login extends AppCompatActivity {

    private static final String TAG = "DAILY_EXPENSES_4";
    private static final String DE4 = "com.encodemx.gastosdiarios4";

    /**
     * Service codes passed to the server search: the email path sends the typed password and the
     * Google path sends an empty one.
     */
    private static final int SERVICE_EMAIL  = 0;
    private static final int SERVICE_GOOGLE = 1;

    private ServerDailyExpenses4 serverDailyExpenses4;

    private CustomDialog customDialog;
    private Functions functions;

    private SharedPreferences preferences;

    /**
     * These views live inside dlgProgress and stay null until showDialogProgress runs; the server
     * callbacks update them in place.
     */
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    private Dialog dlgProgress;

    /**
     * Row count of table_movements, read once in onCreate; at 3000 or more, both the startup alert
     * and the progress dialog add a warning with this count.
     */
    private int countMovements;

    // Calls back

    static void onEmailChecked(ActivityDailyExpenses4Login context, Boolean status, String email) {
        // Only a successful Google check triggers a search; a false status is ignored without any
        // feedback.
        if (status) {
            context.requestSearchUser(email, "", SERVICE_GOOGLE);
        }
    }

    static void onLoginClick(ActivityDailyExpenses4Login context,
                                     EditText editEmail, EditText editPassword, View v) {
        // validate marks the first empty field and returns false, so no progress dialog opens for
        // incomplete input.
        if (context.validate(editEmail, editPassword)) {
            String email    = editEmail.getText().toString();
            String password = editPassword.getText().toString();

            context.requestSearchUser(email, password, SERVICE_EMAIL);
        }
    }

    static void onSendDatabaseResponse(ActivityDailyExpenses4Login context, boolean success, String message) {
        Log.i(TAG, "requestSendDatabase(): response");
        Log.i(TAG, "success: " + success);
        Log.i(TAG, "message: " + message);

        // The date is stored before success is checked, so even a failed upload makes
        // ActivityDailyExpenses4 refuse another attempt until functions.getDate returns a
        // different value.
        context.preferences.edit()
                .putString("date_migration_de4", context.functions.getDate())
                .apply();

        // UI updates are skipped when the activity is finishing; the 300 ms post runs on the main
        // looper, so the view changes happen on the UI thread whichever thread delivered the
        // response.
        if (!context.isFinishing()) {
            new Handler(context.getMainLooper()).postDelayed(() -> {

                if (success) {
                    context.progressAction.setVisibility(View.GONE);
                    context.buttonClose.setVisibility(View.VISIBLE);

                    context.textMessage.setText(R.string.de4_message_uploaded);
                } else {
                    // An empty server message falls back to a generic attention string; otherwise
                    // the server text is shown as is.
                    if (message.isEmpty()) {
                        context.textMessage.setText(R.string.de4_message_attention_03);
                    } else {
                        context.textMessage.setText(message);
                    }
                    context.progressAction.setVisibility(View.GONE);
                    context.buttonClose.setVisibility(View.VISIBLE);
                }

            }, 300);
        }
    }

    private static void onSearchResult(ActivityDailyExpenses4Login context, Functions functions, String email,
                                              boolean success, boolean found, String message) {

        if (!context.isFinishing()) {
            if (success) {
                if (found) {
                    // When the search succeeds and finds the user, the message carries the account
                    // id as text; for example "42" gives accountId 42 and starts the upload while
                    // the progress dialog stays open.
                    int accountId = functions.strToInt(message);

                    // A non-positive id counts as a failed lookup: the message is shown in an
                    // attention dialog and the progress dialog is closed.
                    if (accountId > 0) {
                        context.requestSendDatabase(accountId, email);
                    } else {
                        context.customDialog.showDialog(R.string.text_empty, message, R.layout.dialog_attention);
                        context.dlgProgress.dismiss();
                    }
                } else {
                    context.customDialog.showDialog(R.string.de4_message_not_found, message, R.layout.dialog_attention);
                    context.dlgProgress.dismiss();
                }
            } else {
                // A failed request leaves the progress dialog open, hides the spinner and shows
                // the close button with the server message.
                context.showMessageFinal(message);
            }
        }
    }

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void onBackClick(ActivityDailyExpenses4Login context, View view) {
        context.onBackPressed();
    }

    static void onProgressCloseClick(ActivityDailyExpenses4Login context, View view) {
        // buttonClose becomes visible only after a final result, so this runs once the flow has
        // ended and hands control to the other app.
        context.dlgProgress.dismiss();
        context.openDailyExpenses4();
    }

    // Interface for Android Navigation

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed for the slide animation; returning false
        // leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_4_login);

        // Initialize
        functions           = new Functions(this);
        customDialog        = new CustomDialog(this);
        serverDailyExpenses4 = new ServerDailyExpenses4(this);
        preferences         = functions.getSharedPreferences();

        // Counted once when the screen is created and not refreshed afterwards.
        countMovements      = new Database(this).getCount("table_movements", "rows");

        EditText editEmail    = findViewById(R.id.editEmail);
        EditText editPassword = findViewById(R.id.editPassword);

        // Get data
        editEmail.setText(preferences.getString("user_email", ""));

        // Google service
        new ButtonGoogleLogin(this, this, (status, email) ->
                onEmailChecked(ActivityDailyExpenses4Login.this, status, email));

        // Click events
        findViewById(R.id.imageBack)
                .setOnClickListener(v ->
                        onBackClick(ActivityDailyExpenses4Login.this, v));

        findViewById(R.id.buttonSend)
                .setOnClickListener(v ->
                        onLoginClick(ActivityDailyExpenses4Login.this,
                                editEmail, editPassword, v));

        // Runs at the end of onCreate, so a large data volume is announced before the user signs
        // in.
        showMessageAlert();
    }

    /**
     * Open the new version
     * Abrir la nueva versión
     */
    private void openDailyExpenses4() {
        Log.i(TAG, "openDailyExpenses4()");

        if (!this.isFinishing()) {
            try {
                // An explicit component targets the splash activity inside the DE4 package, and
                // the extra tells that activity the database was exported from here.
                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.setComponent(new ComponentName(DE4,
                        DE4 + ".ActivitySplash"));
                intent.putExtra("from_database_exported", true);
                intent.setType("text/plain");

                startActivity(intent);
                // Queued right after the launch; one second later this screen returns to
                // ActivityDailyExpenses4 and finishes.
                startActivityDailyExpenses4();

            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }
    }

    /**
     * Request to search user
     * Solicitud para buscar usuario
     */
    private void requestSearchUser(String email, String password, int service) {
        Log.i(TAG, "requestSearchUser()");

        Functions functions = new Functions(this);

        // The dialog is shown before the request so its views exist when onSearchResult,
        // showMessageFinal or onSendDatabaseResponse use them.
        showDialogProgress(email);
        serverDailyExpenses4.requestSearchUser(email, password, service,
                (success, found, message) ->
                        onSearchResult(ActivityDailyExpenses4Login.this, functions, email,
                                success, found, message));
    }

    /**
     * Request to send database
     * Solicitud para enviar la base de datos
     */
    private void requestSendDatabase(int accountId, String email) {
        Log.i(TAG, "requestSendDatabase(): start");

        serverDailyExpenses4.requestSendDatabase(accountId, email, (success, message) ->
                onSendDatabaseResponse(ActivityDailyExpenses4Login.this, success, message));
    }

    /**
     * Progress dialog
     * Cuadro de diálogo de progreso
     */
    private void showDialogProgress(String email) {
        dlgProgress = new Dialog(this);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // Not cancelable, so back presses and outside taps cannot close it while requests run;
        // only buttonClose or a failed lookup dismisses it.
        dlgProgress.setCancelable(false);
        dlgProgress.show();

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle  = dlgProgress.findViewById(R.id.textTitle);
        TextView textEmail  = dlgProgress.findViewById(R.id.textEmail);

        imageLogo.setImageResource(R.drawable.daily_expenses_4_icon);

        textTitle.setText(R.string.daily_expenses_4);
        textEmail.setText(email);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);

        View textFileName = dlgProgress.findViewById(R.id.textFileName);
        textFileName.setVisibility(View.GONE);

        // Example: with 3500 rows the text is the first attention string, a space, 3500, a blank
        // line and the second attention string; below 3000 a plain progress message is shown.
        if (countMovements >= 3000) {
            String message = getString(R.string.de4_message_attention_01)
                    + " " + countMovements + "\n\n" + getString(R.string.de4_message_attention_02);

            textMessage.setText(message);
        } else {
            textMessage.setText(R.string.message_progress_05);
        }

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // Hidden until a final result arrives in onSendDatabaseResponse or showMessageFinal.
        buttonClose.setVisibility(View.GONE);

        buttonClose.setOnClickListener(v ->
                onProgressCloseClick(ActivityDailyExpenses4Login.this, v));

    }

    /**
     * Show message about number of records
     * Mostrar mensaje sobre el volumen de datos
     */
    private void showMessageAlert() {
        // Same 3000-row threshold as the progress dialog; with fewer rows no alert appears.
        if (countMovements >= 3000) {
            String message1 = getString(R.string.de4_message_attention_01) + " " + countMovements;

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
            TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
            TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
            Button buttonOk    = customDialog.setButtonDialog(R.id.buttonOk);

            textLine1.setText(message1);
            textLine2.setText(R.string.de4_message_attention_02);

            buttonOk.setOnClickListener(v ->
                    dismissDialog(dialog, v));

            dialog.show();
        }
    }

    /**
     * Just an end message
     * Mensaje final
     */
    private void showMessageFinal(String message) {
        progressAction.setVisibility(View.GONE);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
    }

    /**
     * Start the new version
     * Iniciar la nueva versión
     */
    private void startActivityDailyExpenses4() {
        // The one-second delay gives the other app's launch time to start before this task is
        // rearranged.
        new Handler(getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(this, ActivityDailyExpenses4.class);

            // CLEAR_TOP reuses an ActivityDailyExpenses4 already in the back stack and removes the
            // activities above it; finish then closes this screen in either case.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            finish();
        }, 1000);
    }

    /**
     * Simple data validation
     * Validación de datos
     */
    private boolean validate(EditText editEmail, EditText editPassword) {
        String email    = editEmail.getText().toString();
        String password = editPassword.getText().toString();

        // Only checks that the fields are non-empty; the email format is not checked here.
        if (email.isEmpty()) {
            editEmail.setError(getString(R.string.de4_message_error_email));
            return false;
        }
        if (password.isEmpty()) {
            editPassword.setError(getString(R.string.message_attention_08));
            return false;
        }

        return true;
    }
}
