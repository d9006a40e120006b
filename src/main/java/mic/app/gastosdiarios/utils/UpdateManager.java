/*
 * Runs a flexible in-app update through the Play app update library. The constructor requests
 * update info and registers an install-state listener. An available flexible update starts the
 * download flow, and a finished download, whether seen at startup or through the listener, shows a
 * dialog whose button installs it. The listener removes itself once the install reports INSTALLED.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Button;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import mic.app.gastosdiarios.R;

public class UpdateManager
{
    // Constants

    private static final String TAG = "UPDATE_MANAGER";
    /**
     * The update flow reports its result back to the activity under this request code.
     */
    public static final int REQUEST_CODE_UPDATE = 1501;

    // Variables

    private final AppUpdateManager appUpdateManager;
    private final InstallStateUpdatedListener installStateUpdateListener;
    private final Context context;
    private final Activity activity;

    // Constructor

    public UpdateManager(Context context) {
        this.context = context;
        // The cast requires the context to be an Activity, because startFlow launches the flow
        // from it; any other Context throws ClassCastException.
        this.activity = (Activity) context;

        // Create an instance of the manager
        appUpdateManager = AppUpdateManagerFactory.create(context);

        // Get update info
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateInfo);

        // Listener that receives the update install state
        installStateUpdateListener = this::handleInstallState;

        // Registering here means state changes from a download started by startFlow reach
        // handleInstallState without any extra call.
        registerListener();
    }

    // ---------------------------------------------------------------------------------------------
    // Methods

    private void handleUpdateInfo(AppUpdateInfo info) {
        // Both checks matter: an update that is available but only allowed as an immediate update
        // starts no flow.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            Log.i(TAG, "Update available.");
            startFlow(info);
        } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            // A download that finished earlier but was not installed reports DOWNLOADED, so the
            // install dialog is offered instead of a new flow.
            showDialogCompleteUpdate(appUpdateManager);
        } else {
            Log.i(TAG, "No update available.");
        }
    }

    private void handleInstallState(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED)  // Apk is downloaded
        {
            Log.i(TAG, "state: DOWNLOADED");
            showDialogCompleteUpdate(appUpdateManager);
        } else if (state.installStatus() == InstallStatus.INSTALLED)  // Apk is installed
        {
            Log.i(TAG, "state: INSTALLED");
            // Unregistering uses the same listener object that was registered, which lets the
            // manager match and remove it.
            unregisterListener();
        } else {
            Log.i(TAG, "other state: " + state.installStatus());
        }
    }

    /** Display the dialog that lets the user install the downloaded update */
    private void showDialogCompleteUpdate(AppUpdateManager appUpdateManager) {
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_install_update, true);
        customDialog.setTextDialog(R.id.textLine1);

        Button buttonInstall = dialog.findViewById(R.id.buttonInstall);
        buttonInstall.setOnClickListener(v -> {
            appUpdateManager.completeUpdate();
            dialog.dismiss();
        });
    }

    private void startFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is only printed, and nothing retries it within this instance.
            e.printStackTrace();
        }
    }

    public void registerListener() {
        appUpdateManager.registerListener(installStateUpdateListener);
    }

    public void unregisterListener() {
        appUpdateManager.unregisterListener(installStateUpdateListener);
    }

}
