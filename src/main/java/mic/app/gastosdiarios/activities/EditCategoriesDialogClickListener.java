/*
 * Binds a dialog button to a confirmation handler in ActivityEditCategories, passing along the
 * dialog given at construction together with the clicked view.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for dialog buttons in ActivityEditCategories.
 */
public final class EditCategoriesDialogClickListener implements View.OnClickListener {
    private final ActivityEditCategories activity;
    private final Dialog                 dialog;
    private final int                    caseIndex;

    public EditCategoriesDialogClickListener(ActivityEditCategories activity, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Index 0 confirms deleting items; any other value confirms removing an icon.
        switch (caseIndex) {
            case 0: activity.confirmDeleteItems(dialog, view); break;
            default: activity.confirmRemoveIcon(dialog, view); break;
        }
    }
}
