/*
 * Receives the result of an exchange-rate request for either FragmentAccounts or FragmentTransfer,
 * chosen by the index. Index 0 hands everything to the accounts fragment, and any other index
 * fills the transfer amount itself. The source amount is captured as text when the callback is
 * built, so later edits to the source do not change the converted figure.
 */
package mic.app.gastosdiarios.fragments;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.RequestExchangeRate;

public final class ExchangeRateCallback implements RequestExchangeRate.OnFinished {

    public final int caseIndex;
    public final Fragment fragment;
    public final ImageView rateView;
    public final String sourceAmount;
    public final EditText amountField;

    public ExchangeRateCallback(Fragment fragment, ImageView rateView, String sourceAmount, EditText amountField, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.rateView = rateView;
        this.sourceAmount = sourceAmount;
        this.amountField = amountField;
    }

    @Override
    public final void onFinish(Boolean success, String rate) {
        switch (this.caseIndex) {
            case 0:
                ((FragmentAccounts) this.fragment).onConverterResult(rateView, sourceAmount, amountField, success, rate);
                break;
            default:
                // The target amount is the source amount times the rate.
                Functions functions = ((FragmentTransfer) this.fragment).functions;
                rateView.clearAnimation();
                // The animation is cleared before this check, so the rate icon stops on failure
                // too, while the field keeps its text. For example, a source of "10" and a rate of
                // "1.5" give 15 before rounding.
                if (success) {
                    amountField.setText(functions.roundDouble(functions.strToDouble(sourceAmount) * functions.strToDouble(rate)));
                }
                break;
        }
    }
}
