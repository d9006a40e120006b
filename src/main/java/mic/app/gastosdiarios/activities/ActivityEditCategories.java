/*
 * Lists the income or expense categories stored in table_categories and lets the user add, rename,
 * re-icon, delete, copy and bulk-delete them. The list is filtered by the account in the account
 * spinner, or spans every account when the all-accounts entry is chosen. Shared fields carry
 * context between the chained dialogs: pointer holds the _id of the row last clicked, index holds
 * the selected tab (getSign turns it into "+" or "-"), accountName is the list filter and
 * accountEdit is the account picked inside the edit dialog. Each change is written to the database
 * and then followed by updateAdapter, which rebuilds the query through getCursor and hands the new
 * cursor to the adapter. A long click enters select mode, where clicks toggle each row's selected
 * flag and the copy and delete buttons act on the flagged rows of the current list.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityEditCategories extends AppCompatActivity {

    /**
     * Tab positions stored in index; getSign maps 0 to "+" and any other value to "-".
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Positions in the row action popup. Positions 2 and 3 are the two entries appended in
     * showListActions, and positions 0 and 1 come first from the list that
     * functions.getListActions(false) returns.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    /**
     * Modes for showDialogAccounts(TextView, int). NORMAL adds the all-accounts entry and changes
     * the list filter. SHORT removes the current account and only fills the given text view.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;
    private static final String TAG = "ICON_STORE";
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    private IconFactory iconFactory;
    private SharedPreferences preferences;
    private AdapterEditCategories adapter;
    private TextView textTitle, spinnerAccount;
    private ImageView imageCategory;
    private LinearLayout layoutButtons;
    private ImageButton actionButtonAdd;
    /**
     * Account filter for the list. It may hold the localized all-accounts string, in which case
     * getCursor filters by sign alone.
     */
    private String accountName;
    /**
     * Account assigned inside the edit dialog, kept apart from accountName so picking an account
     * there does not change the visible list.
     */
    private String accountEdit;
    /**
     * Category name before an edit; updateRecords uses it to find the rows to rename in the other
     * tables.
     */
    private String oldCategory;
    /**
     * Working icon name for the edit dialog and gallery, "empty_image" when no icon is set.
     */
    private String iconName;
    /**
     * _id of the row last clicked or long-clicked. It is set to 0 for a new category and then
     * passed to writeCategory.
     */
    private int pointer;
    private int index;
    /**
     * Drawable id shown in the edit preview; for a new single-account category it is also saved to
     * preferences.
     */
    private int iconResource;
    /**
     * While true, list clicks toggle selection instead of opening the action popup.
     */
    private boolean selectMode = false;

    /**
     * Routes the back key to onBackPressed so the custom exit transition plays; the method returns
     * false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation depends on the activity_add_records preference: a fade and bottom
        // slide when it is set, otherwise a slide to the right.
        if( preferences.getBoolean( "activity_add_records", false))
            overridePendingTransition( R.anim.fade_in, R.anim.bottom_out);
        else overridePendingTransition( R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics is reported on each resume, not only on creation.
        new SetAnalytics( this);
    }

    void goBack( final View view) {
        onBackPressed();
    }

    void openNewCategory( final View view) {
        showDialogEditCategory( true);
    }

    void openCopyDialog( final View view) {
        dialogCopy();
    }

    void openDeleteDialog( final View view) {
        dialogDelete();
    }

    /**
     * Leaving select mode also clears the selected flag on every category row and reloads the
     * list.
     */
    void cancelSelection( final View view) {
        setSelectMode( false);
        unSelectAllCategories();
    }

    void confirmDeleteItems( final Dialog dialog, final View view) {
        deleteItems();
        dialog.dismiss();
    }

    /**
     * While the spinner still shows the R.string.spinner_text placeholder, no target account has
     * been chosen, so an attention dialog is shown and the copy dialog stays open.
     */
    void copyDialogConfirm( final TextView spinner, final Dialog dialog, final View view) {
        String account = spinner.getText().toString();
        if( account.equals( getString( R.string.spinner_text)))
            customDialog.showDialog( R.string.message_attention_17, "", R.layout.dialog_attention);
        else {
            copyItems( account);
            dialog.dismiss();
        }
    }

    /**
     * The confirm dialog closes first; the row animation and deletion then run in delete.
     */
    void confirmDeleteCategory( final Dialog dialog, final View rowView, final View button) {
        dialog.dismiss();
        delete( rowView);
    }

    void confirmRemoveIcon( final Dialog dialog, final View view) {
        remove();
        dialog.dismiss();
    }

    /**
     * The tapped position picks the action, and the popup is dismissed afterwards whatever the
     * position was.
     */
    void onListActionSelected( final View rowView, final Dialog dialog, final AdapterView adapterView, final View itemView, final int position, final long id) {
        switch( position) {
            case CATEGORY_EDIT:
                showDialogEditCategory( false);
                break;
            case CATEGORY_DELETE:
                deleteCategory( rowView);
                break;
            case CATEGORY_ICON_REMOVE:
                showDialogConfirmRemoveIcon();
                break;
            case CATEGORY_CHANGE_ICON:
                showGalleryIcons( false);
                break;
        }
        dialog.dismiss();
    }

    void openAccountPicker( final View view) {
        showDialogAccounts( spinnerAccount, GET_ACCOUNT_NORMAL);
    }

    /**
     * Only accountEdit and the dialog's text view change; the list filter is untouched until the
     * category is saved.
     */
    void pickAccountEdit( final List<ModelAccounts> list, final TextView text, final Dialog dialog, final AdapterView adapterView, final View view, final int position, final long id) {
        accountEdit = list.get( position).getAccount();
        text.setText( accountEdit);
        dialog.dismiss();
    }

    /**
     * In NORMAL mode the chosen account becomes the list filter and the list reloads. In SHORT
     * mode only the text view is filled, and copyDialogConfirm later reads the account back from
     * it.
     */
    void onAccountChosen( final List<ModelAccounts> list, final int mode, final TextView text, final Dialog dialog, final AdapterView adapterView, final View view, final int position, final long id) {
        ModelAccounts model = list.get( position);
        if( mode == GET_ACCOUNT_NORMAL) {
            accountName = model.getAccount();
            text.setText( accountName);
            updateAdapter();
        } else text.setText( model.getAccount());
        dialog.dismiss();
    }

    void showAccountsForCopy( final TextView spinner, final View view) {
        showDialogAccounts( spinner, GET_ACCOUNT_SHORT);
    }

    void showAccountsFromEdit( final TextView spinner, final View view) {
        showDialogAccounts( spinner);
    }

    /**
     * The list row id is kept as pointer, and later queries use it as the category _id.
     */
    void onListItemClick( final AdapterView adapterView, final View view, final int position, final long id) {
        pointer = (int) id;
        if( selectMode)
            selectCategory();
        else showListActions( view);
    }

    /**
     * Asks for confirmation; the row is removed only when OK triggers confirmDeleteCategory.
     */
    private void deleteCategory( final View view) {
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_confirm, true);
        TextView text = customDialog.setTextDialog( R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog( R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog( R.id.buttonCancel);
        text.setText( R.string.message_question_01);
        buttonOk.setOnClickListener( v -> confirmDeleteCategory( dialog, view, v));
        buttonCancel.setOnClickListener( v -> dialog.dismiss());
    }

    private void delete( final View view) {
        // Writes the marker "delete_category" under the new_category key, the same key that saving
        // a new single-account category fills with its name.
        preferences.edit().putString( "new_category", "delete_category").apply();
        database.delete( "table_categories", "_id='" + pointer + "'");
        functions.toast( R.string.message_toast_02);
        // The delete animation plays on the row before the list reloads, so the reload is posted
        // after functions.getAnimationDelay() to let the animation finish.
        view.startAnimation( AnimationUtils.loadAnimation( this, R.anim.delete));
        // refresh the list once the delete animation has finished
        new Handler( Looper.getMainLooper()).postDelayed( this::updateAdapter, functions.getAnimationDelay());
    }

    static void cancelRemoveIcon( final Dialog dialog, final View view) {
        dialog.dismiss();
    }

    /**
     * Removing an icon resets the column to the "empty_image" placeholder instead of clearing it.
     * The edit dialog maps that value back to R.drawable.category_empty.
     */
    private void remove() {
        database.update( "table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        functions.toast( R.string.message_toast_01);
        updateAdapter();
    }

    private void showDialogConfirmRemoveIcon() {
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_confirm, true);
        TextView text = customDialog.setTextDialog( R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog( R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog( R.id.buttonCancel);
        text.setText( R.string.message_question_06);
        buttonOk.setOnClickListener( v -> confirmRemoveIcon( dialog, v));
        buttonCancel.setOnClickListener( v -> cancelRemoveIcon( dialog, v));
    }

    void showGalleryFromEdit( final View view) {
        showGalleryIcons( true);
    }

    /**
     * Builds the row action popup and places it relative to the tapped row through
     * setPositionChange. The row view is passed on so a delete can animate it.
     */
    private void showListActions( View view) {
        final Dialog dialog = customDialog.buildPopupDialog( R.layout.dialog_listview);
        List<ModelImageText> list = functions.getListActions( false);
        list.add( new ModelImageText( R.drawable.option_remove_icon, R.string.remove_icon));
        list.add( new ModelImageText( R.drawable.option_change_icon, R.string.change_icon));
        ListView listView = dialog.findViewById( R.id.listView);
        final AdapterImageText adapter = new AdapterImageText( this, functions.isTablet(), list, true);
        listView.setAdapter( adapter);
        listView.setOnItemClickListener( ( parent, v, position, id) -> onListActionSelected( view, dialog, parent, v, position, id));
        customDialog.setPositionChange( dialog, view);
    }

    /**
     * For a new category, the working state is reset: pointer 0, the empty icon, an empty name and
     * the list's current account. For an edit, the name, icon and account are read from row
     * pointer under the current sign. The same dialog serves both paths, and isNew decides which
     * database calls Save makes.
     */
    private void showDialogEditCategory( final boolean isNew) {
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_edit_category, true);
        TextView titleDialog = dialog.findViewById( R.id.titleDialog);
        // Kept in a field so onIconChosen can update this preview when an icon is picked from the
        // gallery.
        imageCategory = dialog.findViewById( R.id.imageCategory);
        EditText editText = customDialog.setEditDialog( R.id.editCategory);
        TextView account = customDialog.setSpinnerDialog( R.id.spinnerAccount);
        Button buttonSave = customDialog.setButtonDialog( R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog( R.id.buttonCancel);
        if( isNew) {
            pointer = 0;
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;
            editText.setText( "");
            accountEdit = accountName;
            // Save starts disabled for a new category; the text watcher added below controls it
            // from then on.
            buttonSave.setEnabled( false);
            titleDialog.setText( R.string.category_new);
        } else {
            oldCategory = getCategory( pointer, "category");
            iconName = getCategory( pointer, "icon");
            // The empty placeholder is kept as the working icon name while editing. If the user
            // saves without picking an icon, "empty_image" is stored again.
            if( iconName.equals( "empty_image")) {
                iconResource = R.drawable.category_empty;
            } else iconResource = iconFactory.getCategoryResource( iconName);
            editText.setText( oldCategory);
            accountEdit = getCategory( pointer, "account");
            titleDialog.setText( R.string.category_edit);
        }
        imageCategory.setImageResource( iconResource);
        YoYo.with( Techniques.RubberBand)
                .duration( 1000)
                .playOn( imageCategory);
        account.setText( accountEdit);
        editText.addTextChangedListener( functions.getWatcher( editText, buttonSave));
        imageCategory.setOnClickListener( v -> showGalleryFromEdit( v));
        account.setOnClickListener( v -> showAccountsFromEdit( account, v));
        buttonSave.setOnClickListener( view -> {
            // trimEnd drops trailing spaces, and the next check rejects a leading space. For
            // example, "Food " is saved as "Food", while " Food" shows attention message 03.
            String category = functions.trimEnd( editText.getText().toString());
            String first = category.length() >= 1 ? category.substring( 0, 1): "";
            boolean isAll = accountEdit.equals( getString( R.string.account_all));
            if( first.equals( " "))
                customDialog.showDialog( R.string.message_attention_03, "", R.layout.dialog_attention);
            else if( category.contains("'"))
                customDialog.showDialog( R.string.message_attention_19, "", R.layout.dialog_attention);
            else {
                if( isNew) {
                    // A duplicate name under the same account and sign is refused with an
                    // attention dialog, and the edit dialog stays open.
                    if( database.existCategory( category, accountEdit, getSign()))
                        customDialog.showDialog( R.string.message_exist_category, "", R.layout.dialog_attention);
                    else {
                        // When the target is all accounts, one row is written for every account.
                        // The new_category and icon_category preferences are not updated in that
                        // branch.
                        if( isAll)
                            addCategoryAllAccounts( category, iconName);
                        else {
                            database.writeCategory( pointer, accountEdit, category, iconName, getSign(), false);
                            preferences.edit().putString( "new_category", category).apply();
                            preferences.edit().putInt( "icon_category", iconResource).apply();
                        }
                        functions.toast( R.string.message_toast_01);
                        updateAdapter();
                        dialog.dismiss();
                    }
                } else {
                    // This check also receives pointer, which the new-category check does not, so
                    // the row being edited is part of the lookup.
                    if( database.existCategory( category, accountEdit, getSign(), pointer))
                        customDialog.showDialog( R.string.message_exist_category, "", R.layout.dialog_attention);
                    else {
                        // When the target is all accounts, updateCategories renames by the old
                        // name with the new icon instead of rewriting the single row at pointer.
                        if( isAll)
                            database.updateCategories( oldCategory, category, iconName);
                        else database.writeCategory( pointer, accountEdit, category, iconName, getSign(), false);
                        // The rename is carried into movements, budgets, automatics and records so
                        // existing entries keep their category.
                        updateRecords( oldCategory, category, accountEdit);
                        functions.toast( R.string.message_toast_01);
                        updateAdapter();
                        dialog.dismiss();
                    }
                }
            }
        });
        buttonCancel.setOnClickListener( v -> dialog.dismiss());
    }

    /**
     * Renames a category in four tables. The account clause is left out when account is the
     * all-accounts string. For example, "Food" renamed to "Meals" for account "Cash" updates rows
     * matching category='Food' AND account='Cash'.
     */
    private void updateRecords( String category, String newCategory, String account) {
        String sqlAccount = account.equals( getString( R.string.account_all)) ? "": " AND account='" + account + "'";
        database.update( "table_movements", "category", newCategory, "category='" + category + "'" + sqlAccount);
        database.update( "table_budgets", "category", newCategory, "category='" + category + "'" + sqlAccount);
        database.update( "table_automatics", "category", newCategory, "category='" + category + "'" + sqlAccount);
        database.update( "table_records", "category", newCategory, "category='" + category + "'" + sqlAccount);
    }

    /**
     * Writes the category once for each account returned by getListAccounts, each time with id 0,
     * the same value the new-category path passes.
     */
    private void addCategoryAllAccounts( String category, String icon) {
        List<String> list = database.getListAccounts();
        for( String account : list)
            database.writeCategory( 0, account, category, icon, getSign(), false);
    }

    /**
     * Walks the current list and copies each selected row into the target account unless that
     * account already has the name under the current sign. The copied sign comes from the row, and
     * it matches getSign because getCursor filters by sign. Afterwards the target becomes the list
     * filter, all selections are cleared and select mode ends. A toast appears only when at least
     * one row was copied.
     */
    private void copyItems( String account) {
        Cursor cursor = getCursor();
        int count = 0;
        if( cursor.moveToFirst()) {
            String category, icon, sign;
            boolean selected;
            do {
                category = database.getString( cursor, "category");
                icon = database.getString( cursor, "icon");
                sign = database.getString( cursor, "sign");
                selected = database.getBoolean( cursor, "selected");
                if( selected && !database.existCategory( category, account, getSign())) {
                    ++count;
                    database.writeCategory( 0, account, category, icon, sign, false);
                }
            } while( cursor.moveToNext());
        } else customDialog.showDialog( R.string.message_attention_23, "", R.layout.dialog_attention);
        cursor.close();
        accountName = account;
        spinnerAccount.setText( accountName);
        unSelectAllCategories();
        setSelectMode( false);
        updateAdapter();
        if( count > 0)
            functions.toast( R.string.message_toast_01);
    }

    /**
     * Returns the index of accountName in the list, or -1 when it is absent or the list is empty.
     */
    private int search( List<ModelAccounts> list) {
        int position = -1;
        if( !list.isEmpty()) {
            for( int i = 0; i < list.size(); ++i) {
                ModelAccounts model = list.get( i);
                if( accountName.equals( model.getAccount())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Account picker for the edit dialog, built from getListRowAccounts(accountEdit). The
     * all-accounts entry is appended last and marked selected when accountEdit already holds it.
     */
    private void showDialogAccounts( final TextView text) {
        List<ModelAccounts> modelList = database.getListRowAccounts( accountEdit);
        String account = getString( R.string.account_all);
        boolean isAll = accountEdit.equals( account);
        modelList.add( new ModelAccounts( account, R.drawable.acc_cards, isAll));
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog( R.id.listView);
        final AdapterAccountsSelection adapter = new AdapterAccountsSelection( this, functions.isTablet(), modelList);
        listView.setAdapter( adapter);
        listView.setOnItemClickListener( ( parent, v, position, id) -> pickAccountEdit( modelList, text, dialog, parent, v, position, id));
    }

    private void showDialogAccounts( final TextView text, final int mode) {
        // The list is built with accountName, the list filter, unlike the edit picker, which uses
        // accountEdit.
        List<ModelAccounts> modelList = database.getListRowAccounts( accountName);
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_listview, true);
        if( mode == GET_ACCOUNT_NORMAL)
            modelList.add( new ModelAccounts( getString( R.string.account_all), R.drawable.acc_cards, false));
        if( mode == GET_ACCOUNT_SHORT) {
            // the current account cannot be a copy target
            int position = search( modelList);
            if (position > -1)
                modelList.remove(position);
        }
        ListView listView = customDialog.setListViewDialog( R.id.listView);
        final AdapterAccountsSelection adapter = new AdapterAccountsSelection( this, functions.isTablet(), modelList);
        listView.setAdapter( adapter);
        listView.setOnItemClickListener( ( parent, v, position, id) -> onAccountChosen( modelList, mode, text, dialog, parent, v, position, id));
    }

    /**
     * The copy dialog opens only when at least one row is selected. Otherwise getSelectedItems has
     * already shown an attention dialog and nothing else happens.
     */
    private void dialogCopy() {
        String listItems = getSelectedItems();
        if( !listItems.isEmpty()) {
            final Dialog dialog = customDialog.buildDialog( R.layout.dialog_paste, true);
            TextView spinnerTarget = customDialog.setSpinnerDialog( R.id.spinnerTarget);
            TextView textBody = customDialog.setTextDialog( R.id.textBody);
            Button buttonOk = customDialog.setButtonDialog( R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog( R.id.buttonCancel);
            customDialog.setTextDialog( R.id.text1);
            // The dialog body shows the comma-joined names of the selected categories.
            textBody.setText( listItems);
            spinnerTarget.setOnClickListener( v -> showAccountsForCopy( spinnerTarget, v));
            buttonOk.setOnClickListener( v -> copyDialogConfirm( spinnerTarget, dialog, v));
            buttonCancel.setOnClickListener( v -> dialog.dismiss());
        }
    }

    /**
     * Same gate as dialogCopy. The confirmation text is the question followed by a blank line and
     * the list of selected names.
     */
    private void dialogDelete() {
        String listItems = getSelectedItems();
        if( !listItems.isEmpty()) {
            final Dialog dialog = customDialog.buildDialog( R.layout.dialog_confirm, true);
            TextView text = customDialog.setTextDialog( R.id.textBody);
            Button buttonOk = customDialog.setButtonDialog( R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog( R.id.buttonCancel);
            text.setText( getString( R.string.message_question_11) + " \n \n" + listItems);
            buttonOk.setOnClickListener( v -> confirmDeleteItems( dialog, v));
            buttonCancel.setOnClickListener( v -> dialog.dismiss());
        }
    }

    /**
     * Sections from purchased icon packs come first and the free pack is appended last, shown in a
     * five-column grid. isFromEdit decides in onIconChosen whether the pick only changes the
     * preview or is saved straight away.
     */
    private void showGalleryIcons( boolean isFromEdit) {
        final Dialog dialog = customDialog.buildDialog( R.layout.dialog_gallery, true);
        List<ModelSection> list = iconFactory.getSectionsFromPurchasedPacks();
        list.add( new ModelSection( getString( R.string.pack_free), iconFactory.getListCategoryModel()));
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog( R.id.recyclerView);
        recyclerView.setLayoutManager( new GridLayoutManager( this, 5));
        recyclerView.setHasFixedSize( true);
        final AdapterGallerySectioned adapter = new AdapterGallerySectioned( this, list, recyclerView);
        recyclerView.setAdapter( adapter);
        ItemClickSupport.addTo( recyclerView).setOnItemClickListener( ( clickedView, position, v) -> onIconChosen( adapter, isFromEdit, dialog, clickedView, position, v));
    }

    /**
     * The adapter is told whether all accounts are shown before it gets a new cursor built from
     * the current filter and tab.
     */
    private void updateAdapter() {
        boolean isAll = accountName.equals( getString( R.string.account_all));
        adapter.setAllAccounts( isAll);
        adapter.changeCursor( getCursor());
    }

    /**
     * With isFromEdit set, the pick only updates the preview in the edit dialog and is saved later
     * with Save. Otherwise the icon is written to the row at pointer immediately.
     */
    void onIconChosen( final AdapterGallerySectioned adapter, final boolean isFromEdit, final Dialog dialog, final RecyclerView recyclerView, final int position, final View v) {
        // The picked icon's name and resource replace the working icon state in both cases.
        ModelIcon model = adapter.getItem( position);
        iconName = model.getName();
        iconResource = model.getResource();
        if( isFromEdit)
            imageCategory.setImageResource( iconResource);
        else {
            database.update( "table_categories", "icon", iconName, "_id='" + pointer + "'");
            updateAdapter();
        }
        dialog.dismiss();
    }

    /**
     * Both queries return rows of the current sign, sorted by category and then account. For
     * example, all accounts on the expense tab gives sign='-', and account "Cash" on the income
     * tab gives account='Cash' AND sign='+'.
     */
    private Cursor getCursor() {
        String sign = getSign();
        if( accountName.equals( getString( R.string.account_all)))
            return database.getCursorWhere( "table_categories", "*", "sign='" + sign + "'", "category, account");
        else return database.getCursorWhere( "table_categories", "*", "account='" + accountName + "' AND sign='" + sign + "'", "category, account");
    }

    // the first tab lists income categories, the second expense categories
    private String getSign() {
        return index == CATEGORIES_FOR_INCOME ? "+": "-";
    }

    /**
     * Returns one column of row _id under the current sign, or an empty string when no row
     * matches.
     */
    private String getCategory( int _id, String column) {
        String categoryName = "";
        Cursor cursor = database.getCursorWhere( "table_categories", column, "_id='" + _id + "' AND sign='" + getSign() + "'", "");
        if( cursor.moveToFirst())
            categoryName = cursor.getString( 0);
        cursor.close();
        return categoryName;
    }

    /**
     * Select mode hides the title and add button, shows the copy, delete and undo bar, and
     * disables the account spinner so the filter cannot change while rows are flagged.
     */
    private void setSelectMode( final boolean enabled) {
        selectMode = enabled;
        if( enabled) {
            textTitle.setVisibility( View.GONE);
            actionButtonAdd.setVisibility( View.GONE);
            layoutButtons.setVisibility( View.VISIBLE);
            spinnerAccount.setEnabled( false);
        } else {
            textTitle.setVisibility( View.VISIBLE);
            actionButtonAdd.setVisibility( View.VISIBLE);
            layoutButtons.setVisibility( View.GONE);
            spinnerAccount.setEnabled( true);
        }
    }

    private void unSelectAllCategories() {
        // The empty where clause clears the selected flag on every row of the table, across all
        // accounts and both signs.
        database.update( "table_categories", "selected", "0", "");
        updateAdapter();
    }

    /**
     * Reads the row at pointer and flips its selected flag; if no row has that _id, nothing
     * changes and the list is not reloaded.
     */
    private void selectCategory() {
        Cursor cursor = database.getCursorWhere( "table_categories", "*", "_id='" + pointer + "'", "");
        if( cursor.moveToFirst()) {
            int categoryId = database.getInteger( cursor, "_id");
            boolean selected = database.getBoolean( cursor, "selected");
            if( selected) database.unSelectCategory( categoryId);
            else database.selectCategory( categoryId);
            updateAdapter();
        }
        cursor.close();
    }

    /**
     * Builds a comma-separated list of the selected names in the current list. For example, "Food,
     * Rent, " is cut by two characters to "Food, Rent". When nothing is selected, it shows
     * attention message 30 and returns an empty string, which callers treat as "do nothing".
     */
    private String getSelectedItems() {
        Cursor cursor = getCursor();
        StringBuilder sb = new StringBuilder();
        String listItems = "";
        int counter = 0;
        if( cursor.moveToFirst()) {
            boolean selected;
            do {
                selected = database.getBoolean( cursor, "selected");
                if( selected) {
                    ++counter;
                    sb.append( database.getString( cursor, "category")).append( ", ");
                }
            } while( cursor.moveToNext());
            cursor.moveToFirst();
        }
        cursor.close();
        if( counter == 0)
            customDialog.showDialog( R.string.message_attention_30, "", R.layout.dialog_attention);
        else if( counter > 0)
            listItems = sb.substring( 0, sb.length() - 2);
        return listItems;
    }

    /**
     * Deletes each selected row of the current list by its _id, then ends select mode and reloads.
     * A toast appears only when something was deleted, and an empty list shows attention message
     * 23.
     */
    private void deleteItems() {
        Cursor cursor = getCursor();
        int _id;
        boolean selected;
        int counter = 0;
        if( cursor.moveToFirst()) {
            do {
                _id = database.getInteger( cursor, "_id");
                selected = database.getBoolean( cursor, "selected");
                if( selected) {
                    ++counter;
                    database.delete( "table_categories", "_id='" + _id + "'");
                }
            } while( cursor.moveToNext());
        } else customDialog.showDialog( R.string.message_attention_23, "", R.layout.dialog_attention);
        cursor.close();
        setSelectMode( false);
        updateAdapter();
        if( counter > 0)
            functions.toast( R.string.message_toast_02);
    }

    /**
     * Opens the icon store with a slide-left transition.
     */
    void openIconStore( final View view) {
        startActivity( new Intent( this, ActivityStore.class));
        overridePendingTransition( R.anim.left_in, R.anim.left_out);
    }

    /**
     * Helpers and fields are set up before the adapter, because getCursor reads accountName and
     * index.
     */
    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_edit_categories);
        functions = new Functions( this);
        customDialog = new CustomDialog( this);
        database = new Database( this);
        iconFactory = new IconFactory( this);
        preferences = functions.getSharedPreferences();
        accountName = database.getFirstSelectedAccount();
        // With no saved tab, the screen opens on the expense tab.
        index = preferences.getInt( "fragment_categories_list", CATEGORIES_FOR_EXPENSE);
        Theme theme = new Theme( this, findViewById( android.R.id.content));
        Toolbar toolbar = theme.setToolbar( R.id.toolbar);
        setSupportActionBar( toolbar);
        toolbar.setNavigationIcon( theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener( v -> goBack( v));
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null) {
            actionBar.setDisplayShowCustomEnabled( true);
            actionBar.setDisplayShowTitleEnabled( false);
        }
        textTitle = findViewById( R.id.textTitle);
        theme.setRelativeLayoutMain( R.id.relativeLayoutMain);
        theme.setTextView( R.id.text1);
        layoutButtons = findViewById( R.id.layoutButtons);
        actionButtonAdd = theme.setActionButton( R.id.actionButtonAdd);
        View actionButtonCopy = theme.setActionButton( R.id.actionButtonCopy);
        View actionButtonDelete = theme.setActionButton( R.id.actionButtonDelete);
        View actionButtonUndo = theme.setActionButton( R.id.actionButtonUndo);
        spinnerAccount = theme.setSpinner( R.id.textAccount);
        TabLayout tabLayout = theme.setTabLayout( R.id.tabLayout);
        tabLayout.addTab( tabLayout.newTab().setText( R.string.income));
        tabLayout.addTab( tabLayout.newTab().setText( R.string.expense));
        ListView listView = theme.setListView( R.id.listView);
        adapter = new AdapterEditCategories( this, getCursor(), database, iconFactory);
        listView.setAdapter( adapter);
        spinnerAccount.setText( accountName);
        // The screen starts outside select mode, with every selected flag cleared, so flags left
        // from an earlier visit cannot carry over.
        setSelectMode( false);
        unSelectAllCategories();
        actionButtonAdd.setOnClickListener( v -> openNewCategory( v));
        actionButtonCopy.setOnClickListener( v -> openCopyDialog( v));
        actionButtonDelete.setOnClickListener( v -> openDeleteDialog( v));
        actionButtonUndo.setOnClickListener( v -> cancelSelection( v));
        spinnerAccount.setOnClickListener( v -> openAccountPicker( v));
        // The saved tab is selected before the listener is attached, so this selection does not
        // trigger a reload; the adapter was already built for this index.
        tabLayout.getTabAt( index).select();
        if( preferences.getBoolean( "hide_tab_layout", false))
            tabLayout.setVisibility( View.GONE);
        tabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected( TabLayout.Tab tab) {
                // A tab change saves its position for the next visit and reloads the list with the
                // new sign.
                index = tab.getPosition();
                preferences.edit().putInt( "fragment_categories_list", index).apply();
                updateAdapter();
            }

            @Override
            public void onTabUnselected( TabLayout.Tab tab) {}

            @Override
            public void onTabReselected( TabLayout.Tab tab) {}
        });
        listView.setOnItemClickListener( ( parent, v, position, id) -> onListItemClick( parent, v, position, id));
        // A long click enters select mode and toggles the pressed row, except while all accounts
        // are shown, where it only logs. Returning true consumes the event.
        listView.setOnItemLongClickListener( ( parent, view, position, id) -> {
            pointer = (int) id;
            // Selection is refused while all accounts are shown, because copying and deleting act
            // on one account's list.
            if( accountName.equals( getString( R.string.account_all)))
                Log.e( TAG, "Selection is not possible!");
            else {
                setSelectMode(true);
                selectCategory();
            }
            return true;
        });
        theme.setButton( R.id.buttonIconStore).setOnClickListener( v -> openIconStore( v));
    }
}
