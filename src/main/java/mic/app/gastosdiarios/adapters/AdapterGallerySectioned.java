/*
 * Flattens a list of sections into one sequence of positions for a grid RecyclerView, using two
 * parallel lists. For each position, titles holds a title or null and icons holds an icon or null,
 * and a null icon marks a title row. getItemViewType reads that null to choose the layout and the
 * binding, and the span lookup uses the same test to stretch titles across the grid. getItem
 * returns null at title positions, so callers must check before using it.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelSection;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Icon gallery in sections: each section title takes a whole row of the grid and its icons follow.
 * Positions count titles and icons together; a title position has no icon.
 */
public class AdapterGallerySectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ICON = 1;

    private final Activity activity;
    private final List<String> titles = new ArrayList<>();
    /**
     * Always the same length as titles, and its size is the item count.
     */
    private final List<ModelIcon> icons = new ArrayList<>();

    public AdapterGallerySectioned(Activity activity, List<ModelSection> sections, RecyclerView recyclerView) {
        this.activity = activity;
        // flat list: null icon marks a section title
        for (ModelSection section : sections) {
            // For a section A with two icons and a section B with one, the positions are 0 for
            // title A, 1 and 2 for A's icons, 3 for title B and 4 for B's icon, five items in all.
            titles.add(section.getTitle());
            icons.add(null);
            for (ModelIcon icon : section.getListIcons()) {
                titles.add(null);
                icons.add(icon);
            }
        }
        // the caller sets the grid before the adapter, so titles can span the full row
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, a title returns 4 and fills its row, while each icon
                    // returns 1, so four icons fit per row. If the grid is set after this
                    // constructor runs, no lookup is installed and titles take one cell.
                    return getItemViewType(position) == TYPE_SECTION ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public ModelIcon getItem(int position) {
        return icons.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return icons.get(position) == null ? TYPE_SECTION : TYPE_ICON;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_SECTION ? R.layout.row_gallery_section : R.layout.row_gallery_icon;
        View view = inflater.inflate(layout, parent, false);
        // titles are not icons to pick
        view.setEnabled(viewType == TYPE_ICON);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made. The child
        // views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_SECTION) {
            TextView textTitle = holder.itemView.findViewById(R.id.textTitle);
            textTitle.setText(titles.get(position));
            textTitle.setTextColor(new Theme(activity, holder.itemView).getTextColor());
        } else {
            ImageView imageIcon = holder.itemView.findViewById(R.id.imageIcon);
            // Only reached for icon positions, where icons.get returns a non-null icon.
            imageIcon.setImageResource(icons.get(position).getResource());
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
