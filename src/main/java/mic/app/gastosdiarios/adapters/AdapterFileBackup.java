/*
 * Builds one row per backup entry, with an icon picked by the adapter's place type and two lines
 * of text. For the server type, the name line shows the backup id and the detail line shows the
 * date and the device that made the backup. For the other types, they show the file name and the
 * date with the file format.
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
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Backup files of one place: 0 device, 1 server, 2 Drive, 3 Dropbox. A server backup has no file,
 * so its row shows the backup id and the device it was made on.
 */
public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    private static final int TYPE_SERVER = 1;
    /**
     * Indexed by type, so its order must match the place numbers 0 to 3.
     */
    private static final int[] ICONS = {R.drawable.cellphone_medium, R.drawable.server_medium,
            R.drawable.drive_medium, R.drawable.dropbox_medium};

    /**
     * Used as an index into ICONS, so it must be 0 to 3. Any other value throws
     * ArrayIndexOutOfBoundsException the first time getView runs.
     */
    private final int type;

    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int type) {
        // Passes resource 0 because getView always inflates row_file_backup itself.
        super(context, 0, list);
        this.type = type;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_file_backup, parent, false);
        }
        ModelFileBackup item = getItem(position);
        Theme theme = new Theme(getContext(), view);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textName = theme.setTextView(R.id.textFileName);
        TextView textDetail = theme.setTextView(R.id.textDetail);
        imageIcon.setImageResource(ICONS[type]);
        if (type == TYPE_SERVER) {
            textName.setText(item.getIdBackup());
            // The date and the second value are joined with two spaces.
            textDetail.setText(item.getFileDate() + "  " + item.getCreatedIn());
        } else {
            textName.setText(item.getFileName());
            textDetail.setText(item.getFileDate() + "  " + item.getFileFormat());
        }
        return view;
    }
}
