/*
 * Shows a list of text choices in the shared selection row, recycling rows and setting the text,
 * the theme's text colour and the check mark again each time, so a reused row shows only its
 * current item.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Text options without icon; the current option shows a check mark.
 */
public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {

    public AdapterSimpleText(Context context, List<ModelSimpleText> list) {
        super(context, R.layout.row_selection, list);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_selection, parent, false);
        }
        ModelSimpleText item = getItem(position);
        TextView textName = view.findViewById(R.id.textName);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        // GONE takes the icon slot of row_selection out of the layout, while the check below uses
        // INVISIBLE and keeps its room so the texts line up.
        view.findViewById(R.id.imageIcon).setVisibility(View.GONE);
        textName.setText(item.getText());
        textName.setTextColor(new Theme(getContext(), view).getTextColor());
        imageCheck.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
