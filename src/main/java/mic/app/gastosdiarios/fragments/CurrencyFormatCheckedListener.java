/*
 * Relays checked-state changes on the currency format screen to FragmentCurrencyFormat, passing
 * the button and its new state. The what code picks the target: 0 goes to setSymbolVisible, and
 * any other value goes to setIsoCodeVisible.
 */
package mic.app.gastosdiarios.fragments;

import android.widget.CompoundButton;

public final class CurrencyFormatCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FragmentCurrencyFormat fragment;
    public final int what;
    public CurrencyFormatCheckedListener(FragmentCurrencyFormat fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (what) {
            case 0:
                fragment.setSymbolVisible(buttonView, isChecked);
                break;
            default:
                fragment.setIsoCodeVisible(buttonView, isChecked);
                break;
        }
    }
}
