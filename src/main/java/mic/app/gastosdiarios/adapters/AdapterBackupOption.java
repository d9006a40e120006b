/*
 * Lists ModelImageText items as rows of row_backup_option with an icon and a themed title, reusing
 * recycled views.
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
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Destinations of the backup menu of FragmentDatabase (device, server, Drive, Dropbox, email), an
 * icon and a text each.
 */
public class AdapterBackupOption extends ArrayAdapter<ModelImageText> {

    public AdapterBackupOption(Context context, List<ModelImageText> list) {
        // Resource 0 is passed because getView inflates the row itself.
        super(context, 0, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_backup_option, parent, false);
        }
        ModelImageText item = getItem(position);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        // setTextView styles the title with the theme and returns it.
        TextView textTitle = new Theme(getContext(), view).setTextView(R.id.textTitle);
        imageIcon.setImageResource(item.getResource());
        textTitle.setText(item.getText());
        return view;
    }
}
