package mic.app.gastosdiarios.taptargetview;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

class ViewUtil {

    /**
     * Only static helpers, with no instances.
     */
    private ViewUtil() {
    }

    /**
     * A view counts as laid out once it has a size; a hidden view has none.
     */
    private static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Runs the runnable now if the view has already been laid out, otherwise once after the first
     * layout pass that gives it a size.
     */
    static void onLaidOut(final View view, final Runnable runnable) {
        if (isLaidOut(view)) {
            runnable.run();
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // If the view never gets a size, the runnable never runs and the listener stays
        // registered.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts that leave it without a size keep the listener waiting for a later one.
                if (!isLaidOut(view)) return;
                // The observer may have been replaced since it was taken, so the live one is used.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
