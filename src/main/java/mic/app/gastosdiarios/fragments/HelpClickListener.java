/*
 * Click listener for two FragmentHelp buttons. Kind 0 calls countDateIdxClick and any other kind
 * calls countWeekClick, each with the clicked view.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class HelpClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentHelp fragment;

    public HelpClickListener(FragmentHelp fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                fragment.countDateIdxClick(v);
                // Using break ends the switch just as the sibling listeners' return does.
                break;
            default:
                fragment.countWeekClick(v);
        }
    }
}
