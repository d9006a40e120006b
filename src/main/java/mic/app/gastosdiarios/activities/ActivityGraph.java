/*
 * Chart screen without a title bar that briefly shows a toast holding a half-transparent image,
 * then uses a ViewGraphics instance as the whole content. Leaving by back key or onBackPressed
 * plays a right-side slide transition.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.ViewGraphics;

public class ActivityGraph extends AppCompatActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.zoom_drag_pinch);
        // An alpha of 127 out of 255 is about half opacity.
        view.setImageAlpha(127);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        setContentView(new ViewGraphics(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed so the transition plays; false is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}
