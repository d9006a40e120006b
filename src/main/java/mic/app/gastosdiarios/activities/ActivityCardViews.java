/*
 * Lets the user configure the cards stored in "table_cardviews", each row holding an id, a display
 * position ("number") and a "show" flag. On creation it writes each card's title, resolved in the
 * current language, into the table. It then hands the database to AdapterCardsConfig for the list.
 * The reset action asks for confirmation in a dialog, then empties the table, recreates the
 * default cards through Database.createCardviews and closes the screen.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityCardViews extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_CARDVIEWS";
    private Database database;

    private void handleNavigateUp(View view) {
        onBackPressed();
    }

    private void handleResetClick(View view) {
        showDialogReset();
    }

    private void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Order matters: the table is emptied before the default rows are recreated, and the dialog is
     * dismissed before leaving so it is not left attached to a finishing activity.
     */
    private void resetViews(Dialog dialog, View view) {
        Toast.makeText(this, R.string.message_restarted_views, Toast.LENGTH_LONG).show();
        database.resetTable("table_cardviews");
        database.createCardviews();
        dialog.dismiss();
        onBackPressed();
    }

    /**
     * Only the OK button runs the reset; the cancel button gets its own listener and changes
     * nothing in the database here.
     */
    private void showDialogReset() {

        CustomDialog customDialog = new CustomDialog(this);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_restart_views);
        buttonOk.setOnClickListener(v -> resetViews(dialog, v));
        buttonCancel.setOnClickListener(new DialogClickListener(dialog, 0));
    }

    /**
     * getTitle yields a string resource id that getString resolves, so the stored names follow the
     * device language each time this screen opens. An empty table writes nothing.
     */
    private void updateCardNames() {
        ArrayList<ModelCardview> arrayCard = getListCardViews();
        if (!arrayCard.isEmpty()) {
            for (int i = 0; i < arrayCard.size(); i++) {
                int id = arrayCard.get(i).getIdCard();
                String title = getString(arrayCard.get(i).getTitle());
                database.setCardviewName(id, title);
            }
        }
    }

    /**
     * Reads every row ordered by the "number" column, so list order is display order. An empty
     * table gives an empty list, and the cursor is closed in both cases.
     */
    public ArrayList<ModelCardview> getListCardViews() {

        ArrayList<ModelCardview> list = new ArrayList<>();

        Cursor cursor = database.getCursorOrder("table_cardviews", "*", "number");
        if (cursor.moveToFirst()) {
            do {
                boolean isShown = database.getBoolean(cursor, "show");
                int idCard = database.getInteger(cursor, "id_card");
                int number = database.getInteger(cursor, "number");
                list.add(new ModelCardview(idCard, number, isShown));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardviews);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_help);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(new CardViewsClickListener(this, 0));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Functions functions = new Functions(this);
        IconFactory iconFactory = new IconFactory(this);

        // Open BD.
        database = new Database(this);

        // Set cardview names.
        updateCardNames();

        theme.setRecyclerView(R.id.recyclerView).setAdapter(new AdapterCardsConfig(this, database, functions, iconFactory));

        // Set action buttons.
        View actionButtonReset = theme.setActionButton(R.id.actionButtonReset);
        View actionButtonSave = theme.setActionButton(R.id.actionButtonSave);

        actionButtonReset.setOnClickListener(new CardViewsClickListener(this, 1));
        actionButtonSave.setOnClickListener(new CardViewsClickListener(this, 2));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Static bridges that let the listener classes reach the private handlers; dismissDialog needs
     * no activity and only closes the given dialog.
     */
    public static void navigateUp(ActivityCardViews activityCardViews, View view) {
        activityCardViews.handleNavigateUp(view);
    }

    public static void openResetDialog(ActivityCardViews activityCardViews, View view) {
        activityCardViews.handleResetClick(view);
    }

    public static void navigateBack(ActivityCardViews activityCardViews, View view) {
        activityCardViews.handleBackClick(view);
    }

    public static void confirmReset(ActivityCardViews activityCardViews, Dialog dialog, View view) {
        activityCardViews.resetViews(dialog, view);
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
