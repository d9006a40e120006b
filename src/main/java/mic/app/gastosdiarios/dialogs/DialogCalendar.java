/*
 * Lets the user pick one date: newInstance stores the context, start date and listener in fields,
 * and onCreateView parses the date into a CalendarView and puts its year in the title. Tapping
 * that title swaps the calendar for a YearPickerView; picking a year moves the calendar there and
 * swaps back. OK formats the calendar's date for the listener and closes. The calendar's own date
 * is the only state these steps share, and getCalendar reads it each time.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.datetime.date.YearPickerView;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Date picker: a month calendar with a year list behind the year title. The accepted date goes to
 * the listener in the app's dd/MM/yyyy form; cancel reports nothing.
 */
public class DialogCalendar extends DialogFragment {

    /**
     * Locale.US keeps the digits and form of the date string the same whatever the device
     * language.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    private Context context;
    private String date;
    private OnUpdateDateListener listener;

    private CalendarView calendarView;
    private YearPickerView yearPickerView;
    private TextView textYear;

    public static DialogCalendar newInstance(Context context, String date, OnUpdateDateListener listener) {
        DialogCalendar dialog = new DialogCalendar();
        dialog.context = context;
        dialog.date = date;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        // Kept over a rotation, as DialogCalculator is: context and listener are not in a bundle.
        setRetainInstance(true);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        textYear = theme.setTitleDialog(R.id.titleDialog);
        calendarView = view.findViewById(R.id.calendarView);
        yearPickerView = view.findViewById(R.id.yearPickerView);

        // An unreadable date opens the calendar on today.
        try {
            // A null date makes parse throw a NullPointerException, which the same catch handles.
            calendarView.setDate(format.parse(date).getTime());
        } catch (ParseException | NullPointerException e) {
            calendarView.setDate(System.currentTimeMillis());
        }
        textYear.setText(String.valueOf(getCalendar().get(Calendar.YEAR)));

        textYear.setOnClickListener(v -> showYears());
        theme.setButton(R.id.buttonOk).setOnClickListener(v -> acceptDate());
        theme.setButton(R.id.buttonCancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * A new Calendar in the device's time zone, set to the calendar view's current date in
     * milliseconds.
     */
    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarView.getDate());
        return calendar;
    }

    private void showYears() {
        calendarView.setVisibility(View.GONE);
        yearPickerView.setVisibility(View.VISIBLE);
        yearPickerView.setYear(getCalendar().get(Calendar.YEAR), (parent, v, position, id) -> selectYear(position));
    }

    /**
     * Keeps day and month and moves the calendar to the picked year.
     */
    private void selectYear(int position) {
        Calendar calendar = getCalendar();
        // Row 0 of the year list is YearPickerView.FIRST_YEAR. Example: on 29/02/2024, picking
        // 2023 gives 1 March 2023, because a lenient Calendar carries the missing day into the
        // next month.
        calendar.set(Calendar.YEAR, YearPickerView.FIRST_YEAR + position);
        calendarView.setDate(calendar.getTimeInMillis());
        textYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        yearPickerView.setVisibility(View.GONE);
        calendarView.setVisibility(View.VISIBLE);
    }

    private void acceptDate() {
        // For 5 March 2024, the listener gets "05/03/2024".
        listener.onUpdateDate(format.format(getCalendar().getTime()));
        dismiss();
    }

    public interface OnUpdateDateListener {
        void onUpdateDate(String date);
    }
}
