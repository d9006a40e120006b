/*
 * Shows each language as a name row with a check mark beside the selected one; rows are recycled,
 * so every field of a reused row is set again on each call and nothing from the language it showed
 * before can remain.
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
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Languages of the app; the one in use shows a check mark.
 */
public class AdapterLanguages extends ArrayAdapter<ModelLanguage> {

    public AdapterLanguages(Context context, List<ModelLanguage> list) {
        super(context, R.layout.row_language, list);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_language, parent, false);
        }
        ModelLanguage language = getItem(position);
        TextView textName = view.findViewById(R.id.textName);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        textName.setText(language.getValue());
        textName.setTextColor(new Theme(getContext(), view).getTextColor());
        // The check is hidden with INVISIBLE rather than GONE, so it keeps its room and every name
        // lines up whether or not its row is the selected one.
        imageCheck.setVisibility(language.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
