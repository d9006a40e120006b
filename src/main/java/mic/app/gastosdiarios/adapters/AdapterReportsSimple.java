package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of the report by date with one amount each (incomes or expenses), or a banner row.
 */
public class AdapterReportsSimple extends ArrayAdapter<ModelReportSimple> {

    private final Currency currency;
    private final int gravity;

    public AdapterReportsSimple(Context context, Currency currency, List<ModelReportSimple> list, int gravity) {
        super(context, 0, list);
        this.currency = currency;
        this.gravity = gravity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ModelReportSimple item = getItem(position);
        // Rows are not recycled: a banner row and a text row have different contents.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_reports_simple, parent, false);
        LinearLayout layoutBanner = view.findViewById(R.id.layoutBanner);
        if (item.isAd()) {
            view.findViewById(R.id.layoutMain).setVisibility(View.GONE);
            // Shares the banner helper of the double report, which takes the banner away from
            // whichever row held it before.
            AdapterReportsDouble.showBanner(layoutBanner, item.getAdView());
            return view;
        }
        // Text rows hide the banner container, so it takes no space.
        layoutBanner.setVisibility(View.GONE);
        Theme theme = new Theme(getContext(), view);
        TextView textTitle = theme.setTextView(R.id.textTitle);
        TextView textDetail = theme.setTextView(R.id.textSubTitle);
        TextView textAmount = theme.setTextView(R.id.textTotal);
        // The report by day lists single movements (concept and detail); the other periods list
        // one label per period.
        textTitle.setText(item.getLabel().isEmpty() ? item.getConcept() : item.getLabel());
        // A null detail is shown as empty text and is never passed to setText as null.
        textDetail.setText(item.getDetail() == null ? "" : item.getDetail());
        // Both a null and an empty detail hide the line, so the title takes the room.
        textDetail.setVisibility(item.getDetail() == null || item.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
        // Only the sign "-" adds a minus, as in the movement lists.
        textAmount.setText(item.getSign().equals("-") ? "-" + currency.format(item.getAmount()) : currency.format(item.getAmount()));
        // The gravity given to the constructor applies to the title only.
        textTitle.setGravity(gravity);
        return view;
    }
}
