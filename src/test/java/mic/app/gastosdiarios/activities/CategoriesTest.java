/*
 * Robolectric tests of ActivityEditCategories. They click the list, its dialogs and its action
 * buttons, then read table_categories and table_movements directly with SQL. setUp opens Database
 * on the application and keeps the first selected account. Each test writes the rows it needs
 * before open() builds the activity, because the list is filled when the activity starts. Rows are
 * found by name, then by database id, then by list position, so the clicks hit the intended row
 * whatever the sort order.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.files.Database;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * activity and listView are set only by open(), so the row helpers need open() to have run
     * first.
     */
    private ActivityEditCategories activity;
    private Database db;
    private ListView listView;
    private String account;

    @Before
    public void setUp() {
        db = new Database(RuntimeEnvironment.getApplication());
        // Every lookup and every row written by the tests is tied to this account.
        account = db.getFirstSelectedAccount();
    }

    private void open() {
        activity = Robolectric.buildActivity(ActivityEditCategories.class).setup().get();
        listView = activity.findViewById(R.id.listView);
    }

    // The screen opens on the expense tab ("-") of the first selected account.
    private String query(String column, String where, String... args) {
        // column and where are pasted into the SQL, and only the ? values are bound from args. The
        // result is the first column of the first row, or null when nothing matches; the tests use
        // null to check that a row is gone.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT " + column + " FROM table_categories WHERE " + where, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private long idOf(String category) {
        // Looks only among expense categories of the account. A missing name gives null, which
        // Long.parseLong rejects with a NumberFormatException.
        return Long.parseLong(query("_id", "category=? AND account=? AND sign='-'", category, account));
    }

    private int positionOf(long id) {
        // Compares adapter item ids with the database id. Failing with an AssertionError also
        // serves as the check that a row is listed.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.getItemIdAtPosition(i) == id) return i;
        }
        throw new AssertionError("row not listed: " + id);
    }

    private void clickRow(String category) {
        long id = idOf(category);
        int position = positionOf(id);
        // A fresh row view from getView is passed as the clicked view, because the ListView has
        // not been laid out and has no child rows.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, id);
    }

    private Dialog openNewCategory() {
        // The latest dialog is the new-category form the add button opened.
        activity.findViewById(R.id.actionButtonAdd).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addCategoryWithIcon() {
        open();
        // seeded expense categories are listed
        assertTrue(listView.getCount() > 0);

        // Clicking the image in the form opens a second dialog, the icon gallery, which then
        // becomes the latest dialog.
        Dialog dialog = openNewCategory();
        dialog.findViewById(R.id.imageCategory).performClick();
        RecyclerView gallery = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The gallery is laid out so its view holders exist before position 1 is clicked.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 1000, 2000);
        // position 0 is the first section's title, 1 its first icon
        String iconName = ((AdapterGallerySectioned) gallery.getAdapter()).getItem(1).getName();
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();

        ((EditText) dialog.findViewById(R.id.editCategory)).setText("Pets");
        // Saving is expected to store the chosen icon's name with the new category.
        dialog.findViewById(R.id.buttonSave).performClick();

        assertEquals(iconName, query("icon", "category='Pets' AND account=? AND sign='-'", account));
        // positionOf throws if Pets is missing from the list, so this line checks that the list
        // was refreshed.
        positionOf(idOf("Pets"));
    }

    @Test
    public void renameCategoryRenamesItsMovements() {
        // An id of 0 is passed for both writes; the movement uses the same account and name as the
        // category, so a rename has a movement to carry over.
        db.writeCategory(0, account, "Snacks", "empty_image", "-", false);
        db.writeMovement(0, account, "Snacks", "12.50", "-", "", "10/03/2024", "10:00 am",
                "20240310100000", "", "", true, false);
        open();

        // A click on a row opens a dialog of actions.
        clickRow("Snacks");
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        actions.performItemClick(null, 0, 0); // edit
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editCategory)).setText("Treats");
        dialog.findViewById(R.id.buttonSave).performClick();

        // The movement is found by account and amount, not by name, so it is still found after its
        // category changes.
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT category FROM table_movements WHERE account=? AND amount=12.5", new String[]{account});
        assertTrue(cursor.moveToFirst());
        assertEquals("Treats", cursor.getString(0));
        cursor.close();
        // No account filter is used here, so no Snacks category may remain in any account.
        assertEquals(null, query("_id", "category='Snacks'"));
    }

    @Test
    public void deleteSeveralCategories() {
        db.writeCategory(0, account, "One", "empty_image", "-", false);
        db.writeCategory(0, account, "Two", "empty_image", "-", false);
        open();
        int before = listView.getCount();

        long id = idOf("One");
        int position = positionOf(id);
        // A long click starts multi-selection with One. The plain click on Two then adds it to the
        // selection instead of opening the action dialog.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(position, null, listView), position, id);
        clickRow("Two");
        activity.findViewById(R.id.actionButtonDelete).performClick();
        // Deletion waits for the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        assertEquals(null, query("_id", "category IN ('One','Two')"));
        // The list must shrink by exactly the two deleted rows.
        assertEquals(before - 2, listView.getCount());
    }

    @Test
    public void copyWithoutTargetAccountIsRefused() {
        db.writeCategory(0, account, "Gifts", "empty_image", "-", false);
        open();
        long id = idOf("Gifts");
        int position = positionOf(id);
        // The category is selected by long click, and copy is confirmed without choosing any
        // target account.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(position, null, listView), position, id);
        activity.findViewById(R.id.actionButtonCopy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        // No category may have been written with an empty account.
        assertEquals(null, query("_id", "account=''"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.message_attention_17), message.getText().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        open();
        Dialog dialog = openNewCategory();
        EditText editCategory = dialog.findViewById(R.id.editCategory);
        View buttonSave = dialog.findViewById(R.id.buttonSave);

        editCategory.setText("   ");
        // A name of spaces only keeps the save button disabled.
        assertFalse(buttonSave.isEnabled());

        // a name that starts with a space gets the app's message
        editCategory.setText(" Pocket money");
        // With a leading space the button is enabled, so the name is refused at save time with a
        // message instead.
        buttonSave.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.message_attention_03), message.getText().toString());
        // The pattern starts with %, so it finds the name with or without the leading space.
        assertEquals(null, query("_id", "category LIKE '%Pocket money'"));
    }
}
