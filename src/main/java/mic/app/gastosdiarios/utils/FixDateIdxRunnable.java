/*
 * Runnable that runs one of two FixDateIdx steps chosen by kind: 0 calls finishUpdateToast, and
 * any other value calls updateDateIndexes.
 */
package mic.app.gastosdiarios.utils;

public final class FixDateIdxRunnable implements Runnable
{
    public final int kind;
    public final FixDateIdx fixDateIdx;

    public FixDateIdxRunnable(FixDateIdx fixDateIdx, int kind) {
        this.kind = kind;
        this.fixDateIdx = fixDateIdx;
    }

    @Override
    public final void run() {
        switch (this.kind)
        {
            case 0:
                this.fixDateIdx.finishUpdateToast();
                break;
            default:
                this.fixDateIdx.updateDateIndexes();
        }
    }
}
