package mic.app.gastosdiarios.utils;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for the list of cards. Predictive item animations are turned off,
 * because the cards are removed and moved while the adapter is being updated.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Activity activity) {
        // The default orientation of LinearLayoutManager is vertical.
        super(activity);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
