package mic.app.gastosdiarios.dialogs.datetime.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * Clock face of the time picker dialog; it is handed back to OnTimeSetListener with the picked
 * time.
 */
public class RadialPickerLayout extends TimePicker {

    /**
     * Built in code only, by TimePickerDialog with its activity.
     */
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
