/*
 * Runs the backup, mail, password recovery and successor-app flows against two in-process HTTP
 * servers and checks what reaches them. startServers publishes their URLs and a sign-in account as
 * system properties, and stopServers stops both servers and clears those properties after each
 * test. serverApi builds ServerApi for one action and, when asked to, answers its sign-in request
 * with RESULT_OK. Replies come back on other threads, so each test polls with waitFor until the
 * screen text, a dialog or the server's records show the expected result, then asserts on them.
 */
package mic.app.gastosdiarios.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios.activities.ActivityDailyExpenses4Login;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;
import servers.AppApiServer;
import servers.DailyExpenses4Server;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private static final String EMAIL = "ana@example.com";
    /**
     * One application context is used throughout, so the activities built here and the Database
     * and Functions helpers share the same database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppApiServer appServer;
    private DailyExpenses4Server de4Server;

    @Before
    public void startServers() throws Exception {
        appServer = new AppApiServer();
        de4Server = new DailyExpenses4Server();
        System.setProperty("server_api_url", appServer.apiUrl());
        System.setProperty("server_mail_url", appServer.mailUrl());
        System.setProperty("de4_server_url", de4Server.url());
        System.setProperty("google_sign_in_account", EMAIL);
    }

    @After
    public void stopServers() {
        appServer.stop();
        de4Server.stop();
        // The same four properties set in startServers are cleared, so values from one test do not
        // carry into the next.
        for (String property : new String[]{"server_api_url", "server_mail_url", "de4_server_url", "google_sign_in_account"}) {
            System.clearProperty(property);
        }
    }

    /** Runs the main looper until the condition holds (replies come on Volley's threads). */
    private static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds of 25 ms looper time plus 25 ms of real sleep, about ten seconds of
        // real sleep in all. It then returns even if the condition is still false, so a timeout
        // shows up as the caller's next assertion failing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        // A last idle runs whatever the final reply posted before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity) {
        // Every screen checked this way shows its progress or result in textMessage.
        return ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
    }

    /** Opens ServerApi for an action; actions that need an account get the Google sign-in answer. */
    private ServerApi serverApi(int action, boolean signIn, String filePath) {
        Intent intent = new Intent(context, ServerApi.class).putExtra("server_action", action);
        // Only the mail action passes a file, so for the other actions the extra is left out
        // altogether.
        if (filePath != null) {
            intent.putExtra("server_file_path", filePath);
        }
        ServerApi activity = Robolectric.buildActivity(ServerApi.class, intent).setup().get();
        if (signIn) {
            // The sign-in activity is not run; its result is given straight back, and the empty
            // Intent is the whole answer.
            Intent signInIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, new Intent());
        }
        return activity;
    }

    private void movements() {
        Functions functions = new Functions(context);
        Database database = new Database(context);
        // Two rows of opposite sign and different days, so a restore that dropped the sign or the
        // date would not give back equal rows.
        database.writeMovement(0, "Cash", "Food", "12.5", "-", "lunch", "03/05/2024", "10:30 am",
                functions.getDateIdx("03/05/2024", "10:30 am"), "", "", true, false);
        database.writeMovement(0, "Cash", "Salary", "900", "+", "may", "04/05/2024", "09:00 am",
                functions.getDateIdx("04/05/2024", "09:00 am"), "", "", true, false);
    }

    private List<String> rows() {
        Database database = new Database(context);
        List<String> list = new ArrayList<>();
        // Rows come ordered by amount, which makes the list order the same before and after a
        // restore.
        Cursor cursor = database.getCursorOrder("table_movements", "*", "amount");
        while (cursor.moveToNext()) {
            // Each row becomes one string of account, category, amount, sign and date, so two
            // lists compare with a plain equals.
            list.add(database.getString(cursor, "account") + " " + database.getString(cursor, "category") + " "
                    + database.getDouble(cursor, "amount") + " " + database.getString(cursor, "sign") + " "
                    + database.getString(cursor, "date"));
        }
        cursor.close();
        return list;
    }

    @Test
    public void backupToTheServerAndRestoreBringBackTheRows() {
        movements();
        List<String> backedUp = rows();

        ServerApi upload = serverApi(ServerApi.UPLOAD_FILE, true, null);
        waitFor(() -> text(upload).equals(context.getString(R.string.message_saved_backup)));
        assertEquals(context.getString(R.string.message_saved_backup), text(upload));
        // The first backup stored for the account is the one just uploaded; it must hold both
        // movement rows.
        String idBackup = appServer.backupsOf(EMAIL).get(0);
        assertEquals(2, appServer.tablesOf(idBackup).optJSONArray("backup_movements").length());

        // The automatic backup uploads as well, then closes by itself
        ServerApi automatic = serverApi(ServerApi.UPLOAD_AUTOMATIC_BACKUP, true, null);
        // The automatic backup shows nothing to wait on, so the test waits until the activity
        // finishes itself, then checks that a second backup exists.
        waitFor(automatic::isFinishing);
        assertTrue(automatic.isFinishing());
        assertEquals(2, appServer.backupsOf(EMAIL).size());

        // The condition matches every row with a positive id, which empties the table so the
        // restore has to bring back both rows.
        new Database(context).delete("table_movements", "_id > 0");
        assertEquals(0, rows().size());

        serverApi(ServerApi.GET_FILE_LIST, true, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView listBackups = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        assertEquals(2, listBackups.getAdapter().getCount());
        // Position 0 of the two listed backups is restored; both hold the same two rows, so either
        // gives the same result.
        listBackups.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitFor(() -> rows().size() == 2);
        assertEquals(backedUp, rows());
    }

    @Test
    public void mailingTheDatabaseSendsTheFileToTheMailEndpoint() throws Exception {
        File file = new File(new FileManager(context).getFolderTemporary(), "daily_expenses.csv");
        // A small file is written in the app's temporary folder, so the test can compare the exact
        // bytes the server receives.
        Files.write(file.toPath(), "date;amount\n03/05/2024;12.5\n".getBytes(StandardCharsets.UTF_8));

        ServerApi activity = serverApi(ServerApi.SEND_EMAIL_FILE, true, file.getAbsolutePath());
        // The server's record is waited on first, then the screen message, since the two may come
        // in either order.
        waitFor(() -> !appServer.mails().isEmpty());
        waitFor(() -> text(activity).equals(context.getString(R.string.message_email_sent)));

        AppApiServer.Mail mail = appServer.mails().get(0);
        assertEquals(EMAIL, mail.fields.get("email"));
        assertEquals("daily_expenses.csv", mail.fileNames.get("file"));
        // The stored name and the bytes of the file part must match the file on disk.
        assertArrayEquals(Files.readAllBytes(file.toPath()), mail.files.get("file"));
        assertEquals(context.getString(R.string.message_email_sent), text(activity));
    }

    @Test
    public void passwordRecoveryMailsTheStoredPasswordAndReportsAServerDown() {
        // The recovery needs the stored password and the address to send it to; no sign-in is made
        // for this action.
        new Functions(context).getSharedPreferences().edit()
                .putString("password", "4321").putString("password_email", EMAIL).apply();

        ServerApi activity = serverApi(ServerApi.SEND_EMAIL_PASSWORD, false, null);
        waitFor(() -> !appServer.mails().isEmpty());
        waitFor(() -> text(activity).endsWith(EMAIL));
        AppApiServer.Mail mail = appServer.mails().get(0);
        assertEquals(EMAIL, mail.fields.get("email"));
        assertEquals("4321", mail.fields.get("password"));
        assertEquals(context.getString(R.string.password_message) + EMAIL, text(activity));
        // The message ends with a space before the address, so the text of password_message must
        // end with one.
        assertTrue(text(activity).endsWith(" " + EMAIL));

        // With the server stopped the request cannot reach it, and the screen then shows the error
        // with the method name in front.
        appServer.stop();
        ServerApi down = serverApi(ServerApi.SEND_EMAIL_PASSWORD, false, null);
        waitFor(() -> text(down).startsWith("requestSendMailPassword(): "));
        assertTrue(text(down).startsWith("requestSendMailPassword(): "));
    }

    @Test
    public void moveToTheSuccessorAppLogsInAndUploadsTheDatabase() throws Exception {
        movements();
        // addAccount returns the account's key, which is later used to find what the login
        // uploaded.
        int pkSubscription = de4Server.addAccount(EMAIL, "secret");

        ActivityDailyExpenses4 start = Robolectric.buildActivity(ActivityDailyExpenses4.class).setup().get();
        // buttonStep04 must open the login screen; its intent is then used to build that screen.
        start.findViewById(R.id.buttonStep04).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityDailyExpenses4Login.class.getName(), next.getComponent().getClassName());

        ActivityDailyExpenses4Login login = Robolectric.buildActivity(ActivityDailyExpenses4Login.class, next).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
        login.findViewById(R.id.buttonSend).performClick();
        // The progress dialog is taken right after the click and then polled, since the upload
        // result is written into its textMessage.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) progress.findViewById(R.id.textMessage)).getText().toString()
                .equals(login.getString(R.string.de4_message_uploaded)));

        JSONObject upload = de4Server.uploadOf(pkSubscription);
        assertNotNull(upload);
        assertEquals(EMAIL, upload.getString("email"));
        // The upload carries the address that logged in and the two movements written by
        // movements().
        assertEquals(2, upload.getJSONObject("content").getJSONArray("backup_movements").length());
        assertEquals(login.getString(R.string.de4_message_uploaded),
                ((TextView) progress.findViewById(R.id.textMessage)).getText().toString());
    }
}
