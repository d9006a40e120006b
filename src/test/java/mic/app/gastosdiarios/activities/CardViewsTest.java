/*
 * Robolectric tests of the card screens. They move and hide cards through AdapterCardViews and
 * ActivityCardViews and check that the choices survive a rebuilt activity. They draw the graph and
 * flow views into bitmaps and find bars by pixel colour. They also check that a card's button
 * opens its screen. Movements are written with BudgetsTest.movement, and settings go into shared
 * preferences, before the screen that reads them is built. The helpers lay out a RecyclerView at a
 * fixed size so its view holders exist, render a view into a 1000 by 1000 bitmap, and scan a
 * bitmap for a colour along one fixed row or column.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.fragments.BudgetsTest;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.graphics.ViewGraphics;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class CardViewsTest {

    /**
     * Returns the on/off switch of the card at the given adapter position in the card screen's
     * list.
     */
    private static CompoundButton switchAt(ActivityCardViews activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        // RecyclerView binds no holders until it has been measured and laid out, and
        // findViewHolderForAdapterPosition returns null for a position that has none. The 5000 px
        // height is there to get the needed rows bound; a position outside the laid-out range
        // would throw a NullPointerException on the next line.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switchOnOff);
    }

    @Test
    public void cardsShownHiddenAndOrderedAreKept() {
        // The list is read before any change so the new order can be compared with it.
        ActivityCardViews activity = Robolectric.buildActivity(ActivityCardViews.class).setup().get();
        List<ModelCardview> before = activity.getListCardViews();

        // Home moves its first card after the second one; the card screen follows the new order.
        new AdapterCardViews(activity).moveCard(0, 1);
        // A new activity is built so the order is read again after the move, not taken from the
        // first instance. After moving index 0 behind index 1, the card that was second is
        // expected first and the first is expected second.
        activity = Robolectric.buildActivity(ActivityCardViews.class).setup().get();
        assertEquals(before.get(1).getIdCard(), activity.getListCardViews().get(0).getIdCard());
        assertEquals(before.get(0).getIdCard(), activity.getListCardViews().get(1).getIdCard());

        // Hiding the first card is saved at once, and home leaves it out.
        int shownOnHome = new AdapterCardViews(activity).getItemCount();
        // The home count is taken before the click, so a drop of exactly one afterwards shows that
        // the home adapter reads the hidden flag anew.
        CompoundButton first = switchAt(activity, 0);
        assertTrue(first.isChecked());
        // There is no save step: the click alone must store show=false for the first card, as the
        // next two asserts check.
        first.performClick();
        assertFalse(activity.getListCardViews().get(0).isShow());
        assertEquals(shownOnHome - 1, new AdapterCardViews(activity).getItemCount());

        // Reopened, the card screen shows it off.
        ActivityCardViews again = Robolectric.buildActivity(ActivityCardViews.class).setup().get();
        // A third build checks that the switch is drawn from the stored flag, not from the earlier
        // instance's state.
        assertFalse(switchAt(again, 0).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphDrawsTheFlowOfTheMovements() {
        // This test needs the native graphics mode because it reads real pixels back from the
        // bitmap.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String cash = main.getString(R.string.cash);
        // Both movements go to the cash account in the same month: income 100 and expense 40, so
        // the expense bar should be 40 of the income bar's length.
        BudgetsTest.movement(main, cash, "Salary", "100", "+", "10/01/2025");
        BudgetsTest.movement(main, cash, "Food", "40", "-", "15/01/2025");
        // The report keys are written before the menu click, so the report screen opened by that
        // click uses them.
        new Functions(main).getSharedPreferences().edit().putInt("report_date_period", 5)
                .putInt("report_date_type", 0).putInt("report_date_year_number", 2025).apply();
        main.findViewById(R.id.menuReportByDate).performClick();
        // BudgetsTest.idle is called so the report screen is in place before its graph button is
        // looked up.
        BudgetsTest.idle();
        main.findViewById(R.id.buttonGraph).performClick();

        // The graph button starts an activity. Robolectric records the intent instead of launching
        // it, so the test builds ActivityGraph from that same intent and keeps its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGraph.class.getName(), intent.getComponent().getClassName());
        ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class, intent).setup().get();
        // The first child of the content frame is the view the graph activity set as its content.
        View view = ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof ViewGraphics);
        // draw renders the view at 1000 by 1000, so the pixel columns below are fixed positions in
        // that frame.
        Bitmap bitmap = draw(view);
        // One row (January): the income bar fills the width right of the labels, the expense bar
        // (40 of 100) stops before the middle of it.
        List<Integer> colors = new Colors(graph).getListColors(1);
        // findRow scans column 310 from top to bottom and returns the first row in each colour.
        // The expense row must lie below the income row.
        int incomeY = findRow(bitmap, colors.get(0));
        int expenseY = findRow(bitmap, colors.get(1));
        assertTrue(incomeY >= 0 && expenseY > incomeY);
        // Income is the largest value, so its bar is expected to reach column 960, near the right
        // edge of the 1000 px bitmap.
        assertEquals((int) colors.get(0), bitmap.getPixel(960, incomeY));
        // The expense bar, 40 of 100, is expected to still cover column 500 but not column 900, so
        // it stops well short of the income bar's end.
        assertEquals((int) colors.get(1), bitmap.getPixel(500, expenseY));
        assertTrue(bitmap.getPixel(900, expenseY) != colors.get(1));

        // A report of expenses alone draws them once, as one series
        new Functions(main).getSharedPreferences().edit().putInt("report_date_type", 2).apply();
        // The menu is clicked again so the report is rebuilt with the new type before a fresh
        // ViewGraphics draws it.
        main.findViewById(R.id.menuReportByDate).performClick();
        BudgetsTest.idle();
        // -1 means the second colour never appears in column 310, so the single series is not
        // drawn in the colour of a second series.
        assertEquals(-1, findRow(draw(new ViewGraphics(graph)), colors.get(1)));
    }

    /**
     * Measure and layout are needed before draw, or the view has zero size and draws nothing.
     * ARGB_8888 keeps full colour values, so getPixel can be compared exactly with the colours
     * from Colors.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flowCardDrawsThisMonthRightOfTheMonthBefore() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Functions functions = new Functions(main);
        // before is the current time moved back one month, used for the expense date.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        String cash = main.getString(R.string.cash);
        BudgetsTest.movement(main, cash, "Salary", "100", "+", functions.getDate());
        // The %1$ index makes the day, month and four-digit year all come from the same Calendar,
        // giving the day/month/year text the movements use.
        BudgetsTest.movement(main, cash, "Food", "50", "-", String.format("%1$td/%1$tm/%1$tY", before));
        AdapterCardViews adapter = new AdapterCardViews(main);
        // One holder is created, with a FrameLayout as parent and view type 0, and rebound to each
        // position until its title is the flow card's. If no card matches, the holder keeps the
        // last card bound and the FlowView check below fails.
        AdapterCardViews.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            if (holder.textTitle.getText().toString().equals(main.getString(R.string.card_flow))) break;
        }
        // The width is exact and the height unspecified, so the card takes its natural height
        // before it is laid out.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, 1000, holder.itemView.getMeasuredHeight());
        // The flow graph is expected as the first child of layoutLines.
        View flow = holder.layoutLines.getChildAt(0);
        assertTrue(flow instanceof FlowView);
        // The bitmap takes the flow view's laid-out size, so the middle row computed below is
        // inside it.
        Bitmap bitmap = Bitmap.createBitmap(flow.getWidth(), flow.getHeight(), Bitmap.Config.ARGB_8888);
        flow.draw(new Canvas(bitmap));
        // The income of this month rises on the right, the expense of the month before falls left of it.
        int middle = flow.getHeight() / 2;
        List<Integer> income = columns(bitmap, middle - 20, main.getColor(R.color.blue_500));
        List<Integer> expense = columns(bitmap, middle + 20, main.getColor(R.color.blue_grey_700));
        // columns returns x values in increasing order, so the leftmost income column must be
        // right of the rightmost expense column. That shows the current month is drawn after the
        // month before.
        assertTrue(!income.isEmpty() && !expense.isEmpty() && income.get(0) > expense.get(expense.size() - 1));
    }

    @Test
    public void cardButtonOpensTheScreenOfTheCard() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // A 20000 px height lets every home card be laid out as a child, so the loop can see the
        // budgets card whatever its position.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 20000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            TextView title = card.findViewById(R.id.textTitle);
            if (title.getText().toString().equals(main.getString(R.string.card_budgets))) {
                card.findViewById(R.id.buttonOpen).performClick();
            }
        }
        // BudgetsTest.idle is called before the fragment manager is checked for the screen the
        // click opened.
        BudgetsTest.idle();
        // The budgets screen is expected to replace the content of frameContainer.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentBudgets);
    }

    /**
     * Collects every x on row y whose pixel equals the colour exactly, in left-to-right order. The
     * list is empty when there is none.
     */
    private static List<Integer> columns(Bitmap bitmap, int y, int color) {
        List<Integer> xs = new ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == color) xs.add(x);
        }
        return xs;
    }

    /**
     * Checks only column 310 and returns the first row where the colour matches, or -1 if it
     * matches nowhere.
     */
    private static int findRow(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(310, y) == color) return y;
        }
        return -1;
    }
}
