/*
 * Receives results from the calendar, time picker and calculator dialogs and passes each one to a
 * static setter on ActivityEditRecords, with the activity given explicitly. Because it implements
 * all three listener interfaces and holds only the activity, one instance can serve all three
 * dialogs.
 */
package mic.app.gastosdiarios.activities;

import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;

/**
 * Callback bridge from dialogs to ActivityEditRecords.
 */
public final class EditRecordsCallbackListener
        implements DialogCalendar.OnUpdateDateListener,
                   TimePickerDialog.OnTimeSetListener,
                   DialogCalculator.OnUpdateResultListener {

    private final ActivityEditRecords activity;

    public EditRecordsCallbackListener(ActivityEditRecords activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        // Hour, minute and second are passed unchanged, together with the picker view that
        // reported them.
        ActivityEditRecords.setTimeFromPicker(activity, view, hour, minute, second);
    }

    @Override
    public void onUpdateDate(String dateString) {
        // The date arrives as a string and is handed on as is; any parsing is left to the
        // activity.
        ActivityEditRecords.setDateFromCalendar(activity, dateString);
    }

    @Override
    public void onUpdateResult(String amount) {
        ActivityEditRecords.setAmountFromCalculator(activity, amount);
    }

}
