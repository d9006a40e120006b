/*
 * Builds ordered lists of color ints for charts, chosen by a palette number from 1 to 6. Numbers 1
 * to 3 concatenate the same five MPAndroidChart ColorTemplate arrays in three different orders.
 * Numbers 4 to 6 resolve fixed sets of app color resources through the stored Context. Whatever
 * the number, the method then makes 24 calls to UiHelper.addArgbColor with the same list and fixed
 * component values, so an unknown number yields a list holding only what those calls contribute.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;

import static com.github.mikephil.charting.utils.ColorTemplate.COLORFUL_COLORS;
import static com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS;
import static com.github.mikephil.charting.utils.ColorTemplate.LIBERTY_COLORS;
import static com.github.mikephil.charting.utils.ColorTemplate.PASTEL_COLORS;
import static com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.UiHelper;

/** Clase para generar arrays de colores */
public class Colors {
    /**
     * Used only by getColor, so it matters for types 4 to 6; the template arrays used by types 1
     * to 3 need no Context.
     */
    private final Context context;

    public Colors(Context context) {
        this.context = context;
    }

    /** Devuelve el color correspondiente al valor indicado */
    private int getColor(int colorRes) {
        // Looks up the resource id through the Context's Resources and returns the color value,
        // not the id, which is what the lists hold alongside the template ints.
        return context.getResources().getColor(colorRes);
    }

    /** Devuelve un arraylist con colores en un orden determinado segun sea la paleta de colores utilizada */
    public ArrayList<Integer> getListColors(int type) {
        // A new list on every call, so a caller can change its copy without affecting lists
        // returned to other callers.
        ArrayList<Integer> colorsList = new ArrayList<>();


        // The if blocks are independent rather than else-if, but the type values are distinct, so
        // at most one block runs. The order of appends decides which color each chart index gets:
        // with type 1, index 0 is the first VORDIPLOM color.
        if (type == 1) {
            for (int color : VORDIPLOM_COLORS) {
                colorsList.add(color);
            }

            for (int color : JOYFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : COLORFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : LIBERTY_COLORS)
                colorsList.add(color);

            for (int color : PASTEL_COLORS)
                colorsList.add(color);
        }

        // Same pool of template colors as type 1, but starting with COLORFUL then PASTEL, so
        // neighbouring indexes get different colors than in type 1.
        if (type == 2) {
            for (int color : COLORFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : PASTEL_COLORS)
                colorsList.add(color);

            for (int color : JOYFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : VORDIPLOM_COLORS) {
                colorsList.add(color);
            }

            for (int color : LIBERTY_COLORS)
                colorsList.add(color);
        }

        // Type 3 starts with PASTEL and LIBERTY and puts VORDIPLOM last, the reverse end of type
        // 1's order.
        if (type == 3) {
            for (int color : PASTEL_COLORS)
                colorsList.add(color);

            for (int color : LIBERTY_COLORS)
                colorsList.add(color);

            for (int color : COLORFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : JOYFUL_COLORS) {
                colorsList.add(color);
            }

            for (int color : VORDIPLOM_COLORS) {
                colorsList.add(color);
            }
        }

        if (type == 4) {
            // Eighteen deco resources in numeric order, while types 5 and 6 have fifteen each, so
            // whatever the shared calls below contribute starts at index 18 here and at index 15
            // there.
            colorsList.add(getColor(R.color.deco_01));
            colorsList.add(getColor(R.color.deco_02));
            colorsList.add(getColor(R.color.deco_03));
            colorsList.add(getColor(R.color.deco_04));
            colorsList.add(getColor(R.color.deco_05));
            colorsList.add(getColor(R.color.deco_06));
            colorsList.add(getColor(R.color.deco_07));
            colorsList.add(getColor(R.color.deco_08));
            colorsList.add(getColor(R.color.deco_09));
            colorsList.add(getColor(R.color.deco_10));
            colorsList.add(getColor(R.color.deco_11));
            colorsList.add(getColor(R.color.deco_12));
            colorsList.add(getColor(R.color.deco_13));
            colorsList.add(getColor(R.color.deco_14));
            colorsList.add(getColor(R.color.deco_15));
            colorsList.add(getColor(R.color.deco_16));
            colorsList.add(getColor(R.color.deco_17));
            colorsList.add(getColor(R.color.deco_18));
        }

        if (type == 5) {
            // Fifteen cute resources in numeric order.
            colorsList.add(getColor(R.color.cute_01));
            colorsList.add(getColor(R.color.cute_02));
            colorsList.add(getColor(R.color.cute_03));
            colorsList.add(getColor(R.color.cute_04));
            colorsList.add(getColor(R.color.cute_05));
            colorsList.add(getColor(R.color.cute_06));
            colorsList.add(getColor(R.color.cute_07));
            colorsList.add(getColor(R.color.cute_08));
            colorsList.add(getColor(R.color.cute_09));
            colorsList.add(getColor(R.color.cute_10));
            colorsList.add(getColor(R.color.cute_11));
            colorsList.add(getColor(R.color.cute_12));
            colorsList.add(getColor(R.color.cute_13));
            colorsList.add(getColor(R.color.cute_14));
            colorsList.add(getColor(R.color.cute_15));
        }

        if (type == 6) {
            // Fifteen greytone resources in numeric order.
            colorsList.add(getColor(R.color.greytone_01));
            colorsList.add(getColor(R.color.greytone_02));
            colorsList.add(getColor(R.color.greytone_03));
            colorsList.add(getColor(R.color.greytone_04));
            colorsList.add(getColor(R.color.greytone_05));
            colorsList.add(getColor(R.color.greytone_06));
            colorsList.add(getColor(R.color.greytone_07));
            colorsList.add(getColor(R.color.greytone_08));
            colorsList.add(getColor(R.color.greytone_09));
            colorsList.add(getColor(R.color.greytone_10));
            colorsList.add(getColor(R.color.greytone_11));
            colorsList.add(getColor(R.color.greytone_12));
            colorsList.add(getColor(R.color.greytone_13));
            colorsList.add(getColor(R.color.greytone_14));
            colorsList.add(getColor(R.color.greytone_15));
        }

        // These calls come after the palette block for every type, so whatever they add follows
        // the palette colors. Each passes 255 as the first ARGB component and the list itself as
        // the target.
        UiHelper.addArgbColor(255, 255, 0, 0, colorsList);
        UiHelper.addArgbColor(255, 168, 13, 13, colorsList);
        UiHelper.addArgbColor(255, 173, 55, 16, colorsList);
        UiHelper.addArgbColor(255, 201, 80, 0, colorsList);
        UiHelper.addArgbColor(255, 255, 102, 0, colorsList);
        UiHelper.addArgbColor(255, 219, 151, 48, colorsList);
        UiHelper.addArgbColor(255, 247, 247, 81, colorsList);
        UiHelper.addArgbColor(255, 222, 222, 100, colorsList);
        UiHelper.addArgbColor(255, 247, 247, 183, colorsList);
        UiHelper.addArgbColor(255, 238, 252, 237, colorsList);
        UiHelper.addArgbColor(255, 144, 130, 120, colorsList);
        UiHelper.addArgbColor(255, 122, 64, 118, colorsList);
        UiHelper.addArgbColor(255, 95, 58, 116, colorsList);
        UiHelper.addArgbColor(255, 28, 68, 97, colorsList);
        UiHelper.addArgbColor(255, 19, 96, 138, colorsList);
        UiHelper.addArgbColor(255, 0, 125, 182, colorsList);
        UiHelper.addArgbColor(255, 0, 147, 221, colorsList);
        UiHelper.addArgbColor(255, 118, 175, 201, colorsList);
        UiHelper.addArgbColor(255, 159, 200, 218, colorsList);
        UiHelper.addArgbColor(255, 115, 190, 142, colorsList);
        UiHelper.addArgbColor(255, 74, 168, 94, colorsList);
        UiHelper.addArgbColor(255, 0, 125, 65, colorsList);
        UiHelper.addArgbColor(255, 6, 101, 58, colorsList);
        UiHelper.addArgbColor(255, 255, 153, 255, colorsList);

        // Returned without trimming or removing duplicates, so a color present in two template
        // arrays can appear twice.
        return colorsList;
    }
}
