/*
 * Wraps a Drive v3 client so that each file or folder operation runs off the calling thread and
 * returns a Play Services Task for callers to chain listeners on. Every request goes to one
 * single-thread executor, so operations run one at a time in the order submitted. Upload,
 * overwrite and folder listing are inline lambdas. The other operations hand this service and
 * their arguments to DriveQueryTask or DriveFileTask. The static run* methods take a service
 * instance, reach its private client and perform one blocking Drive request each. Tasks are raw,
 * so callers cast the result.
 */
package mic.app.gastosdiarios.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DriveService {
    private static final String TAG = "DRIVE_API_REST";
    /**
     * With one thread, a queued overwriteFile cannot start until an earlier createFile finishes;
     * the thread is never shut down here.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveClient;

    public DriveService(Drive driveClient) {
        this.driveClient = driveClient;
    }

    /**
     * filePath is a local file path. The task resolves to the new Drive file id, or to null when
     * that path does not exist. The file is uploaded as text/plain into folderId.
     */
    public final Task createFile(final String fileName,
                                 final String filePath,
                                 final String folderId
    ) {
        // Tasks.call runs the callable on the executor; any exception thrown inside, such as an
        // IOException from execute, fails the returned task.
        return Tasks.call(executor, () -> {
            com.google.api.services.drive.model.File metadata =
                    new com.google.api.services.drive.model.File()
                            .setParents(Collections.singletonList(folderId))
                            .setMimeType("text/plain")
                            .setName(fileName);
            File fileContent = new File(filePath);
            // A missing local file resolves the task to null rather than failing it, so success
            // listeners must check for null.
            if (!fileContent.exists()) {
                Log.i(TAG, "File not found: " + fileContent);
                return null;
            }
            FileContent mediaContent = new FileContent("text/plain", fileContent);
            com.google.api.services.drive.model.File file = driveClient.files().create(metadata, mediaContent)
                    .execute();
            return file.getId();
        });
    }

    /**
     * The result type of the task is set by DriveQueryTask, not here.
     */
    public final Task queryFiles(String parent) {
        return Tasks.call(executor, new DriveQueryTask(this, parent, 2));
    }

    public final Task createFolder(String folderName) {
        return Tasks.call(executor, new DriveQueryTask(this, folderName, 1));
    }

    public final Task downloadFile(File targetFile,
                                   String fileId
    ) {
        return Tasks.call(executor, new DriveFileTask(this, targetFile, fileId));
    }

    public final Task overwriteFile(final String fileName,
                                    final String filePath,
                                    final String folderId,
                                    final String fileId
    ) {
        return Tasks.call(executor, () -> {
            com.google.api.services.drive.model.File metadata =
                    new com.google.api.services.drive.model.File()
                            .setParents(Collections.singletonList(folderId))
                            .setMimeType("text/plain")
                            .setName(fileName);
            File fileContent = new File(filePath);
            if (!fileContent.exists()) {
                Log.i(TAG, "File not found: " + fileContent);
                return null;
            }
            // Delete old file
            driveClient.files().delete(fileId).execute();
            FileContent mediaContent = new FileContent("text/plain", fileContent);
            com.google.api.services.drive.model.File file = driveClient.files().create(metadata, mediaContent)
                    .execute();
            // Returns the id of the newly created file, which differs from fileId; callers must
            // store it for later overwrites.
            return file.getId();

        });
    }

    public final Task deleteFile(String fileId) {
        return Tasks.call(executor, new DriveQueryTask(this, fileId, 0));
    }

    public final Task queryFolders() {
        // Lists folders anywhere the user can see, with no name or parent filter; execute returns
        // only the first page of the FileList.
        return Tasks.call(executor, () -> driveClient.files().list()
                .setQ("mimeType='application/vnd.google-apps.folder'")
                .execute());
    }

    public final Task renameFolder(String fileId, String newFileName) {
        // Uses the same DriveFileTask class as downloadFile but with a String name, passed before
        // the id, unlike this method's parameter order.
        return Tasks.call(executor, new DriveFileTask(this, newFileName, fileId));
    }

    /**
     * Update the name of a file in Drive.
     */
    public static String runRenameFolder(DriveService driveService, String newFolderName, String folderId) throws IOException {
        com.google.api.services.drive.model.File file =
                new com.google.api.services.drive.model.File()
                .setMimeType("application/vnd.google-apps.folder").setName(newFolderName);
        com.google.api.services.drive.model.File updatedFile = driveService.driveClient.files().update(folderId, file).execute();
        return updatedFile.getId();
    }

    public static String runCreateFolder(DriveService driveService, String folderName) throws IOException {
        com.google.api.services.drive.model.File metadata =
                new com.google.api.services.drive.model.File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName(folderName);

        com.google.api.services.drive.model.File folder = driveService.driveClient.files().create(metadata)
                .execute();
        if (folder == null) {
            throw new IOException("Null result when requesting file creation.");
        }
        return folder.getId();
    }

    /**
     * Returns Void so it fits a Callable whose task resolves to null.
     */
    public static Void runDeleteFile(DriveService driveService, String fileId) throws IOException {
        driveService.driveClient.files().delete(fileId).execute();
        return null;
    }

    public static Void runDownloadFile(DriveService driveService, File targetFile, String fileId) throws IOException {
        // FileOutputStream creates or truncates targetFile before the request runs, so a failed
        // download leaves it empty or partial; try-with-resources still closes it.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            driveService.driveClient.files().get(fileId).executeMediaAndDownloadTo(fos);
        }
        return null;
    }

    public static FileList runQueryFiles(DriveService driveService, String parent) throws IOException {
        // The parent id is placed verbatim inside quotes; parent "abc" yields
        // mimeType='text/plain' and 'abc' in parents. The "drive" space excludes the app data
        // folder.
        return driveService.driveClient
                .files()
                .list()
                .setQ("mimeType='text/plain' and '" + parent + "' in parents")
                .setSpaces("drive")
                .execute();
    }

}
