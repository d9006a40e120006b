package mic.app.gastosdiarios.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Round floating button of the main screen. It may carry a menu (a view with more buttons) that it
 * opens and closes; the icon turns a quarter when the menu is open.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private static final long DURATION = 200;

    private View menu;
    private boolean open = false;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(View menu) {
        this.menu = menu;
        // The menu starts hidden to match open being false.
        menu.setVisibility(GONE);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animate) {
        // Without a menu the call does nothing, so open stays false and close never reaches a
        // missing menu.
        if (open || menu == null) return;
        open = true;
        menu.setVisibility(VISIBLE);
        if (animate) {
            // Starting at alpha 0 makes the menu fade in each time it opens.
            menu.setAlpha(0f);
            menu.animate().alpha(1f).setDuration(DURATION);
            animate().rotation(45f).setDuration(DURATION);
        }
        else setRotation(45f);
    }

    public void close(boolean animate) {
        if (!open) return;
        open = false;
        // The menu hides at once; only the icon's turn back is animated.
        menu.setVisibility(GONE);
        if (animate) animate().rotation(0f).setDuration(DURATION);
        else setRotation(0f);
    }
}
