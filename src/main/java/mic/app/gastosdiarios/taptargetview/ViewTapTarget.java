package mic.app.gastosdiarios.taptargetview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Uses a view as the target for a {@link TapTarget}.
 * <p>
 * The {@link TapTarget#bounds} and {@link TapTarget#icon} values are set asynchronously,
 * once the view has been laid out.
 */
public class ViewTapTarget extends TapTarget {

    private final View view;

    public ViewTapTarget(View view,CharSequence title,@Nullable CharSequence description) {
        super(title, description);
        this.view = view;

    }

    /**
     * Set bounds to bounds of view
     * Screenshot view and use as icon
     * Run onReady when done
     */
    @Override
    public void onReady(Runnable onReady) {
        // The bounds and snapshot are taken only after layout, because before that the view's
        // width and height can be zero and the screen location is not final.
        ViewUtil.onLaidOut(view, () -> {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Bounds are in screen coordinates, so they stay correct only while the view does not
            // move after this callback.
            bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            Bitmap utilityBitmap;
            utilityBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas utilityCanvas = new Canvas(utilityBitmap);
            view.draw(utilityCanvas);
            Resources resources = view.getContext().getResources();
            icon = new BitmapDrawable(resources, utilityBitmap);
            // The icon's bounds start at 0,0 so it is drawn relative to the target's origin, at
            // the snapshot's intrinsic size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

            onReady.run();
        });
    }

}
