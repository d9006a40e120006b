package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.RequestExchangeRate;

/**
 * Generic click listener whose fields change meaning with type. They are cast back to their real
 * types in onClick.
 */
public final class FragmentActionClickListener implements View.OnClickListener {
    public final Fragment target;
    public final View widget;
    public final String buttonLabel;
    public final Object param1;
    public final Object param2;
    public final TextView resultDisplay;
    public final int type;
    /**
     * Used for types 0 and 2. param1 and param2 hold strings and resultDisplay holds an EditText,
     * because those branches cast it that way.
     */
    public FragmentActionClickListener(Fragment parent, ImageView iconWidget, String label,
                                       String iconAssetBase, String iconFallback,
                                       EditText rateInputField, int variant) {
        type = variant;
        target = parent;
        widget = iconWidget;
        buttonLabel = label;
        param1 = iconAssetBase;
        param2 = iconFallback;
        resultDisplay = rateInputField;
    }

    /**
     * Always sets type 1. Here param1 is a Button and param2 is a TextView instead of strings.
     */
    public FragmentActionClickListener(FragmentFrequentRecords parent, String label,
                                       ListView container, Button actionButton,
                                       TextView symbolHolderLabel, TextView statusLabel) {
        type = 1;
        target = parent;
        buttonLabel = label;
        widget = container;
        param1 = actionButton;
        param2 = symbolHolderLabel;
        resultDisplay = statusLabel;
    }

    @Override
    public void onClick(View triggeredView) {
        // Fields are copied into locals before the switch. The casts below depend on which
        // constructor built this instance.
        TextView out = resultDisplay;
        int phase = type;
        Object tag = param2;
        Object icon = param1;
        String txt = buttonLabel;
        View view = widget;
        Fragment controller = target;
        switch (phase) {
            case 0:
                // Needs a FragmentAccounts target, or the cast throws ClassCastException.
                ((FragmentAccounts) controller).onConverterRequest(
                        (ImageView) view, txt, (String) icon, (String) tag, (EditText) out,
                        triggeredView);
                break;
            case 1:
                ((FragmentFrequentRecords) controller).onShowRecordsClick(txt, (ListView) view,
                        (Button) icon, (TextView) tag, out, triggeredView);
                break;
            // Every type other than 0 or 1 expects a FragmentTransfer target, built with the first
            // constructor.
            default:
                view.startAnimation(AnimationUtils.loadAnimation(((FragmentTransfer) controller).context, R.anim.rotate));
                new RequestExchangeRate(txt, (String) icon,
                        new ExchangeRateCallback(controller, (ImageView) view, (String) tag, (EditText) out, 1));
                break;
        }
    }
}
