package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Full-screen bar chart of the last report shown. The report writes its title and kind to the
 * preferences before opening the graph screen, and the data is read from its static lists:
 * incomes and expenses per period for the report by date, one amount per category for the report
 * by category, and one amount per period for the trends.
 */
@SuppressLint("ViewConstructor")
public class ViewGraphics extends View {

    private final String title;
    private final List<String> labels = new ArrayList<>();
    private final List<Double> values1 = new ArrayList<>();
    private final List<Double> values2 = new ArrayList<>();
    private final ArrayList<Integer> colors;
    private final Currency currency;
    private final Paint paintText = new Paint();
    private final Paint paintBar = new Paint();

    /**
     * The lists are copied once with addAll, so later changes to the report's static lists show
     * only in a new view. The preference keys must match the ones the reports write; an empty or
     * unknown type falls to the report by date. Each value list must have at least as many entries
     * as labels.
     */
    public ViewGraphics(Activity activity) {
        super(activity);
        currency = new Currency(activity);
        SharedPreferences preferences = new Functions(activity).getSharedPreferences();
        title = preferences.getString("report_title_graph", "");
        switch (preferences.getString("report_type_graph", "")) {
            case "reports_by_category":
                labels.addAll(FragmentReportByCategory.getListCategories());
                values1.addAll(FragmentReportByCategory.getListAmounts());
                break;
            case "trends":
                labels.addAll(FragmentTrends.getListLabels());
                values1.addAll(FragmentTrends.getListAmounts());
                break;
            default:
                labels.addAll(FragmentReportByDate.getListLabels());
                values1.addAll(FragmentReportByDate.getListIncomes());
                // A report of incomes or of expenses alone fills both lists with its amounts: one series
                if (preferences.getInt("report_date_type", 0) == 0) values2.addAll(FragmentReportByDate.getListExpenses());
                break;
        }
        // A single series gives each row its own color, cycling through the list. Two series use
        // colors 0 and 1, so the list needs at least two entries.
        colors = new Colors(activity).getListColors(1);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.DKGRAY);
        paintText.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_2));
        paintBar.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // The text size doubles as the margin, so the layout scales with the text dimension.
        float textSize = paintText.getTextSize();
        float margin = textSize;
        canvas.drawText(title, margin, margin + textSize, paintText);
        // The title is drawn even when there is nothing to chart.
        if (labels.isEmpty()) {
            return;
        }
        // Starting at 0 keeps the scale from zero; if no value is above 0, every bar has zero
        // length.
        double max = 0;
        for (double v : values1) max = Math.max(max, v);
        for (double v : values2) max = Math.max(max, v);

        // One row per label: the label on the left and the bars on the right, scaled to the
        // largest value. With two series, the second bar is drawn under the first.
        float top = margin * 2 + textSize;
        // For example, a height of 1000 with text size 40 gives top 120 and, for 4 labels, rows of
        // (1000 - 120 - 40) / 4 = 210.
        float rowHeight = (getHeight() - top - margin) / labels.size();
        // The left 30% of the width is kept for the labels.
        float left = getWidth() * 0.3f;
        float width = getWidth() - left - margin;
        boolean isDouble = !values2.isEmpty();
        float barHeight = rowHeight * (isDouble ? 0.4f : 0.8f);
        for (int i = 0; i < labels.size(); i++) {
            float y = top + i * rowHeight;
            // Adding a third of the text size to the row middle puts the label's baseline near the
            // vertical center of the row.
            canvas.drawText(labels.get(i), margin, y + rowHeight / 2 + textSize / 3, paintText);
            paintBar.setColor(isDouble ? colors.get(0) : colors.get(i % colors.size()));
            drawBar(canvas, left, y, width, barHeight, values1.get(i), max);
            if (isDouble) {
                paintBar.setColor(colors.get(1));
                drawBar(canvas, left, y + barHeight, width, barHeight, values2.get(i), max);
            }
        }
    }

    private void drawBar(Canvas canvas, float left, float top, float width, float height, double value, double max) {
        // Without the max > 0 check, a zero max would divide by zero. For example, a width of 600,
        // value 50 and max 200 give a bar 150 long.
        float length = max > 0 ? (float) (width * value / max) : 0;
        canvas.drawRect(left, top, left + length, top + height, paintBar);
        // The amount is drawn over the bar, 4 px in from its left and bottom edges.
        canvas.drawText(currency.format(value), left + 4, top + height - 4, paintText);
    }
}
