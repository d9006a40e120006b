package mic.app.gastosdiarios.taptargetview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Describes one target of the guided tour: its texts, colours and options. The bounds of the target
 * and its icon are filled in by the subclass once they are known, see {@link #onReady(Runnable)}.
 */
public class TapTarget {

    final CharSequence title;
    @Nullable
    final CharSequence description;

    /**
     * Null in this class until a subclass fills them; only onReady promises they are set.
     */
    protected Rect bounds;
    protected Drawable icon;

    // Colour resources; 0 means the view uses its own default colour.
    int outerCircleColorRes = 0;
    int targetCircleColorRes = 0;
    int textColorRes = 0;

    boolean cancelable = true;
    boolean drawShadow = false;
    boolean tintTarget = true;

    /**
     * Protected, so targets are made through factory methods such as forView.
     */
    protected TapTarget(CharSequence title, @Nullable CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Target over a view of the screen. The view is snapshot as the icon of the target.
     */
    public static TapTarget forView(View view, CharSequence title, @Nullable CharSequence description) {
        return new ViewTapTarget(view, title, description);
    }

    /**
     * Every option setter returns this, so options chain after forView.
     */
    public TapTarget outerCircleColor(int colorRes) {
        this.outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        this.targetCircleColorRes = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        this.textColorRes = colorRes;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        this.drawShadow = draw;
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        this.tintTarget = tint;
        return this;
    }

    /**
     * Called by the tour view before drawing; bounds and icon must be set when onReady runs.
     */
    public void onReady(Runnable runnable) {
        // Nothing to wait for here, so the callback runs at once on the calling thread.
        runnable.run();
    }
}
