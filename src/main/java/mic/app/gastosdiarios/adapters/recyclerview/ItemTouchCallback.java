package mic.app.gastosdiarios.adapters.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios.adapters.AdapterCardViews;

/**
 * Touch rules of the home cards: a long press drags a card up or down to a new place, and a swipe
 * to either side hides it. The adapter keeps both changes in table_cardviews.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final AdapterCardViews adapter;

    public ItemTouchCallback(AdapterCardViews adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Cards drag only vertically, and swipe to either side.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Called at each step as the dragged card passes a neighbour. Returning true tells the
        // helper the adapter has applied the move.
        adapter.moveCard(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored: both sides hide the card.
        adapter.hideCard(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any card starts a drag.
        return true;
    }
}
