/*
 * Shows a list of photos passed in by the opening intent, with a close button that does the same
 * as the back key. The photo list arrives as one string in the photos extra, which
 * Functions.stringToList turns into the list given to AdapterPhotos. Both ways out run
 * onBackPressed, so every exit plays the fade and bottom-out transition.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterPhotos;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityShowPhotos extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        theme.setLayoutMain(R.id.layoutMain);

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // Button custom
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        Functions functions = new Functions(this);
        Bundle extras = getIntent().getExtras();
        // Fails at once with NullPointerException when the intent carries no extras.
        Objects.requireNonNull(extras);
        // The list is parsed once here and the adapter works only on the result.
        List<String> listPhotos = functions.stringToList(extras.getString("photos"));

        View actionButtonClose = theme.setActionButton(R.id.actionButtonClose);
        actionButtonClose.setOnClickListener(v -> onCloseClick(v));

        ListView listView = findViewById(R.id.listPhotos);
        listView.setAdapter(new AdapterPhotos(this, listPhotos));
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is routed through onBackPressed so the exit transition plays; returning false
        // reports the key event as not handled.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    void onCloseClick(View view) {
        onBackPressed();
    }
}
