/*
 * Tests the data kept on the device: SQLite backups made by hand and automatically, a JSON backup
 * read back through RestoreBackupFromJson, the reset, the statistics dialog, the test-data filler,
 * and report export and sharing. Movements are written by a helper with a fixed time and sign, and
 * are read back as strings ordered by amount, so a list taken before a change can be compared with
 * one taken after a restore. Tasks run with executeOnBackground are awaited by idling the main
 * looper over many short sleeps.
 */
package mic.app.gastosdiarios.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.CreateJsonBackup;
import mic.app.gastosdiarios.server.RestoreBackupFromJson;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    /** Lets background work finish and its result reach the main thread. */
    private static void idle() {
        // 40 rounds of idling with 25 ms sleeps, about one second of real time for background
        // threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static Activity activity() {
        // The database screen serves as the host activity, giving the context and the window for
        // dialogs.
        return Robolectric.buildActivity(ActivityDatabase.class).setup().get();
    }

    private static void movement(Context context, String account, String category, String amount, String date) {
        Functions functions = new Functions(context);
        // Each movement is an expense at 10:30 am, with its date_idx computed from that date and
        // time.
        new Database(context).writeMovement(0, account, category, amount, "-", "test", date, "10:30 am",
                functions.getDateIdx(date, "10:30 am"), "", "", true, false);
    }

    private static List<String> amounts(Context context) {
        Database database = new Database(context);
        List<String> list = new ArrayList<>();
        // Rows are ordered by amount, so two snapshots of the same rows compare equal as lists.
        Cursor cursor = database.getCursorOrder("table_movements", "*", "amount");
        while (cursor.moveToNext()) {
            list.add(database.getString(cursor, "account") + " " + database.getString(cursor, "category") + " "
                    + database.getDouble(cursor, "amount") + " " + database.getString(cursor, "date")
                    + " " + database.getString(cursor, "time"));
        }
        cursor.close();
        return list;
    }

    private static int rows(Context context, String table) {
        // Row count of a table, as Database reports it.
        return new Database(context).getCount(table, "rows");
    }

    @Test
    public void backupOnDeviceIsFoundAgainAndRestoresTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        movement(context, "Cash", "Food", "12.5", "03/05/2024");
        movement(context, "Cash", "Rent", "900", "04/05/2024");
        List<String> backedUp = amounts(context);

        BackupManager backupManager = new BackupManager(context);
        // The first element of the returned array carries the outcome, and "success" is expected.
        assertEquals("success", backupManager.createBackupOnDevice("database.sqlite")[0]);
        // With true, the list holds the backup just made; the next test passes false to list the
        // automatic backups.
        List<ModelFileBackup> found = new BackupManager(context).createListBackups(true);
        assertEquals(1, found.size());
        assertEquals("database.sqlite", found.get(0).getFileName());

        // A change after the backup is undone by the restore
        movement(context, "Cash", "Taxi", "7", "05/05/2024");
        new Database(context).delete("table_movements", "category='Food'");
        assertTrue(backupManager.restoreBackup(found.get(0).getFileName()));
        assertEquals(backedUp, amounts(context));
    }

    @Test
    public void automaticBackupIsMadeOncePerDayOnTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        movement(context, "Cash", "Food", "12.5", "03/05/2024");
        BackupManager backupManager = new BackupManager(context);
        backupManager.createAutomaticBackup();
        // A second call on the same day must not add a second automatic backup.
        backupManager.createAutomaticBackup();

        List<ModelFileBackup> automatic = backupManager.createListBackups(false);
        assertEquals(1, automatic.size());
        assertEquals(26, automatic.get(0).getFileName().length());
        assertEquals(context.getString(R.string.automatic), automatic.get(0).getFileFormat());
        // The recorded backup date must begin with today's date.
        assertTrue(backupManager.getBackupDate().startsWith(new Functions(context).getDate()));
    }

    @Test
    public void jsonBackupIsReadBackByRestoreBackupFromJson() throws Exception {
        Activity activity = activity();
        Database database = new Database(activity);
        database.writeAccount(0, "Wallet", "", 50, "+", "USD", 1, "cash", 0, 0, 0, 1000, 1000, true, true, true);
        database.writeCategory(0, "Wallet", "Books", "empty_image", "-", false);
        movement(activity, "Wallet", "Books", "30", "10/06/2024");
        movement(activity, "Wallet", "Gone", "5", "11/06/2024");
        // Adds an automatic rule so the restore must also bring back table_automatics.
        database.writeAutomatic(0, "Salary", 3, 0, 1, true, "Wallet", "Books", 2000, "+", "", "op7",
                "01/06/2024", "01/07/2024");
        List<String> backedUp = amounts(activity);

        // The server hands the tables back as a list of {table, records}
        JSONObject tables = new CreateJsonBackup(activity).getTables("7");
        JSONArray content = new JSONArray();
        // Rewraps each table of the backup object as one {table, records} entry of the content
        // array.
        for (Iterator<String> keys = tables.keys(); keys.hasNext(); ) {
            String table = keys.next();
            content.put(new JSONObject().put("table", table).put("records", tables.getJSONArray(table)));
        }
        // A movement added after the backup that the restore must remove.
        movement(activity, "Wallet", "Taxi", "7", "12/06/2024");

        // The restore runs on a background thread; idle() lets it finish before the checks.
        new RestoreBackupFromJson(activity, new JSONObject().put("content", content), null).executeOnBackground();
        idle();

        assertEquals(backedUp, amounts(activity));
        // One automatic rule after the restore means it was restored once and not doubled.
        assertEquals(1, rows(activity, "table_automatics"));
        // The restore must not leave a second Wallet account.
        assertEquals(1, new Database(activity).getCursorWhere("table_accounts", "*", "account='Wallet'", "").getCount());
    }

    @Test
    public void eraseLeavesTheTablesAsTheResetMakesThem() {
        Activity activity = activity();
        movement(activity, "Cash", "Food", "12.5", "03/05/2024");
        new Database(activity).writeAutomatic(0, "Rent", 3, 0, 1, true, "Cash", "Rent", 900, "-", "", "op1",
                "01/05/2024", "01/06/2024");

        // The reset runs in the background, so idle() comes before the row counts.
        new ResetDatabase(activity).executeOnBackground();
        idle();

        assertEquals(0, rows(activity, "table_movements"));
        assertEquals(0, rows(activity, "table_automatics"));
        assertEquals(0, rows(activity, "table_budgets"));
        // The first-run accounts and cards are written again
        assertTrue(rows(activity, "table_accounts") > 0);
        assertTrue(rows(activity, "table_cardviews") > 0);
    }

    @Test
    public void statisticsDialogCountsTheRows() {
        Activity activity = activity();
        movement(activity, "Cash", "Food", "12.5", "03/05/2024");
        movement(activity, "Cash", "Rent", "900", "04/05/2024");

        activity.findViewById(R.id.buttonDetails).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first row of the dialog shows the movement count, 2 here; the fifth shows the
        // account count.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.database_row_1)).getText().toString());
        assertEquals(String.valueOf(rows(activity, "table_accounts")),
                ((TextView) dialog.findViewById(R.id.database_row_5)).getText().toString());
    }

    @Test
    public void testDataFillerWritesMovements() {
        Activity activity = activity();
        // The filler must write more than 100 movements and exactly 3 budgets.
        new FillDatabase(activity).executeOnBackground();
        idle();
        assertTrue(rows(activity, "table_movements") > 100);
        assertEquals(3, rows(activity, "table_budgets"));
    }

    @Test
    public void exportOfAReportWritesXlsAndCsvBehindTheLicenceAndSharesIt() throws Exception {
        Activity activity = activity();
        List<ModelExport> listExport = new ArrayList<>();
        listExport.add(new ModelExport(1, "Food", 120.5));
        listExport.add(new ModelExport(2, "Rent", 900));
        List<String[]> listCSV = new ArrayList<>();
        listCSV.add(new String[]{"1", "Food", "120.50"});
        listCSV.add(new String[]{"2", "Rent", "900.00"});
        // The folder where the exported files are expected to land.
        File folder = new FileManager(activity).getFolderTemporary();

        // XLS (the default format)
        new FileShare(activity).setFileExcelFromReportByCategory("Report", "May 2024", listCSV, listExport);
        // Send in the share dialog; after the background work, the newest dialog is the licence
        // dialog for an unpaid user.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSend).performClick();
        idle();
        // An unpaid user gets the licence dialog; its video offer loads no ad
        TextView watchVideo = ShadowDialog.getLatestDialog().findViewById(R.id.textWatchVideo);
        assertEquals(activity.getString(R.string.rewarded_not_available), watchVideo.getText().toString());
        assertFalse(watchVideo.isEnabled());
        // The file was written before the check
        File xls = newest(folder, ".xls");
        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet sheet = workbook.getSheet(0);
        assertNotNull(sheet.findCell("Food"));
        assertNotNull(sheet.findCell("Rent"));
        workbook.close();

        // CSV, chosen in the share dialog: the file's name takes its extension
        new FileShare(activity).setFileExcelFromReportByCategory("Report", "May 2024", listCSV, listExport);
        Dialog share = ShadowDialog.getLatestDialog();
        // Opening the format spinner shows a list dialog, and position 1 picks CSV.
        share.findViewById(R.id.spinnerFormat).performClick();
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.listView).performItemClick(null, 1, 0);
        share.findViewById(R.id.buttonSend).performClick();
        idle();
        File csv = newest(folder, ".csv");
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // Each row's fields are quoted and each field is followed by a comma.
        assertTrue(text.contains("\"1\",\"Food\",\"120.50\","));
        assertTrue(text.contains("\"2\",\"Rent\",\"900.00\","));

        // Sharing it goes through the system chooser
        new AppChooser(activity).open(csv.getName());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith(csv.getName()));
    }

    private static File newest(File folder, String extension) {
        File newest = null;
        File[] files = folder.listFiles();
        assertNotNull(files);
        for (File file : files) {
            // With >=, a file with the same timestamp that comes later in the listing wins; a
            // missing file fails the test.
            if (file.getName().endsWith(extension) && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        assertNotNull(newest);
        return newest;
    }
}
