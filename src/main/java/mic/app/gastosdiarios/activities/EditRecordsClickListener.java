/*
 * Dispatches clicks from the buttons of ActivityEditRecords to its static click handlers, passing
 * the activity explicitly as the first argument. The index fixed at construction selects the
 * handler, so each button needs its own instance.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityEditRecords action buttons.
 */
public final class EditRecordsClickListener implements View.OnClickListener {
    private final ActivityEditRecords activity;
    private final int                 caseIndex;

    public EditRecordsClickListener(ActivityEditRecords activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // There are two save entry points: index 3 for the action item and index 9 for the button.
        // Indices 10 and 11 open the transfer form's category and account pickers. 12 and every
        // unlisted value reach the transfer date handler.
        switch (caseIndex) {
            case 0:  ActivityEditRecords.onCameraClick(activity, view);          break;
            case 1:  ActivityEditRecords.onGalleryClick(activity, view);         break;
            case 2:  ActivityEditRecords.onCloseClick(activity, view);           break;
            case 3:  ActivityEditRecords.onSaveActionClick(activity, view);      break;
            case 4:  ActivityEditRecords.onCalculatorClick(activity, view);      break;
            case 5:  ActivityEditRecords.onCategoryClick(activity, view);        break;
            case 6:  ActivityEditRecords.onAccountClick(activity, view);         break;
            case 7:  ActivityEditRecords.onDateClick(activity, view);            break;
            case 8:  ActivityEditRecords.onTimeClick(activity, view);            break;
            case 9:  ActivityEditRecords.onSaveButtonClick(activity, view);      break;
            case 10: ActivityEditRecords.onTransferCategoryClick(activity, view); break;
            case 11: ActivityEditRecords.onTransferAccountClick(activity, view); break;
            default: ActivityEditRecords.onTransferDateClick(activity, view);    break;
        }
    }
}
