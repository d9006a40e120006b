package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of the report by date with incomes, expenses and balance of each period, or a banner row.
 */
public class AdapterReportsDouble extends ArrayAdapter<ModelReportDouble> {

    private final Currency currency;

    public AdapterReportsDouble(Context context, Currency currency, List<ModelReportDouble> list) {
        super(context, 0, list);
        this.currency = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ModelReportDouble item = getItem(position);
        // convertView is never reused. A banner row and a text row show different parts of the
        // layout, so each row starts from a fresh inflation.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_reports_double, parent, false);
        LinearLayout layoutBanner = view.findViewById(R.id.layoutBanner);
        if (item.isAd()) {
            view.findViewById(R.id.layoutMain).setVisibility(View.GONE);
            showBanner(layoutBanner, item.getAdView());
            return view;
        }
        // Text rows hide the banner container, so it takes no space.
        layoutBanner.setVisibility(View.GONE);
        Theme theme = new Theme(getContext(), view);
        theme.setTextView(R.id.textTitle).setText(item.getLabel());
        TextView textIncome = theme.setTextView(R.id.textIncome);
        TextView textExpense = theme.setTextView(R.id.textExpense);
        TextView textBalance = theme.setTextView(R.id.textBalance);
        textIncome.setText(currency.format(item.getIncome()));
        textExpense.setText(currency.format(item.getExpense()));
        // Balance is incomes minus expenses: 500 and 320 give 180. It is negative when expenses
        // are larger.
        textBalance.setText(currency.format(item.getIncome() - item.getExpense()));
        return view;
    }

    /**
     * Puts the banner into the row. A banner can be shown by one row at a time, so it is taken
     * from the row that held it before.
     */
    static void showBanner(LinearLayout layoutBanner, AdView adView) {
        // A view can have only one parent, and addView throws IllegalStateException if it still
        // has one. The banner is therefore detached from its previous row first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The same AdView object moves between rows; it is not copied.
        layoutBanner.addView(adView);
    }
}
