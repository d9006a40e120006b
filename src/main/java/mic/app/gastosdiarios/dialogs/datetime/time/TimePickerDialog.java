package mic.app.gastosdiarios.dialogs.datetime.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Time picker shown with the platform fragment manager (callers use getFragmentManager()); the
 * picked hour and minute go to the OnTimeSetListener, seconds are always 0.
 */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    /**
     * @param amPm 0 for AM and 1 for PM; callers give the hour on a 12 or a 24 hour clock, and
     *             both come out as the same hour of the day.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                               boolean is24HourMode, int amPm) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        // hour % 12 drops any PM part, then amPm adds it back. 19, or 7 with amPm 1, both give 19;
        // 12 with amPm 0 gives 0 (midnight); 12 with amPm 1 gives 12. A 24 hour value needs the
        // matching amPm: 15 with amPm 0 gives 3.
        dialog.hourOfDay = hourOfDay % 12 + (amPm == 1 ? 12 : 0);
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept over a rotation: the listener is not in a bundle.
        setRetainInstance(true);
        RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        // Cancel has no listener, so the OnTimeSetListener is called only on OK. It gets the hour
        // and minute the picker shows at that moment.
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.onTimeSet(picker, picker.getHour(), picker.getMinute(), 0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }
}
