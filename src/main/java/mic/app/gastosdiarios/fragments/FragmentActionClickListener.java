/*
 * Bundles the context for three click actions that belong to different fragments: a currency
 * conversion on FragmentAccounts, a records list on FragmentFrequentRecords, and an exchange-rate
 * request started directly for FragmentTransfer. The first constructor takes converter inputs with
 * an explicit type. The second fixes type 1 and reuses the same generic fields for list widgets.
 * Fields are typed as Object, View or TextView so both layouts fit.
 */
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

public final class FragmentActionClickListener implements View.OnClickListener {
    public final Fragment target;
    public final View widget;
    public final String text;
    public final Object param1;
    public final Object param2;
    public final TextView resultDisplay;
    public final int type;
    /**
     * With type 0 the parent must be a FragmentAccounts. With any value other than 0 and 1 it must
     * be a FragmentTransfer, whose context field is read for the animation.
     */
    public FragmentActionClickListener(Fragment parent, ImageView imageLoading, String isoSource,
                                       String isoTarget, String sourceAmount,
                                       EditText editTarget, int type) {
        this.type = type;
        target = parent;
        widget = imageLoading;
        text = isoSource;
        param1 = isoTarget;
        param2 = sourceAmount;
        resultDisplay = editTarget;
    }

    public FragmentActionClickListener(FragmentFrequentRecords parent, String detail,
                                       ListView listDetail, Button button,
                                       TextView textTitle, TextView textTotal) {
        // Fixed at 1, so an instance built this way always takes the records branch.
        type = 1;
        target = parent;
        text = detail;
        widget = listDetail;
        param1 = button;
        param2 = textTitle;
        resultDisplay = textTotal;
    }

    @Override
    public void onClick(View triggeredView) {
        // The casts below depend on which constructor built this instance.
        switch (type) {
            case 0:
                ((FragmentAccounts) target).onConverterRequest(
                        (ImageView) widget, text, (String) param1, (String) param2, (EditText) resultDisplay,
                        triggeredView);
                break;
            case 1:
                ((FragmentFrequentRecords) target).onShowRecordsClick(text, (ListView) widget,
                        (Button) param1, (TextView) param2, resultDisplay, triggeredView);
                break;
            default:
                // The loading image starts rotating before the request is created. The request
                // takes the source and target ISO codes, and its callback receives the image, the
                // source amount, the target field and mode 1.
                widget.startAnimation(AnimationUtils.loadAnimation(((FragmentTransfer) target).context, R.anim.rotate));
                new RequestExchangeRate(text, (String) param1,
                        new ExchangeRateCallback(target, (ImageView) widget, (String) param2, (EditText) resultDisplay, 1));
                break;
        }
    }
}
