/*
 * Runs Dropbox uploads, downloads and backup listings for the app behind a progress dialog. Each
 * public start method records an action code, a local file and a remote name. start() then either
 * runs that action on a background thread with a client built from the stored token or, with no
 * token, saves those values in preferences and opens ActivityDropboxLogin. The background step
 * fills the shared message and, for listings, listFiles, then posts updateBackgroundResult to the
 * main thread. That step shows the outcome and may open the backups dialog or the restore
 * confirmation. A chosen backup is downloaded by a new instance and, once confirmed, copied over
 * the local database file.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.UiHelper;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class DropboxV2 {

    private static final String TAG = "DROPBOX_V2";
    /**
     * Preference key under which ActivityDropboxLogin stores the OAuth2 token; isLogged and
     * getClient read it and clearKeyToken removes it, so all of them must use the same key.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Action codes kept in action; runBackgroundAction, updateBackgroundResult and
     * getMessageConnection branch on them, and startActivityLogin saves the current one under
     * dropbox_action.
     */
    private static final int UPLOAD_DOCUMENT = 1;
    private static final int UPLOAD_BACKUP = 2;
    private static final int DOWNLOAD_BACKUP = 3;
    private static final int GET_BACKUPS_LIST = 4;
    private static final int UPLOAD_AUTOMATIC_BACKUP = 5;
    public static final int FOLDER_V2 = 0;
    public static final int FOLDER_V3 = 1;
    public static final int FOLDER_IOS = 3;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final Context context;
    private final BackupManager backupManager;
    private final String folderAppName;
    /**
     * Remote backup entries found by setListFiles; the same list object is handed to
     * DialogBackups.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();
    private DbxClientV2 client;
    private int action;
    private Dialog dlgProgress;
    private File file;
    /**
     * Set by a failed action; for automatic backups it keeps the progress dialog open so the error
     * stays readable.
     */
    private boolean errorOccurred = false;
    /**
     * Views inside the progress dialog, bound by showDialogConnection; executeOnBackground shows
     * the dialog before starting the worker, so they exist when results are posted.
     */
    private TextView textMessage;
    private TextView textFileName;
    private ProgressBar progressAction;
    private Button buttonClose;
    private String fileName;
    /**
     * Text shown when the action ends: starts as message_drive_01 and is replaced by the action's
     * success text or by the error text.
     */
    private String message;

    public DropboxV2(Context context) {
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        backupManager = new BackupManager(context);
        message = context.getString(R.string.message_drive_01);
        String folderName = context.getString(R.string.app_name);
        // Remote folder from preference dropbox_folder_name, or the app name if unset; every
        // remote path is built as /folderAppName/name.
        folderAppName = preferences.getString("dropbox_folder_name",folderName);
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    private void start() {
        // permitAll lifts StrictMode limits on the thread that calls start; showDialogBackups
        // later runs getEmail, a network call, from the main-thread handler.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Linked means only that a token string is stored; its validity is first tested by the
        // background call, whose error handling may clear it.
        if (isLogged()) {
            executeOnBackground();
            logMessage("Dropbox: app is linked.");
        } else {
            // The action is not run now; its values are saved in preferences for after login.
            startActivityLogin(context, action, file, fileName);
            logMessage("Dropbox: app isn't linked, open the ActivityLogin.");
        }
    }

    private boolean isLogged() {
        return preferences.getString(ACCESS_TOKEN, null) != null;
    }

    private void executeOnBackground() {
        // getClient returns null when no token is stored, and runBackgroundAction then skips the
        // switch and reports only the default message.
        client = getClient();
        showDialogConnection();
        // A new single-thread executor per call keeps the Dropbox work off the main thread while
        // the dialog is showing.
        Executors.newSingleThreadExecutor().execute(this::runBackgroundAction);
    }

    private void runBackgroundAction() {
        if (client != null) {
            try {
                // UPLOAD_AUTOMATIC_BACKUP runs the same upload as UPLOAD_BACKUP; they differ only
                // in how updateBackgroundResult treats the dialog.
                switch (action) {
                    case UPLOAD_DOCUMENT:
                        uploadDocument();
                        break;
                    case UPLOAD_BACKUP:
                        uploadBackup();
                        break;
                    case UPLOAD_AUTOMATIC_BACKUP:
                        logMessage("automatic backup");
                        uploadBackup();
                        break;
                    case GET_BACKUPS_LIST:
                        getBackups();
                        break;
                    case DOWNLOAD_BACKUP:
                        downloadBackup();
                        break;
                }
            } catch (DbxException | IOException err) {
                // Dropbox and file errors become the dialog text. Text containing not_found is
                // swapped for message_dropbox_05. A malformed token or one rejected in the oauth2
                // header is cleared, so the next start opens the login screen. An
                // invalid_access_token text is replaced by message_dropbox_03 joined with the
                // title_settings and dropbox strings. The checks test the combined message, which
                // includes the original error text.
                String error = err.getMessage();
                errorOccurred = true;

                if (error != null && error.contains("not_found")) {
                    error = context.getString(R.string.message_dropbox_05);
                }

                message = context.getString(R.string.message_error_try_again) + "\n\n" + error;

                if (message.contains("token is malformed")) {
                    clearKeyToken();
                }
                if (message.contains("oauth2-access-token")) {
                    clearKeyToken();
                }
                if (message.contains("invalid_access_token")) {
                    StringBuilder text = new StringBuilder();
                    UiHelper.appendResourceString(context,R.string.message_dropbox_03,text,"\n\n");
                    UiHelper.appendResourceString(context,R.string.title_settings,text,"-");
                    text.append(context.getString(R.string.dropbox));
                    message = text.toString();
                }

                logMessage("Error: " + err.getMessage());
            }
        }
        // Posting in every case, on success, on error and with no client, is what moves the dialog
        // out of its progress state.
        new Handler(Looper.getMainLooper()).post(this::updateBackgroundResult);
    }

    private void updateBackgroundResult() {
        textMessage.setText(message);
        progressAction.setVisibility(View.GONE);

        // Automatic backups close the dialog on success and keep it, with the error, otherwise;
        // every other action keeps it open and reveals the Close button.
        if (action == UPLOAD_AUTOMATIC_BACKUP) {
            if(!errorOccurred) {
                hideDialogConnection();
            }
        } else {
            buttonClose.setVisibility(View.VISIBLE);

            // An empty listing leaves only message_dropbox_05 in the dialog and opens no picker.
            if (action == GET_BACKUPS_LIST && !listFiles.isEmpty()) {
                showDialogBackups();
            }

            // Each download that reaches this point leads to the restore confirmation.
            if (action == DOWNLOAD_BACKUP) {
                showDialogConfirmRestore();
            }
        }
    }

    private void uploadDocument() throws DbxException, IOException {
        logMessage("uploadDocument(): " + fileName);

        // OVERWRITE replaces a same-named remote file instead of failing or renaming.
        String storagePath = "/" + folderAppName + "/" + fileName;
        InputStream inputStream = new FileInputStream(file);
        client.files().uploadBuilder(storagePath)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(inputStream);

        StringBuilder text = new StringBuilder();
        UiHelper.appendResourceString(context,R.string.message_file_uploaded,text,"\n\n");
        text.append(fileName);
        message = text.toString();
    }

    private void uploadBackup() throws DbxException, IOException {
        logMessage("uploadBackup(): " + fileName);

        String storagePath = "/" + folderAppName + "/" + fileName;
        InputStream inputStream = new FileInputStream(file);
        client.files().uploadBuilder(storagePath)
                .withMode(WriteMode.OVERWRITE)
                .uploadAndFinish(inputStream);

        // Listing after the upload also runs cleanBackupFolder, so each backup upload can prune
        // old automatic copies.
        setListFiles();

        StringBuilder text = new StringBuilder();
        UiHelper.appendResourceString(context,R.string.message_file_uploaded,text,"\n\n");
        text.append(fileName);
        message = text.toString();

        // Save the date of last backup.
        backupManager.saveBackupDate(3);
    }

    private void downloadBackup() throws DbxException, IOException {
        logMessage("downloadBackup(): " + fileName);

        String storagePath = "/" + folderAppName + "/" + fileName;
        // The path is resolved through its metadata first; the download then uses the lower-case
        // path and writes into the local file, replacing its contents.
        Metadata metadata = client.files().getMetadata(storagePath);
        if(metadata != null) {
            FileOutputStream outputStream = new FileOutputStream(file);
            client.files().download(metadata.getPathLower()).download(outputStream);

            StringBuilder text = new StringBuilder();
            UiHelper.appendResourceString(context,R.string.message_file_downloaded,text,"\n\n");
            text.append(fileName);
            message = text.toString();
        }
    }

    private void getBackups() throws DbxException {
        logMessage("getBackups()");
        setListFiles();
        if (listFiles.isEmpty()) {
            message = context.getString(R.string.message_dropbox_05);
        }
    }

    private void cleanBackupFolder() {
        logMessage("cleanBackupFolder()");
        sortListFiles();
        // Walks from the end so removing index i never shifts an entry not yet visited. With
        // newest dates first, indexes 0 to 7 are always kept, and later entries are deleted only
        // if their format is the automatic label. With 10 entries, indexes 9 and 8 are checked,
        // and user copies among them stay.
        for(int i = listFiles.size() - 1; i >= 0; i--) {
            ModelFileBackup fileBackup = listFiles.get(i);
            if(i > 7 && fileBackup.getFileFormat().equals(context.getString(R.string.automatic))) {
                deleteFile(fileBackup.getFileName());
                listFiles.remove(i);
            }
        }
    }

    private void deleteFile(String fileName) {
        logMessage("deleteFile(): " + fileName);
        try {
            String storagePath = "/" + folderAppName + "/" + fileName;
            // A failure in the lookup or the delete is only logged, so cleanup moves on, and the
            // caller still drops the entry from listFiles.
            Metadata metadata = client.files().getMetadata(storagePath);
            client.files().deleteV2(metadata.getPathLower());
            logMessage("The file: " + fileName + " was successfully deleted!");
        } catch (DbxException err) {
            logMessage("error: " + err.getMessage());
        }
    }

    private void setListFiles() throws DbxException {
        String storagePath = "/" + folderAppName + "/";
        // Only names whose extension is db, sqlite or string are listed; each entry's date and
        // type are derived from its name.
        for (Metadata metadata : client.files().listFolder(storagePath).getEntries()) {
            String fileName = metadata.getName();
            if (getExtension(fileName).equals("db") || getExtension(fileName).equals("sqlite") || getExtension(fileName).equals("string")) {
                listFiles.add(new ModelFileBackup(fileName, getFileDate(fileName), getFileType(fileName), 0));
            }
        }
        // Name order, descending, comes first; cleanBackupFolder then re-sorts by date before
        // pruning.
        Collections.sort(listFiles, DropboxV2::compareByName);
        cleanBackupFolder();
    }

    // Descending order by file name.
    private static int compareByName(ModelFileBackup a1, ModelFileBackup a2) {
        return a2.getFileName().compareToIgnoreCase(a1.getFileName());
    }

    private void sortListFiles() {
        // Ascending by date and then reversed gives newest first. Names with no derived date have
        // an empty date, sort first and so end up last. Collections.sort is stable, so the reverse
        // also flips the order of equal dates.
        Collections.sort(listFiles, (a1, a2) -> a1.getFileDate().compareToIgnoreCase(a2.getFileDate()));
        Collections.reverse(listFiles);
    }

    private void clearKeyToken() {
        SharedPreferences sharedPreferences = functions.getSharedPreferences();
        // With dropbox at 0 and the token removed, isLogged turns false and the next start goes
        // through the login activity.
        sharedPreferences.edit().putInt("dropbox", 0).apply();
        sharedPreferences.edit().remove(ACCESS_TOKEN).apply();
    }

    public void requestBackupList() {
        this.action = GET_BACKUPS_LIST;
        start();
    }

    /**
     * file is the local target that the download overwrites and that restore later copies from.
     */
    public void startDownloadBackup(File file) {
        this.action = DOWNLOAD_BACKUP;
        this.file = file;
        this.fileName = file.getName();
        start();
    }

    public void startUploadBackup(File file, boolean isAutomaticBackup) {
        this.file = file;
        this.action = isAutomaticBackup ? UPLOAD_AUTOMATIC_BACKUP : UPLOAD_BACKUP;
        // A manual backup always goes to database.sqlite, replacing the previous manual copy that
        // getFileType labels as the user entry; automatic backups keep their own file name.
        this.fileName = isAutomaticBackup ? file.getName() : "database.sqlite";
        start();
    }

    public void startUploadFile(File file) {
        this.action = UPLOAD_DOCUMENT;
        this.file = file;
        this.fileName = file.getName();
        start();
    }

    private void startActivityLogin(Context context, int action, File file, String fileName) {
        logMessage("startActivityLogin()");

        // Guarda datos para recuperarlos al retornar:
        SharedPreferences.Editor edit = preferences.edit();
        // The pending action and names are stored so they can be read back after login;
        // dropbox_show_message false lets ActivityDropboxLogin close itself once a token arrives.
        edit.putInt("dropbox_action",action);
        edit.putString("file_name",fileName);
        edit.putBoolean("dropbox_show_message",false);

        // A backup listing sets no file, so file_output is written only when there is one.
        if(file != null) {
            edit.putString("file_output", file.getName());
        }

        edit.apply();

        // Inicia ActivityDropboxLogin para el primer autolog:
        Activity activity = ((Activity) context);
        // The cast requires the context given to the constructor to be an Activity.
        activity.startActivity(new Intent(activity,ActivityDropboxLogin.class));
    }

    private DbxClientV2 getClient() {
        String accessKey = preferences.getString(ACCESS_TOKEN, null);
        // The system property "dropbox_host" (host:port), when set, is the host the calls go to
        // instead of Dropbox's, in plain HTTP.
        String host = System.getProperty("dropbox_host");
        // Without dropbox_host the default request config is used.
        DbxRequestConfig config = host == null ? new DbxRequestConfig("dropbox")
                : DbxRequestConfig.newBuilder("dropbox").withHttpRequestor(new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
                    @Override
                    protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                        return super.prepRequest(url.replaceFirst("^https://[^/]+", "http://" + host), headers, streaming);
                    }
                }).build();
        // No stored token gives a null client.
        return accessKey != null ? new DbxClientV2(config, accessKey) : null;
    }

    public void onCloseClicked(View view) {
        close();
    }

    private void close() {
        hideDialogConnection();
        // The static reference set in ActivityDropboxLogin.onCreate is null if that screen never
        // opened; otherwise the login screen left behind is finished too.
        Activity activity = ActivityDropboxLogin.getInstance();
        if(activity != null) {
            activity.finish();
        }
    }

    private void showDialogBackups() {
        logMessage("showDialogBackups()");

        // The progress dialog is dismissed before the picker takes its place.
        hideDialogConnection();

        // getEmail runs here on the main thread and yields an empty string on failure.
        DialogBackups dialogBackups = DialogBackups.newInstance(context, getEmail(), listFiles, this::onBackupSelected);
        dialogBackups.setType(R.string.dropbox, 3);
        dialogBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    private void onBackupSelected(ModelFileBackup fileBackup) {
        // A chosen entry is downloaded by a fresh DropboxV2 into the local file BackupManager
        // gives for that name; a null choice closes the dialog and login screen.
        if (fileBackup != null) {
            BackupManager backupManager = new BackupManager(context);
            File backupFile = backupManager.getFileContainer(fileBackup.getFileName());
            new DropboxV2(context).startDownloadBackup(backupFile);
        } else {
            close();
        }
    }

    private void showDialogConfirmRestore() {
        logMessage("showDialogConfirmRestore()");

        // Open a confirmation dialog to continue with the restoration:
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(view -> onRestoreConfirmed(dialog, view));
        // Cancel only dismisses the dialog; the downloaded file is left in place.
        buttonCancel.setOnClickListener(view -> onDialogDismiss(dialog, view));
    }

    private void onRestoreConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        restore(file);
    }

    public static void onDialogDismiss(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void restore(File file) {
        logMessage("restore(): " + fileName);

        // Se realiza una copia de la base original con el archivo Backup:
        BackupManager backupManager = new BackupManager(context);
        // The backup replaces the file at the app's database path named database; copyFile's
        // boolean result picks the success or failure message.
        File databaseFile = new File(context.getDatabasePath("database").toString());
        if (backupManager.copyFile(file, databaseFile)) {
            textMessage.setText(R.string.message_information_02);
            textFileName.setText(fileName);
            textFileName.setVisibility(View.VISIBLE);
        } else {
            textMessage.setText(R.string.message_attention_04);
        }
    }

    private void hideDialogConnection() {
        // Guards calls made before any progress dialog was shown.
        if(dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    private void showDialogConnection() {
        logMessage("showDialogConnection()");

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        final TextView textEmail = dlgProgress.findViewById(R.id.textEmail);

        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textFileName = dlgProgress.findViewById(R.id.textFileName);

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // Hidden until updateBackgroundResult shows it for non-automatic actions.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(this::onCloseClicked);

        // Get the user email:
        Executors.newSingleThreadExecutor().execute(() -> loadEmail(textEmail));
    }

    private String getEmail() {
        String email;
        try {
            // Any DbxException yields an empty string, which loadEmail treats as not connected.
            email = client.users().getCurrentAccount().getEmail();
        } catch (DbxException err) {
            logMessage(err.getMessage());
            email = "";
        }
        return email;
    }

    private int getMessageConnection() {
        int message;
        // Upload actions give message_dropbox_01, the download message_dropbox_02, and the listing
        // message_progress_07.
        if (action == UPLOAD_DOCUMENT || action == UPLOAD_BACKUP || action == UPLOAD_AUTOMATIC_BACKUP) {
            message = R.string.message_dropbox_01;
        } else if (action == DOWNLOAD_BACKUP) {
            message = R.string.message_dropbox_02;
        } else {
            message = R.string.message_progress_07;
        }
        return message;
    }

    private void loadEmail(TextView textEmail) {
        String userEmail = getEmail();
        // Runs on its own thread, so both outcomes are posted to the main looper before touching
        // views.
        if (!userEmail.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> showEmail(textEmail, userEmail));
        } else {
            new Handler(Looper.getMainLooper()).post(this::showConnectingMessage);
        }
    }

    private void showEmail(TextView textEmail, String userEmail) {
        textEmail.setText(userEmail);
        // Once the email is known, the message switches to the text for the running action.
        textMessage.setText(getMessageConnection());
    }

    private void showConnectingMessage() {
        textMessage.setText(R.string.message_dropbox_07);
    }

    private String getExtension(String fileName) {
        // Takes the text after the last dot, for example sqlite from database.sqlite; a name with
        // no dot gives lastIndexOf -1, so the whole name comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    private String getFileDate(String fileName) {
        String fileDate = "";
        // Dates come only from names of 22 characters ending in db or 26 ending in sqlite: ten
        // characters, indexes 9 to 18. Any other name gets an empty date.
        if ((fileName.length() == 22) && ((getExtension(fileName)).equals("db"))) {
            fileDate = fileName.substring(9, 19);
        } else if ((fileName.length() == 26) && ((getExtension(fileName)).equals("sqlite"))) {
            fileDate = fileName.substring(9, 19);
        }
        return fileDate;
    }

    private String getFileType(String fileName) {
        if (fileName != null) {
            // database.sqlite becomes the user sqlite label, another 26-character sqlite name the
            // automatic label, and any other name is returned unchanged as its type.
            if (fileName.equals("database.sqlite")) {
                fileName = context.getString(R.string.user) + " sqlite";
            } else if ((fileName.length() == 26) && ((getExtension(fileName)).equals("sqlite"))) {
                fileName = context.getString(R.string.automatic);
            }
        }
        return fileName;
    }
}
