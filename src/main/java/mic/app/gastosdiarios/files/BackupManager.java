package mic.app.gastosdiarios.files;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Backups of the database file: copies on the device (the user's "database.sqlite" and the
 * automatic "database_yyyy-MM-dd.sqlite" ones), their list, restore and deletion, and the
 * automatic backup of the period set in FragmentDatabase, sent to the destination chosen there.
 */
public class BackupManager {

    private static final String TAG = "BACKUP_MANAGER";
    private static final String DATABASE_NAME = "database";
    private static final String USER_BACKUP = "database.sqlite";

    // Values of "backup_period", "backup_send_to" and "backup_connection" (FragmentDatabase)
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int SEND_TO_DEVICE = 0;
    private static final int SEND_TO_SERVER = 1;
    private static final int SEND_TO_DRIVE = 2;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    private final Context context;
    private final Functions functions;
    private final FileManager fileManager;
    private final SharedPreferences preferences;
    private final File folderBackups;

    public BackupManager(Context context) {
        this.context = context;
        functions = new Functions(context);
        fileManager = new FileManager(context);
        preferences = functions.getSharedPreferences();
        folderBackups = new File(fileManager.getFolderDocuments(), "backups");
        // A failed mkdirs is only logged; listFiles then returns null and the list of backups
        // comes out empty.
        if (!folderBackups.exists() && !folderBackups.mkdirs()) {
            Log.e(TAG, "Folder not created: " + folderBackups.getAbsolutePath());
        }
    }

    public boolean copyFile(File source, File target) {
        return fileManager.copyFile(source, target);
    }

    public File getFileDatabase() {
        return context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * The place of a backup on the device; a backup downloaded from Drive or Dropbox is saved there
     * too.
     */
    public File getFileContainer(String fileName) {
        return new File(folderBackups, fileName);
    }

    /**
     * Copies the database into the backups folder. Returns the status ("success" or "error"), the
     * file name and the path of the backup, which is the message FragmentDatabase shows.
     */
    public String[] createBackupOnDevice(String fileName) {
        File file = getFileContainer(fileName);
        // Only the status tells of a failed copy; the name and path are returned either way.
        String status = copyFile(getFileDatabase(), file) ? "success" : "error";
        return new String[]{status, fileName, file.getAbsolutePath()};
    }

    /**
     * A copy of the database in the temporary folder, to be sent; null if it can't be written.
     */
    public File createBackupTemp(String fileName) {
        File file = new File(fileManager.getFolderTemporary(), fileName);
        return copyFile(getFileDatabase(), file) ? file : null;
    }

    /**
     * Backups found on the device, newest first. With false only the automatic ones are listed,
     * without the user's own backup.
     */
    public List<ModelFileBackup> createListBackups(boolean withUserBackup) {
        List<ModelFileBackup> list = new ArrayList<>();
        File[] files = folderBackups.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                boolean isUserBackup = name.equals(USER_BACKUP);
                // Only .sqlite and .db files are listed; anything else in the folder is passed
                // over.
                if ((name.endsWith(".sqlite") || name.endsWith(".db")) && (withUserBackup || !isUserBackup)) {
                    list.add(new ModelFileBackup(name, getFileDate(name), getFileType(name), 0));
                }
            }
        }
        // Automatic names carry the date as yyyy-MM-dd, so descending names are newest first.
        Collections.sort(list, (a1, a2) -> a2.getFileName().compareToIgnoreCase(a1.getFileName()));
        return list;
    }

    public void deleteBackups() {
        File[] files = folderBackups.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.e(TAG, "Not deleted: " + file.getName());
                }
            }
        }
    }

    /**
     * Copies the backup over the database file.
     */
    public boolean restoreBackup(String fileName) {
        return copyFile(getFileContainer(fileName), getFileDatabase());
    }

    /**
     * Records the last backup (date, time and destination) and marks the current day, week and
     * month as done for the automatic backups.
     */
    public void saveBackupDate(int sendTo) {
        String today = functions.getDate();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("backup_date", today + " " + functions.getTime());
        editor.putInt("backup_date_send_to", sendTo);
        editor.putString("automatic_backup_daily", today);
        editor.putInt("automatic_backup_weekly", functions.getWeekInteger(today));
        // The date without its first 3 characters is the month mark; isBackupDue compares the same
        // part of today's date.
        editor.putString("automatic_backup_monthly", today.substring(3));
        editor.apply();
    }

    public String getBackupDate() {
        String date = preferences.getString("backup_date", "");
        if (date.isEmpty()) {
            return context.getString(R.string.never);
        }
        // Indexed by the stored destination: 0 device, 1 server, 2 Drive, 3 Dropbox. The stored
        // value must be 0 to 3.
        int[] destinations = {R.string.device, R.string.server, R.string.drive, R.string.dropbox};
        return date + " (" + context.getString(destinations[preferences.getInt("backup_date_send_to", SEND_TO_DEVICE)]) + ")";
    }

    /**
     * Makes the automatic backup when none was made yet in the current day, week or month. Drive
     * and Dropbox record the date themselves once the upload has finished.
     */
    public void createAutomaticBackup() {
        // With nothing stored the period is daily.
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        if (period == PERIOD_NEVER || !isBackupDue(period)) {
            return;
        }
        int sendTo = preferences.getInt("backup_send_to", SEND_TO_DEVICE);
        // Locale.ROOT keeps the digits ASCII, so the name has the 26 characters that getFileDate
        // and the newest-first sort read.
        String fileName = "database_" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + ".sqlite";

        if (sendTo == SEND_TO_DEVICE) {
            // The date is saved only when the copy succeeded, so a failed copy is tried again on
            // the next call.
            if (createBackupOnDevice(fileName)[0].equals("success")) {
                saveBackupDate(SEND_TO_DEVICE);
            }
        } else if (isConnectionAllowed()) {
            if (sendTo == SEND_TO_SERVER) {
                Intent intent = new Intent(context, ServerApi.class);
                intent.putExtra("server_action", ServerApi.UPLOAD_AUTOMATIC_BACKUP);
                context.startActivity(intent);
                // For the server the date is saved as soon as ServerApi is started, not when its
                // upload ends.
                saveBackupDate(SEND_TO_SERVER);
            } else {
                File file = createBackupTemp(fileName);
                // No temporary copy: nothing is sent and no date is saved, so the backup stays
                // due.
                if (file == null) {
                    return;
                }
                if (sendTo == SEND_TO_DRIVE) {
                    Intent intent = new Intent(context, DriveV3.class);
                    intent.putExtra("drive_action", DriveV3.UPLOAD_AUTOMATIC_BACKUP);
                    intent.putExtra("file_drive", fileName);
                    intent.putExtra("file_path", file.getAbsolutePath());
                    context.startActivity(intent);
                } else {
                    new DropboxV2(context).startUploadBackup(file, true);
                }
            }
        }
    }

    private boolean isBackupDue(int period) {
        String today = functions.getDate();
        if (period == PERIOD_DAILY) {
            // An empty stored date never equals today, so the first daily backup is always due.
            return !preferences.getString("automatic_backup_daily", "").equals(today);
        }
        if (period == PERIOD_WEEKLY) {
            return preferences.getInt("automatic_backup_weekly", 0) != functions.getWeekInteger(today);
        }
        // Any period other than daily and weekly counts as monthly.
        return !preferences.getString("automatic_backup_monthly", "").equals(today.substring(3));
    }

    /**
     * "Only Wi-Fi" lets a remote backup go only through a Wi-Fi network.
     */
    private boolean isConnectionAllowed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // No active network, or no capabilities for it, means no remote backup.
        if (capabilities == null) {
            return false;
        }
        // 1 allows any transport; any other stored value, 0 by default, needs Wi-Fi.
        return preferences.getInt("backup_connection", 0) == CONNECTION_WIFI_OR_CELLULAR
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // Automatic names are 26 characters ("database_" + yyyy-MM-dd + ".sqlite"), older ones 22
    // (".db"); both carry the date at characters 9 to 18.
    private String getFileDate(String fileName) {
        if (fileName.length() == 26 || (fileName.length() == 22 && fileName.endsWith(".db"))) {
            return fileName.substring(9, 19);
        }
        return "";
    }

    private String getFileType(String fileName) {
        if (fileName.equals(USER_BACKUP)) {
            return context.getString(R.string.user) + " sqlite";
        }
        return context.getString(R.string.automatic);
    }
}
