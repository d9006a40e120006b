/*
 * Hosts a three-page pager for adding an income, an expense or a transfer. A tab strip stays in
 * step with the pages, and the toolbar title and save button follow the selected page. Swiping a
 * page selects the matching tab through PageChangeCallback. Selecting a tab, by a tap or from that
 * callback, retints the icons and calls updateTitle, which moves the pager, stores the index in
 * preferences and rebinds the save button. Save actions reach the activity through the three
 * setters, and the save handlers call whichever one is stored. The last page index survives
 * restarts through the "pager_index" preference read in onCreate.
 */
package mic.app.gastosdiarios.activities;

import android.content.SharedPreferences;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityAddRecords extends AppCompatActivity
        implements FragmentAddExpense.OnToolTipListener {

    /**
     * Page positions, which must match the order in which AdapterViewPager adds fragments and
     * onCreate adds tabs; updateTitle and putDrawable switch on them.
     */
    public static final int FRAGMENT_ADD_INCOME = 0;
    public static final int FRAGMENT_ADD_EXPENSE = 1;
    public static final int FRAGMENT_TRANSFER = 2;
    /**
     * SRC_IN replaces the icon colour while keeping its alpha shape; SRC_ATOP is only used for the
     * first tint that getTabIcon applies.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;

    private SharedPreferences preferences;
    /**
     * Save actions stored through setSaveIncome, setSaveExpense and setSaveTransfer; the
     * handleSave methods call them when the save button is pressed.
     */
    public OnSaveListener saveExpense;
    public OnSaveListener saveIncome;
    public OnSaveListener saveTransfer;

    private BannerManager bannerManager;

    private TabLayout tabLayout;
    private TextView textTitle;
    private ImageButton actionButtonSave;
    private ImageButton actionButtonClose;
    private ViewPager2 viewPager;
    private Theme theme;

    private void handleNavigateBack(View view) {
        onBackPressed();
    }

    private void handleSaveIncome(View view) {
        saveIncome.save();
    }

    private void handleSaveExpense(View view) {
        saveExpense.save();
    }

    private void handleSaveTransfer(View view) {
        saveTransfer.save();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The override runs after the activity starts finishing, so this fade and slide replaces
        // the default close animation for this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Builds all three page fragments up front and returns the same list instance for a position,
     * so position 0 is always the income fragment, 1 the expense fragment and 2 the transfer
     * fragment.
     */
    public static class AdapterViewPager extends FragmentStateAdapter {

        private final ArrayList<Fragment> listFragments = new ArrayList<>();

        private AdapterViewPager(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            listFragments.add(new FragmentAddIncome());
            listFragments.add(new FragmentAddExpense());
            listFragments.add(new FragmentTransfer());
        }

        public AdapterViewPager(FragmentActivity fragmentActivity, int i) {
            this(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return listFragments.size();
        }
    }

    static class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        public final ActivityAddRecords activity;

        public PageChangeCallback(ActivityAddRecords activityAddRecords) {
            this.activity = activityAddRecords;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Selecting the tab triggers TabSelectedListener, which updates tint, title and save
            // binding for this page.
            ActivityAddRecords.getTabLayout(activity).selectTab(ActivityAddRecords.getTabLayout(activity).getTabAt(position));
        }
    }

    static class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        public final ActivityAddRecords activity;

        public TabSelectedListener(ActivityAddRecords activityAddRecords) {
            this.activity = activityAddRecords;
        }

        /**
         * Left empty on purpose: when a tab tap moves the pager, PageChangeCallback selects the
         * tab that is already selected, TabLayout reports only a reselection, and the cycle
         * between pager and tabs stops here.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        /**
         * The newly selected tab gets the accent tint and its page title; updateTitle also calls
         * setCurrentItem, which is how a tab tap moves the pager.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ActivityAddRecords.applyTabSelection(activity, tab, true);
            ActivityAddRecords.applyTitleForPage(activity, tab.getPosition());
        }

        /**
         * The tab losing selection goes back to the plain text colour so only one icon shows the
         * accent.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ActivityAddRecords.applyTabSelection(this.activity, tab, false);
        }
    }

    /**
     * Creates a tab with an icon tinted in the theme text colour, the unselected look, before any
     * selection listener exists.
     */
    private TabLayout.Tab getTabIcon(int icon) {
        Drawable drawable = ContextCompat.getDrawable(this, icon);
        drawable.setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), MODE_ATOP));
        return tabLayout.newTab().setIcon(drawable);
    }

    /**
     * Maps a page index to its icon. Any index other than income or expense falls to the transfer
     * icon. It returns a freshly loaded drawable tinted with the accent colour when selected or
     * the text colour otherwise.
     */
    private Drawable putDrawable(int index, boolean selected) {

        int resource;
        switch (index) {
            case FRAGMENT_ADD_INCOME:
                resource = R.drawable.drawer_add_income;
                break;
            case FRAGMENT_ADD_EXPENSE:
                resource = R.drawable.drawer_add_expense;
                break;
            default:
                resource = R.drawable.drawer_transfer;
                break;
        }

        int color;
        if (selected) {
            color = theme.getAccentColor();
        } else {
            color = theme.getTextColor();
        }

        Drawable drawable = ContextCompat.getDrawable(this, resource);
        if (drawable != null) {
            // From Android Q the BlendModeColorFilter form is used; older versions take the
            // PorterDuff mode overload of setColorFilter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            } else {
                drawable.setColorFilter(color, MODE_IN);
            }
        }

        return drawable;
    }

    /**
     * Retints the tab's existing icon in place instead of loading a new drawable; a tab with no
     * icon is left as it is.
     */
    private void setTab(TabLayout.Tab tab, boolean selected) {
        Drawable drawable = tab.getIcon();

        int color;
        if (selected) {
            color = theme.getAccentColor();
        } else {
            color = theme.getTextColor();
        }

        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
            } else {
                drawable.setColorFilter(color, MODE_IN);
            }
        }
    }

    /**
     * Central page switch: it moves the pager, saves the index so the next launch opens the same
     * page, then sets the title and save-button listener for that page. An index outside 0 to 2 is
     * still stored but leaves the title and save binding as they were.
     */
    private void updateTitle(int index) {

        viewPager.setCurrentItem(index);
        // apply() writes in the background, so switching tabs quickly does not block the UI
        // thread.
        preferences.edit().putInt("pager_index", index).apply();

        switch (index) {
            case FRAGMENT_ADD_INCOME:
                textTitle.setText(R.string.title_add_income);
                actionButtonSave.setOnClickListener(new AddRecordsClickListener(this, 1));
                break;

            case FRAGMENT_ADD_EXPENSE:
                textTitle.setText(R.string.title_add_expense);
                actionButtonSave.setOnClickListener(new AddRecordsClickListener(this, 2));
                break;

            case FRAGMENT_TRANSFER:
                textTitle.setText(R.string.title_transfer);
                actionButtonSave.setOnClickListener(new AddRecordsClickListener(this, 3));
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        Functions functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        /* Load the AdView. */
        bannerManager = new BannerManager(this);
        bannerManager.setBanner(R.string.id_admob_banner_add_records);

        /* Set color to theme. */
        theme = new Theme(this, findViewById(android.R.id.content));
        setSupportActionBar(theme.setToolbar(R.id.toolbar));
        textTitle = findViewById(R.id.textTitle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        theme.setConstraintLayoutMain(R.id.layoutMain);

        /* Action buttons. */
        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);
        actionButtonClose = theme.setActionButton(R.id.actionButtonClose);
        actionButtonClose.setOnClickListener(new AddRecordsClickListener(this, 0));

        /* Hide save button. */
        if (preferences.getInt("button_save", 1) == 1) {
            actionButtonSave.setVisibility(View.INVISIBLE);
        }

        /*
        ###########################################
            Tabs and pager.
        ###########################################
         */

        tabLayout = theme.setTabLayout(R.id.tabLayout);
        // Tabs are added in the same order as the pager's fragments, so a tab position equals its
        // page position.
        tabLayout.addTab(getTabIcon(R.drawable.drawer_add_income));
        tabLayout.addTab(getTabIcon(R.drawable.drawer_add_expense));
        tabLayout.addTab(getTabIcon(R.drawable.drawer_transfer));

        /* Set background. */
        viewPager = findViewById(R.id.viewPager);
        viewPager.setBackgroundResource(theme.getBackgroundResource());

        /* Setup pager. */
        viewPager.setAdapter(new AdapterViewPager(this, 0));
        viewPager.registerOnPageChangeCallback(new PageChangeCallback(this));

        /* Setup tab layout. */
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

        preferences = functions.getSharedPreferences();
        // The first launch opens the expense page. The check below catches stored values past the
        // last page, so a stored 5 becomes 1.
        int position = preferences.getInt("pager_index", FRAGMENT_ADD_EXPENSE);

        /* Prevent fragment index out of range. */
        if (position >= 3) {
            position = FRAGMENT_ADD_EXPENSE;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            // TabLayout already selects the first tab added, so select() on position 0 reports
            // only a reselection. The explicit setTab and updateTitle calls set the tint, title
            // and save binding for every stored position.
            tab.select();
            setTab(tab, true);
            updateTitle(tab.getPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes after super.onResume and is paused
        // and destroyed before the super calls.
        bannerManager.setResume();
        new SetAnalytics(this);
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed so the fade and slide transition runs; every key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Puts a tutorial highlight on the close button for the step requested through
     * FragmentAddExpense.OnToolTipListener. Step 1 and step 2 each get their own title and text,
     * and only step 2 can be dismissed by tapping outside the target.
     */
    @Override
    public void show(TapTargetView.Listener listener, int tooltip) {
        String title = "";
        String message = "";
        boolean outside = false;

        switch (tooltip) {
            case 1:
                title = getString(R.string.tutor_add_expenses_title_05);
                message = getString(R.string.tutor_add_expenses_text_05);
                break;

            case 2:
                title = getString(R.string.tutor_add_expenses_title_06);
                message = getString(R.string.tutor_add_expenses_text_06);
                outside = true;
                break;
        }

        TapTargetView.showFor(this, TapTarget.forView(actionButtonClose, title, message)
                .outerCircleColor(R.color.tourBackground)
                .targetCircleColor(R.color.tourCircle)
                .textColor(R.color.tourTextColor)
                .cancelable(outside)
                .drawShadow(true)
                .tintTarget(false), listener);
    }

    /**
     * Static accessors let the nested listener classes reach private members of the activity they
     * hold.
     */
    public static TabLayout getTabLayout(ActivityAddRecords activityAddRecords) {
        return activityAddRecords.tabLayout;
    }

    /**
     * Stores the income save action that handleSaveIncome calls; the two setters below do the same
     * for the expense and transfer pages.
     */
    public void setSaveIncome(OnSaveListener saveIncome) {
        this.saveIncome = saveIncome;
    }

    public void setSaveExpense(OnSaveListener saveExpense) {
        this.saveExpense = saveExpense;
    }

    public void setSaveTransfer(OnSaveListener saveTransfer) {
        this.saveTransfer = saveTransfer;
    }

    public static void navigateBack(ActivityAddRecords activityAddRecords, View view) {
        activityAddRecords.handleNavigateBack(view);
    }

    public static void saveIncomeClick(ActivityAddRecords activityAddRecords, View view) {
        activityAddRecords.handleSaveIncome(view);
    }

    public static void saveTransferClick(ActivityAddRecords activityAddRecords, View view) {
        activityAddRecords.handleSaveTransfer(view);
    }

    public static void saveExpenseClick(ActivityAddRecords activityAddRecords, View view) {
        activityAddRecords.handleSaveExpense(view);
    }

    public static void applyTabSelection(ActivityAddRecords activityAddRecords,
                                         TabLayout.Tab tab,
                                         boolean selected) {

        activityAddRecords.setTab(tab, selected);
    }

    public static void applyTitleForPage(ActivityAddRecords activityAddRecords, int index) {
        activityAddRecords.updateTitle(index);
    }
}
