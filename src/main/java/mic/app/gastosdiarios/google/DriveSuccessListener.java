/*
 * Delivers a Drive task's success result to one DriveV3 callback chosen by index, casting the
 * result to the type that callback takes. DriveV3 creates a new listener for each request, passing
 * indices 0 to 7, so the index fixes which step of its flow runs next.
 */
package mic.app.gastosdiarios.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.FileList;

public final class DriveSuccessListener implements OnSuccessListener {
    public final DriveV3 activity;
    public final int index;

    public DriveSuccessListener(DriveV3 activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // Results pair with indices as follows: 1, 4 and 6 carry a FileList, 0, 2, 3 and 5 carry a
        // String, and 7 or any other value carries a GoogleSignInAccount. A mismatch throws
        // ClassCastException.
        switch (index) {
            case 0:
                activity.onFolderRenamed((String) result);
                return;
            case 1:
                activity.onAppFolderSearched((FileList) result);
                return;
            case 2:
                activity.handleFileOverwritten((String) result);
                return;
            case 3:
                activity.onFolderCreated((String) result);
                return;
            case 4:
                activity.onListFilesLoaded((FileList) result);
                return;
            case 5:
                activity.handleNewFileCreated((String) result);
                return;
            case 6:
                activity.onFileSearched((FileList) result);
                return;
            default:
                activity.handleSignInAccount((GoogleSignInAccount) result);
                return;
        }
    }
}
