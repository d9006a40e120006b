/*
 * Radio group change listener shared by FragmentSettings and ActivityDropboxSettings. The kind
 * decides two things: which owner type the stored object is cast to, and which method receives the
 * group and the checked id.
 */
package mic.app.gastosdiarios.fragments;

import android.widget.RadioGroup;

import mic.app.gastosdiarios.activities.ActivityDropboxSettings;

public final class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    // FragmentSettings for kinds 0 to 3, ActivityDropboxSettings otherwise
    public final Object fragment;
    public final int kind;

    /**
     * The owner is typed Object, so nothing here checks that it matches the kind. The cast in
     * onCheckedChanged throws ClassCastException if it does not.
     */
    public RadioGroupCheckListener(Object owner, int kind) {
        this.kind = kind;
        fragment = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        switch(kind) {
            case 0:
                ((FragmentSettings) fragment).saveDateFormat(group, id);
                return;
            case 1:
                ((FragmentSettings) fragment).saveTimeFormat(group, id);
                return;
            case 2:
                ((FragmentSettings) fragment).saveWeekStartDay(group, id);
                return;
            case 3:
                ((FragmentSettings) fragment).saveButtonMode(group, id);
                return;
            default:
                ((ActivityDropboxSettings) fragment).onFolderChecked(group, id);
                return;
        }
    }
}
