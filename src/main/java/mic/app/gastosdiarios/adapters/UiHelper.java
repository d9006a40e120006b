package mic.app.gastosdiarios.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import java.util.ArrayList;

import mic.app.gastosdiarios.fragments.FragmentDialogDismissClickListener;
import mic.app.gastosdiarios.utils.Functions;

// Shared static UI helpers.
public abstract class UiHelper {

   /** Adds a Color.argb(alpha, r, g, b) to the provided list. */
   public static void addArgbColor(int alpha, int r, int g, int b, ArrayList<Integer> list) {
      // Arguments go in Color.argb order, and each channel is expected in 0 to 255.
      list.add(Color.argb(alpha, r, g, b));
   }

   /** Sets a click listener built from the dialog and the given value on the button. */
   public static void bindDialogListener(Dialog dialog, int result, Button button) {
      button.setOnClickListener(new FragmentDialogDismissClickListener(dialog, result));
   }

   /** Appends context.getString(resId) + separator to the builder. */
   public static void appendResourceString(Context context, int resId, StringBuilder sb, String separator) {
      // The separator is always appended, so the last item also ends with a trailing separator.
      sb.append(context.getString(resId)).append(separator);
   }

   /** Appends functions.doubleDigit(value) + separator to the builder. */
   public static void appendDoubleDigit(Functions functions, int value, StringBuilder sb, String separator) {
      // Same trailing separator rule as appendResourceString.
      sb.append(functions.doubleDigit(value)).append(separator);
   }

}
