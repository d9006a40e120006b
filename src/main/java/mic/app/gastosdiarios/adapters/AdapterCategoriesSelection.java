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
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Category picker rows: icon, name and a check mark on the selected category.
 */
public class AdapterCategoriesSelection extends ArrayAdapter<ModelCategories> {

    private final boolean isTablet;

    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, R.layout.row_selection, list);
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_selection, parent, false);
        }
        ModelCategories category = getItem(position);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textName = view.findViewById(R.id.textName);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);

        imageIcon.setImageResource(category.getResource());
        textName.setText(category.getCategory());
        textName.setTextColor(new Theme(getContext(), view).getTextColor());
        // bigger text on tablets
        textName.setTextSize(isTablet ? 20 : 16);
        imageCheck.setVisibility(category.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
