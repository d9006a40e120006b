/*
 * Forwards a list-item tap to FileShare together with the item list and dialog captured at
 * construction, passing parent, view, position and id through unchanged. Selector 0 chooses a
 * share way, and any other value chooses a format.
 */
package mic.app.gastosdiarios.files;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class FileShareItemClickListener implements AdapterView.OnItemClickListener {

    public final int selector;
    public final FileShare fileShare;
    /**
     * Holds the same ArrayList reference the constructor received, so changes made to that list
     * later are visible on the next click.
     */
    public final List items;
    public final Dialog dialog;

    public FileShareItemClickListener(FileShare fileShare, ArrayList items, Dialog dialog, int selector) {
        this.selector = selector;
        this.fileShare = fileShare;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (selector) {
            case 0:
                fileShare.selectShareWay(items, dialog, parent, view, position, id);
                break;
            default:
                fileShare.selectFormat(items, dialog, parent, view, position, id);
                break;
        }
    }

}
