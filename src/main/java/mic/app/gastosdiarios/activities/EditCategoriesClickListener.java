/*
 * Lets the action buttons of ActivityEditCategories share one listener class. Each instance is
 * built with an index that selects which activity method receives the clicked view, so each button
 * needs its own instance.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityEditCategories action buttons.
 */
public final class EditCategoriesClickListener implements View.OnClickListener {
    private final ActivityEditCategories activity;
    private final int                    caseIndex;

    public EditCategoriesClickListener(ActivityEditCategories activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Indices 0 to 6 name specific actions; 7 and any unlisted value open the icon store
        // rather than failing.
        switch (caseIndex) {
            case 0:  activity.showGalleryFromEdit(view);    break;
            case 1:  activity.goBack(view);                 break;
            case 2:  activity.openNewCategory(view);        break;
            case 3:  activity.openCopyDialog(view);         break;
            case 4:  activity.openDeleteDialog(view);       break;
            case 5:  activity.cancelSelection(view);        break;
            case 6:  activity.openAccountPicker(view);      break;
            default: activity.openIconStore(view);          break;
        }
    }
}
