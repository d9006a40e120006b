/*
 * Help screen that sets up a themed toolbar whose navigation icon goes back, then places a
 * FragmentHelp in the frame container. Back from the toolbar, the key or the system ends with a
 * right-side slide transition.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentHelp;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityHelp extends AppCompatActivity {
    /**
     * Static forwarder so click listener objects outside the activity can call the private goBack.
     */
    public static void onNavigationClick(ActivityHelp activity, View view){activity.goBack(view);}

    private void goBack(View v) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        View mainView = findViewById(android.R.id.content);
        Theme theme = new Theme(this, mainView);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_help);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        // The listener gets this activity and code 2.
        toolbar.setNavigationOnClickListener(new ObjectClickListener(this, 2));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace keeps a single fragment in the container, and commitAllowingStateLoss does not
        // throw if the state was already saved.
        fragmentManager.beginTransaction().replace(R.id.frameContainer,
                new FragmentHelp()).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed so the transition plays; false is returned
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}
