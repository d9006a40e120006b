package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Option list with an icon and a text for each row, as used by menus and pickers. When the
 * check mark is enabled, the checked options show it.
 */
public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private final boolean isTablet;
    private final boolean showCheck;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showCheck) {
        // The resource id 0 is never used, because getView inflates row_image_text itself.
        super(context, 0, list);
        this.isTablet = isTablet;
        this.showCheck = showCheck;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused. Every view in it is set again below, so nothing from its
        // previous item is left.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_image_text, parent, false);
        }
        ModelImageText item = getItem(position);
        Theme theme = new Theme(getContext(), view);
        ImageView imageIcon = view.findViewById(R.id.imageButton);
        ImageView imageCheck = view.findViewById(R.id.imageCheck);
        TextView textView = theme.setTextView(R.id.textTitle);

        imageIcon.setImageResource(item.getResource());
        // An option built from a string resource has no text of its own.
        if (item.getText() != null) {
            textView.setText(item.getText());
        } else {
            textView.setText(item.getStringRes());
        }
        // Text size in sp: 20 on tablets, 16 otherwise.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 16);
        // INVISIBLE rather than GONE keeps the check mark's space in the row, whether the option
        // is checked or not.
        imageCheck.setVisibility(showCheck && item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
