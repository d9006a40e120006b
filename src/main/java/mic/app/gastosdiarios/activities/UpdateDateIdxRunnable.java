/*
 * Posted steps for ActivityUpdateDateIdx: kind 0 updates transfers in the background, and any
 * other kind runs finishAfterTransfers.
 */
package mic.app.gastosdiarios.activities;

public final class UpdateDateIdxRunnable implements Runnable {
    public final int kind;
    /**
     * Target activity; set once at construction.
     */
    public final ActivityUpdateDateIdx activity;

    public UpdateDateIdxRunnable(ActivityUpdateDateIdx activityUpdateDateIdx, int kind) {
        this.kind = kind;
        this.activity = activityUpdateDateIdx;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.updateTransfersOnBackground();
                break;
            default:
                this.activity.finishAfterTransfers();
                break;
        }
    }
}
