/*
 * Runs one Google Drive session as an activity: it signs the user in, finds or makes the app's
 * folder, then uploads a backup or lists backups for download and restore, as the "drive_action"
 * extra selects. Each Drive request returns a task whose success is routed back through
 * DriveSuccessListener with an index, so the flow is a chain of callbacks: sign-in result,
 * account, folder search, an optional rename or create, then executeAction. Fields such as
 * folderId, listFiles and the status views carry state between these callbacks. A failed request
 * is handed to GoogleTaskCallback with the name of its step.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class DriveV3 extends Activity {

    private static final String TAG = "DRIVE_API_REST";

    /**
     * These are values of the "drive_action" intent extra that executeAction switches on. The
     * extra defaults to 9 when absent, which matches no case and closes the activity.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    /**
     * This key is passed to BackupManager.saveBackupDate after an automatic upload succeeds; it is
     * separate from GET_FILE_LIST although both equal 2.
     */
    private static final int BACKUP_DRIVE = 2;

    /**
     * Links startActivityForResult in signInGoogleDrive to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;

    private String email;
    private String fileName;
    private String fileSource;
    /**
     * Stays null until the folder search finds the app folder or a rename or create returns its
     * id; every later query and upload uses it.
     */
    private String folderId;
    private String folderAppName;
    private Drive driveClient;
    private DriveService driveService;
    private BackupManager backupManager;
    private CustomDialog customDialog;
    private Context context;
    private int driveAction;
    /**
     * Makes onResume start sign-in only once per activity instance, since coming back from the
     * sign-in screen resumes the activity again.
     */
    private boolean isFirstOpen = true;

    private TextView textEmail;
    private TextView textMessage;
    private TextView textFileName;
    private Button buttonClose;
    private ProgressBar progressAction;
    /**
     * Holds the backup entries built by setListFiles, pruned by cleanBackupFolder and shown
     * through the adapter in showDialogBackups. It is only appended to and is never cleared.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        context = this;
        backupManager = new BackupManager(this);
        customDialog = new CustomDialog(this);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so fileName and fileSource can be null
        // here.
        fileName = intent.getStringExtra("file_drive");
        fileSource = intent.getStringExtra("file_path");
        driveAction = intent.getIntExtra("drive_action", 9);
        folderAppName = context.getString(R.string.app_name);

        ImageView imageLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        progressAction = findViewById(R.id.progressAction);
        textEmail = findViewById(R.id.textEmail);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        // Index 1 makes DriveClickListener call onCloseClicked. The button stays hidden until a
        // step finishes or fails.
        buttonClose.setOnClickListener(new DriveClickListener(this, 1));

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            logMessage("REQUEST_CODE_SIGN_IN");
            // A cancelled or failed sign-in arrives with another result code or no data, and
            // leaves an error message with the close button shown.
            if (resultCode == Activity.RESULT_OK && data != null) {
                logMessage("Signed in successfully!");
                handleSignInResult(data);
            } else {
                logMessage("resultCode: " + resultCode);
                updateMessage(R.string.message_authentication_error, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity through onBackPressed and still passes the event on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstOpen) {
            signInGoogleDrive();
            isFirstOpen = false;
        }
    }

    // Keeps the eight newest backups; older automatic ones are deleted from Drive.
    private void cleanBackupFolder() {
        logMessage("cleanBackupFolder()");
        sortListFiles();
        // After sorting newest first, positions 0 to 7 are kept whatever their type. From index 8
        // on, only automatic entries are removed, so user backups past the eighth stay.
        for (int index = 0; index < listFiles.size(); index++) {
            ModelFileBackup fileBackup = listFiles.get(index);
            if (index > 7) {
                String fileType = fileBackup.getFileFormat();
                String automatic = context.getString(R.string.automatic);
                Log.i(TAG, "name: " + fileBackup.getFileName() + ", format: " + fileBackup.getFileFormat());
                if (fileType.equals(automatic)) {
                    delete(fileBackup.getFileName(), fileBackup.getFileId());
                    // The list entry is removed at once while the Drive delete runs
                    // asynchronously. Stepping the index back keeps the next entry, now shifted
                    // into this slot, from being skipped.
                    listFiles.remove(index);
                    index--;
                }
            }
        }
    }

    private void createAppFolder() {
        logMessage("createAppFolder()");
        // Index 3 routes the new folder's id to onFolderCreated.
        driveService.createFolder(folderAppName).addOnSuccessListener(new DriveSuccessListener(this, 3)).addOnFailureListener(failureListener("createAppFolder"));
    }

    private void createListFromAppFolder() {
        logMessage("createListFromAppFolder()");
        // Index 4 hands the folder's files to onListFilesLoaded.
        driveService.queryFiles(folderId).addOnSuccessListener(new DriveSuccessListener(this, 4)).addOnFailureListener(failureListener("createListFromAppFolder"));
    }

    private void delete(String fileName, String fileId) {
        // The file name is passed with this activity to GoogleTaskCallback as the success handler;
        // a failure is reported under "deleteFile".
        driveService.deleteFile(fileId).addOnSuccessListener(new GoogleTaskCallback(this, fileName)).addOnFailureListener(failureListener("deleteFile"));
    }

    /**
     * showDialog is true only when an existing app folder was found. After a rename or create it
     * is false, so GET_FILE_LIST shows a message instead of listing.
     */
    private void executeAction(boolean showDialog) {
        switch (driveAction) {
            // Both upload actions first look for a file with the same name, so the upload can
            // overwrite it rather than add a second copy. The automatic one skips the progress
            // message.
            case UPLOAD_AUTOMATIC_BACKUP:
                logMessage("UPLOAD_AUTOMATIC_BACKUP");
                searchFileOnFolder();
                break;
            case UPLOAD_FILE:
                logMessage("UPLOAD_FILE");
                updateMessage(R.string.message_dropbox_01, false);
                searchFileOnFolder();
                break;
            case GET_FILE_LIST:
                logMessage("GET_FILE_LIST");
                if (showDialog) {
                    createListFromAppFolder();
                } else {
                    updateMessage(R.string.message_drive_10, true);
                }
                break;
            default:
                logMessage("Unrecognized action: " + driveAction);
                logMessage("Session is over...");
                onBackPressed();
        }
    }

    /**
     * Compares the date strings as text, ignoring case, so entries with an empty date (names
     * getDate does not recognise) sort before all others.
     */
    private static int compareBackupDates(ModelFileBackup first, ModelFileBackup second) {
        return first.getFileDate().compareToIgnoreCase(second.getFileDate());
    }

    /**
     * Each Drive request passes its own step name here, and it is handed to GoogleTaskCallback
     * together with this activity.
     */
    private OnFailureListener failureListener(String action) {
        return new GoogleTaskCallback(this, action);
    }

    /**
     * The date is the ten characters at positions 9 to 18. It is read only from names made of 9
     * characters, then those 10, then ".db" (22 in all) or ".sqlite" (26 in all); any other name
     * yields an empty string.
     */
    private String getDate(String name) {
        String date = "";
        if (name != null) {
            if (name.length() == 22 && getExtension(name).equals("db")) {
                date = name.substring(9, 19);
            } else if (name.length() == 26 && getExtension(name).equals("sqlite")) {
                date = name.substring(9, 19);
            }
        }
        return date;
    }

    private String getExtension(String name) {
        // With no dot, lastIndexOf gives -1, so the start index is 0 and the whole name is
        // returned as the extension.
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    /**
     * "database.sqlite" becomes the user label plus " sqlite", and 26-character .sqlite names
     * become the automatic label that cleanBackupFolder deletes by. Every other name, .db files
     * included, serves as its own type.
     */
    private String getType(String name) {
        if (name != null) {
            if (name.equals("database.sqlite")) {
                name = context.getString(R.string.user) + " sqlite";
            } else if (name.length() == 26 && getExtension(name).equals("sqlite")) {
                name = context.getString(R.string.automatic);
            }
        }
        return name;
    }

    static void dismissRestoreDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void handleSignInResult(Intent data) {
        // Index 7 falls to the default branch of DriveSuccessListener, which calls
        // handleSignInAccount.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(new DriveSuccessListener(this, 7)).addOnFailureListener(failureListener("handleSignInResult"));
    }

    void onFileDeleted(String name, Void v) {
        logMessage(name + " file was deleted!");
    }

    void onListFilesLoaded(FileList result) {
        setListFiles(result);
        showDialogBackups();
        logMessage("Backup list has items: " + listFiles.size());
    }

    /**
     * Builds the Drive client for the signed-in account with only the drive.file scope, then
     * starts the folder search. The email is also stored under "backup_email" in the preferences
     * obtained from Functions.
     */
    void handleSignInAccount(GoogleSignInAccount account) {
        email = account.getEmail();
        textEmail.setText(email);

        logMessage("Signed in as: " + email);
        String scope = "https://www.googleapis.com/auth/drive.file";

        Functions functions = new Functions(context);
        SharedPreferences sharedPreferences = functions.getSharedPreferences();
        sharedPreferences.edit().putString("backup_email", account.getEmail()).apply();

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton(scope));

        credential.setSelectedAccount(account.getAccount());
        // The root URL can be replaced through the "drive_root_url" system property; without it,
        // the library default is used.
        driveClient = new Drive.Builder(
                new NetHttpTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(System.getProperty("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(folderAppName).build();

        driveService = new DriveService(driveClient);
        searchAppFolder();
    }

    /**
     * For an automatic backup, the backup date is saved and the activity closes at once. A manual
     * upload stays open, showing the file name and the close button.
     */
    void handleNewFileCreated(String result) {
        logMessage(fileName + " was created!");
        updateMessage(R.string.message_file_uploaded, fileName);

        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {

            backupManager.saveBackupDate(BACKUP_DRIVE);

            logMessage("Session is over...");
            onBackPressed();
        }
    }

    void onCloseClicked(View view) {
        logMessage("Session is over...");
        onBackPressed();
    }

    /**
     * Ends the same way as handleNewFileCreated, but is reached when an existing file with the
     * same name was overwritten.
     */
    void handleFileOverwritten(String result) {
        logMessage(fileName + " was updated!");
        updateMessage(R.string.message_file_uploaded, fileName);

        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {

            backupManager.saveBackupDate(BACKUP_DRIVE);

            logMessage("Session is over...");
            onBackPressed();
        }
    }

    void onFolderRenamed(String result) {
        folderId = result;
        logMessage("Folder was renamed successfully!");
        executeAction(false);
    }

    void onAppFolderSearched(FileList result) {
        String oldFolder = context.getString(R.string.app_folder_old);

        // Each file is checked first against the old folder name, which leads to a rename to the
        // app name, then against the current name, which is used directly. The first file matching
        // either one wins.
        for (File file : result.getFiles()) {
            logMessage("Folder: " + file.getName() + " -> " + file.getId());
            if (oldFolder.equals(file.getName())) {
                folderId = file.getId();
                renameAppFolder();
                return;
            } else if (folderAppName.equals(file.getName())) {
                folderId = file.getId();
                executeAction(true);
                return;
            }
        }
        // Reached when no file matched. folderId is still null on this first search, so a new
        // folder is created.
        if (folderId == null) {
            createAppFolder();
        }
    }

    void onFileSearched(FileList result) {
        String idFile = null;
        for (File file : result.getFiles()) {
            logMessage("file: " + file.getName());
            // Names must match exactly, and only the first matching file is overwritten.
            if (fileName.equals(file.getName())) {
                idFile = file.getId();
                break;
            }
        }
        if (idFile != null) {
            overwriteFileInFolder(idFile);
        } else {
            newFileInFolder();
        }
        // For automatic backups, the listing taken before this upload also feeds setListFiles,
        // which prunes old automatic backups. The file being uploaded appears in it only if it
        // already existed.
        if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
            setListFiles(result);
        }
    }

    static void dismissDownloadDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    private void newFileInFolder() {
        logMessage("newFileOnFolder()");
        driveService.createFile(fileName, fileSource, folderId).addOnSuccessListener(new DriveSuccessListener(this, 5)).addOnFailureListener(failureListener("newFileOnFolder"));
    }

    private void overwriteFileInFolder(String idFile) {
        logMessage("overwriteFileInFolder()");
        driveService.overwriteFile(fileName, fileSource, folderId, idFile).addOnSuccessListener(new DriveSuccessListener(this, 2)).addOnFailureListener(failureListener("overwriteFileInFolder"));
    }

    void onFolderCreated(String result) {
        folderId = result;
        logMessage("Folder was created successfully!");
        executeAction(false);
    }

    /**
     * Joins the caller name and the exception message, so "searchAppFolder" shows as
     * "searchAppFolder(): " plus the message. It also hides the progress bar and reveals the close
     * button so the user can leave.
     */
    void onFailure(String callerMethod, Exception exception) {
        String message = callerMethod + "(): " + exception.getMessage();
        logMessage(message);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    private void renameAppFolder() {
        logMessage("renameAppFolder()");
        driveService.renameFolder(folderId, folderAppName).addOnSuccessListener(new DriveSuccessListener(this, 0)).addOnFailureListener(failureListener("renameAppFolder"));
    }

    private void restore(java.io.File file) {
        // The downloaded file is copied over the path of the app database named "database", and
        // the outcome picks either an information dialog or an attention dialog.
        java.io.File databaseFile = new java.io.File(context.getDatabasePath("database").toString());

        boolean success = backupManager.copyFile(file, databaseFile);
        if (success) {
            String message = file.getName();
            customDialog.showDialog(R.string.message_information_02, message, R.layout.dialog_information);
        } else {
            customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    private void searchAppFolder() {
        logMessage("searchAppFolder()");
        // Index 1 sends the matching folders to onAppFolderSearched.
        driveService.queryFolders().addOnSuccessListener(new DriveSuccessListener(this, 1)).addOnFailureListener(failureListener("searchAppFolder"));
    }

    private void searchFileOnFolder() {
        logMessage("searchFileOnFolder() -> " + fileName);
        // Index 6 routes the folder listing to onFileSearched, which chooses between overwriting
        // and creating a new file.
        driveService.queryFiles(folderId).addOnSuccessListener(new DriveSuccessListener(this, 6)).addOnFailureListener(failureListener("searchFileOnFolder"));
    }

    private void setListFiles(FileList result) {
        // Only .db, .sqlite and .string files enter listFiles; each call appends to the list.
        for (File file : result.getFiles()) {

            String name = file.getName();
            String date = getDate(name);
            String type = getType(name);

            String ext = getExtension(name);
            switch (ext) {
                case "db":
                case "sqlite":
                case "string":
                    ModelFileBackup model = new ModelFileBackup(name, date, type, file.getId());
                    listFiles.add(model);
                    break;

            }
        }
        // Every fill ends in a cleanup pass, so even listing backups for the dialog can delete old
        // automatic ones from Drive.
        cleanBackupFolder();
    }

    private void showDialogBackups() {
        Dialog dialogBackups = customDialog.buildDialog(R.layout.dialog_backups, true);
        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        ListView listBackups = customDialog.setListViewDialog(R.id.listBackups, 1);
        View buttonDeleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textEmail.setText(email);
        // The delete-all button is disabled for an empty list, but it is hidden in every case a
        // few lines below.
        if (listFiles.isEmpty()) buttonDeleteAll.setEnabled(false);

        titleDialog.setText(R.string.drive);
        buttonDeleteAll.setVisibility(View.INVISIBLE);
        AdapterFileBackup adapterFileBackup = new AdapterFileBackup(context, listFiles, 2);
        listBackups.setAdapter(adapterFileBackup);
        // The clicked position is read against listFiles, the same list given to the adapter.
        listBackups.setOnItemClickListener((parent, view, position, id) -> {
            ModelFileBackup model = listFiles.get(position);
            startDownload(model.getFileName(), model.getFileId());
        });

        buttonClose.setOnClickListener(v -> {
            logMessage("Session is over...");
            dialogBackups.dismiss();
            onBackPressed();
        });
        // Any dismissal of the dialog also ends the activity.
        dialogBackups.setOnDismissListener(dialogInterface -> {
            logMessage("Session is over...");
            dialogBackups.dismiss();
            onBackPressed();
        });
    }

    private Dialog showDialogDownloading() {
        Dialog dialogDownloading = new Dialog(context);
        dialogDownloading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDownloading.setContentView(R.layout.dialog_connection);
        dialogDownloading.setCancelable(true);
        dialogDownloading.show();

        ImageView imageLogo = dialogDownloading.findViewById(R.id.imageLogo);
        TextView textTitle = dialogDownloading.findViewById(R.id.textTitle);

        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        // These assignments repoint the shared status fields at the dialog's views, so later
        // updateMessage and onFailure calls write into this dialog instead of the activity layout.
        progressAction = dialogDownloading.findViewById(R.id.progressAction);
        textMessage = dialogDownloading.findViewById(R.id.textMessage);
        textFileName = dialogDownloading.findViewById(R.id.textFileName);
        textMessage.setText(R.string.message_dropbox_02);

        buttonClose = dialogDownloading.findViewById(R.id.buttonClose);
        // Stays hidden until updateMessage or onFailure reveals it.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new DriveDialogClickListener(dialogDownloading, 0));

        return dialogDownloading;
    }

    private void showDialogRestoreBackup(java.io.File file) {
        Dialog dialogRestoreBackup = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_04);

        buttonOk.setOnClickListener(v -> {
            dialogRestoreBackup.dismiss();
            restore(file);
        });
        buttonCancel.setOnClickListener(new DriveDialogClickListener(dialogRestoreBackup, 1));
    }

    private void signInGoogleDrive() {
        logMessage("signInGoogleDrive()");
        // Requests the same drive.file scope used later for the Drive credential, plus the email
        // that is shown after sign-in.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestEmail()
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        Intent signInIntent = client.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Sorting in ascending text order by date and then reversing gives newest first, with
     * empty-date entries last.
     */
    private void sortListFiles() {
        Collections.sort(listFiles, DriveV3::compareBackupDates);
        Collections.reverse(listFiles);
    }

    private void startDownload(String name, String id) {
        logMessage("startDownload() -> " + name);
        Dialog dialog = showDialogDownloading();
        // BackupManager supplies the local target for this name. On success, the progress dialog
        // closes and the restore confirmation opens for that file.
        java.io.File file = backupManager.getFileContainer(name);
        driveService.downloadFile(file, id).addOnSuccessListener(result -> {
            logMessage("Download finished!");
            dialog.dismiss();
            updateMessage(R.string.message_file_downloaded, name);
            showDialogRestoreBackup(file);
        }).addOnFailureListener(failureListener("startDownload"));
    }

    /**
     * Used when a file step ends: it shows the file name and the close button and hides the
     * progress bar.
     */
    private void updateMessage(int newMessage, String fileName) {
        textMessage.setText(newMessage);
        textFileName.setText(fileName);
        textFileName.setVisibility(View.VISIBLE);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * showClose switches between a finished state, with the close button, and a working state,
     * with the progress bar.
     */
    private void updateMessage(int newMessage, boolean showClose) {
        textMessage.setText(newMessage);
        if (showClose) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        } else {
            buttonClose.setVisibility(View.GONE);
            progressAction.setVisibility(View.VISIBLE);
        }
    }

}
