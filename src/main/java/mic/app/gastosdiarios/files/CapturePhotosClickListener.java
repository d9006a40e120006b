package mic.app.gastosdiarios.files;

import android.view.View;

/**
 * Selector 0 takes a photo, 1 picks one, and any other value cancels.
 */
public final class CapturePhotosClickListener implements View.OnClickListener {

    public final int selector;
    public final CapturePhotos capturePhotos;

    public CapturePhotosClickListener(CapturePhotos capturePhotos, int selector) {
        this.selector = selector;
        this.capturePhotos = capturePhotos;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                CapturePhotos.onTakePhotoClicked(capturePhotos, view);
                break;
            case 1:
                CapturePhotos.onPickPhotoClicked(capturePhotos, view);
                break;
            default:
                CapturePhotos.onCancelClicked(capturePhotos, view);
                break;
        }
    }

}
