package mic.app.gastosdiarios.adapters.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list ask its owner to start dragging one of its rows.
 */
public interface OnStartDragListener {

    /**
     * Receives the holder of the row whose drag should start.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
