/*
 * Lists the settings as fixed rows from a table of string resources, where a row's position is
 * both its index in TITLES and the index returned by getIndex. Binding draws the four header
 * positions in the accent colour and bold, and every other row in the normal text colour, so the
 * order of TITLES and the positions in HEADERS must change together.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of the settings screen. The position of a row is the index that FragmentSettings.select
 * acts on; indexes 0, 5, 9 and 15 are section titles and do nothing when tapped.
 */
public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {

    /**
     * Order matters: the place of each string is the index a tap reports, so inserting an entry
     * shifts every row after it.
     */
    private static final int[] TITLES = {
            R.string.settings_header_general,
            R.string.settings_categories,
            R.string.dialog_currency_format,
            R.string.settings_date_format,
            R.string.settings_transfers,
            R.string.settings_header_appearance,
            R.string.settings_colors,
            R.string.settings_buttons,
            R.string.settings_language,
            R.string.settings_header_data,
            R.string.title_database,
            R.string.settings_password,
            R.string.dropbox,
            R.string.settings_notifications,
            R.string.daily_expenses_4,
            R.string.settings_header_about,
            R.string.title_contact,
            R.string.settings_professional,
            R.string.settings_rate_app,
            R.string.dialog_about,
            R.string.settings_manual,
            R.string.settings_privacy,
            R.string.settings_terms
    };
    /**
     * These are positions in TITLES, not resource ids; each must stay below TITLES.length, which
     * is 23.
     */
    private static final List<Integer> HEADERS = Arrays.asList(0, 5, 9, 15);

    private final Context context;

    public AdapterSettings(Context context) {
        this.context = context;
    }

    /**
     * Returns the position unchanged, because the index is the row's place in TITLES.
     */
    public int getIndex(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_settings, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Texts are read again on every bind, so a change of language shows after notifyDataSetChanged
        Theme theme = new Theme(context, holder.itemView);
        boolean isHeader = HEADERS.contains(position);
        holder.textName.setText(TITLES[position]);
        // Colour and typeface are both set in each branch, so a recycled holder that last showed a
        // header goes back to normal text.
        holder.textName.setTextColor(isHeader ? theme.getAccentColor() : theme.getTextColor());
        holder.textName.setTypeface(null, isHeader ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        // The count comes from TITLES, so every entry is shown, headers included.
        return TITLES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;

        ViewHolder(View view) {
            super(view);
            textName = view.findViewById(R.id.textName);
        }
    }
}
