/*
 * Turns a list of photo URI strings into zoomable full-width rows: getView reuses a recycled row
 * only when it is already a PhotoView and otherwise builds a new one, then loads the picture
 * through getBitmap, which is public and static so other code can read a photo the same way.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.InputStream;
import java.util.List;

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
        // The bitmap is decoded again on every call; a null from getBitmap leaves the row with no
        // picture.
        photoView.setImageBitmap(getBitmap(activity, getItem(position)));
        return photoView;
    }

    /**
     * The picture behind a photo URI, or null when it can't be read.
     */
    public static Bitmap getBitmap(Context context, String uri) {
        // The stream comes from the content resolver and is closed by try-with-resources, both
        // after decoding and after a failure.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any exception, such as a malformed or unreadable URI, is logged and turned into null
            // instead of reaching the list.
            Log.e("ADAPTER_PHOTOS", "getBitmap(): " + e.getMessage());
            return null;
        }
    }
}
