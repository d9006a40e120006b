/*
 * Click listener for the first intro page. Kind 0 hands the click to ActivityWelcome's static
 * onContinueClick, and any other kind calls signInGoogle on the fragment.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

import mic.app.gastosdiarios.activities.ActivityWelcome;

public final class IntroClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentIntro01 fragment;

    public IntroClickListener(FragmentIntro01 fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                // The hosting activity is looked up at click time and cast, so it must be an
                // ActivityWelcome.
                ActivityWelcome.onContinueClick((ActivityWelcome) this.fragment.getActivity(), v);
                break;
            default:
                this.fragment.signInGoogle();
        }
    }
}
