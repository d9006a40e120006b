/*
 * Draws a mirrored bar chart with income above a midline and expense below it, one bar pair per
 * ModelFlow row, laid out from right to left. The constructor fixes the series maxima and the
 * paints. onSizeChanged stores the view size, and each onDraw copies it into the drawing bounds
 * through updateScreenMetrics. drawChartFlow then renders bars, dates, scale labels and dashed
 * grid lines on the canvas that onDraw was handed.
 */
package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.utils.Currency;

@SuppressLint("ViewConstructor")
public class FlowView extends View {

	private final Context context;
	private final ArrayList<ModelFlow> listModelFlow;
	private final int background;
	private final int totalElements;
	private final double maxIncome;
	private final double maxExpense;
	private final Currency currency;
	private final Paint paintText = new Paint();
	private int colorIncome;
	private final int colorExpense;
	private Canvas canvas;
	private int viewLeft;
	private int viewTop;
	private int viewRight;
	private int viewBottom;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int viewHeight;
	private int viewWidth;
	private int maxHeight;

	public FlowView(Context context, int textColor, int background, int textSize, ArrayList<ModelFlow> listModelFlow, boolean darkMode) {
		super(context);
		this.context = context;
		currency = new Currency(context);
		this.listModelFlow = listModelFlow;
		this.background = background;
		totalElements = listModelFlow.size();
		// Maxima are computed once here, so rows added to the list later are drawn but not counted
		// in the scale.
		maxIncome = getMaxValue("income");
		maxExpense = getMaxValue("expense");

		// Text size codes other than 1 to 3 keep this text_size_3 default.
		int size = getTextSize(R.dimen.text_size_3);
		switch (textSize) {
			case 1:
				size = getTextSize(R.dimen.text_size_1);
				break;
			case 2:
				size = getTextSize(R.dimen.text_size_2);
				break;
			case 3:
				size = getTextSize(R.dimen.text_size_3);
				break;
			default:
		}
		paintText.setAntiAlias(true);
		paintText.setColor(textColor);
		paintText.setTextSize(size);
		paintText.setTextScaleX(0.7f);
		// Right alignment makes every drawText x coordinate the right edge of its text.
		paintText.setTextAlign(Paint.Align.RIGHT);
		if (background == colorIncome) {
			colorIncome = getColor(R.color.blue_700);
		}
		if (darkMode) {
			paintText.setColor(getColor(R.color.grey_400));
			colorIncome = getColor(R.color.blue_100);
			colorExpense = getColor(R.color.blue_grey_100);
		} else {
			colorIncome = getColor(R.color.blue_500);
			colorExpense = getColor(R.color.blue_grey_700);
		}
	}

	private void drawChartFlow() {
		int i;
		int y;
		String title;
		// The height splits into seven bands, and the first grid line sits at the middle of the
		// first band. For a height of 700 the band is 100, the first line is at 50, the midline at
		// 350 and maxChart is 300, so a bar equal to max reaches the top grid line.
		int height = maxHeight / 7;
		y = top + (height / 2);
		// Both series share one scale, the larger maximum, so bars in either direction fit within
		// maxChart.
		double max = maxExpense;
		if (maxIncome > maxExpense) {
			max = maxIncome;
		}
		int labelWidth = getTextWidth(currency.format(max), paintText);
		int labelHeight = getTextHeight(paintText);
		// The plot area starts past the widest label, the max label, plus a 20px gap. It is split
		// into seven slots minus 20px gaps, so with right 720 and xText 120 each bar is 65px wide.
		int xText = left + labelWidth + 20;
		int width = ((right - xText) / 7) - 20;
		int x = right - 20;
		int yZero = bottom / 2;
		int maxChart = height * 3;
		int incomeHeight;
		int barLeft;
		int expenseHeight;
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));
		paint.setStrokeWidth(1);
		Paint paintIncome = new Paint();
		paintIncome.setAntiAlias(true);
		paintIncome.setColor(colorIncome);
		Paint paintExpense = new Paint();
		paintExpense.setAntiAlias(true);
		paintExpense.setColor(colorExpense);
		// Rows past the seventh get an empty scale label, and their grid line moves further down
		// by one band each.
		for (i = 0; i < totalElements; i++) {
			switch (i) {
				case 0:
					title = currency.format(max);
					break;
				case 1:
					title = currency.format((max / 3) * 2);
					break;
				case 2:
					title = currency.format(max / 3);
					break;
				case 3:
					title = currency.format(0.0);
					break;
				case 4:
					title = "-" + currency.format(max / 3);
					break;
				case 5:
					title = "-" + currency.format((max / 3) * 2);
					break;
				case 6:
					title = "-" + currency.format(max);
					break;
				default:
					title = "";
			}
			// When every value is zero, max is 0.0 and the division gives NaN, which the int cast
			// turns into 0, so no bar is drawn.
			incomeHeight = (int) (((maxChart) * getIncome(i)) / max);
			expenseHeight = (int) (((maxChart) * getExpense(i)) / max);
			barLeft = x - width;
			canvas.drawRect(barLeft, yZero - incomeHeight, x, yZero, paintIncome);
			canvas.drawRect(barLeft, yZero, x, yZero + expenseHeight, paintExpense);
			// The date is right-aligned with the bar's right edge, and its baseline is the view's
			// bottom.
			canvas.drawText(getDate(i), x, bottom, paintText);
			// Adding half the label height centres the label vertically on its grid line.
			canvas.drawText(title, left + labelWidth + 5, y + labelHeight / 2, paintText);
			canvas.drawLine(xText, y, right, y, paint);
			// The next bar starts 20px left of this one, so the first row is the rightmost.
			x = barLeft - 20;
			y += height;
		}
	}

	@SuppressWarnings("SameParameterValue")
	private int getColor(int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	private String getDate(int i) {
		return listModelFlow.get(i).getDate();
	}

	private double getExpense(int i) {
		return listModelFlow.get(i).getExpense();
	}

	private double getIncome(int i) {
		return listModelFlow.get(i).getIncome();
	}

	/**
	 * Returns 0.0 for an empty list, which avoids the exception Collections.max throws on an empty
	 * collection. Any series other than "income" selects expenses.
	 */
	private double getMaxValue(String series) {
		ArrayList<Double> arrayIncome = new ArrayList<>();
		ArrayList<Double> arrayExpense = new ArrayList<>();
		if (!listModelFlow.isEmpty()) {
			for (ModelFlow row : listModelFlow) {
				arrayIncome.add(row.getIncome());
				arrayExpense.add(row.getExpense());
			}
			if (series.equals("income")) {
				return Collections.max(arrayIncome);
			} else {
				return Collections.max(arrayExpense);
			}
		}
		return 0.0;
	}

	private int getTextHeight(Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds("0", 0, 1, bounds);
		// This is the height of a "0" glyph plus 3px of padding.
		return bounds.height() + 3;
	}

	@SuppressWarnings("SameParameterValue")
	private int getTextSize(int dimenRes) {
		return getResources().getDimensionPixelSize(dimenRes);
	}

	private int getTextWidth(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * Reads the current size directly. It relies on onDraw having set viewTop and viewLeft to 0
	 * first, so bottom and maxHeight both equal the height.
	 */
	private void updateScreenMetrics() {
		viewRight = getWidth();
		viewBottom = getHeight();
		top = viewTop;
		left = viewLeft;
		right = viewRight;
		bottom = viewBottom;
		maxHeight = bottom - top;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(background);
		// drawChartFlow draws on this field, so it is only valid during the current onDraw call.
		this.canvas = canvas;
		viewLeft = 0;
		viewTop = 0;
		viewRight = viewWidth;
		viewBottom = viewHeight;
		updateScreenMetrics();
		drawChartFlow();
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldW, int oldH) {
		// onDraw reads this size on each draw.
		viewWidth = w;
		viewHeight = h;
		super.onSizeChanged(w, h, oldW, oldH);
	}
}
