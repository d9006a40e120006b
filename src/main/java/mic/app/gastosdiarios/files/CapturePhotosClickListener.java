/*
 * Routes a view click to one of three CapturePhotos handlers, chosen by the integer fixed at
 * construction, so one listener class can serve several buttons.
 */
package mic.app.gastosdiarios.files;

import android.view.View;

public final class CapturePhotosClickListener implements View.OnClickListener {

    public final int selector;
    public final CapturePhotos capturePhotos;

    public CapturePhotosClickListener(CapturePhotos capturePhotos, int selector) {
        this.selector = selector;
        this.capturePhotos = capturePhotos;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 takes a photo and 1 picks one; every other value, such as 2 or -1, falls
        // through to the cancel handler.
        switch (selector) {
            case 0:
                capturePhotos.onTakePhotoClicked(view);
                break;
            case 1:
                capturePhotos.onPickPhotoClicked(view);
                break;
            default:
                capturePhotos.onCancelClicked(view);
                break;
        }
    }

}
