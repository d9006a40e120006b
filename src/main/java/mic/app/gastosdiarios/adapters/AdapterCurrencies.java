/*
 * Shows a list of ModelCurrency items with the same look as the cursor-based currency rows. It
 * inflates row_currency and passes each item's ISO code, symbol and selected flag to
 * AdapterCurrenciesCursor.bindRow.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * Currencies to choose from: ISO code and symbol; the current one shows a check mark.
 */
public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        super(context, R.layout.row_currency, list);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // The layout must be row_currency, because bindRow looks up its three view ids.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_currency, parent, false);
        }
        ModelCurrency currency = getItem(position);
        AdapterCurrenciesCursor.bindRow(view, currency.getIsoCode(), currency.getSymbol(), currency.isSelected());
        return view;
    }
}
