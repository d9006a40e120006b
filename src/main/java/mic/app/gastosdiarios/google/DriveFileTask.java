/*
 * Wraps one Drive file operation as a Callable: the chosen constructor fixes the mode, and call()
 * passes the stored file or id and string to the matching static DriveService method.
 */
package mic.app.gastosdiarios.google;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveFileTask implements Callable {

    public final int mode;
    public final DriveService service;
    public final Object argument;
    public final String text;

    /**
     * Mode 1 keeps the local file in argument and the id in text; call() hands both to
     * runDownloadFile.
     */
    public DriveFileTask(DriveService service, File file, String parentId) {
        mode = 1;
        this.service = service;
        argument = file;
        text = parentId;
    }

    /**
     * The new folder name is stored in text and the folder id in argument; the mode field is fixed
     * at 0.
     */
    public DriveFileTask(DriveService service, String newFolderName, String folderId) {
        this.mode = 0;
        this.service = service;
        text = newFolderName;
        argument = folderId;
    }

    @Override
    public final Object call() throws IOException {
        // The casts rely on the constructor used: mode 0 holds a String in argument, and mode 1
        // holds a File.
        switch (mode) {
            case 0:
                return DriveService.runRenameFolder(service, text, (String) argument);
            default:
                return DriveService.runDownloadFile(service, (File) argument, text);
        }
    }
}
