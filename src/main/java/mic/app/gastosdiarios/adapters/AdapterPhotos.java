package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

import mic.app.gastosdiarios.files.CapturePhotos;

/**
 * One full-width photo per row of ActivityShowPhotos, read from its URI.
 */
public class AdapterPhotos extends ArrayAdapter<String> {

    private final Activity activity;

    public AdapterPhotos(Activity activity, List<String> listPhotos) {
        super(activity, 0, listPhotos);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        PhotoView photoView = (view instanceof PhotoView) ? (PhotoView) view : new PhotoView(activity);
        photoView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoView.setImageBitmap(CapturePhotos.getBitmap(activity, getItem(position)));
        return photoView;
    }
}
