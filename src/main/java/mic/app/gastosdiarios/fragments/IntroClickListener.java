package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Kind 0 is the next button and any other value the sign-in button on the first intro screen.
 */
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
                this.fragment.onNextButtonClick(v);
                break;
            default:
                this.fragment.signInGoogle();
        }
    }
}
