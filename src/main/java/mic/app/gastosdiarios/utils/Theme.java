/*
 * Works out the colours of the theme stored under "color_app" and paints the views found under a
 * root view. The name is split at its first underscore: a "dark" prefix picks the dark text,
 * background and card colours, and the part after the underscore picks the primary colour, from
 * which loadColors derives the contrast and accent colours. Most set* methods look up a view by
 * id, apply colours only when it exists, and return it, or null when the layout lacks that id.
 * setNewTheme saves a new name and reloads the fields; views painted before keep their old colours
 * until they are set again.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import mic.app.gastosdiarios.R;

/**
 * Aplica el tema de colores elegido (preferencia "color_app", ej. "light_blue" o "dark_red") a
 * las vistas que se buscan bajo la vista raiz. Cada set*(id) devuelve la vista ya con sus colores,
 * o null si el layout no tiene ese id.
 */
public class Theme {
    private final Context context;
    private final View root;
    private final SharedPreferences preferences;

    /**
     * The full name last loaded, such as "dark_red", updated by both the constructor and
     * setNewTheme.
     */
    public String color;

    /**
     * True only when the name starts with "dark"; any other prefix, "light" included, gives the
     * light colour set.
     */
    private boolean dark;
    private int primaryColor;     // Barra de herramientas, pestañas y botones
    private int contrastColor;    // Texto e iconos sobre el color principal
    private int accentColor;      // Titulos y textos destacados
    /**
     * Text, background and card colours come in a light or dark pair chosen by the dark flag in
     * loadColors.
     */
    private int textColor;
    private int backgroundColor;
    private int cardColor;

    public Theme(Context context, View root) {
        this.context = context;
        this.root = root;
        this.preferences = new Functions(context).getSharedPreferences();
        // With no saved choice the theme is "light_black".
        loadColors(preferences.getString("color_app", "light_black"));
    }

    private void loadColors(String colorName) {
        color = colorName;
        dark = colorName.startsWith("dark");
        // For example, "dark_red" gives "red". A name without an underscore makes indexOf return
        // -1, so the whole name is kept: "blue" gives "blue" and, since it does not start with
        // "dark", a light theme.
        String name = colorName.substring(colorName.indexOf('_') + 1);

        switch (name) {
            case "blue": primaryColor = getColor(R.color.theme_blue); break;
            case "green": primaryColor = getColor(R.color.theme_green); break;
            case "pink": primaryColor = getColor(R.color.theme_pink); break;
            case "purple": primaryColor = getColor(R.color.theme_purple); break;
            case "red": primaryColor = getColor(R.color.theme_red); break;
            case "white": primaryColor = getColor(R.color.theme_white); break;
            case "yellow": primaryColor = getColor(R.color.theme_yellow); break;
            // Any suffix not listed, "black" included, gets the black primary colour.
            default: primaryColor = getColor(R.color.theme_black); break;
        }

        // These three primaries are light, so text and icons on them are black: "light_yellow"
        // draws black text on yellow buttons, while "dark_blue" draws white text.
        boolean lightPrimary = name.equals("white") || name.equals("yellow") || name.equals("pink");
        contrastColor = lightPrimary ? Color.BLACK : Color.WHITE;
        textColor = getColor(dark ? R.color.theme_text_dark : R.color.theme_text_light);
        backgroundColor = getColor(dark ? R.color.theme_background_dark : R.color.theme_background_light);
        // Accent example: "light_white" uses the light text colour as accent, while "dark_white"
        // keeps white, because the dark background makes it readable.
        cardColor = getColor(dark ? R.color.theme_card_dark : R.color.theme_card_light);
        // Un color muy claro no se lee sobre el fondo claro: se usa el color del texto
        accentColor = lightPrimary && !dark ? textColor : primaryColor;
    }

    private int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The generic return lets callers assign the result to any view type; a view of another type
     * throws ClassCastException at that assignment.
     */
    private <T extends View> T find(int id) {
        return root.findViewById(id);
    }

    /** Guarda el nuevo tema y recarga sus colores */
    public void setNewTheme(String colorName) {
        preferences.edit().putString("color_app", colorName).apply();
        // Only the fields change here, so screens already drawn must call their set* methods again
        // to show the new colours.
        loadColors(colorName);
    }

    /*
     * COLORES Y RECURSOS DEL TEMA
     */

    public boolean isDark() {
        return dark;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Typed text uses the accent colour, and setEditText gives hints the plain text colour.
     */
    public int getEditTextColor() {
        return accentColor;
    }

    public int getImageButtonColor() {
        return textColor;
    }

    public int getCardviewBackgroundColor() {
        return cardColor;
    }

    public int getCardviewTextColor() {
        return textColor;
    }

    public int getCardviewTitleColor() {
        return accentColor;
    }

    public int getBackgroundResource() {
        return dark ? R.drawable.theme_background_dark : R.drawable.theme_background_light;
    }

    public int getRowBackgroundResource() {
        return dark ? R.drawable.theme_row_dark : R.drawable.theme_row_light;
    }

    public int getButtonBorderResource() {
        return dark ? R.drawable.theme_button_border_dark : R.drawable.theme_button_border_light;
    }

    public int getButtonFilledResource() {
        return dark ? R.drawable.theme_button_filled_dark : R.drawable.theme_button_filled_light;
    }

    public Drawable getDialogBackgroundDrawable() {
        // A new drawable is made on each call, so dialogs do not share one instance.
        return new ColorDrawable(cardColor);
    }

    /** Flecha para volver, del color del texto de la barra de herramientas */
    public Drawable getNavigationDrawable() {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.theme_navigation_back).mutate();
        drawable.setColorFilter(contrastColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public void changeDrawableColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /*
     * LAYOUTS
     */

    private void setBackground(int id, int drawableRes) {
        View view = find(id);
        // A missing id is ignored, so shared code can pass ids that only some layouts have.
        if (view != null) view.setBackgroundResource(drawableRes);
    }

    private void setBackgroundColor(int id, int color) {
        View view = find(id);
        if (view != null) view.setBackgroundColor(color);
    }

    public void setLayoutMain(int id) {
        // Every main container, whether linear, relative, constraint or scroll, gets the same
        // background drawable; the dialog variants below use the flat card colour instead.
        setBackground(id, getBackgroundResource());
    }

    public void setRelativeLayoutMain(int id) {
        setBackground(id, getBackgroundResource());
    }

    public void setConstraintLayoutMain(int id) {
        setBackground(id, getBackgroundResource());
    }

    public void setScrollMain(int id) {
        setBackground(id, getBackgroundResource());
    }

    public void setDialogLinearLayout(int id) {
        setBackgroundColor(id, cardColor);
    }

    public void setDialogRelativeLayout(int id) {
        setBackgroundColor(id, cardColor);
    }

    public void setDialogConstraintLayout(int id) {
        setBackgroundColor(id, cardColor);
    }

    /** Linea separadora */
    public void setLayoutLine(int id) {
        // Separator lines are painted in the text colour, so they stay visible on both light and
        // dark backgrounds.
        setBackgroundColor(id, textColor);
    }

    /*
     * TEXTOS
     */

    private TextView setText(TextView textView, int color) {
        // A null view passes through unchanged, which is what lets each public text method return
        // null for a missing id.
        if (textView != null) textView.setTextColor(color);
        return textView;
    }

    public TextView setTextView(int id) {
        return setText(find(id), textColor);
    }

    public TextView setTextDialog(int id) {
        return setText(find(id), textColor);
    }

    public TextView setCellNormal(int id) {
        return setText(find(id), textColor);
    }

    public TextView setCalculatorTextResult(int id) {
        return setText(find(id), textColor);
    }

    public TextView setTitleDialog(int id) {
        // Dialog titles, accent texts and Sunday cells share the accent colour; normal cells and
        // dialog texts use the text colour.
        return setText(find(id), accentColor);
    }

    public TextView setTextAccent(int id) {
        return setText(find(id), accentColor);
    }

    public TextView setCellSunday(int id) {
        return setText(find(id), accentColor);
    }

    /**
     * Unlike its neighbours, this method returns nothing, so callers cannot chain on the header
     * view.
     */
    public void setHeaderText(int id) {
        TextView textView = setText(find(id), accentColor);
        // Passing a null typeface with BOLD switches the view to the default font in bold,
        // replacing any font it had before.
        if (textView != null) textView.setTypeface(null, Typeface.BOLD);
    }

    public TextView setTotalText(int id) {
        TextView textView = setText(find(id), textColor);
        if (textView != null) textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /** Texto que funciona como spinner: al tocarlo se abre una lista */
    public TextView setSpinner(int id) {
        TextView textView = setText(find(id), textColor);
        // The bordered button background makes the text look like a control that opens a list when
        // tapped.
        if (textView != null) textView.setBackgroundResource(getButtonBorderResource());
        return textView;
    }

    public TextView setSelector(int id) {
        // The cast means a view of another type under this id throws ClassCastException, while a
        // missing id gives null.
        return setSelector((TextView) find(id));
    }

    public TextView setSelector(Dialog dialog, int id) {
        // The Dialog and parent overloads search outside the root, for views that are not under
        // the view given to the constructor.
        return setSelector((TextView) dialog.findViewById(id));
    }

    public TextView setSelector(View parent, int id) {
        return setSelector((TextView) parent.findViewById(id));
    }

    private TextView setSelector(TextView textView) {
        setText(textView, textColor);
        if (textView != null) textView.setBackgroundResource(getButtonBorderResource());
        return textView;
    }

    public EditText setEditText(int id) {
        EditText editText = find(id);
        if (editText != null) {
            editText.setTextColor(getEditTextColor());
            // Hints use the plain text colour, so they look different from accent-coloured typed
            // text.
            editText.setHintTextColor(textColor);
        }
        return editText;
    }

    /*
     * BOTONES
     */

    public Button setButton(int id) {
        Button button = find(id);
        if (button != null) {
            button.setBackgroundResource(getButtonFilledResource());
            // The filled drawable is tinted with the primary colour, so a single drawable serves
            // every theme colour.
            button.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
            button.setTextColor(contrastColor);
        }
        return button;
    }

    public ImageButton setActionButton(int id) {
        ImageButton button = find(id);
        if (button != null) {
            // The button keeps its own background shape and gets only a primary-colour tint, with
            // the icon filtered to the contrast colour.
            button.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
            button.setColorFilter(contrastColor, PorterDuff.Mode.SRC_ATOP);
        }
        return button;
    }

    public ImageButton setImageButton(int id) {
        ImageButton button = find(id);
        if (button != null) changeDrawableColor(button, getImageButtonColor());
        return button;
    }

    public ImageButton setImageButtonCell(int id) {
        ImageButton button = find(id);
        // Icons inside list cells use the accent colour, unlike setImageButton, which uses the
        // text colour.
        if (button != null) changeDrawableColor(button, accentColor);
        return button;
    }

    public ImageView setImageView(int id) {
        ImageView imageView = find(id);
        if (imageView != null) changeDrawableColor(imageView, textColor);
        return imageView;
    }

    public View setButtonSave(int id) {
        View view = find(id);
        // Only the tint changes; the save button's own background and icon are left as they are.
        if (view != null) view.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        return view;
    }

    public View setCalculatorButtonNumber(int id) {
        View view = find(id);
        if (view != null) view.setBackgroundResource(getRowBackgroundResource());
        // instanceof is false for null, so this line needs no separate null check; a non-text view
        // gets only the row background.
        if (view instanceof TextView) ((TextView) view).setTextColor(textColor);
        return view;
    }

    public View setCalculatorButtonOperator(int id) {
        View view = find(id);
        if (view != null) view.setBackgroundColor(primaryColor);
        // Operator keys are painted like buttons: a primary-colour fill with contrast-colour text.
        if (view instanceof TextView) ((TextView) view).setTextColor(contrastColor);
        return view;
    }

    public View setCalculatorImageDelete(int id) {
        View view = find(id);
        // A view that is not an ImageView, or a missing one, is returned unchanged.
        if (view instanceof ImageView) changeDrawableColor((ImageView) view, textColor);
        return view;
    }

    public CheckBox setCheckBox(int id) {
        CheckBox checkBox = find(id);
        if (checkBox != null) {
            checkBox.setTextColor(textColor);
            // The check box tick uses the accent colour, while its label uses the text colour.
            checkBox.setButtonTintList(ColorStateList.valueOf(accentColor));
        }
        return checkBox;
    }

    public void setRadioButtonDialog(int id) {
        RadioButton radioButton = find(id);
        if (radioButton != null) {
            radioButton.setTextColor(textColor);
            radioButton.setButtonTintList(ColorStateList.valueOf(accentColor));
        }
    }

    public Switch setSwitch(int id) {
        Switch switchView = find(id);
        if (switchView != null) {
            switchView.setTextColor(textColor);
            switchView.setThumbTintList(ColorStateList.valueOf(accentColor));
        }
        return switchView;
    }

    /** Switch que hace de titulo del dialogo */
    public Switch setSwitchTitleDialog(int id) {
        Switch switchView = setSwitch(id);
        // setSwitch has already applied the text colour; this overrides it with the accent colour
        // so the switch reads as a title.
        if (switchView != null) switchView.setTextColor(accentColor);
        return switchView;
    }

    /*
     * LISTAS Y CONTENEDORES
     */

    public ListView setListView(int id) {
        ListView listView = find(id);
        // Dividers are painted in the background colour, so rows look separated by gaps.
        if (listView != null) listView.setDivider(new ColorDrawable(backgroundColor));
        return listView;
    }

    /** Lista con separadores de la altura indicada */
    public ListView setListView(int id, int dividerHeight) {
        ListView listView = setListView(id);
        // Height is in pixels and must be set after setDivider, because setDivider resets the
        // height to the drawable's own height.
        if (listView != null) listView.setDividerHeight(dividerHeight);
        return listView;
    }

    public RecyclerView setRecyclerView(int id) {
        RecyclerView recyclerView = find(id);
        if (recyclerView != null) recyclerView.setBackgroundColor(backgroundColor);
        return recyclerView;
    }

    public CardView setCardView(int id) {
        CardView cardView = find(id);
        // setCardBackgroundColor is used rather than setBackgroundColor, so the card keeps its
        // rounded shape.
        if (cardView != null) cardView.setCardBackgroundColor(cardColor);
        return cardView;
    }

    public Toolbar setToolbar(int id) {
        Toolbar toolbar = find(id);
        if (toolbar != null) {
            toolbar.setBackgroundColor(primaryColor);
            toolbar.setTitleTextColor(contrastColor);
            // Texts the screen placed inside the bar, such as custom titles, would keep their
            // layout colour without this pass.
            setContrastText(toolbar);
        }
        return toolbar;
    }

    // Los titulos que la pantalla pone dentro de la barra van sobre el color principal
    private void setContrastText(ViewGroup group) {
        // Depth-first over all descendants; a TextView is not a ViewGroup, so the search does not
        // go into it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(contrastColor);
            } else if (child instanceof ViewGroup) {
                setContrastText((ViewGroup) child);
            }
        }
    }

    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = find(id);
        if (tabLayout != null) {
            // Las pantallas tiñen los iconos de las pestañas con el color del texto y el de acento
            tabLayout.setBackgroundColor(backgroundColor);
            // Tab text is normal in the text colour and selected in the accent colour, matching
            // the indicator.
            tabLayout.setSelectedTabIndicatorColor(accentColor);
            tabLayout.setTabTextColors(textColor, accentColor);
        }
        return tabLayout;
    }

    public ProgressBar setProgressDrawable(int id, int drawableRes) {
        ProgressBar progressBar = find(id);
        // The drawable is reloaded from the resource on every call, replacing the bar's current
        // one.
        if (progressBar != null) progressBar.setProgressDrawable(ContextCompat.getDrawable(context, drawableRes));
        return progressBar;
    }

    /** Avance del presupuesto: porcentaje gastado, en rojo si se supero el limite */
    public void setProgressBudget(TextView textView, ProgressBar progressBar, double amount, double budget) {
        // For example, 150 of 200 gives 75 and 250 of 200 gives 125. A budget of zero or less
        // gives 0 and avoids dividing by zero.
        int percent = budget > 0 ? (int) Math.round(amount * 100 / budget) : 0;
        progressBar.setMax(100);
        // The bar stops at 100, so 125 shows a full bar, while the text below still shows that the
        // limit was passed.
        progressBar.setProgress(Math.min(percent, 100));
        // Only values above 100 turn red; exactly 100 keeps the text colour.
        textView.setTextColor(percent > 100 ? getColor(R.color.theme_red) : textColor);
    }
}
