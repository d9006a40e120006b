/*
 * Hosts FragmentCurrencyFormat in a frame under a themed toolbar. The add button calls whatever
 * OnAddCurrencyListener was registered through setAddListener, so the registered listener carries
 * out the add. Back and the navigation icon both close the screen with a right-slide transition.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityCurrencyFormat extends AppCompatActivity {

    public OnAddCurrencyListener listener;

    private void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Requires setAddListener to have been called before the add button is pressed.
     */
    private void handleAddClick(View view) {
        listener.add();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_format);

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.dialog_currency_format);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(new CurrencyFormatClickListener(this, 0));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ImageButton actionButton = theme.setActionButton(R.id.actionButtonAdd);
        actionButton.setOnClickListener(new CurrencyFormatClickListener(this, 1));

        // replace runs on every onCreate, so a recreated activity gets a new fragment in place of
        // any restored one. commitAllowingStateLoss commits without throwing even if state has
        // already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameContainer, new FragmentCurrencyFormat())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Callback for the toolbar add button, stored by setAddListener and called by handleAddClick.
     */
    public interface OnAddCurrencyListener {
        void add();
    }

    public void setAddListener(OnAddCurrencyListener listener) {
        this.listener = listener;
    }

    public static void addCurrency(ActivityCurrencyFormat activityCurrencyFormat, View view) {
        activityCurrencyFormat.handleAddClick(view);
    }

    public static void navigateBack(ActivityCurrencyFormat activityCurrencyFormat, View view) {
        activityCurrencyFormat.handleBackClick(view);
    }
}
