/*
 * Builds each row of a category report from a ModelReportCategory: the icon is looked up in the
 * database by category, sign, account and transfer flag, then the title and formatted amount are
 * shown, and the amount's percentage of the item's total drives both a text and a progress bar.
 * Rows are recycled, and every view of a reused row is set again.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of the report by category: the category with its number of movements, its amount and
 * its share of the total of the report.
 */
public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {

    private final Database database;
    private final Currency currency;
    private final boolean isTablet;
    private final List<ModelReportCategory> list;

    public AdapterReportsByCategory(Context context, Database database, Currency currency, boolean isTablet, List<ModelReportCategory> list) {
        super(context, 0, list);
        this.database = database;
        this.currency = currency;
        this.isTablet = isTablet;
        this.list = list;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_reports_category, parent, false);
        }
        // The list field holds the same list that was passed to the superclass, so it reads the
        // same items as getItem would.
        ModelReportCategory item = list.get(position);
        Theme theme = new Theme(getContext(), view);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textTitle = theme.setTextView(R.id.textTitle);
        TextView textAmount = theme.setTextView(R.id.textTotal);
        TextView textShare = theme.setTextView(R.id.textInfo);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        imageCategory.setImageResource(database.getCategoryIcon(item.getCategory(), item.getSign(), item.getAccount(), item.isTransfer()));
        textTitle.setText(item.getTitle());
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 16);
        textAmount.setText(currency.format(item.getAmount()));
        // The share is taken over the total of the report, computed with the same filter.
        double share = item.getTotal() == 0 ? 0 : (item.getAmount() * 100) / item.getTotal();
        // A total of zero gives a share of 0 instead of an infinite or NaN value. Example: an
        // amount of 25 out of a total of 200 gives 12.5, shown as "12.5 %" with the locale's
        // decimal mark, and a bar of 13, since Math.round takes 12.5 up.
        textShare.setText(String.format(Locale.getDefault(), "%.1f %%", share));
        // The range is 0 to 100, so the rounded percentage can be put in directly.
        progressBar.setMax(100);
        progressBar.setProgress((int) Math.round(share));
        return view;
    }
}
