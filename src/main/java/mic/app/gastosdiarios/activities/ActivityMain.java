/*
 * Runs the app's main screen. onCreate builds the toolbar, action buttons, floating buttons and
 * side menu, and publishes them in static fields for the fragments to reach. It then opens home
 * and posts a MainRunnable to the main looper. openScreen does every screen change: add, database,
 * help and promotion entries start other activities, and the other entries replace the fragment in
 * frameContainer. currentScreen and the "floating_button" preference together decide which
 * floating control shows. The back key closes the drawer, then the floating menu, then goes back
 * to home, and finally offers the exit dialog.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.floatingbutton.FloatingActionButton;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.RequestLocationV2;
import mic.app.gastosdiarios.utils.Scheduler;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.utils.UpdateManager;

/**
 * Main screen: toolbar with the action buttons of the current screen, side menu, the container of
 * the fragments (home first) and the floating add button with its menu.
 * <p>
 * The views that the fragments reach are kept in static fields; they belong to the last created
 * main screen.
 */
public class ActivityMain extends AppCompatActivity implements FragmentSettings.OnChangeThemeListener,
        FragmentSettings.OnFloatingButtonListener {

    /**
     * Milliseconds before the MainRunnable posted at the end of onCreate runs, so it starts only
     * after onCreate has returned and home has been committed.
     */
    private static final int DELAY = 500;

    // Pages of ActivityAddRecords, as FragmentHome saves them in "pager_index"
    private static final int PAGE_ADD_INCOME = 0;
    private static final int PAGE_ADD_EXPENSE = 1;
    private static final int PAGE_TRANSFER = 2;

    // Entries of the side menu, also the screens of the "Go to" dialog
    private static final int[] SCREENS = {R.id.menuHome, R.id.menuAddIncome, R.id.menuAddExpense,
            R.id.menuTransfer, R.id.menuMovementList, R.id.menuFrequentRecords, R.id.menuAccounts,
            R.id.menuBudgets, R.id.menuAgenda, R.id.menuReportByDate, R.id.menuReportByCategory,
            R.id.menuTrends, R.id.menuSettings, R.id.menuDatabase, R.id.menuHelp, R.id.menuAd};

    /**
     * These fields are assigned again on every onCreate; updateTheme restyles the same views
     * without reassigning them.
     */
    public static Toolbar toolbar;
    public static FloatingActionButton floatingActionButton;
    public static FloatingActionButton actionMenu;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonMenu;
    public static ImageButton actionButtonAccount;
    public static ImageButton actionButtonDate;
    public static ImageButton actionButtonConfig;
    public static View buttonAddExpense;
    public static View buttonAddIncome;
    public static View buttonTransfer;
    public static IconFactory iconFactory;

    private Functions functions;
    private Database database;
    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private BannerManager bannerManager;
    private UpdateManager updateManager;
    private DrawerLayout drawerLayout;
    private TextView textTitle;
    /**
     * Last home fragment built by openScreen; runRefreshTask reaches its list through it, and it
     * stays set after another screen replaces home.
     */
    private FragmentHome fragmentHome;
    /**
     * Menu id of the fragment screen on show, or 0 before the first openScreen.
     */
    private int currentScreen = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        functions = new Functions(this);
        database = new Database(this);
        // Preferences come from Functions, so functions must be built first; onResume and the
        // navigation methods read them.
        preferences = functions.getSharedPreferences();
        customDialog = new CustomDialog(this);
        iconFactory = new IconFactory(this);

        // Theme wraps the content root; setToolbar and setActionButton style a view and return it,
        // which fills the static fields.
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        // textTitle shows the title instead of the action bar; getSupportActionBar may return
        // null, hence the check.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.main_menu);
        toolbar.setNavigationOnClickListener(new MainClickListener(this, 0));
        textTitle = findViewById(R.id.textTitle);

        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);
        actionButtonMenu = theme.setActionButton(R.id.actionButtonMenu);
        actionButtonAccount = theme.setActionButton(R.id.actionButtonAccount);
        actionButtonDate = theme.setActionButton(R.id.actionButtonDate);
        actionButtonConfig = theme.setActionButton(R.id.actionButtonConfig);

        // Floating button: with "floating_button" = 2 the menu button opens the three add buttons,
        // otherwise the single button opens the add screen (FragmentHome sets the listeners).
        floatingActionButton = findViewById(R.id.floatingActionButton);
        actionMenu = findViewById(R.id.actionMenu);
        // The menu button gets the layout holding the three add buttons, which it opens and
        // closes.
        actionMenu.setMenu(findViewById(R.id.layoutMenuButtons));
        actionMenu.setOnClickListener(new MainClickListener(this, 1));
        buttonAddIncome = findViewById(R.id.buttonAddIncome);
        buttonAddExpense = findViewById(R.id.buttonAddExpense);
        buttonTransfer = findViewById(R.id.buttonTransfer);

        // Side menu
        drawerLayout = findViewById(R.id.drawerLayout);
        TextView textAppName = findViewById(R.id.textAppName);
        TextView textAppVersion = findViewById(R.id.textAppVersion);
        textAppName.setText(R.string.app_name);
        textAppVersion.setText(getVersionText());
        textAppVersion.setOnClickListener(new MainClickListener(this, 3));
        // Every SCREENS view gets a click listener; SCREENS also gives the Go to dialog its names
        // by position, so its order matters there too.
        for (int id : SCREENS) findViewById(id).setOnClickListener(new MainClickListener(this, 2));
        textTitle.setOnClickListener(v -> showDialogGoTo());

        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        bannerManager.setFloatingActionButton(floatingActionButton);
        bannerManager.setBanner(R.string.id_admob_banner_main);

        // Home opens only after all the static views exist, since openScreen and
        // showFloatingButton read actionMenu, floatingActionButton and the action buttons.
        openScreen(R.id.menuHome);

        // onDestroy unregisters this manager's listener.
        updateManager = new UpdateManager(this);
        // The task runs on the UI thread DELAY (500) ms after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new MainRunnable(this, 0), DELAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerManager.setResume();
        // "floating_button" may have changed on another screen, so the floating controls are
        // worked out again on each resume.
        showFloatingButton();
        // The iOS app's promotion stays in the menu until its screen's "don't show again" is ticked
        findViewById(R.id.menuAd).setVisibility(preferences.getBoolean("cancel_ios_ad", false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerManager.setPause();
    }

    @Override
    public void onDestroy() {
        // The banner and the update listener are released before the activity itself is destroyed.
        bannerManager.setDestroy();
        updateManager.unregisterListener();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer: an open drawer, then an open floating menu, then any screen
        // other than home; only on home does the exit dialog appear.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else if (actionMenu.isOpen()) actionMenu.close(true);
        else if (currentScreen != R.id.menuHome) openScreen(R.id.menuHome);
        else showDialogExit();
    }

    /*
     * Settings screen: the new colour theme goes to the toolbar at once (the screens take it when
     * they open); the floating button follows "floating_button".
     * */
    @Override
    public void updateTheme(String themeName) {
        // A new Theme is built on the content root; after setNewTheme it restyles the toolbar and
        // the five action buttons, and the return values are dropped so the static fields keep the
        // same views.
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setNewTheme(themeName);
        theme.setToolbar(R.id.toolbar);
        for (int id : new int[]{R.id.actionButtonAdd, R.id.actionButtonMenu, R.id.actionButtonAccount,
                R.id.actionButtonDate, R.id.actionButtonConfig}) theme.setActionButton(id);
    }

    @Override
    public void setFloatingButton() {
        // Lets the settings screen apply a new "floating_button" value at once.
        showFloatingButton();
    }

    /*
     * Click listeners (MainClickListener)
     * */
    void onNavigationClick(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    void onActionMenuClick(View view) {
        // Toggles the menu of add buttons with animation.
        if (actionMenu.isOpen()) actionMenu.close(true);
        else actionMenu.open(true);
    }

    void onSideMenuItemClick(View view) {
        // The drawer closes before the screen switches, so the new screen is not covered.
        drawerLayout.closeDrawer(GravityCompat.START);
        openScreen(view.getId());
    }

    void onExtraClick(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Opens the license screen sliding up from the bottom, after closing the drawer.
        startActivity(new Intent(this, ActivityLicenseRegister.class));
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /*
     * Exit dialog (MainDialogClickListener)
     * */
    void onDialogAcceptClick(Dialog dialog, View view) {
        dialog.dismiss();
        // Accept is the only choice that closes the main screen.
        finish();
    }

    void onDialogRateClick(Dialog dialog, View view) {
        // Rate the app before leaving
        dialog.dismiss();
        try {
            // Opens the store entry through the market scheme; if no app handles it, the
            // ActivityNotFoundException falls back to the Play Store web page. The activity is not
            // finished, so the app stays open behind the store.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    void onDialogRejectClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void onDialogCloseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /*
     * "Go to" dialog: the selector shows a screen name picked from a list, the button opens it.
     * */
    void onTextDialogClick(TextView textScreen, Dialog dialog, View view) {
        // The selector's text is looked up among the menu texts, and since getScreenNames reads
        // SCREENS in order, its index is a SCREENS index. Example: a name found at index 6 opens
        // SCREENS[6], menuAccounts. A text that matches nothing gives -1, and the dialog only
        // closes.
        List<String> names = getScreenNames();
        int position = names.indexOf(textScreen.getText().toString());
        dialog.dismiss();
        if (position >= 0) openScreen(SCREENS[position]);
    }

    static void onListItemSelected(List list, TextView textView, Dialog dialog, AdapterView parent, View view, int position, long id) {
        // The picked name is copied into the Go to selector; the list is only read through
        // toString.
        textView.setText(list.get(position).toString());
        dialog.dismiss();
    }

    /*
     * Tasks (MainRunnable)
     * */
    void runStartupTask() {
        // Movements of the agenda that are due are written first, then the cards show them.
        new Scheduler(this).execute();
        // City and country of the user, which ServerApi sends with the backups and mails
        new RequestLocationV2(this::saveLocation);
        // The two follow-up MainRunnables go on the main looper, so they run after this method
        // returns, in the order posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MainRunnable(this, 1));
        handler.post(new MainRunnable(this, 2));
    }

    private void saveLocation(boolean success, String city, String code) {
        // On failure the previously saved city and country code stay.
        if (success) preferences.edit().putString("user_city", city).putString("user_country_code", code).apply();
    }

    void runRefreshTask() {
        // The activity may be finishing, home may never have been built, or its list may not exist
        // yet; fragmentHome can also be a home that another screen has already replaced.
        if (isFinishing() || fragmentHome == null || fragmentHome.recyclerView == null) return;
        AdapterCardViews adapter = (AdapterCardViews) fragmentHome.recyclerView.getAdapter();
        // update re-reads the cards and redraws them with current figures.
        if (adapter != null) adapter.update();
    }

    /**
     * Opens once what the data or the user still need before the main screen: the migration of
     * the old tables, the date index of movements saved without one, the privacy policy. Each of
     * them comes back to the main screen.
     */
    void runUpdateTask() {
        if (isFinishing()) return;
        // At most one branch runs on each start. An old "movimientos" table sends the user to the
        // table migration first; the extra marks that the main screen should be started again.
        if (database.isTableExists("movimientos")) startActivityUpdate(ActivityUpdateTables.class);
        else if (!database.isTableEmpty("table_movements") && !preferences.getBoolean("date_idx_updated", false)) {
            // The flag is saved before the screen starts, so the next start skips this branch
            // whatever the update screen does.
            preferences.edit().putBoolean("date_idx_updated", true).apply();
            startActivityUpdate(ActivityUpdateDateIdx.class);
        }
        else if (!preferences.getBoolean("privacy_policy_accepted", false)) {
            // The main screen finishes without the extra that startActivityUpdate adds.
            startActivity(new Intent(this, ActivityPrivacyPolicy.class));
            finish();
        }
    }

    /*
     * Navigation
     * */
    private List<String> getScreenNames() {
        List<String> names = new ArrayList<>();
        // Reads each menu entry's current text, so the list follows the language and has exactly
        // one name per SCREENS index.
        for (int id : SCREENS) names.add(((TextView) findViewById(id)).getText().toString());
        return names;
    }

    private void openScreen(int id) {
        // Closed without animation, since the screen changes under it.
        if (actionMenu.isOpen()) actionMenu.close(false);

        // Entries that start another activity leave currentScreen, the title and the fragment as
        // they are, so back and the floating button still refer to the screen underneath.
        if (id == R.id.menuAddIncome) startActivityAddRecords(PAGE_ADD_INCOME);
        else if (id == R.id.menuAddExpense) startActivityAddRecords(PAGE_ADD_EXPENSE);
        else if (id == R.id.menuTransfer) startActivityAddRecords(PAGE_TRANSFER);
        else if (id == R.id.menuDatabase) startActivityLeft(ActivityDatabase.class);
        else if (id == R.id.menuHelp) startActivityLeft(ActivityHelp.class);
        else if (id == R.id.menuAd) startActivityLeft(ActivityAd.class);
        else {
            // Only the buttons of the shown screen stay visible; the screen sets their listeners.
            showActionButtons(id);
            Fragment fragment;
            if (id == R.id.menuAccounts) fragment = new FragmentAccounts();
            else if (id == R.id.menuBudgets) fragment = new FragmentBudgets();
            else if (id == R.id.menuReportByDate) fragment = new FragmentReportByDate();
            else if (id == R.id.menuReportByCategory) fragment = new FragmentReportByCategory();
            else if (id == R.id.menuSettings) fragment = new FragmentSettings();
            else if (id == R.id.menuMovementList) fragment = new FragmentMovementList();
            else if (id == R.id.menuFrequentRecords) fragment = new FragmentFrequentRecords();
            else if (id == R.id.menuAgenda) fragment = new FragmentAgenda();
            else if (id == R.id.menuTrends) fragment = new FragmentTrends();
            else {
                fragmentHome = new FragmentHome();
                fragment = fragmentHome;
            }
            // currentScreen is set before showFloatingButton, which reads it.
            currentScreen = id;
            // The title is the text of the chosen menu entry.
            textTitle.setText(((TextView) findViewById(id)).getText());
            // commitAllowingStateLoss lets the switch go through even after the activity's state
            // has been saved, for example from a posted task; that change is then not restored
            // with the saved state.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment)
                    .commitAllowingStateLoss();
            showFloatingButton();
        }
    }

    private void showActionButtons(int id) {
        // Home shows date and config, accounts shows add and menu, budgets shows only add, the
        // three report screens show the account button, and every other screen shows none.
        boolean home = id == R.id.menuHome;
        boolean accounts = id == R.id.menuAccounts;
        boolean reports = id == R.id.menuReportByDate || id == R.id.menuReportByCategory || id == R.id.menuTrends;
        actionButtonDate.setVisibility(home ? View.VISIBLE : View.GONE);
        actionButtonConfig.setVisibility(home ? View.VISIBLE : View.GONE);
        actionButtonAdd.setVisibility(accounts || id == R.id.menuBudgets ? View.VISIBLE : View.GONE);
        actionButtonMenu.setVisibility(accounts ? View.VISIBLE : View.GONE);
        actionButtonAccount.setVisibility(reports ? View.VISIBLE : View.GONE);
    }

    /**
     * The add buttons belong to the home screen; "floating_button" picks the single button (1),
     * the menu of three buttons (2) or none (0).
     */
    private void showFloatingButton() {
        // The preference defaults to 1. Example: home with mode 2 shows only the menu button; any
        // other screen, or mode 0, hides both.
        boolean home = currentScreen == R.id.menuHome;
        int mode = preferences.getInt("floating_button", 1);
        floatingActionButton.setVisibility(home && mode == 1 ? View.VISIBLE : View.GONE);
        actionMenu.setVisibility(home && mode == 2 ? View.VISIBLE : View.GONE);
    }

    private String getVersionText() {
        // Gives the app version followed by the professional or free label, depending on
        // PurchaseManager.
        boolean licensed = new PurchaseManager(this).isLicensed();
        return functions.getAppVersion() + " - " + getString(licensed ? R.string.professional : R.string.free);
    }

    private void showDialogExit() {
        // The three buttons share one listener class, told apart by the number passed.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_main_exit, true);
        customDialog.setTextDialog(R.id.textBody);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new MainDialogClickListener(this, dialog, 0));
        customDialog.setButtonDialog(R.id.buttonRate).setOnClickListener(new MainDialogClickListener(this, dialog, 1));
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new MainDialogClickListener(this, dialog, 2));
    }

    private void showDialogGoTo() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_main_go_to, true);
        // The selector starts at the current title, so pressing OK without a change opens the same
        // screen again as a new fragment.
        TextView textScreen = customDialog.setTextDialog(R.id.spinnerScreen);
        textScreen.setText(textTitle.getText());
        textScreen.setOnClickListener(v -> showDialogScreens(textScreen));
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new MultiArgClickListener(4, this, textScreen, dialog));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(new DialogClickListener(dialog, 12));
    }

    private void showDialogScreens(TextView textScreen) {
        List<String> names = getScreenNames();
        // A second CustomDialog builds the list on top of the Go to dialog, which stays open;
        // picking a name only updates its selector.
        CustomDialog listDialog = new CustomDialog(this);
        Dialog dialog = listDialog.buildList(R.layout.dialog_listview);
        ListView listView = listDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new MultiItemClickDispatcher(1, names, textScreen, dialog));
    }

    private void startActivityAddRecords(int page) {
        // The page goes through the preference rather than the intent, and it is written before
        // startActivity so the new screen finds it.
        preferences.edit().putInt("pager_index", page).apply();
        startActivity(new Intent(this, ActivityAddRecords.class));
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void startActivityLeft(Class<?> target) {
        startActivity(new Intent(this, target));
        // Database, help and promotion slide in from the left; the add screens come up from the
        // bottom.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityUpdate(Class<?> target) {
        Intent intent = new Intent(this, target);
        // The main screen finishes here; the extra marks that it should be started again.
        intent.putExtra("start_activity_main", true);
        startActivity(intent);
        finish();
    }
}
