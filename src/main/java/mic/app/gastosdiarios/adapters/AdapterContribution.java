/*
 * Shows one line of text per contribution entry in the row_contribution layout, coloured with the
 * theme's text colour.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Lines of the credits list: collaborators and translators.
 */
public class AdapterContribution extends ArrayAdapter<ModelContribution> {

    public AdapterContribution(Context context, List<ModelContribution> list) {
        super(context, R.layout.row_contribution, list);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated. The text and colour are set
        // again either way, so old content never shows through.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_contribution, parent, false);
        }
        TextView textName = view.findViewById(R.id.textName);
        textName.setText(getItem(position).getText());
        // A new Theme is made for each row from the row's own view.
        textName.setTextColor(new Theme(getContext(), view).getTextColor());
        return view;
    }
}
