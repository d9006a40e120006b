package mic.app.gastosdiarios.activities;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener: tints the selected and unselected icons and moves the pager plus title to the
 * chosen tab.
 */
class ActivityAddRecords$2 implements TabLayout.OnTabSelectedListener {
    public final ActivityAddRecords activity;

    public ActivityAddRecords$2(ActivityAddRecords activityAddRecords) {
        this.activity = activityAddRecords;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ActivityAddRecords activityAddRecords = this.activity;
        ActivityAddRecords.applyTabSelection(activityAddRecords, tab, true);
        ActivityAddRecords.applyTitleForPage(activityAddRecords, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        ActivityAddRecords.applyTabSelection(this.activity, tab, false);
    }
}
