package mic.app.gastosdiarios.dialogs.datetime.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Year list of the calendar dialog; the list position is the year minus FIRST_YEAR.
 */
public class YearPickerView extends ListView {

    public static final int FIRST_YEAR = 1990;
    private static final int LAST_YEAR = 2100;

    public YearPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the list and, once it is laid out, scrolls the given year to the middle of the view.
     */
    public void setYear(int year, AdapterView.OnItemClickListener listener) {
        List<String> years = new ArrayList<>();
        // 111 rows, from 1990 to 2100 both included; a row's position is its year minus
        // FIRST_YEAR.
        for (int y = FIRST_YEAR; y <= LAST_YEAR; y++) {
            years.add(String.valueOf(y));
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, years));
        setOnItemClickListener(listener);
        // Posted so it runs after layout, when getHeight() is no longer 0. The row's top is placed
        // half the view's height down; 2000 is position 10.
        post(() -> scrollToPosition(year - FIRST_YEAR, getHeight() / 2));
    }

    public void scrollToPosition(int position, int offset) {
        setSelectionFromTop(position, offset);
    }
}
