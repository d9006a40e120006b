/*
 * Wraps one Drive call that takes a single string as a Callable, chosen by mode: 0 deletes, 1
 * creates a folder, and anything else queries files.
 */
package mic.app.gastosdiarios.google;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveQueryTask implements Callable {

    public final int mode;
    public final DriveService service;
    public final String argument;

    public DriveQueryTask(DriveService service, String argument, int mode) {
        this.mode = mode;
        this.service = service;
        this.argument = argument;
    }

    @Override
    public final Object call() throws IOException {
        // Any mode other than 0 or 1 falls through to runQueryFiles, so an unexpected value runs a
        // query.
        switch (mode) {
            case 0:
                return DriveService.runDeleteFile(service, argument);
            case 1:
                return DriveService.runCreateFolder(service, argument);
            default:
                return DriveService.runQueryFiles(service, argument);
        }
    }
}
