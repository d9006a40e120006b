package mic.app.gastosdiarios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;

/**
 * Second page of the intro: tells what the app keeps and shows. The picture fades in each time the
 * page comes into view.
 */
public class FragmentIntro02 extends Fragment {

    private Context context;
    private ImageView imageLogo;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context kept here is the one the fade-in animation is loaded with in onResume.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to the container here, because the fragment manager adds it
        // itself.
        View view = inflater.inflate(R.layout.fragment_intro_02, container, false);
        imageLogo = view.findViewById(R.id.imageLogo);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ViewPager2 resumes only the page on screen, so the animation runs when the page is shown.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        // imageLogo is set in onCreateView, which always runs before onResume, so it is not null
        // here.
        imageLogo.startAnimation(animation);
    }
}
