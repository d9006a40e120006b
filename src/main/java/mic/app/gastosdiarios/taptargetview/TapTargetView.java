/*
 * Draws a full-screen overlay for one tour step: showFor adds it to the activity's decor view, and
 * the constructor sets the paints from the target's colour resources and waits for the target's
 * onReady before drawing. onDraw paints a large circle and a smaller highlight circle centred on
 * the target, then the target's icon and the texts. onTouchEvent turns a release inside the
 * highlight circle into onTargetClick and one outside into a dismissal when the target is
 * cancelable; dismiss removes the view and calls the listener once.
 */
package mic.app.gastosdiarios.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Overlay that darkens the screen with a big circle around one target, shows the title and the
 * description of the tour step, and reports a tap on the target or the dismissal to a listener.
 */
@SuppressLint("ViewConstructor")
public class TapTargetView extends View {

    private final TapTarget target;
    private final Listener listener;
    private final ViewGroup parent;

    private final Paint outerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final float density;

    private boolean ready = false;
    /**
     * Once set, onDraw draws nothing and dismiss returns at once.
     */
    private boolean dismissed = false;

    /**
     * Callbacks of the tour view. By default a tap on the target dismisses the view.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            // A listener that overrides this without calling dismiss keeps the overlay on screen.
            view.dismiss(true);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, decor, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public TapTargetView(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        super(context);
        this.parent = parent;
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        this.density = context.getResources().getDisplayMetrics().density;

        outerCirclePaint.setColor(getColor(context, target.outerCircleColorRes, Color.BLUE));
        // 242 of 255 leaves the outer circle slightly see-through.
        outerCirclePaint.setAlpha(242);
        if (target.drawShadow) outerCirclePaint.setShadowLayer(8 * density, 0, 2 * density, 0x80000000);
        targetCirclePaint.setColor(getColor(context, target.targetCircleColorRes, Color.WHITE));
        int textColor = getColor(context, target.textColorRes, Color.WHITE);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setColor(textColor);
        descriptionPaint.setTextSize(16 * density);

        setClickable(true);
        // The base TapTarget runs the callback at once, so ready is already true when the
        // constructor ends; a subclass may call it later, and invalidate then brings the first
        // real draw.
        target.onReady(() -> {
            ready = true;
            invalidate();
        });
    }

    private static int getColor(Context context, int colorRes, int fallback) {
        // Resource 0 means unset, so the fallback colour is used instead of resolving it.
        return colorRes == 0 ? fallback : ContextCompat.getColor(context, colorRes);
    }

    private float targetRadius() {
        // Half the larger side of the bounds plus 20dp: bounds of 96x48 px at density 2 give 48 +
        // 40 = 88 px. Drawing and hit testing use the same radius.
        return Math.max(target.bounds.width(), target.bounds.height()) / 2f + 20 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready || dismissed || target.bounds == null) return;
        // The bounds are in screen coordinates, this view may not start at the screen origin.
        getLocationOnScreen(location);
        float cx = target.bounds.exactCenterX() - location[0];
        float cy = target.bounds.exactCenterY() - location[1];
        // 60% of the larger view side, e.g. 1152 px for a 1080x1920 view.
        float outerRadius = Math.max(getWidth(), getHeight()) * 0.6f;

        canvas.drawCircle(cx, cy, outerRadius, outerCirclePaint);
        canvas.drawCircle(cx, cy, targetRadius(), targetCirclePaint);
        if (target.icon != null) {
            canvas.save();
            canvas.translate(target.bounds.left - location[0], target.bounds.top - location[1]);
            target.icon.draw(canvas);
            canvas.restore();
        }

        // The texts go above the target when it is in the lower half of the screen, else below it.
        float margin = 24 * density;
        // Above the target, the title baseline sits two description sizes beyond the margin, so
        // the description drawn 1.5 sizes lower still ends half a size before it; below the
        // target, the title baseline is one title size past the margin.
        float textY = cy > getHeight() / 2f ? cy - targetRadius() - margin - 2 * descriptionPaint.getTextSize() : cy + targetRadius() + margin + titlePaint.getTextSize();
        canvas.drawText(target.title.toString(), margin, textY, titlePaint);
        if (target.description != null) {
            canvas.drawText(target.description.toString(), margin, textY + descriptionPaint.getTextSize() * 1.5f, descriptionPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so touches never reach the views under the overlay; only the
        // release is tested.
        if (event.getAction() != MotionEvent.ACTION_UP || !ready || target.bounds == null) return true;
        getLocationOnScreen(location);
        // Event coordinates are local to this view, so its screen position is added back to
        // compare with the screen-space bounds.
        float dx = event.getX() + location[0] - target.bounds.exactCenterX();
        float dy = event.getY() + location[1] - target.bounds.exactCenterY();
        if (dx * dx + dy * dy <= targetRadius() * targetRadius()) listener.onTargetClick(this);
        else if (target.cancelable) dismiss(false);
        return true;
    }

    /**
     * Removes the overlay and tells the listener, once.
     */
    public void dismiss(boolean tappedTarget) {
        if (dismissed) return;
        dismissed = true;
        parent.removeView(this);
        listener.onTargetDismissed(this, tappedTarget);
    }
}
