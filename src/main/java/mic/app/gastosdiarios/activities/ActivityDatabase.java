/*
 * Hosts FragmentDatabase in a themed screen. onCreate builds the toolbar through Theme, wires its
 * navigation icon to the back action, then places the fragment in frameContainer. Back, whether
 * from the toolbar or the key, ends with a right-slide transition.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityDatabase extends AppCompatActivity {

    static void onBackClick(ActivityDatabase context, View view) {
        context.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        // Theme is given the content root, so it is created only after setContentView has inflated
        // the layout.
        Theme theme = new Theme(this, this.findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);

        // Initialize
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_database);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(v ->
                onBackClick(ActivityDatabase.this, v));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar's own title is hidden here, while custom views stay enabled.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        FragmentDatabase fragment = new FragmentDatabase();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.frameContainer, fragment);
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // replacement may then be lost when the screen is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar icon; returning false leaves the event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }
}
