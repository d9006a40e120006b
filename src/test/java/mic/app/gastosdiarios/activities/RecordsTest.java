/*
 * Robolectric tests of adding, editing, copying, deleting and searching movements, attaching a
 * photo, and using frequent records. Each test drives the real screens, then checks
 * table_movements or table_records with SQL. ActivityAddRecords opens on the page stored under
 * "pager_index"; the movement list and frequent records are fragments added to a bare
 * AppCompatActivity. Dialogs are reached through ShadowDialog.getLatestDialog or through the
 * fragment manager by tag. The main looper is idled after each click so queued work runs before
 * the next step, and waitForList gives the movement list time to fill before it is counted.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Each test builds a new Database and Functions on the application.
     */
    private Database db;
    private Functions functions;

    @Before
    public void setUp() {
        db = new Database(RuntimeEnvironment.getApplication());
        functions = new Functions(RuntimeEnvironment.getApplication());
    }

    private void idle() {
        // Runs the tasks now queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String where, String... args) {
        // where is pasted into the SQL and only args are bound. try-with-resources closes the
        // cursor even if the read throws.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM table_movements WHERE " + where, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private String value(String column, String where, String... args) {
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM table_movements WHERE " + where, args)) {
            // Gives the first column of the first row, or null when no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Writes a movement dated now in the first selected account, with a date index from
     * getUniqueDateIdx. It returns the largest _id, taken to be the row just written.
     */
    private long write(String category, String amount, String sign, String detail) {
        String date = functions.getDate();
        String time = functions.getTime();
        String account = db.getFirstSelectedAccount();
        db.writeMovement(0, account, category, amount, sign, detail, date, time, db.getUniqueDateIdx(date, time), "", "", true, false);
        return Long.parseLong(value("MAX(_id)", "1=1"));
    }

    /** Clicks row `position` of the list in the dialog shown last. */
    private void pickFromLatestDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // getView makes the clicked view because the dialog's list has not been laid out. The item
        // id comes from the adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    private ActivityAddRecords openAddRecords(int page) {
        // The page index is stored before the build, so the activity opens on that page.
        functions.getSharedPreferences().edit().putInt("pager_index", page).apply();
        ActivityAddRecords activity = Robolectric.buildActivity(ActivityAddRecords.class).setup().get();
        idle();
        return activity;
    }

    private <T extends Fragment> T page(ActivityAddRecords activity, Class<T> type) {
        // The class must match exactly; a subclass of type does not count. If none matches, the
        // AssertionError names the missing page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return type.cast(f);
        }
        throw new AssertionError("page not shown: " + type);
    }

    /** Types the amount through the calculator, then picks a category, a date and a note, and saves. */
    private void fillAndSave(ActivityAddRecords activity, Fragment page, String day) {
        View v = page.requireView();
        v.findViewById(R.id.imageCalculator).performClick();
        idle();
        // The calculator is a dialog fragment found by its tag once the idle has shown it.
        DialogFragment calculator = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_CALCULATOR");
        View c = calculator.requireView();
        // 2 then 5 give 25, the amount the add tests check.
        c.findViewById(R.id.button2).performClick();
        c.findViewById(R.id.button5).performClick();
        // "=" with no operation pending keeps the number typed
        c.findViewById(R.id.buttonResult).performClick();
        // Yes copies the calculator's value into the page's amount field.
        c.findViewById(R.id.buttonYes).performClick();
        idle();

        v.findViewById(R.id.spinnerCategory).performClick();
        // The category list opens as a dialog, and its first row is taken.
        pickFromLatestDialog(0);

        v.findViewById(R.id.textDate).performClick();
        idle();
        DialogFragment calendar = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_CALENDAR");
        CalendarView calendarView = calendar.requireView().findViewById(R.id.calendarView);
        Calendar date = Calendar.getInstance();
        // The day string is set in the year and month fixed here, which gives the date string
        // addExpense checks.
        date.set(2024, Calendar.MARCH, Integer.parseInt(day));
        calendarView.setDate(date.getTimeInMillis());
        calendar.requireView().findViewById(R.id.buttonOk).performClick();
        idle();

        ((EditText) v.findViewById(R.id.editDetail)).setText("note " + day);
        // Save is the activity's button, not the page's, so it saves the page now shown.
        activity.findViewById(R.id.actionButtonSave).performClick();
        idle();
    }

    @Test
    public void addExpense() {
        ActivityAddRecords activity = openAddRecords(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        FragmentAddExpense page = page(activity, FragmentAddExpense.class);
        String account = ((TextView) page.requireView().findViewById(R.id.spinnerAccount)).getText().toString();
        // The account name is pasted into the getSum filter, and the total is read before anything
        // is saved.
        double before = db.getSum("-", "account='" + account + "'");

        // An empty amount is refused with the attention message
        activity.findViewById(R.id.actionButtonSave).performClick();
        // Save is pressed with the amount still empty.
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.message_attention_01), message.getText().toString());
        // The refused save must not have written the row the test adds later.
        assertEquals(0, count("detail='note 14'"));

        fillAndSave(activity, page, "14");
        // Exactly one row must match the note, sign, picked date, amount and account.
        assertEquals(1, count("detail='note 14' AND sign='-' AND date='14/03/2024' AND amount=25 AND account=?", account));
        // The account's expense total rises by 25, compared with a tolerance of 0.001.
        assertEquals(before + 25, db.getSum("-", "account='" + account + "'"), 0.001);
        // the form is cleared for the next record
        assertEquals("", ((EditText) page.requireView().findViewById(R.id.editAmount)).getText().toString());
    }

    @Test
    public void addIncome() {
        ActivityAddRecords activity = openAddRecords(ActivityAddRecords.FRAGMENT_ADD_INCOME);
        FragmentAddIncome page = page(activity, FragmentAddIncome.class);
        String account = ((TextView) page.requireView().findViewById(R.id.spinnerAccount)).getText().toString();
        // Same flow as addExpense, but on the income page, which stores sign "+".
        double before = db.getSum("+", "account='" + account + "'");

        fillAndSave(activity, page, "15");
        assertEquals(1, count("detail='note 15' AND sign='+' AND amount=25 AND account=?", account));
        assertEquals(before + 25, db.getSum("+", "account='" + account + "'"), 0.001);
    }

    private FragmentMovementList openMovementList(AppCompatActivity host) {
        FragmentMovementList fragment = new FragmentMovementList();
        // commitNow adds the fragment at once, so its view exists when the list is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitForList(fragment);
        return fragment;
    }

    /** The list is read on a background thread and shown from the main looper. */
    private ListView waitForList(FragmentMovementList fragment) {
        ListView list = fragment.requireView().findViewById(R.id.listView);
        // 50 rounds of a 20 ms sleep and an idle, about one second in all. No condition is
        // checked, so a list that takes longer is counted before it is filled. An interrupt only
        // ends that round's sleep.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        return list;
    }

    private int positionOf(ListView list, long id) {
        // Matches the adapter's item ids with a database id; throws if the id is not listed.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) return i;
        }
        throw new AssertionError("not listed: " + id);
    }

    /**
     * Clicks the movement's row to open its options dialog, then picks an option: 0 edit, 1 copy,
     * 2 delete, as the test uses them. It returns the next activity started, which is null when
     * the option starts none.
     */
    private Intent menuOption(AppCompatActivity host, FragmentMovementList fragment, long id, int option) {
        ListView list = waitForList(fragment);
        int position = positionOf(list, id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
        idle();
        pickFromLatestDialog(option);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void editCopyAndDeleteMovement() {
        // The movement uses the first expense category of the account, so it is a valid one.
        long id = write(db.getListRowCategories("", "-", db.getFirstSelectedAccount(), false).get(0).getCategory(), "10", "-", "taxi");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentMovementList fragment = openMovementList(host);

        // edit
        Intent edit = menuOption(host, fragment, id, 0);
        assertEquals(ActivityEditRecords.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the started intent, so it gets the movement's extras.
        ActivityEditRecords editor = Robolectric.buildActivity(ActivityEditRecords.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editAmount)).setText("12");
        editor.findViewById(R.id.buttonSave).performClick();
        idle();
        // Saving the edit changes the existing row in place.
        assertEquals(12.0, Double.parseDouble(value("amount", "_id=" + id)), 0.001);

        // copy
        Intent copy = menuOption(host, fragment, id, 1);
        assertTrue(copy.getBooleanExtra("copy_record", false));
        ActivityEditRecords copier = Robolectric.buildActivity(ActivityEditRecords.class, copy).setup().get();
        // The copy is saved unchanged, so it adds a second row with the same note and amount.
        copier.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(2, count("detail='taxi' AND amount=12"));

        // delete, after confirming
        menuOption(host, fragment, id, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        assertEquals(0, count("_id=" + id));
        // Deleting the original leaves the copy.
        assertEquals(1, count("detail='taxi'"));

        // a copy of a transfer's movement is a new row; the transfer stays as it was
        String date = functions.getDate();
        String time = functions.getTime();
        // This row uses the Transfer category and passes true as its last flag, unlike the rows
        // from write.
        db.writeMovement(0, db.getFirstSelectedAccount(), "Transfer", "30", "-", "rent", date, time, db.getUniqueDateIdx(date, time), "", "", true, true);
        long transfer = Long.parseLong(value("MAX(_id)", "1=1"));
        // The copy intent is built by hand with the row's id and the copy_record extra.
        Intent copyTransfer = new Intent(host, ActivityEditRecords.class).putExtra("id", transfer).putExtra("copy_record", true);
        ActivityEditRecords transferCopier = Robolectric.buildActivity(ActivityEditRecords.class, copyTransfer).setup().get();
        ((EditText) transferCopier.findViewById(R.id.editAmount)).setText("45");
        transferCopier.findViewById(R.id.buttonSave).performClick();
        idle();
        // The transfer row keeps 30, and a separate row holds the 45.
        assertEquals(30.0, Double.parseDouble(value("amount", "_id=" + transfer)), 0.001);
        assertEquals(1, count("detail='rent' AND amount=45"));
    }

    @Test
    public void photoOfMovementShowsInPhotoScreen() throws Exception {
        long id = write(db.getListRowCategories("", "-", db.getFirstSelectedAccount(), false).get(0).getCategory(), "7", "-", "ticket");
        // A 20 by 10 PNG is written to the cache directory to be returned as the picked image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The permission is granted before the gallery click, so the click starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityEditRecords.class).putExtra("id", id);
        ActivityEditRecords editor = Robolectric.buildActivity(ActivityEditRecords.class, open).setup().get();
        editor.findViewById(R.id.imageGallery).performClick();
        idle();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picker's result is the file's Uri.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        LinearLayout row = (LinearLayout) editor.findViewById(R.id.imageCamera).getParent();
        // Once the picture is taken in, the row holding the camera button must have three
        // children.
        assertEquals(3, row.getChildCount());

        editor.findViewById(R.id.buttonSave).performClick();
        idle();
        String photos = value("picture", "_id=" + id);
        // The stored path is also the assertion's message, so a failure shows what was saved.
        assertTrue(photos, photos.contains("/photos/"));
        // The copy must exist at the path held in the Uri.
        assertTrue(new File(Uri.parse(photos).getPath()).exists());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), ActivityShowPhotos.class).putExtra("photos", photos);
        ActivityShowPhotos screen = Robolectric.buildActivity(ActivityShowPhotos.class, show).setup().get();
        ListView list = screen.findViewById(R.id.listPhotos);
        // A single stored path gives one list row, and its ImageView must have a drawable.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) list.getAdapter().getView(0, null, list)).getDrawable());
    }

    @Test
    public void frequentRecordFillsAddScreen() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentFrequentRecords records = new FragmentFrequentRecords();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, records).commitNow();
        idle();
        // The add button of the frequent records screen opens a dialog with description, amount
        // and category.
        records.requireView().findViewById(R.id.actionButtonAdd).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editDescription)).setText("Rent");
        ((EditText) dialog.findViewById(R.id.editAmount)).setText("300");
        dialog.findViewById(R.id.spinnerCategory).performClick();
        pickFromLatestDialog(0);
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
        // The frequent record is checked directly in table_records by its title.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM table_records WHERE title='Rent'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        ActivityAddRecords activity = openAddRecords(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        View page = page(activity, FragmentAddExpense.class).requireView();
        // imageDetail opens a dialog whose layoutButtons holds the frequent records, and its first
        // child is the one just saved.
        page.findViewById(R.id.imageDetail).performClick();
        idle();
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.layoutButtons);
        buttons.getChildAt(0).performClick();
        idle();
        // The regex removes a trailing separator and zeros, so "300.00" or "300,0" both become
        // "300"; "300.50" would stay as it is.
        assertEquals("300", ((EditText) page.findViewById(R.id.editAmount)).getText().toString().replaceAll("[.,]0+$", ""));
        assertEquals("Rent", ((EditText) page.findViewById(R.id.editDetail)).getText().toString());
        activity.findViewById(R.id.actionButtonSave).performClick();
        idle();
        // Saving the filled page writes one expense of 300 with the note Rent.
        assertEquals(1, count("detail='Rent' AND amount=300 AND sign='-'"));
    }

    @Test
    public void movementListSearchAndFilter() {
        String account = db.getFirstSelectedAccount();
        // The two movements use the account's first two expense categories, so the filter can tell
        // them apart.
        String food = db.getListRowCategories("", "-", account, false).get(0).getCategory();
        String other = db.getListRowCategories("", "-", account, false).get(1).getCategory();
        write(food, "5", "-", "lunch");
        write(food, "6", "-", "dinner");
        write(other, "7", "-", "bus");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentMovementList fragment = openMovementList(host);
        View v = fragment.requireView();
        ListView list = waitForList(fragment);
        // Exactly the three rows written here are expected in the list.
        assertEquals(3, list.getCount());

        v.findViewById(R.id.imageSearch).performClick();
        ((EditText) v.findViewById(R.id.editSearch)).setText("lunch");
        // Typing in the search field narrows the list to the one row whose detail matches.
        assertEquals(1, waitForList(fragment).getCount());
        v.findViewById(R.id.imageClose).performClick();
        // Closing the search brings all three rows back.
        assertEquals(3, waitForList(fragment).getCount());

        v.findViewById(R.id.imageFilter).performClick();
        v.findViewById(R.id.spinnerCategory).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int position = 0;
        while (!categories.getItemAtPosition(position).equals(other)) position++;
        pickFromLatestDialog(position);
        // Filtering by the second category leaves its single row.
        assertEquals(1, waitForList(fragment).getCount());

        v.findViewById(R.id.buttonClear).performClick();
        // Clearing the filter restores all three rows.
        assertEquals(3, waitForList(fragment).getCount());
    }
}
