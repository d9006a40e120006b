package mic.app.gastosdiarios.taptargetview;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Runs the runnable now if the view has already been laid out, otherwise once after its next
     * layout pass.
     */
    static void onLaidOut(final View view, final Runnable runnable) {
        if (ViewCompat.isLaidOut(view)) {
            runnable.run();
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer may have been replaced since it was taken, so the live one is used.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
