/*
 * Runs the database settings screen: it shows and edits the automatic-backup settings (period,
 * destination and connection type), starts manual backups and backup searches on the device, a
 * server, Drive or Dropbox, and opens dialogs to reset, inspect or fill the database with test
 * records. Each setting is stored as an int in SharedPreferences, and that int is also the
 * position of the matching item in the menu lists, so menu order and stored values must stay
 * aligned. Menu taps go to a select method that writes the preference, clears the stored
 * automatic-backup entries and refreshes which rows are visible. Taps in the backup list go to
 * execute, which checks the license and then calls the device, server, Drive, Dropbox or mail
 * routine. Google sign-in runs through an activity-result launcher that saves the chosen email,
 * and onResume picks up a pending Dropbox step flagged in preferences.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterBackupOption;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FillDatabase;
import mic.app.gastosdiarios.files.ResetDatabase;
import mic.app.gastosdiarios.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDatabase extends Fragment {
    private static final String TAG = "FRAGMENT_DATABASE";
    /**
     * Type codes passed to showDialogBackup and execute: BACKUP_CREATE builds the save list with
     * five entries, BACKUP_SEARCH the search list with four.
     */
    private static final int BACKUP_CREATE = 0;
    private static final int BACKUP_SEARCH = 1;
    /**
     * Selectors for getListMenu and updateText, choosing which preference and which menu a call
     * refers to.
     */
    private static final int DATABASE_PERIOD = 0;
    private static final int DATABASE_SEND_TO = 1;
    private static final int DATABASE_CONNECTION = 2;

    /**
     * Stored under backup_period; each value is also the index of its item in the DATABASE_PERIOD
     * menu, so selectBackupPeriod can save the tapped position directly.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * Stored under backup_connection and used as the index into the DATABASE_CONNECTION menu, the
     * same way as the period values.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /**
     * File name given to the device, mail and Drive routines, and shown as the message when a
     * temporary copy cannot be made.
     */
    private static final String BACKUP_NAME = "database.sqlite";

    private Activity activity;
    private Context context;
    private Database database;
    private Functions functions;
    private BackupManager backupManager;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private ProgressDialog progressDialog;
    private Theme theme;
    /**
     * Rows for destination and connection, shown or hidden by updateScreen according to the stored
     * settings.
     */
    private LinearLayout layoutSendTo;
    private LinearLayout layoutConnection;
    private SharedPreferences preferences;
    /**
     * Labels styled as spinners; each shows the current value of its setting, and a tap opens the
     * matching menu dialog.
     */
    private TextView spinnerBackup;
    private TextView spinnerSendTo;
    private TextView spinnerConnection;
    /**
     * These four buttons are locked and unlocked together by setEnableButtons while a remote
     * operation starts.
     */
    private Button buttonCreate;
    private Button buttonSearch;
    private Button buttonReset;
    private Button buttonDetails;
    private Button buttonEmail;
    /**
     * Lets onResume tell the first resume after creation from later ones; it belongs to the
     * fragment instance, so a recreated fragment starts at true again.
     */
    private boolean isFirstOpen = true;
    /**
     * Tap counter for the version label in the details dialog; starting at 1, the third tap
     * reaches the test branch of showDialogTest, and since it is never reset, every later tap goes
     * there too.
     */
    private int counter = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity, or the cast throws; the activity is kept for the Google
        // account lookup, intents and transition animations.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        theme = new Theme(context, view);
        // Helpers are built here rather than in onAttach, so they are rebuilt each time the view
        // is recreated.
        database = new Database(context);
        functions = new Functions(context);
        backupManager = new BackupManager(context);
        backupManager.createAutomaticBackup();
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);
        // preferences must be set before updateText and updateScreen below, which both read from
        // it.
        preferences = functions.getSharedPreferences();

        // Both layouts must be found before updateScreen runs, since it toggles their visibility.
        layoutSendTo = view.findViewById(R.id.layoutSendTo);
        layoutConnection = view.findViewById(R.id.layoutConnection);

        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        spinnerBackup = theme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = theme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = theme.setSpinner(R.id.spinnerConnection);
        // Labels are filled from stored values, so the screen reflects the last saved choices; a
        // stored value outside the known range shows an empty label.
        spinnerBackup.setText(updateText(DATABASE_PERIOD));
        spinnerSendTo.setText(updateText(DATABASE_SEND_TO));
        spinnerConnection.setText(updateText(DATABASE_CONNECTION));
        updateScreen();
        spinnerBackup.setOnClickListener(this::openBackupMenu);
        spinnerSendTo.setOnClickListener(this::openSendMenu);
        spinnerConnection.setOnClickListener(this::openConnectionMenu);

        buttonCreate = theme.setButton(R.id.buttonCreate);
        buttonSearch = theme.setButton(R.id.buttonSearch);
        buttonReset = theme.setButton(R.id.buttonReset);
        buttonDetails = theme.setButton(R.id.buttonDetails);
        buttonCreate.setOnClickListener(this::openCreateBackup);
        buttonSearch.setOnClickListener(this::openSearchBackups);
        buttonReset.setOnClickListener(this::openResetDialog);
        buttonDetails.setOnClickListener(this::openDetailsDialog);
        // The last backup date is read once, when the view is built, and is not refreshed by later
        // actions on this screen.
        theme.setTextView(R.id.textLastBackup).setText(backupManager.getBackupDate());

        // Shows the saved sign-in email, or the generic email string until a sign-in has
        // succeeded.
        String email = preferences.getString("backup_email", context.getString(R.string.email));
        theme.setTextView(R.id.textEmail);
        buttonEmail = theme.setButton(R.id.buttonEmail);
        buttonEmail.setText(email);
        buttonEmail.setOnClickListener(this::startGoogleSignIn);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume only records analytics; the Dropbox check runs only on later resumes,
        // such as when the user returns from another screen.
        if (isFirstOpen) {
            new SetAnalytics(context);
            isFirstOpen = false;
        }
        else if (preferences.getBoolean("dropbox_continue", false)) {
            // The flag is cleared before acting, so the pending Dropbox step runs once even if the
            // fragment resumes again.
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            int action = preferences.getInt("dropbox_action", 0);
            // A stored action of 4 requests the backup list; any other value, including the
            // default 0, starts an upload.
            if (action == 4) {
                getBackupListFromDropbox();
            }
            else {
                uploadToDropbox();
            }
        }
    }

    /**
     * openBackupMenu(); abre el menú de selección del período de creación de copias de seguridad.
     * @param view (View) vista
     */
    void openBackupMenu(View view) {
        showDialogMenuBackups();
    }

    /**
     * openSendMenu(); abre el menú de selección de la ubicación de destino de la copia de
     * seguridad automática.
     * @param view (View) vista
     */
    void openSendMenu(View view) {
        showDialogMenuSend();
    }

    /**
     * openConnectionMenu(); abre el menú del tipo de conexión usada por las copias de seguridad
     * automáticas.
     * @param view (View) vista
     */
    void openConnectionMenu(View view) {
        showDialogConnection();
    }

    /**
     * openCreateBackup(); abre el menú de  las copias de seguridad para guardar la base de datos.
     * @param view (View) vista
     */
    void openCreateBackup(View view) {
        showDialogBackup(BACKUP_CREATE);
    }

    /**
     * openSearchBackups(); abre el menú de  las copias de seguridad para importar la base de datos.
     * @param view (View) vista
     */
    void openSearchBackups(View view) {
        showDialogBackup(BACKUP_SEARCH);
    }

    /**
     * openResetDialog(); abre el dialog para eliminar todos los datos de la base de datos.
     * @param view (View) vista
     */
    void openResetDialog(View view) {
        showDialogReset();
    }

    /**
     * openDetailsDialog(); abre el dialog para visualizar el contenido de la base de datos.
     * @param view (View) vista
     */
    void openDetailsDialog(View view) {
        showDialogDetails();
    }

    /**
     * startGoogleSignIn(); inicia el login en la cuenta de Google. El proceso es válido tanto para
     * poder guardar una copia de seguridad (backup) la base de datos en Drive, como para modificar
     * la dirección de correo electrónico usada para enviar la copia de dicha base de datos.
     * @param view (View) vista
     */
    void startGoogleSignIn(View view) {
        signInGoogle();
    }

    /**
     * openDetailsDialogTest(); tras varias pulsaciones, muestra el dialog que añade una cantidad
     * de registros de prueba en la base de datos.
     * @param dialog (Dialog) dialog
     * @param view (View) vista
     */
    void openDetailsDialogTest(Dialog dialog, View view) {
        showDialogTest(dialog);
    }

    /**
     * Builds the items for a settings menu; their order must match the stored preference values,
     * because the dialogs check the item at the stored index and save the tapped position as the
     * new value. An unknown option returns an empty list.
     */
    private List<ModelImageText> getListMenu(int option) {
        List<ModelImageText> items = new ArrayList<>();

        switch (option) {
            case DATABASE_PERIOD :
                items.add(new ModelImageText(R.drawable.option_remove_icon, R.string.never));
                items.add(new ModelImageText(R.drawable.simple_date, R.string.daily));
                items.add(new ModelImageText(R.drawable.simple_date, R.string.weekly));
                items.add(new ModelImageText(R.drawable.simple_date, R.string.monthly));
                break;
            case DATABASE_SEND_TO :
                items.add(new ModelImageText(R.drawable.cellphone_medium, R.string.device));
                items.add(new ModelImageText(R.drawable.server_medium, R.string.server));
                items.add(new ModelImageText(R.drawable.drive_medium, R.string.drive));
                items.add(new ModelImageText(R.drawable.dropbox_medium, R.string.dropbox));
                break;
            case DATABASE_CONNECTION :
                items.add(new ModelImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
                items.add(new ModelImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
                break;
        }

        return items;
    }

    /**
     * Maps a stored preference to its label; the defaults match those used by updateScreen and the
     * menu dialogs (daily, device, Wi-Fi only). A value outside the known range leaves the text
     * empty.
     */
    private String updateText(int option) {
        String text = "";

        if (option == DATABASE_PERIOD) {
            int value = preferences.getInt("backup_period", PERIOD_DAILY);

            if (value == PERIOD_NEVER) {
                text = context.getString(R.string.never);
            }
            else if (value == PERIOD_DAILY) {
                text = context.getString(R.string.daily);
            }
            else if (value == PERIOD_WEEKLY) {
                text = context.getString(R.string.weekly);
            }
            else if (value == PERIOD_MONTHLY) {
                text = context.getString(R.string.monthly);
            }
        }

        if (option == DATABASE_SEND_TO) {
            int value = preferences.getInt("backup_send_to", 0);

           if (value == 0) {
                text = context.getString(R.string.device);
            }
           else if (value == 1) {
                text = context.getString(R.string.server);
            }
           else if (value == 2) {
                text = context.getString(R.string.drive);
           }
           else if (value == 3) {
                text = context.getString(R.string.dropbox);
           }
        }

        if (option == DATABASE_CONNECTION) {
            int value = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);

            if (value == CONNECTION_ONLY_WIFI) {
                text = context.getString(R.string.database_backup_connection_01);
            }
            else if (value == CONNECTION_WIFI_OR_CELLULAR) {
                text = context.getString(R.string.database_backup_connection_02);
            }
        }

        return text;
    }

    /**
     * Example: period weekly with destination Drive shows both rows; weekly with device (0) hides
     * only the connection row; never hides both rows whatever the destination.
     */
    private void updateScreen() {
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        int sendTo = preferences.getInt("backup_send_to", 0);

        if (period == PERIOD_NEVER) {
            layoutSendTo.setVisibility(View.INVISIBLE);
            layoutConnection.setVisibility(View.INVISIBLE);
        }
        else {
            layoutSendTo.setVisibility(View.VISIBLE);
            if (sendTo == 0) {
                layoutConnection.setVisibility(View.INVISIBLE);
            }
            else {
                layoutConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the three automatic_backup_* entries; each settings change (period, destination,
     * connection) calls this after saving its own value.
     */
    private void resetBackupDate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("automatic_backup_daily", "");
        editor.putInt("automatic_backup_weekly", 0);
        editor.putString("automatic_backup_monthly", "");
        editor.apply();
    }

    /**
     * option is the tapped position in the list from getListOptions: 0 device, 1 server, 2 Drive,
     * 3 Dropbox, 4 email (save list only).
     */
    private void execute(int type, int option) {
        // Any non-device option disables the four main buttons for 3000 ms and re-enables them
        // with a delayed post on the main looper; this happens before the license check, so the
        // buttons are also locked while the license dialog shows.
        if (option != 0) {
            setEnableButtons(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> setEnableButtons(true), 3000);
        }

        // premium is 1 when unlicensed, so without a license only the device option (0) runs.
        int premium = purchaseManager.isLicensed() ? 0 : 1;

        if (option != 0 && premium == 1) {
            customDialog.showDialogLicenseRequired();
        }
        else {
            if (type == BACKUP_CREATE) {
                /*
                 * Operación: crear copia de seguridad (backup) en el propio dispositivo,
                 * en el servidor, en Drive, en Dropbox o enviarla por correo electrónico.
                 */
                if (option == 0) {
                    saveBackupOnDevice();
                }

                // The checks are separate ifs on distinct values, so exactly one branch runs for
                // each position from 0 to 4.
                if (option == 1) {
                    server(ServerApi.UPLOAD_FILE);
                }
                if (option == 4) {
                    sendMailByServer();
                }
                if (option == 2) {
                    drive(DriveV3.UPLOAD_FILE);
                }
                if (option == 3) {
                    uploadToDropbox();
                }
            }

            if (type == BACKUP_SEARCH) {
                /*
                 * Operación: buscar las copias de seguridad (backup) en el propio dispositivo,
                 * en el servidor, en Drive o en Dropbox.
                 */
                if (option == 0) {
                    // The device search runs in the background through its own helper instead of
                    // starting an activity.
                    new SearchBackupsOnDevice(context).executeOnBackground();
                }
                if (option == 1) {
                    server(ServerApi.GET_FILE_LIST);
                }
                if (option == 2) {
                    drive(DriveV3.GET_FILE_LIST);
                }
                if (option == 3) {
                    getBackupListFromDropbox();
                }
            }
        }
    }

    /**
     * The stored period is used as a list index, so it must be 0 to 3 for the get call to find an
     * item.
     */
    private void showDialogMenuBackups() {
        List<ModelImageText> listOptions = getListMenu(DATABASE_PERIOD);
        int position = preferences.getInt("backup_period", PERIOD_DAILY);
        listOptions.get(position).setChecked(true);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), listOptions, true);
        listView.setAdapter(adapter);
        // The lambda captures listOptions and dialog so that the handler can read the tapped item
        // and close the dialog.
        listView.setOnItemClickListener((parent, view, itemPosition, id) ->
                selectBackupPeriod(listOptions, dialog, parent, view, itemPosition, id));
    }

    /**
     * Marks the stored destination as checked; a choice made here still has to pass the license
     * check in selectSendTo and the account checks in applyChanges.
     */
    private void showDialogMenuSend() {
        List<ModelImageText> listOptions = getListMenu(DATABASE_SEND_TO);
        int backupSend = preferences.getInt("backup_send_to", 0);
        listOptions.get(backupSend).setChecked(true);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), listOptions, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                selectSendTo(listOptions, dialog, parent, view, position, id));
    }

    /**
     * Same flow as the period menu, keyed by backup_connection, whose values are 0 and 1.
     */
    private void showDialogConnection() {
        List<ModelImageText> listOptions = getListMenu(DATABASE_CONNECTION);
        int connection = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
        listOptions.get(connection).setChecked(true);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), listOptions, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                selectConnection(listOptions, dialog, parent, view, position, id));
    }

    /**
     * Fills a table with row and column counts for six tables; each cell comes from its own
     * getCount call, so opening the dialog makes twelve such calls.
     */
    private void showDialogDetails() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_database_details, true);
        LinearLayout layout = dialog.findViewById(R.id.layoutTable);
        int color = theme.getBackgroundResource();
        layout.setBackgroundResource(color);

        customDialog.setHeaderDialog(R.id.database_header_1);
        customDialog.setHeaderDialog(R.id.database_header_2);
        customDialog.setHeaderDialog(R.id.database_header_3);
        customDialog.setCellDialog(R.id.database_name_1);
        customDialog.setCellDialog(R.id.database_name_2);
        customDialog.setCellDialog(R.id.database_name_3);
        customDialog.setCellDialog(R.id.database_name_4);
        customDialog.setCellDialog(R.id.database_name_5);
        customDialog.setCellDialog(R.id.database_name_6);

        TextView row1 = customDialog.setCellDialog(R.id.database_row_1);
        TextView row2 = customDialog.setCellDialog(R.id.database_row_2);
        TextView row3 = customDialog.setCellDialog(R.id.database_row_3);
        TextView row4 = customDialog.setCellDialog(R.id.database_row_4);
        TextView row5 = customDialog.setCellDialog(R.id.database_row_5);
        TextView row6 = customDialog.setCellDialog(R.id.database_row_6);
        TextView col1 = customDialog.setCellDialog(R.id.database_col_1);
        TextView col2 = customDialog.setCellDialog(R.id.database_col_2);
        TextView col3 = customDialog.setCellDialog(R.id.database_col_3);
        TextView col4 = customDialog.setCellDialog(R.id.database_col_4);
        TextView col5 = customDialog.setCellDialog(R.id.database_col_5);
        TextView col6 = customDialog.setCellDialog(R.id.database_col_6);
        row1.setText(getCount("table_movements", "rows"));
        row2.setText(getCount("table_categories", "rows"));
        row3.setText(getCount("table_automatics", "rows"));
        row4.setText(getCount("table_cardviews", "rows"));
        row5.setText(getCount("table_accounts", "rows"));
        row6.setText(getCount("table_budgets", "rows"));
        col1.setText(getCount("table_movements", "cols"));
        col2.setText(getCount("table_categories", "cols"));
        col3.setText(getCount("table_automatics", "cols"));
        col4.setText(getCount("table_cardviews", "cols"));
        col5.setText(getCount("table_accounts", "cols"));
        col6.setText(getCount("table_budgets", "cols"));

        TextView textView = customDialog.setTextDialog(R.id.textVersion);
        StringBuilder version = new StringBuilder();
        version.append(context.getString(R.string.database_version)).append(" ").append(database.getVersion());
        textView.setText(version.toString());

        // Tapping the version label counts toward the hidden test dialog handled by
        // showDialogTest.
        textView.setOnClickListener(v -> openDetailsDialogTest(dialog, v));
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> dismissDetailsDialog(dialog, v));
    }

    /**
     * option selects what getCount measures (callers pass rows or cols), and the int result
     * becomes text for a cell.
     */
    private String getCount(String table, String option) {
        return String.valueOf(database.getCount(table, option));
    }

    /**
     * The title and the option list depend on type; tapping an item closes this dialog before
     * execute runs with the tapped position as the option number.
     */
    private void showDialogBackup(int type) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_backup, true);
        ListView list = dialog.findViewById(R.id.listBackups);
        int title = type == BACKUP_CREATE ? R.string.database_backup : R.string.database_search;
        TextView modalTitle = dialog.findViewById(R.id.titleDialog);
        modalTitle.setText(title);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        List<ModelImageText> menu = getListOptions(type);
        AdapterBackupOption adapterOptions = new AdapterBackupOption(context, menu);
        list.setAdapter(adapterOptions);

        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            execute(type, position);
        });

        buttonClose.setOnClickListener(v -> dismissBackupDialog(dialog, v));
    }

    /**
     * position is both the menu index and the stored backup_period value, so the label and the
     * preference stay in step; unlike the destination menu, no license check applies here.
     */
    void selectBackupPeriod(List<ModelImageText> options, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelImageText item = options.get(position);
        spinnerBackup.setText(item.getStringRes());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("backup_period", position);
        editor.apply();
        resetBackupDate();
        updateScreen();
        dialog.dismiss();
    }

    /**
     * The dialog closes in every case, including when the license dialog or an account error
     * appears instead of a saved change.
     */
    void selectSendTo(List<ModelImageText> options, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelImageText item = options.get(position);
        int option = position;

        // El dispositivo no requiere licencia; el resto de destinos sí.
        if (option == 0) {
            applyChanges(item.getStringRes(), option);
        }
        else if (purchaseManager.isLicensed()) {
            applyChanges(item.getStringRes(), option);
        }
        else customDialog.showDialogLicenseRequired();

        dialog.dismiss();
    }

    /**
     * Checks a destination before saving it: server and Drive (1, 2) need a Google account that is
     * already signed in, and Dropbox (3) needs a nonzero dropbox preference. On failure an error
     * dialog appears, and the stored destination, label and backup entries stay unchanged.
     */
    private void applyChanges(int text, int option) {
        boolean valid = true;
        // Only checked for option 3.
        int dropbox = preferences.getInt("dropbox", 0);

        if (option == 1 || option == 2) {
            // Server and Drive both rely on the Google account; header only picks the title and
            // image of the error dialog.
            String header = option == 1 ? "server" : "drive";
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account == null) {
                valid = false;
                showDialogError(header);
            }
        }

        if (option == 3 && dropbox == 0) {
            valid = false;
            showDialogError("dropbox");
        }

        // Saving follows the same order as the other menus: label, preference, clearing the backup
        // entries, then the visibility refresh, since the connection row depends on the new
        // destination.
        if (valid) {
            spinnerSendTo.setText(text);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("backup_send_to", option);
            editor.apply();
            resetBackupDate();
            updateScreen();
        }
    }

    /**
     * A connection change does not call updateScreen, because row visibility depends only on
     * period and destination.
     */
    void selectConnection(List<ModelImageText> options, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        int connectionType = position;
        ModelImageText item = options.get(position);
        spinnerConnection.setText(item.getStringRes());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("backup_connection", connectionType);
        editor.apply();
        resetBackupDate();
        dialog.dismiss();
    }

    /**
     * Only these four buttons are toggled; the email button and the setting labels stay active.
     */
    private void setEnableButtons(boolean enabled) {
        buttonCreate.setEnabled(enabled);
        buttonSearch.setEnabled(enabled);
        buttonReset.setEnabled(enabled);
        buttonDetails.setEnabled(enabled);
    }

    /**
     * Builds one backup-list entry from a string and an icon; when the app is unlicensed and
     * showLicense is true, the license label is appended in parentheses, for example the server
     * name followed by (license). Licensed users see the bare names.
     */
    private ModelImageText add(int text, int icon, boolean showLicense) {
        String header = context.getString(text);

        if (!purchaseManager.isLicensed()) {
            String license = showLicense ? " (" + context.getString(R.string.dialog_license) + ")" : "";
            header = header + license;
        }

        return new ModelImageText(header, icon);
    }

    /**
     * Positions here are the option numbers that execute acts on, so reordering items changes what
     * each tap does; email is added only for BACKUP_CREATE, giving five save entries and four
     * search entries.
     */
    private List<ModelImageText> getListOptions(int option) {
        List<ModelImageText> items = new ArrayList<>();
        items.add(add(R.string.device, R.drawable.cellphone_medium, false));
        items.add(add(R.string.server, R.drawable.server_medium, true));
        items.add(add(R.string.drive, R.drawable.drive_medium, true));
        items.add(add(R.string.dropbox, R.drawable.dropbox_medium, true));

        if (option == BACKUP_CREATE) {
            items.add(add(R.string.email, R.drawable.email_medium, true));
        }

        return items;
    }

    /**
     * saveBackupOnDevice(); guarda la copia de la base de datos en el propio dispositivo.
     */
    private void saveBackupOnDevice() {
        // The returned array needs at least three entries: index 0 holds the status compared with
        // success, and index 2 holds the message shown in either case.
        String[] status = backupManager.createBackupOnDevice(BACKUP_NAME);
        String message = status[2];

        if (status[0].equals("success")) {
            customDialog.showDialog(R.string.message_information_04, message, R.layout.dialog_information);
        }
        else {
            customDialog.showDialog(R.string.message_attention_21, message, R.layout.dialog_attention);
        }
    }

    /**
     * sendMailByServer(); envía el archivo de la base de datos mediante el servidor.
     */
    private void sendMailByServer() {
        Log.i(TAG, "sendMailByServer()");

        // Mail sends a temporary copy of the database, whose absolute path goes to the activity; a
        // null file shows the attention dialog with the backup name.
        File file = backupManager.createBackupTemp(BACKUP_NAME);

        if (file != null) {
            Intent intent = new Intent(context, ServerApi.class);
            intent.putExtra("server_action", ServerApi.SEND_EMAIL_FILE);
            intent.putExtra("server_file_path", file.getAbsolutePath());
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        else {
            customDialog.showDialog(R.string.message_attention_21, BACKUP_NAME, R.layout.dialog_attention);
        }
    }

    /**
     * server(); inicia la actividad para enviar la copia de seguridad al servidor y obtener el listado
     * de archivos alojados en dicho servidor.
     * @param mode si es 0, subirá la copia de seguridad al servidor; si es 2, solo se obtendrá el
     *             listado de archivos alojados en el servidor.
     */
    private void server(int mode) {
        // mode is passed unchanged as the server_action extra; the started activity does the work,
        // and the fade animations replace the default transition.
        Intent intent = new Intent(activity, ServerApi.class);
        intent.putExtra("server_action", mode);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shows a progress dialog, then signs the Google client out before launching sign-in, so the
     * sign-in intent does not reuse the cached account; the launch runs in the completion listener
     * whether or not sign-out succeeded.
     */
    private void signInGoogle() {
        Log.i(TAG, "signInGoogle()");
        showDialogProgress();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();
        GoogleSignInClient client = GoogleSignIn.getClient(context, gso);
        client.signOut().addOnCompleteListener(task -> signInLauncher.launch(client.getSignInIntent()));
    }

    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, as the Activity Result API requires. The progress dialog is dismissed for every
     * result, but only RESULT_OK is handled, so a cancelled sign-in changes nothing.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            dismissProgress();

            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    // A signed-in email replaces the button text and is stored under backup_email,
                    // which onCreateView reads the next time the view is built.
                    if (account != null) {
                        String email = account.getEmail();
                        buttonEmail.setText(email);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backup_email", email);
                        editor.apply();
                    }
                    else {
                        String body = getString(R.string.message_empty_email);
                        customDialog.showDialog(R.string.message_error_try_again, body, R.layout.dialog_attention);
                    }
                }
                catch (ApiException e) {
                    Log.e(TAG, "onActivityResult(): " + e.getMessage());
                    Toast.makeText(context, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
    });

    /**
     * Each call builds a new ProgressDialog and replaces the field, so dismissProgress closes only
     * the most recent one.
     */
    private void showDialogProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.message_progress_07);
        progressDialog.setMessage(getString(R.string.message_progress_05));
        progressDialog.show();
    }

    private void dismissProgress() {
        // The field is null when no progress dialog has been shown on this instance, for example
        // after the fragment is recreated while sign-in is open.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * The reset runs only from the OK button; cancel just closes the dialog.
     */
    private void showDialogReset() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_reset, true);
        customDialog.setTextDialog(R.id.textBody);
        View okButton = customDialog.setButtonDialog(R.id.buttonOk);
        Button cancelButton = customDialog.setButtonDialog(R.id.buttonCancel);

        okButton.setOnClickListener(v -> confirmResetDatabase(dialog, v));
        cancelButton.setOnClickListener(v -> dialog.dismiss());
    }

    private void confirmResetDatabase(Dialog dialog, View view) {
        // The wipe runs in the background, and the dialog closes at once without waiting for it.
        new ResetDatabase(context).executeOnBackground();
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void showDialogTest(Dialog dialog) {
        // Trace: counter goes from 1 to 2 on the first tap and from 2 to 3 on the second; the
        // third tap reaches the else branch.
        if (counter < 3) {
            counter++;
        }
        else {
            // A local Database shadows the field; the test fill is offered only when the movements
            // table is empty, otherwise an attention dialog with an empty body appears.
            Database database = new Database(context);
            boolean empty = database.isTableEmpty("table_movements");

            if (!empty) {
                customDialog.showDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            }
            else {
                // The details dialog closes before the confirm dialog is built.
                dialog.dismiss();
                Dialog newDialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
                TextView textBody = customDialog.setTextDialog(R.id.textBody);
                View okButton = customDialog.setButtonDialog(R.id.buttonOk);
                View cancelButton = customDialog.setButtonDialog(R.id.buttonCancel);

                textBody.setText("Activate test mode?");

                okButton.setOnClickListener(v -> fillTestDatabase(newDialog, v));
                cancelButton.setOnClickListener(v -> newDialog.dismiss());
            }
        }
    }

    /**
     * Closes the confirm dialog, then adds the test records in the background.
     */
    void fillTestDatabase(Dialog dialog, View v) {
        dialog.dismiss();
        new FillDatabase(context).executeOnBackground();
    }

    /**
     * Static click targets that only close the given dialog; the view argument matches the
     * listener signature.
     */
    static void dismissDetailsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissErrorDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * dismissBackupDialog(); cancela la operación para crear o importar la base de datos.
     * @param dialog (Dialog) dialog
     * @param v (View) vista
     */
    static void dismissBackupDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Chooses the title and image by module name; an unknown name keeps the generic attention
     * title and icon, and the two body lines are the same for every module.
     */
    private void showDialogError(String module) {
        int title = R.string.dialog_attention;
        int image = R.drawable.icon_attention;


        if (module.equals("server")) {
            title = R.string.server;
            image = R.drawable.server;
        }

        if (module.equals("drive")) {
            title = R.string.drive;
            image = R.drawable.drive;
        }

        if (module.equals("dropbox")) {
            title = R.string.dropbox;
            image = R.drawable.dropbox;
        }

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textLine = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        textTitle.setText(title);
        // The image goes below the title text, in the fourth (bottom) drawable slot.
        textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, image);
        textLine.setText(R.string.manual_backup_required_01);
        textLine2.setText(R.string.manual_backup_required_02);
        buttonOk.setOnClickListener(v -> dismissErrorDialog(dialog, v));
    }

    /**
     * Passes the live database file, not a temporary copy, to the Dropbox helper; onResume also
     * calls this when a pending Dropbox step resumes with an action other than 4.
     */
    private void uploadToDropbox() {
        Log.i(TAG, "Save backup on Dropbox...");
        File file = backupManager.getFileDatabase();
        new DropboxV2(context).startUploadBackup(file, false);
    }

    /**
     * Also reached from onResume when the stored Dropbox action is 4.
     */
    private void getBackupListFromDropbox() {
        Log.i(TAG, "Get file list from Dropbox...");
        new DropboxV2(context).requestBackupList();
    }

    /**
     * drive(); inicia la actividad para enviar la copia de seguridad a Drive y obtener el listado
     * de archivos alojados en dicho Drive.
     *
     * @param mode si es 0, subirá la copia de seguridad a Drive; en otro caso, solo se obtendrá
     *             el listado de archivos alojados en Drive.
     */
    private void drive(int mode) {
        // Upload mode adds the remote file name and the local database path as extras; list mode
        // sends only the action.
        Intent intent = new Intent(activity, DriveV3.class);
        intent.putExtra("drive_action", mode);

        if (mode == DriveV3.UPLOAD_FILE) {
            File file = backupManager.getFileDatabase();
            intent.putExtra("file_drive", BACKUP_NAME);
            intent.putExtra("file_path", file.getAbsolutePath());

            Log.i(TAG, "Save backup on Google Drive...");
        }
        else {
            Log.i(TAG, "Get file list from Google Drive...");
        }

        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
