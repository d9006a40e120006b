/*
 * Lists the home cards held by ActivityCardViews, each with a title and an on/off switch, and
 * saves every switch change to the database at once. onBindViewHolder detaches the old listener,
 * sets the switch from the card's show flag, then attaches a CheckedChangeRouter built from the
 * row position, the card id and this adapter. Each onSwitchChanged method it can reach goes
 * through setShow, which updates both the card object and its table_cardviews row. The activity
 * passed in must be an ActivityCardViews.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCardViews;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * List of the home cards in ActivityCardViews, in their display order, with a switch to show or
 * hide each one. A change is written to table_cardviews at once.
 */
public class AdapterCardsConfig extends RecyclerView.Adapter<AdapterCardsConfig.ViewHolder> {

    private final Activity activity;
    private final Database database;
    /**
     * Read from the activity rather than passed in. setShow changes the cards in it directly, and
     * its size is the item count.
     */
    private final List<ModelCardview> list;

    public AdapterCardsConfig(Activity activity, Database database, Functions functions, IconFactory iconFactory) {
        this.activity = activity;
        this.database = database;
        // The cast throws ClassCastException if the activity is not an ActivityCardViews.
        this.list = ((ActivityCardViews) activity).getListCardViews();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cards_config, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelCardview card = list.get(position);
        // A Theme is built for each bind against this row's view, so the card and title colours
        // are set again every time a row is shown.
        Theme theme = new Theme(activity, holder.itemView);
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holder.textTitle.setTextColor(theme.getCardviewTitleColor());
        holder.textTitle.setText(card.getTitle());
        // The listener is removed first, so setting the stored state does not count as a change.
        holder.switchOnOff.setOnCheckedChangeListener(null);
        holder.switchOnOff.setChecked(card.isShow());
        // Each kind of card (0 to 8) has its own handler.
        holder.switchOnOff.setOnCheckedChangeListener(new CheckedChangeRouter(position, card.getIdCard(), this));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final TextView textTitle;
        public final SwitchCompat switchOnOff;

        public ViewHolder(@NonNull View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            switchOnOff = view.findViewById(R.id.switchOnOff);
        }
    }

    /**
     * The nine handlers do the same thing: they save the new state of the card at the given
     * position. The button argument plays no part.
     */
    void onSwitchChanged0(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged1(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged2(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged3(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged4(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged5(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged6(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged7(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    void onSwitchChanged8(int position, CompoundButton button, boolean isChecked) {
        setShow(position, isChecked);
    }

    /**
     * Saves whether the card at this position is shown on the home screen.
     */
    private void setShow(int position, boolean isChecked) {
        // The card object is changed before the database, so a later rebind from this list shows
        // the new state without reloading.
        ModelCardview card = list.get(position);
        card.setShow(isChecked);
        ContentValues values = new ContentValues();
        // Only the show column is written; the row's other columns keep their values.
        values.put("show", isChecked);
        // Rows are matched by id_card, so a card id of 3 gives the argument "3". If no row has
        // that id, nothing is written, but the card in the list has still changed. The count of
        // updated rows is ignored.
        database.getWritableDatabase().update("table_cardviews", values, "id_card=?",
                new String[]{String.valueOf(card.getIdCard())});
    }
}
