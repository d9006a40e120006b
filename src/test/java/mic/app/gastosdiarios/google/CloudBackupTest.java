/*
 * Robolectric tests that run the cloud backup flows end to end against local fake servers: a Drive
 * upload, listing and restore through DriveV3, a Drive failure screen when nothing answers, and
 * Dropbox linking followed by upload and restore through DropboxV2. The backup tests seed two
 * movements, point the app at a fake server through system properties, drive the activities and
 * dialogs, then delete a row and check that the restore brings it back. Background network work is
 * awaited with waitFor, which keeps idling the main looper. stopServers runs after every test.
 */
package mic.app.gastosdiarios.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import servers.DriveServer;
import servers.DropboxServer;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * The Robolectric application context; every Database, Functions and BackupManager built here
     * uses it, so all of them share the same database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the tests that start a server set these fields; the Drive failure test leaves both
     * null, so the cleanup checks for null first.
     */
    private DriveServer drive;
    private DropboxServer dropbox;

    @After
    public void stopServers() {
        if (drive != null) drive.stop();
        if (dropbox != null) dropbox.stop();
        // Clearing the properties keeps one test's server address and account out of the next test
        // run in the same JVM.
        System.clearProperty("drive_root_url");
        System.clearProperty("dropbox_host");
        System.clearProperty("google_sign_in_account");
    }

    /** Runs the main looper while background calls finish, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Polls at most 200 times with a 25 ms sleep, about five seconds in all, and idles the
        // main looper each round so that UI updates posted by background threads can run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        // One last idle and a hard assertion make a timeout fail the test instead of returning
        // quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private void movement(String category, String amount) {
        Functions functions = new Functions(context);
        // Every seeded movement gets the same date and time, and its date index is derived from
        // those same two strings, so the rows differ only by category and amount.
        new Database(context).writeMovement(0, "Cash", category, amount, "-", "test", "03/05/2024", "10:30 am",
                functions.getDateIdx("03/05/2024", "10:30 am"), "", "", true, false);
    }

    private List<String> categories() {
        Database database = new Database(context);
        List<String> list = new ArrayList<>();
        // Rows come back ordered by amount: "12.5" sorts before "900", so the restore checks can
        // expect Food then Rent.
        Cursor cursor = database.getCursorOrder("table_movements", "*", "amount");
        while (cursor.moveToNext()) list.add(database.getString(cursor, "category"));
        cursor.close();
        return list;
    }

    /** Opens DriveV3 as FragmentDatabase does and answers the Google sign-in. */
    private DriveV3 startDrive(int action) {
        // The default upload source is the app's live database file, as given by BackupManager.
        return startDrive(action, new BackupManager(context).getFileDatabase());
    }

    private DriveV3 startDrive(int action, File file) {
        Intent intent = new Intent(context, DriveV3.class).putExtra("drive_action", action);
        // Only uploads carry the remote name and local path; a list request sends just the action.
        if (action == DriveV3.UPLOAD_FILE) {
            intent.putExtra("file_drive", "database.sqlite").putExtra("file_path", file.getAbsolutePath());
        }
        DriveV3 activity = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        // Setup starts the Google sign-in for a result, and the test answers it with RESULT_OK and
        // an empty intent before returning the activity.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it counts only while showing and containing the
        // view, so waitFor keeps polling until the expected dialog is on top.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    private static void clickItem(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both the position and
        // the id, which fires the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void driveBackupIsListedAndRestoresTheRows() throws Exception {
        drive = new DriveServer();
        System.setProperty("drive_root_url", drive.rootUrl());
        System.setProperty("google_sign_in_account", "user@example.com");
        movement("Food", "12.5");
        movement("Rent", "900");

        DriveV3 upload = startDrive(DriveV3.UPLOAD_FILE);
        waitFor(() -> text(upload, R.id.textMessage).equals(context.getString(R.string.message_file_uploaded)));
        // The fake server records the app folder first and the file second, and the file's first
        // parent must be that folder's id.
        DriveServer.Item folder = drive.items().get(0);
        DriveServer.Item file = drive.items().get(1);
        assertEquals(context.getString(R.string.app_name), folder.name);
        assertEquals("database.sqlite", file.name);
        assertEquals(folder.id, file.parents.get(0));

        // Overwriting it from a local file that is gone keeps the backup that is on Drive.
        DriveV3 missing = startDrive(DriveV3.UPLOAD_FILE, new File(context.getCacheDir(), "gone.sqlite"));
        waitFor(() -> text(missing, R.id.textMessage).equals(context.getString(R.string.message_file_uploaded)));
        assertEquals(List.of(folder, file), drive.items());

        // Deleting the Food row makes a successful restore visible as that row coming back.
        new Database(context).delete("table_movements", "category='Food'");
        DriveV3 restore = startDrive(DriveV3.GET_FILE_LIST);
        waitFor(() -> dialogWith(R.id.listBackups) != null);
        ListView list = dialogWith(R.id.listBackups).findViewById(R.id.listBackups);
        // Even after two uploads, only one backup is listed.
        assertEquals(1, list.getAdapter().getCount());
        clickItem(list, 0);
        // After an item is picked, a confirmation dialog with a body and an OK button must appear
        // before the restore runs.
        waitFor(() -> dialogWith(R.id.buttonOk) != null && dialogWith(R.id.textBody) != null);
        dialogWith(R.id.buttonOk).findViewById(R.id.buttonOk).performClick();
        assertEquals(List.of("Food", "Rent"), categories());
    }

    @Test
    public void driveDownShowsTheFailedStep() {
        // Loopback port 1 makes the connection fail. The message is then expected to name the
        // failed step, searchAppFolder(), and the close button becomes visible.
        System.setProperty("drive_root_url", "http://127.0.0.1:1/");
        System.setProperty("google_sign_in_account", "user@example.com");
        DriveV3 activity = startDrive(DriveV3.UPLOAD_FILE);
        waitFor(() -> text(activity, R.id.textMessage).startsWith("searchAppFolder(): "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonClose).getVisibility());
    }

    @Test
    public void dropboxLinkedThenBackupRestoresTheRows() throws Exception {
        dropbox = new DropboxServer("user@example.com");
        System.setProperty("dropbox_host", dropbox.host());
        movement("Food", "12.5");
        movement("Rent", "900");

        // Link: the settings switch opens the login screen, which hands over to Dropbox's
        // AuthActivity; the test plays the browser that comes back with the token.
        ActivityDropboxSettings settings = Robolectric.buildActivity(ActivityDropboxSettings.class).setup().get();
        ComponentName auth = new ComponentName(context, AuthActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("db-YOUR_DROPBOX_APP_KEY");
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect"));
        // AuthActivity and its callback filter are registered by hand only when no activity
        // already handles the callback URI.
        if (context.getPackageManager().queryIntentActivities(callback, 0).isEmpty()) { // not in the manifest
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(auth);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(auth, filter);
        }
        // Clicking the enabled switch starts the login screen, which in turn starts AuthActivity.
        settings.findViewById(R.id.textEnabled).performClick();
        ActivityController<ActivityDropboxLogin> login = Robolectric.buildActivity(ActivityDropboxLogin.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ActivityController<AuthActivity> authActivity = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // AuthActivity opens a browser intent, and its state query value must be echoed back in
        // the callback.
        Uri web = shadowOf(authActivity.get()).getNextStartedActivity().getData();
        // The callback carries token-1 as the secret and uid 42, which together stand for the
        // browser's answer.
        authActivity.newIntent(callback.setData(Uri.parse(callback.getDataString()
                + "?oauth_token=oauth2:&oauth_token_secret=token-1&uid=42&state=" + web.getQueryParameter("state"))));
        // Pausing and resuming the login screen lets it pick up the result. Afterwards ACCESS_KEY
        // holds token-1 and the dropbox flag is 1.
        login.pause().resume();
        assertEquals("token-1", new Functions(context).getSharedPreferences().getString("ACCESS_KEY", null));
        assertEquals(1, new Functions(context).getSharedPreferences().getInt("dropbox", 0));

        File database = new BackupManager(context).getFileDatabase();
        new DropboxV2(settings).startUploadBackup(database, false);
        // The upload runs in the background, so the test waits until the fake server has stored
        // something.
        waitFor(() -> !dropbox.items().isEmpty());
        // The backup lands in a folder named after the app.
        assertEquals("/" + context.getString(R.string.app_name) + "/database.sqlite", dropbox.items().get(0).path);

        new Database(context).delete("table_movements", "category='Food'");
        new DropboxV2(settings).requestBackupList();
        // The Dropbox backup list is shown as a DialogFragment rather than a plain dialog, so it
        // is found through the fragment manager.
        waitFor(() -> settings.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment));
        Fragment backups = settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        ListView list = backups.requireView().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        clickItem(list, 0);
        // Picking a backup shows a confirmation dialog, and pressing its OK button runs the
        // restore.
        waitFor(() -> dialogWith(R.id.textBody) != null);
        dialogWith(R.id.buttonOk).findViewById(R.id.buttonOk).performClick();
        assertEquals(List.of("Food", "Rent"), categories());
    }
}
