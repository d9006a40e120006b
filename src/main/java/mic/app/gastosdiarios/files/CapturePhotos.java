/*
 * Keeps the photo list of one movement and its thumbnails in step. The constructor registers four
 * result launchers, each with a CapturePhotosResultCallback carrying its own number from 0 to 3. A
 * camera or gallery request first asks for a permission; once it is granted the matching intent is
 * launched, and an accepted result goes through addPhoto, which records the URI in both photos and
 * tempPhotos and rebuilds the thumbnails. tempPhotos marks what is new: saveTempPhotos copies
 * those pictures into the app folder, while onCancelClicked drops them. setPhotoViews must run
 * before loadPhotos, since the thumbnails are added to the layout it finds.
 */
package mic.app.gastosdiarios.files;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityShowPhotos;
import mic.app.gastosdiarios.adapters.AdapterPhotos;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.models.ModelPhoto;
import mic.app.gastosdiarios.utils.CustomDialog;

/**
 * Photos of one movement in ActivityEditRecords: permission and picture requests, thumbnails
 * beside the camera and gallery icons, and copies of new pictures in the app's own folder.
 */
public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";
    /**
     * Width and height of each thumbnail, in pixels, as LinearLayout.LayoutParams takes them.
     */
    private static final int THUMBNAIL_SIZE = 120;

    private final Activity activity;
    private final CustomDialog customDialog;

    private final ActivityResultLauncher<String> cameraPermission;
    private final ActivityResultLauncher<String> storagePermission;
    private final ActivityResultLauncher<Intent> cameraLauncher;
    private final ActivityResultLauncher<Intent> galleryLauncher;

    /**
     * Entries with an empty URI stay in this list, but getUris skips them, so they get no
     * thumbnail and are left out of getPhotoNames.
     */
    private List<ModelPhoto> photos = new ArrayList<>();
    /**
     * Pictures taken or picked in this session; saveTempPhotos copies them into the app folder.
     */
    private final List<String> tempPhotos = new ArrayList<>();
    /**
     * Only the views added here, so loadPhotos removes these and leaves the camera and gallery
     * icons in the same row.
     */
    private final List<View> thumbnails = new ArrayList<>();
    private ViewGroup layoutPhotos;
    /**
     * The MediaStore entry made for the last camera request; attendImageFromCamera reads it once
     * the camera returns.
     */
    private Uri cameraUri;

    /**
     * Must be built in onCreate: the result launchers can only be registered before the activity
     * starts.
     */
    public CapturePhotos(Activity activity) {
        this.activity = activity;
        customDialog = new CustomDialog(activity);
        AppCompatActivity host = (AppCompatActivity) activity;
        cameraPermission = host.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CapturePhotosResultCallback(this, 0));
        storagePermission = host.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CapturePhotosResultCallback(this, 1));
        cameraLauncher = host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CapturePhotosResultCallback(this, 2));
        galleryLauncher = host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CapturePhotosResultCallback(this, 3));
    }

    /**
     * Thumbnails go in the row that holds the camera icon.
     */
    public void setPhotoViews(View mainView) {
        // mainView must contain R.id.imageCamera.
        layoutPhotos = (ViewGroup) mainView.findViewById(R.id.imageCamera).getParent();
    }

    public void setPhotos(List<ModelPhoto> photos) {
        // A copy, so that adding and removing photos here leaves the caller's list unchanged.
        this.photos = new ArrayList<>(photos);
    }

    /**
     * Rebuilds the thumbnails: a click opens every photo in ActivityShowPhotos, a long click offers
     * to remove that one.
     */
    public void loadPhotos() {
        // The old thumbnails go first; otherwise every reload would add a second set.
        for (View view : thumbnails) {
            layoutPhotos.removeView(view);
        }
        thumbnails.clear();
        // A thumbnail's index in uris is the position that showDialogPhoto passes on, and
        // onPhotoDialogClick resolves it through getUris again.
        List<String> uris = getUris();
        for (int i = 0; i < uris.size(); i++) {
            PhotoView photoView = new PhotoView(activity);
            photoView.setLayoutParams(new LinearLayout.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
            photoView.setImageBitmap(AdapterPhotos.getBitmap(activity, uris.get(i)));
            photoView.setOnClickListener(v -> onPhotoViewClick(photoView, uris, v));
            // The lambda needs an effectively final copy of the loop index.
            final int position = i;
            photoView.setOnLongClickListener(v -> showDialogPhoto(position));
            layoutPhotos.addView(photoView);
            thumbnails.add(photoView);
        }
    }

    private List<String> getUris() {
        List<String> uris = new ArrayList<>();
        for (ModelPhoto photo : photos) {
            // With photos "", "a" and "b", uris is "a" and "b", so a long click on "b" passes
            // position 1.
            if (!photo.getUri().isEmpty()) {
                uris.add(photo.getUri());
            }
        }
        return uris;
    }

    private boolean showDialogPhoto(int position) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_photo, true);
        customDialog.setButtonDialog(R.id.buttonDelete).setOnClickListener(v -> onPhotoDialogClick(position, dialog, v));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(v -> onDialogCloseClick(dialog, v));
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }

    public void takePhotoFromCamera() {
        cameraPermission.launch(Manifest.permission.CAMERA);
    }

    public void takePhotoFromGallery() {
        // From Android 13 (TIRAMISU) on, reading images needs READ_MEDIA_IMAGES in place of
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        storagePermission.launch(permission);
    }

    /**
     * The camera writes its picture into a new entry of the shared image collection.
     */
    public void dispatchIntentCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // ContentResolver.insert may return null; the null check in attendImageFromCamera then
        // adds no photo.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        cameraLauncher.launch(intent);
    }

    public void dispatchIntentGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        galleryLauncher.launch(intent);
    }

    public void attendImageFromCamera() {
        if (cameraUri != null) {
            addPhoto(cameraUri.toString());
        }
    }

    public void attendImageFromGallery(Intent intent) {
        if (intent != null && intent.getData() != null) {
            addPhoto(intent.getData().toString());
        }
    }

    private void addPhoto(String uri) {
        // Stored in both lists: photos drives the thumbnails, and tempPhotos marks the picture as
        // new for saveTempPhotos or onCancelClicked.
        tempPhotos.add(uri);
        photos.add(new ModelPhoto(uri));
        loadPhotos();
    }

    /**
     * Copies each new picture into files/photos, so the movement keeps it after the source is
     * gone; a picture that can't be read is left out.
     */
    public void saveTempPhotos() {
        File folder = new File(activity.getFilesDir(), "photos");
        folder.mkdirs();
        List<ModelPhoto> saved = new ArrayList<>();
        for (ModelPhoto photo : photos) {
            // A photo that was already stored keeps its URI and its place in the list.
            if (!tempPhotos.contains(photo.getUri())) {
                saved.add(photo);
                continue;
            }
            // saved.size() keeps apart the names of copies made within the same millisecond, e.g.
            // "photo_<ms>_0.jpg" and "photo_<ms>_1.jpg".
            File file = new File(folder, "photo_" + System.currentTimeMillis() + "_" + saved.size() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(photo.getUri()));
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // The new entry holds a file URI of the copy in place of the source URI.
                saved.add(new ModelPhoto(Uri.fromFile(file).toString()));
            } catch (Exception e) {
                Log.e(TAG, "saveTempPhotos(): " + e.getMessage());
            }
        }
        // The rebuilt list keeps the original order of the photos.
        photos = saved;
        // After saving nothing counts as new, so a later cancel removes nothing.
        tempPhotos.clear();
    }

    /**
     * Photo URIs packed in one string, as the "picture" column keeps them.
     */
    public String getPhotoNames() {
        // Joined with commas, e.g. "uriA,uriB"; an empty list gives "".
        return TextUtils.join(",", getUris());
    }

    void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            dispatchIntentCamera();
        } else {
            customDialog.showDialogPermission(CustomDialog.PERMISSION_CAMERA);
        }
    }

    void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            dispatchIntentGallery();
        } else {
            customDialog.showDialogPermission(CustomDialog.PERMISSION_GALLERY);
        }
    }

    void onCameraActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            attendImageFromCamera();
        }
    }

    void onGalleryActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            attendImageFromGallery(result.getData());
        }
    }

    void onTakePhotoClicked(View view) {
        takePhotoFromCamera();
    }

    void onPickPhotoClicked(View view) {
        takePhotoFromGallery();
    }

    /**
     * Drops the pictures added since the movement was opened.
     */
    void onCancelClicked(View view) {
        for (String uri : tempPhotos) {
            // Walks backward so that a removal doesn't shift the next element to be checked; every
            // entry with that URI goes, duplicates too.
            for (int i = photos.size() - 1; i >= 0; i--) {
                if (photos.get(i).getUri().equals(uri)) photos.remove(i);
            }
        }
        tempPhotos.clear();
        loadPhotos();
    }

    public void onPhotoViewClick(PhotoView photoView, List uris, View view) {
        Intent intent = new Intent(activity, ActivityShowPhotos.class);
        // Every thumbnail's URI is passed, not only the one that was clicked.
        intent.putExtra("photos", TextUtils.join(",", uris));
        activity.startActivity(intent);
    }

    /**
     * Delete button of the photo dialog: removes the photo at that position.
     */
    public void onPhotoDialogClick(int position, Dialog dialog, View view) {
        // Positions match the thumbnails because loadPhotos runs after every change to photos.
        String uri = getUris().get(position);
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i).getUri().equals(uri)) photos.remove(i);
        }
        // List.remove(Object) drops only the first matching entry from tempPhotos.
        tempPhotos.remove(uri);
        loadPhotos();
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before the ad is shown, as FileShare does.
     */
    static void onWatchVideoClicked(Dialog dialog, RewardedManager rewardedManager, View view) {
        // The ad is shown after the dialog has closed.
        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }

    public static void onDialogCloseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
