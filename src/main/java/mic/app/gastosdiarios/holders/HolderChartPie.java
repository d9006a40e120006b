package mic.app.gastosdiarios.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.R;

/**
 * View holder of the home card with the pie chart: the card, its title and total, and the frame
 * that receives the chart view.
 */
public class HolderChartPie extends RecyclerView.ViewHolder {

    public final CardView cardView;
    public final TextView textTitle;
    public final TextView textTotal;
    public final FrameLayout layoutChart;

    /**
     * These ids must exist in the layout the holder is built with. The views are looked up once
     * here, so binding does not search the view tree again.
     */
    public HolderChartPie(@NonNull View view) {
        super(view);
        cardView = view.findViewById(R.id.cardView);
        textTitle = view.findViewById(R.id.textTitle);
        textTotal = view.findViewById(R.id.textTotal);
        layoutChart = view.findViewById(R.id.layoutChart);
    }
}
