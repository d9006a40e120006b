/*
 * Fills a RecyclerView with icon-pack store rows, one per ModelIconStore in the supplied list, and
 * reports buy-button taps to the host. The constructor uses the host Context both to build themes
 * and as the OnPurchaseListener. Each bind themes the card and switches between purchased and
 * for-sale states. It then attaches a MultiClickRouter with selector 0, which calls
 * dispatchPurchaseClick and then handlePurchaseClick, so the listener gets the row's position and
 * model.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterStore extends RecyclerView.Adapter<AdapterStore.ViewHolder> {

    /**
     * Implemented by the host; receives the position captured at bind time and the pack model of
     * the tapped row.
     */
    public interface OnPurchaseListener {
        void OnPurchaseClick(int position, ModelIconStore iconStore);
    }

    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so later
     * changes show only after an adapter notify call.
     */
    private final List<ModelIconStore> list;
    private OnPurchaseListener purchaseListener;

    public AdapterStore(Context context, List<ModelIconStore> list) {
        // source
        this.context = context;
        this.list = list;
        // onClick listener
        try {
            // If the Context does not implement OnPurchaseListener, the cast fails, the error is
            // logged and purchaseListener stays null.
            purchaseListener = (OnPurchaseListener) context;
        } catch (final ClassCastException e) {
            Log.e("ERROR", "Activity must implement AdapterCallback.");
        }
    }

    @NonNull
    @Override
    public AdapterStore.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context viewContext = parent.getContext();
        // row xml
        LayoutInflater inflater = LayoutInflater.from(viewContext);
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the root's layout params are resolved.
        View view = inflater.inflate(R.layout.row_icon_store, parent, false);
        // view
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // current
        final ModelIconStore modelIconStore = list.get(position);
        // theme
        Theme theme = new Theme(context, holder.itemView);
        // A new Theme is built on every bind from the row's own view, so a rebound row always
        // takes the current colors.
        int title = theme.getCardviewTitleColor();
        holder.textTitle.setTextColor(title);
        holder.textSubTitle.setTextColor(theme.getCardviewTextColor());
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        int button = theme.getButtonFilledResource();
        holder.buttonBuy.setBackgroundResource(button);
        // view
        if (modelIconStore.isPurchased()) {
            holder.imageNew.setVisibility(View.INVISIBLE);
            holder.imageCheck.setVisibility(View.VISIBLE);
            // Purchased rows show the check mark and a relabeled button; the button still routes
            // taps to the listener.
            holder.buttonBuy.setText(R.string.icon_store_button);
        } else {
            // only for this icon pack
            holder.imageNew.setVisibility(modelIconStore.getTitle() == R.string.pack_streaming ? View.VISIBLE : View.INVISIBLE);
            holder.imageCheck.setVisibility(View.INVISIBLE);
            holder.buttonBuy.setText(R.string.button_buy);
        }
        holder.textTitle.setText(modelIconStore.getTitle());
        // image
        holder.imagePack.setImageResource(modelIconStore.getImage());
        // button
        holder.buttonBuy.setOnClickListener(new MultiClickRouter(this, position, 0, modelIconStore));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final TextView textTitle;
        public final TextView textSubTitle;
        public final ImageView imageNew;
        public final ImageView imageCheck;
        public final ImageView imagePack;
        public final Button buttonBuy;

        public ViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            // views
            textTitle = view.findViewById(R.id.textTitle);
            textSubTitle = view.findViewById(R.id.textSubTitle);
            imageNew = view.findViewById(R.id.imageNew);
            imageCheck = view.findViewById(R.id.imageCheck);
            imagePack = view.findViewById(R.id.imagePack);
            buttonBuy = view.findViewById(R.id.buttonBuy);
        }
    }

    // entry point used by the click router
    public static void dispatchPurchaseClick(AdapterStore adapter, int position, ModelIconStore modelIconStore, View view) {
        // Static so that MultiClickRouter can reach the private handler; it only forwards the
        // call.
        adapter.handlePurchaseClick(position, modelIconStore, view);
    }

    private void handlePurchaseClick(int position, ModelIconStore modelIconStore, View view) {
        // callback
        purchaseListener.OnPurchaseClick(position, modelIconStore);
    }
}
