/*
 * Binds a dialog button to a rewarded-ad action using the dialog and RewardedManager captured at
 * construction. Selector 0 calls the static CapturePhotos watch-video handler, and any other value
 * calls the static FileShare.showRewardedAd, so no instance of either class is needed.
 */
package mic.app.gastosdiarios.files;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.ads.RewardedManager;

public final class RewardedDialogClickListener implements View.OnClickListener {

    public final int selector;
    public final Dialog dialog;
    public final RewardedManager rewardedManager;

    public RewardedDialogClickListener(Dialog dialog, RewardedManager rewardedManager, int selector) {
        this.selector = selector;
        this.dialog = dialog;
        this.rewardedManager = rewardedManager;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                CapturePhotos.onWatchVideoClicked(dialog, rewardedManager, view);
                break;
            default:
                FileShare.showRewardedAd(dialog, rewardedManager, view);
                break;
        }
    }

}
