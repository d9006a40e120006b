/*
 * Routes clicks from the development screen to FragmentDevelopment. Index 0 calls openFaq, 1 calls
 * showReadFaqDialog, and any other index calls showTranslationsDialog, each receiving the clicked
 * view.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class DevelopmentClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentDevelopment fragment;

    public DevelopmentClickListener(FragmentDevelopment fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.openFaq(v);
                break;
            case 1:
                fragment.showReadFaqDialog(v);
                break;
            default:
                fragment.showTranslationsDialog(v);
                break;
        }
    }
}
