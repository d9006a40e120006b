/*
 * Forwards an activity result to one of four CapturePhotos handlers, picked by the selector given
 * at construction, and casts the untyped result to the type that handler expects.
 */
package mic.app.gastosdiarios.files;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class CapturePhotosResultCallback implements ActivityResultCallback {

    public final int selector;
    public final CapturePhotos capturePhotos;

    public CapturePhotosResultCallback(CapturePhotos capturePhotos, int selector) {
        this.selector = selector;
        this.capturePhotos = capturePhotos;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Selectors 0 and 1 expect a Boolean permission grant, while 2 and any other value expect
        // an ActivityResult. The selector must therefore match what the launcher it is registered
        // with delivers, or the cast throws ClassCastException.
        switch (selector) {
            case 0:
                capturePhotos.onCameraPermissionResult((Boolean) result);
                break;
            case 1:
                capturePhotos.onStoragePermissionResult((Boolean) result);
                break;
            case 2:
                capturePhotos.onCameraActivityResult((ActivityResult) result);
                break;
            default:
                capturePhotos.onGalleryActivityResult((ActivityResult) result);
                break;
        }
    }

}
