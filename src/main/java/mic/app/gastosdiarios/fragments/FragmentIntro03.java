/*
 * Runs the last intro page, which has an animated start button. onResume and onPause start and
 * stop that animation. A tap swaps in a rotating wait image and saves preferences that mark the
 * first run as done and turn on the add-expense tour. One second later it sets the alarm
 * notification, starts ActivityMain and finishes the host activity.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.AlarmNotification;

public class FragmentIntro03 extends Fragment {

    private static final String TAG = "FRAGMENT_INTRO";

    private Activity activity;
    private Context context;
    private Animation animationWait;
    private AnimationDrawable animationPush;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity, which startActivityMain needs to build the intent and
        // finish it.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro_03, container, false);

        // Loaded in onCreateView, which runs before onResume, so animationPush is set when
        // onResume starts it.
        animationPush = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.animation_start_button);
        animationWait = AnimationUtils.loadAnimation(context, R.anim.rotate);

        ImageView imageButton = view.findViewById(R.id.imageButton);
        imageButton.setImageDrawable(animationPush);
        imageButton.setOnClickListener(v -> {
            // Replacing the image removes the animated drawable from the button, though
            // animationPush itself keeps running until onPause.
            imageButton.setImageResource(R.drawable.wait_button);
            imageButton.startAnimation(animationWait);
            savePreferences();
            // Waits 1000 ms on the main thread so the wait animation is visible before the screen
            // changes.
            new Handler(Looper.getMainLooper()).postDelayed(this::launchMainAfterAlarm, 1000);
        });
        return view;
    }

    private void savePreferences() {
        SharedPreferences preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        // Each flag is written in its own editor, and apply() saves both asynchronously.
        preferences.edit().putBoolean("first_open", false).apply();
        preferences.edit().putBoolean("tour_add_expense", true).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        animationPush.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        animationPush.start();
    }

    private void launchMainAfterAlarm() {
        // The alarm is set before the activity switch, so it is scheduled even if starting
        // ActivityMain fails below.
        AlarmNotification alarmNotification = new AlarmNotification(context, false);
        alarmNotification.set(20, 30);

        try {
            startActivityMain();
        } catch (IllegalStateException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    private void startActivityMain() {
        Intent intent = new Intent(activity, ActivityMain.class);
        // CLEAR_TOP removes any activities above an existing ActivityMain in the task, and
        // finish() then closes the intro host.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

}
