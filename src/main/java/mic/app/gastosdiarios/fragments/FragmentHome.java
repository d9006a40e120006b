/*
 * Drives the home screen, which shows a list of cards for the chosen accounts and period and lets
 * the user pick accounts, pick a period, reorder cards, restore a device backup and open other
 * screens. It reads and writes shared preferences and database selection flags, and the card
 * adapter refreshes from that state each time `update()` is called. `onCreateView` builds the
 * helpers, wires the header card and the main activity's static buttons, may offer a backup
 * restore, then creates the adapter. `onResume` refreshes the cards on every resume after the
 * first. It also shows the license banner when its conditions hold, binds the floating button or
 * buttons for the saved mode and may start the add-expense tour.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityCardViews;
import mic.app.gastosdiarios.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityStore;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchCallback;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.LinearLayoutManagerWrapper;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements `OnStartDragListener` so the card adapter can ask the fragment to start a drag
 * through the `ItemTouchHelper` made in `setAdapter`.
 */
public class FragmentHome extends Fragment implements OnStartDragListener {

    private static final String TAG = "FRAGMENT_HOME";
    /**
     * The three selection modes are stored under "account_selection" and decide which branch
     * `handleAccountSelection` takes and which icon the header shows.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * These values are written as "pager_index" before `ActivityAddRecords` opens; `LAST_FRAGMENT`
     * launches the same activity without writing an index.
     */
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;
    private static final int LAST_FRAGMENT = 3;
    public RecyclerView recyclerView;
    private Activity activity;
    private Context context;
    private TextView textSelectedAccount;
    private RelativeLayout layoutMyBanner;
    private String selectedAccount;
    private Functions functions;
    private Database database;
    private SharedPreferences preferences;
    private AdapterCardViews adapterCardViews;
    private View view;
    private CustomDialog customDialog;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Lets `onResume` skip refreshing the adapter the first time, because `onCreateView` has only
     * just built it.
     */
    private boolean isFirstOpen = true;

    public FragmentHome() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws `ClassCastException` if the fragment is attached to a context that is
        // not an `Activity`.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        database = new Database(context);
        Theme theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        // The account selection comes from the database, so the header text reflects whatever was
        // selected in an earlier session.
        selectedAccount = functions.getSelectedAccounts(database);

        // RelativeLayout
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        layoutMyBanner = view.findViewById(R.id.layoutMyBanner);
        layoutMyBanner.setOnClickListener(v -> openLicenseActivity(v));

        // Cards configuration
        CardView cardview = view.findViewById(R.id.cardCurrentAccount);
        cardview.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        cardview.setOnClickListener(v -> openAccountsPopup(v));

        // TextViews
        textSelectedAccount = cardview.findViewById(R.id.textCurrentAccount);
        textSelectedAccount.setTextColor(theme.getCardviewTextColor());
        // `updateTextAccount` needs `textSelectedAccount` set first, so this call must stay after
        // the text view lookup.
        updateTextAccount(selectedAccount);

        // Click listeners
        ActivityMain.actionButtonDate.setOnClickListener(v -> openDateDialog(v));
        ActivityMain.actionButtonConfig.setOnClickListener(v -> openCardViews(v));

        // Runs before `setAdapter`, so `adapterCardViews` is still null here; a restore through
        // this dialog only refreshes the cards if the user confirms after the adapter exists.
        showDialogRecoverBackupsOnDevice();
        setAdapter();

        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // `mItemTouchHelper` is only assigned in `setAdapter`, so a drag request before the view
        // is created would throw.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /*
     * Click listeners
     * */
    void openCardViews(View v) {
        startActivityCardViews();
    }

    void openLicenseActivity(View v) {
        Intent intent = new Intent(activity, ActivityLicenseRegister.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * The popup is anchored to the activity toolbar and not to the card that was tapped.
     */
    void openAccountsPopup(View v) {
        showPopupAccounts(ActivityMain.toolbar);
    }

    /**
     * The period popup is also anchored to the toolbar; the clicked action button is ignored.
     */
    void openDateDialog(View v) {
        dialogChooseDate(ActivityMain.toolbar);
    }

    /*
     * Fragments
     * */
    void changeToLastFragment(View v) {
        ActivityMain.actionMenu.close(true);
        changeActivity(LAST_FRAGMENT);
    }

    void changeToAddIncome(View v) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_ADD_INCOME);
    }

    void changeToAddExpense(View v) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_ADD_EXPENSE);
    }

    void changeToTransfer(View v) {
        ActivityMain.actionMenu.close(true);
        changeActivity(FRAGMENT_TRANSFER);
    }

    private void changeActivity(int destFragment) {
        // The guard keeps `startActivity` from running when the fragment is detached, because it
        // would throw there.
        if (activity != null && isAdded()) {
            Class targetClass = null;
            switch (destFragment) {
                case FRAGMENT_ADD_INCOME:
                case FRAGMENT_ADD_EXPENSE:
                case FRAGMENT_TRANSFER:
                    targetClass = ActivityAddRecords.class;
                    // The three pager values share one branch that saves the tapped index; for
                    // example, a tap on transfer stores 2.
                    preferences.edit().putInt("pager_index", destFragment).apply();
                    break;
                // The last-used path leaves "pager_index" untouched, so whatever index was saved
                // before stays in place.
                case LAST_FRAGMENT:
                    targetClass = ActivityAddRecords.class;
                    break;
            }
            Intent intent = new Intent(activity, targetClass);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Used as the close action of the promotion dialog, so closing it also opens the icon store.
     */
    void openIconStoreAndDismiss(Dialog dialog, View view) {
        startActivityIconStore();
        dialog.dismiss();
    }

    private void startTourAddExpense() {
        // The tour runs only while "tour_add_expense" is true; a dismissal sets it to false, so
        // later resumes stop showing it.
        boolean tour = preferences.getBoolean("tour_add_expense", false);
        if (tour) {
            // Forces the single floating button mode and the expense page, so the tour's target
            // and its click path match.
            preferences.edit().putInt("pager_index", FRAGMENT_ADD_EXPENSE).apply();
            preferences.edit().putInt("floating_button", 1).apply();
            TapTargetView.Listener mListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    // A tap on the target keeps the tour flag true and goes straight to the
                    // add-expense page so the tour can continue there.
                    super.onTargetClick(view);
                    Log.i("APP_TOUR", "Continue tour...");
                    preferences.edit().putBoolean("tour_add_expense", true).apply();
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    Log.i("APP_TOUR", "Finish tour!");
                    // Any dismissal, whether or not the user started it, ends the tour for good by
                    // clearing the flag.
                    preferences.edit().putBoolean("tour_add_expense", false).apply();
                }
            };

            String title = context.getString(R.string.tutor_add_expenses_title_01);
            String desc = context.getString(R.string.tutor_add_expenses_text_01);
            TapTarget target = TapTarget.forView(ActivityMain.floatingActionButton, title, desc)
                    .outerCircleColor(R.color.tourBackground)
                    .targetCircleColor(R.color.tourCircle)
                    .textColor(R.color.tourTextColor)
                    .cancelable(true)
                    .drawShadow(true)
                    .tintTarget(false);

            // Runs on each `onResume` while the flag stays true, so the target appears again on
            // every return until it is dismissed.
            TapTargetView.showFor(activity, target, mListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows `onCreateView`, which has just built the adapter, so only later
        // resumes trigger `update()`.
        if (isFirstOpen) {
            isFirstOpen = false;
        } else {
            if (adapterCardViews != null) {
                adapterCardViews.update();
            }
        }

        PurchaseManager purchase = new PurchaseManager(context);
        String userEmail = purchase.getUserEmail();
        boolean savedOnServer = preferences.getBoolean("saved_on_server", false);
        // The banner needs three things: a license package, no stored user email and no
        // "saved_on_server" flag. The license must also match one of the listed versions. Nothing
        // here hides the banner again.
        if (functions.existPackageLicence() && userEmail.isEmpty() && !savedOnServer &&
                (functions.licenseVersion("1.6.23") ||
                functions.licenseVersion("1.6.24") ||
                functions.licenseVersion("1.6.25") ||
                functions.licenseVersion("1.6.26") ||
                functions.licenseVersion("1.6.27") ||
                functions.licenseVersion("1.6.28"))) {
            layoutMyBanner.setVisibility(View.VISIBLE);
        }

        // A stored mode of 1 binds the single floating button, and 2 binds the separate income,
        // expense and transfer buttons. Any other value binds nothing.
        int floatingButton = preferences.getInt("floating_button", 1);
        if (floatingButton == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(v -> changeToLastFragment(v));
        }
        if (floatingButton == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(v -> changeToAddIncome(v));
            ActivityMain.buttonAddExpense.setOnClickListener(v -> changeToAddExpense(v));
            ActivityMain.buttonTransfer.setOnClickListener(v -> changeToTransfer(v));
        }

        // Called after the button binding above, so the tour's mode change is bound only on the
        // next resume.
        startTourAddExpense();

        // Analytics
        new SetAnalytics(context);
    }

    /*
     * General
     * */
    private void startActivityCardViews() {
        Intent intent = new Intent(context, ActivityCardViews.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityIconStore() {
        Intent intent = new Intent(context, ActivityStore.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /*
     * PopupWindow
     * */
    public void handleAccountSelection(PopupWindow popupWindow, List listAccount, AdapterView parent,
                                        View view, int position, long id) {
        popupWindow.dismiss();
        // The popup list ends with two special rows: the last means all accounts and the one
        // before it means multiple. For a list of 5, position 4 selects all, 3 opens the
        // multi-select dialog, and 0 to 2 pick a single account.
        if (position == listAccount.size() - 1) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            // An empty name makes `setAccount` skip its own selection step and just re-read the
            // selection that `selectAllAccounts` wrote.
            setAccount("");
        } else if (position == listAccount.size() - 2) {
            saveAccountSelection(SELECTION_MULTIPLE);
            // The mode is saved before the dialog opens, so it stays as multiple even if the user
            // ends up confirming a single account, until `confirmMultiSelection` saves it back.
            dialogMultiSelection();
        } else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            ModelAccounts accounts = (ModelAccounts) listAccount.get(position);
            setAccount(accounts.getAccount());
        }
    }

    void selectDatePeriod(PopupWindow popupWindow, AdapterView parent, View view, int position, long id) {
        // Stores the position within the shortened popup list, not the index in the string array;
        // `dialogChooseDate` reads it back the same way.
        preferences.edit().putInt("views_period", position).apply();
        if (adapterCardViews != null) {
            adapterCardViews.update();
        }
        popupWindow.dismiss();
    }

    /*
     * Backup
     * */
    void restoreBackupFromDevice(List listBackupsFromDevice, BackupManager backupManager, Dialog dialog, View view) {
        // Only the first backup in the list is restored; the code assumes the list is not empty,
        // which `showDialogRecoverBackupsOnDevice` checks before wiring this.
        ModelFileBackup backup = (ModelFileBackup) listBackupsFromDevice.get(0);
        String filename = backup.getFileName();
        boolean restored = backupManager.restoreBackup(filename);
        if (restored) {
            functions.toast(R.string.message_information_02);
            if (adapterCardViews != null) {
                adapterCardViews.update();
            }
        }
        // The dialog closes whether or not the restore worked, and the success toast is the only
        // feedback.
        dialog.dismiss();
    }

    private void setDontShowRecover(CompoundButton buttonView, boolean onChecked) {
        // Checking the box turns the recover prompt off for good; unchecking it afterwards does
        // not turn it back on.
        if (onChecked) {
            preferences.edit().putBoolean("show_recover_data", false).apply();
        }
    }

    private void showDialogRecoverBackupsOnDevice() {
        // The prompt appears only when three things hold: the preference still allows it, the
        // device has at least one backup and the movements table is empty.
        boolean showRecoverDialog = preferences.getBoolean("show_recover_data", true);
        if (showRecoverDialog) {
            BackupManager backupManager = new BackupManager(context);
            final List<ModelFileBackup> listBackupsFromDevice = backupManager.createListBackups(false);
            if (!listBackupsFromDevice.isEmpty()) {
                if (database.isTableEmpty("table_movements")) {
                    final Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_data, true);
                    View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                    Button buttonNo = customDialog.setButtonDialog(R.id.buttonCancel);
                    customDialog.setCheckBoxDialog(R.id.checkDontShow)
                            .setOnCheckedChangeListener((buttonView, isChecked) -> setDontShowRecover(buttonView, isChecked));

                    // The listener keeps the list and manager built here, so the backup restored
                    // is the first one found when the dialog opened.
                    buttonOk.setOnClickListener(v -> restoreBackupFromDevice(listBackupsFromDevice, backupManager, dialog, v));
                    buttonNo.setOnClickListener(v -> closeDialog(dialog, v));
                }
            }
        }
    }

    /**
     * Defaults to one-account mode when nothing has been saved yet.
     */
    private int getAccountSelection() {
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

    /*
     * CardView on click...
     * */
    private void setAccount(String account) {
        // A non-empty name replaces the whole selection with that one account, and an empty name
        // keeps the database selection as it stands.
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }
        // The label is re-read from the database after any change, so the header always shows the
        // stored selection, not the argument.
        selectedAccount = functions.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        if (adapterCardViews != null) {
            adapterCardViews.update();
        }
    }

    private void setAdapter() {
        // RecyclerView and adapter
        adapterCardViews = new AdapterCardViews(context);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterCardViews);
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip some layout passes.
        recyclerView.setHasFixedSize(true);

        // Drag and swipe to delete item
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapterCardViews);
        // The callback wraps the same adapter, so drag and swipe go straight to the adapter that
        // shows the cards.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void updateTextAccount(String selected) {
        // Names at or over the limit are cut and end in "..."; with a limit of 10, a 10-character
        // name still becomes its 10 characters plus "...".
        if (selected.length() >= functions.getMaxLength()) {
            String text = selected.substring(0, functions.getMaxLength()) + "...";
            textSelectedAccount.setText(text);
        } else {
            textSelectedAccount.setText(selected);
        }
        int accountIcon = database.getAccountIcon(selected);
        // In multiple or all-accounts mode a generic cards icon replaces the account's own icon,
        // which is still looked up but not used.
        int iconId = getAccountSelection() != SELECTION_ONE_ACCOUNT ? R.drawable.acc_cards : accountIcon;
        textSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, R.drawable.down_simple, 0);
    }

    private void showPopupAccounts(View v) {
        // Dialog Popup menu
        List<ModelAccounts> listAccounts = functions.getListRowAccounts(database);

        int accountSelection = getAccountSelection();
        // In all-accounts mode only the row whose name equals the localized "all accounts" string
        // is marked, and every other row is cleared.
        if (accountSelection == SELECTION_ALL_ACCOUNTS && !listAccounts.isEmpty()) {
            for (int i=0; i<listAccounts.size(); i++) {
                ModelAccounts account = listAccounts.get(i);
                account.setSelected(account.getAccount().equals(context.getString(R.string.account_all)));
            }
        }
        PopupWindow popupWindow = customDialog.buildPopupWindow(v);
        ListView listView = new ListView(context);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context,
                functions.isTablet(), listAccounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                handleAccountSelection(popupWindow, listAccounts, parent, view, position, id));
        customDialog.displayPopup(popupWindow, v, listView);
    }

    private void dialogChooseDate(View v) {
        if (ActivityMain.actionMenu.isOpen()) {
            ActivityMain.actionMenu.close(true);
        }

        // Popup view
        String[] arrayDate = context.getResources().getStringArray(R.array.reports_02);
        ArrayList<ModelImageText> listChooseDate = new ArrayList<>();
        // Keeps entry 0 and every entry from index 3 on, dropping entries 1 and 2. For an array of
        // 8 the popup holds entries 0, 3, 4, 5, 6 and 7, in that order.
        for (int i=0; i<arrayDate.length; i++) {
            if (i == 0) {
                listChooseDate.add(new ModelImageText(arrayDate[i], 0));
            }
            if (i >= 3) {
                listChooseDate.add(new ModelImageText(arrayDate[i], 0));
            }

        }
        // The default of 3 is a popup position; in the 8-entry example it checks array entry 5. A
        // saved position past the end of the shortened list would throw here.
        int viewsPeriod = preferences.getInt("views_period", 3);
        listChooseDate.get(viewsPeriod).setChecked(true);

        PopupWindow popupWindow = new CustomDialog(context).buildPopupWindow(v);
        ListView lvPopup = new ListView(context);
        AdapterImageText adapterImageText = new AdapterImageText(context, functions.isTablet(), listChooseDate, false);
        lvPopup.setAdapter(adapterImageText);

        lvPopup.setOnItemClickListener((parent, view, position, id) ->
                selectDatePeriod(popupWindow, parent, view, position, id));
        popupWindow.setContentView(lvPopup);
        View contentView = popupWindow.getContentView();

        // The x offset is the anchor width minus the content's measured width, so content as wide
        // as its measured size ends flush with the anchor's right edge.
        popupWindow.showAsDropDown(v, v.getWidth() - contentView.getMeasuredWidth(), 0);
    }

    private void dialogMultiSelection() {
        Log.i(TAG, "dialogMultiSelection()");
        // ListView
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);

        Dialog dialogAccounts = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context,
                functions.isTablet(), listAccounts);
        // Not cancelable, so the only way out is the OK button, and `confirmMultiSelection` keeps
        // the dialog open until at least one account is selected.
        dialogAccounts.setCancelable(false);
        listView.setAdapter(adapter);
        // Each tap writes to the database at once, so there is no separate commit step and closing
        // the dialog cannot undo a tap.
        listView.setOnItemClickListener((parent, view, position, id) ->
                toggleAccountSelection(listAccounts, adapter, parent, view, position, id));

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> confirmMultiSelection(dialogAccounts, v));
    }

    public void toggleAccountSelection(List listAccounts, AdapterAccountsSelection adapter,
                                        AdapterView parent, View view, int position, long id) {
        ModelAccounts account = (ModelAccounts) listAccounts.get(position);
        String accName = account.getAccount();
        // Flips both the database flag and the model flag, so the list and the stored selection
        // stay in step.
        if (account.isSelected()) {
            database.unSelectAccount(accName);
            account.setSelected(false);
        } else {
            database.selectAccount(accName);
            account.setSelected(true);
        }

        listAccounts.set(position, account);
        adapter.notifyDataSetChanged();
    }

    static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void confirmMultiSelection(Dialog dialog, View view) {
        List<String> listSelectedAccounts = database.getListSelectedAccounts();
        // With no account selected the attention dialog is shown on top, and the list dialog stays
        // open.
        if (listSelectedAccounts.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);

        } else {
            // A single remaining account switches back to one-account mode so the header shows
            // that account's own icon. Two or more keep the mode that was saved earlier.
            if (listSelectedAccounts.size() == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }
            // The empty name leaves the selection as the taps wrote it and only refreshes the
            // header and the cards.
            setAccount("");
            dialog.dismiss();
        }
    }

    private void showDialogIconPackStreaming() {
        // The promotion appears at most once, and only once "has_icons" is true.
        boolean showed = preferences.getBoolean("showed_dialog_streaming", false);
        boolean hasIcons = preferences.getBoolean("has_icons", false);
        if (!showed && hasIcons) {
            // The shown flag is saved before the dialog is built, so it is not shown again even if
            // the dialog never shows.
            preferences.edit().putBoolean("showed_dialog_streaming", true).apply();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_promotion, false);
            customDialog.setTextDialog(R.id.text1);
            View btnClose = customDialog.setButtonDialog(R.id.buttonClose);
            btnClose.setOnClickListener(v -> openIconStoreAndDismiss(dialog, v));
        }
    }

}
