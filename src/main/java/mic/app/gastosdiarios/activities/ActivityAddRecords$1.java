package mic.app.gastosdiarios.activities;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps the tab strip in step when the user swipes between pages.
 */
class ActivityAddRecords$1 extends ViewPager2.OnPageChangeCallback {
    public final ActivityAddRecords activity;

    public ActivityAddRecords$1(ActivityAddRecords activityAddRecords) {
        this.activity = activityAddRecords;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        ActivityAddRecords activityAddRecords = this.activity;
        // Selecting the tab triggers ActivityAddRecords$2, which updates tint, title and save
        // binding for this page.
        ActivityAddRecords.getTabLayout(activityAddRecords).selectTab(ActivityAddRecords.getTabLayout(activityAddRecords).getTabAt(position));
    }
}
