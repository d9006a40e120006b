/*
 * Dispatches a view click to one of four FileShare actions, chosen by the selector fixed at
 * construction.
 */
package mic.app.gastosdiarios.files;

import android.view.View;

public final class FileShareClickListener implements View.OnClickListener {

    public final int selector;
    public final FileShare fileShare;

    public FileShareClickListener(FileShare fileShare, int selector) {
        this.selector = selector;
        this.fileShare = fileShare;
    }

    @Override
    public final void onClick(View view) {
        // 0 opens the share list and 1 opens the formats, and 2 opens the formats from the
        // spinner. Every other value, including 3, falls through to the spinner share list.
        switch (selector) {
            case 0:
                fileShare.openShareList(view);
                break;
            case 1:
                fileShare.openFormats(view);
                break;
            case 2:
                fileShare.openFormatsFromSpinner(view);
                break;
            default:
                fileShare.openShareListFromSpinner(view);
                break;
        }
    }

}
