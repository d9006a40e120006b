/*
 * Routes a view click by index: 0 calls ButtonGoogleLogin.onGoogleButtonClick, and any other value
 * calls DriveV3.onCloseClicked.
 */
package mic.app.gastosdiarios.google;

import android.view.View;

public final class DriveClickListener implements View.OnClickListener {

    public final int index;
    public final Object target;

    public DriveClickListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The target is cast according to the index, so it must be the type that index expects, or
        // the cast throws ClassCastException.
        switch (index) {
            case 0:
                ((ButtonGoogleLogin) target).onGoogleButtonClick(view);
                return;
            default:
                ((DriveV3) target).onCloseClicked(view);
                return;
        }
    }
}
