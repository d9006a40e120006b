package mic.app.gastosdiarios.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders of the app's files: the documents folder, where exports and backups are kept, and the
 * temporary folder, where files are written before being sent.
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Copies source over target, replacing its content; false if either file can't be used.
     */
    public boolean copyFile(File source, File target) {
        // Both streams are closed even when the copy fails. Opening the output empties an existing
        // target first.
        try (FileInputStream input = new FileInputStream(source);
             FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream. With a non-empty buffer it never returns
            // 0, so every byte is copied.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile(): " + e.getMessage());
            return false;
        }
    }

    /**
     * The app's own documents folder on the external storage, which needs no permission; it is
     * created when missing.
     */
    public File getFolderDocuments() {
        return getFolder(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
    }

    public File getFolderTemporary() {
        // This folder is inside the cache folder, which the system may clear when storage runs
        // low.
        return getFolder(new File(context.getCacheDir(), "temporary"));
    }

    private File getFolder(File folder) {
        // A failed mkdirs is only logged, and the path is returned either way.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Folder not created: " + folder.getAbsolutePath());
        }
        return folder;
    }
}
