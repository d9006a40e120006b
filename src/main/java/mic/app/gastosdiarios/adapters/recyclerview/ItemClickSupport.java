/*
 * Adds click handling to a RecyclerView from outside: addTo registers a child attach listener that
 * gives each row a click listener when it is attached and removes it on detach. A click is turned
 * into the row's adapter position and passed to the single listener set by setOnItemClickListener.
 */
package mic.app.gastosdiarios.adapters.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: every row attached to the list reports its click with the row's
 * adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Only rows attached after this runs get a click listener, so addTo belongs before the
        // list shows rows; any click listener a row set on itself is replaced.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> onClick(v));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    /**
     * Returns this so the call can be chained on addTo; with a null listener, clicks do nothing.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    // A row removed meanwhile has no position and its click is dropped.
    private void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClicked(recyclerView, position, view);
        }
    }
}
