/*
 * Screen for switching Dropbox syncing on or off and choosing which Dropbox folder is used, with
 * each choice written to shared preferences at once. onCreate loads the preferences and theme,
 * wires two text selectors and a radio group, then restores both from the stored values. The
 * enable and disable handlers write the "dropbox" flag and restyle the selectors, and enabling
 * also opens the login screen. Folder changes store a position code and a display name. Back
 * navigation from the toolbar, key or system plays a slide-out animation.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityDropboxSettings extends AppCompatActivity {

    /**
     * Values stored under the "dropbox" key; a missing key reads as disabled.
     */
    private static final int DROPBOX_DISABLED = 0;
    private static final int DROPBOX_ENABLED = 1;

    private SharedPreferences preferences;
    private Theme theme;

    private TextView textDisabled;
    private TextView textEnabled;

    void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * All preferences are written before the login screen starts, so the enabled flag stays set
     * whatever happens at login.
     */
    void onEnableClicked(View view) {
        updateSelectors(DROPBOX_ENABLED);
        preferences.edit().putInt("dropbox", DROPBOX_ENABLED).apply();
        preferences.edit().putInt("dropbox_action", 2).apply();
        preferences.edit().putBoolean("dropbox_show_message", true).apply();
        startActivity(new Intent(this, ActivityDropboxLogin.class));
    }

    void onDisableClicked(View view) {
        updateSelectors(DROPBOX_DISABLED);
        preferences.edit().putInt("dropbox", DROPBOX_DISABLED).apply();
        // Disabling also deletes the saved ACCESS_KEY entry instead of only flipping the flag.
        preferences.edit().remove("ACCESS_KEY").apply();
    }

    /**
     * Ids other than the three folder buttons are ignored, and nothing is saved for them.
     */
    public void onFolderChecked(RadioGroup radioGroup, int checkedId) {
        switch(checkedId) {
            case R.id.radioFolderV2:
                saveFolder(DropboxV2.FOLDER_V2, R.string.app_folder_v2);
                break;
            case R.id.radioFolderApp:
                saveFolder(DropboxV2.FOLDER_V3, R.string.app_name);
                break;
            case R.id.radioFolderIOS:
                saveFolder(DropboxV2.FOLDER_IOS, R.string.app_folder_ios);
                break;
        }
    }

    // Stores the selected folder position and its display name
    private void saveFolder(int position, int nameResource) {
        // Position and name go in two separate edits, each applied asynchronously.
        preferences.edit().putInt("dropbox_folder_position", position).apply();
        preferences.edit().putString("dropbox_folder_name", getString(nameResource)).apply();
    }

    private void updateRadioFolder(RadioGroup radioGroup) {
        // With nothing stored this falls back to FOLDER_V3, which checks radioFolderApp; an
        // unknown stored value leaves no button checked.
        int value = preferences.getInt("dropbox_folder_position", DropboxV2.FOLDER_V3);
        switch(value) {
            case DropboxV2.FOLDER_V2:
                radioGroup.check(R.id.radioFolderV2);
                break;
            case DropboxV2.FOLDER_V3:
                radioGroup.check(R.id.radioFolderApp);
                break;
            case DropboxV2.FOLDER_IOS:
                radioGroup.check(R.id.radioFolderIOS);
                break;
        }
    }

    /**
     * Any value other than DROPBOX_ENABLED is drawn as disabled. The chosen selector gets the
     * filled background and white text, and background resource 0 clears the other one back to the
     * theme text color.
     */
    private void updateSelectors(int value) {
        int buttonBackground = theme.getButtonFilledResource();
        int textWhiteColor = getResources().getColor(R.color.white);
        int textColor = theme.getTextColor();
        if (value == DROPBOX_ENABLED) {
            textDisabled.setBackgroundResource(0);
            textDisabled.setTextColor(textColor);
            textEnabled.setBackgroundResource(buttonBackground);
            textEnabled.setTextColor(textWhiteColor);
        } else {
            textDisabled.setBackgroundResource(buttonBackground);
            textDisabled.setTextColor(textWhiteColor);
            textEnabled.setBackgroundResource(0);
            textEnabled.setTextColor(textColor);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the finishing activity uses the right_in/right_out transition.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_settings);

        Functions functions = new Functions(this);
        this.preferences = functions.getSharedPreferences();

        // Built after setContentView so the theme's view lookups find the inflated layout.
        this.theme = new Theme(this, findViewById(android.R.id.content));

        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.dropbox);
        toolbar.setNavigationIcon(theme.getNavigationDrawable());
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        theme.setTextView(R.id.textMessage01);
        theme.setTextView(R.id.textMessage02);
        theme.setTextView(R.id.textMessage03);
        theme.setTextView(R.id.textFolder);

        LinearLayout layoutBack = findViewById(R.id.layoutDropbox);
        layoutBack.setBackgroundResource(theme.getButtonBorderResource());

        this.textDisabled = theme.setSelector(R.id.textDisabled);
        this.textEnabled = theme.setSelector(R.id.textEnabled);
        RadioGroup radioGroup = findViewById(R.id.radioDropbox);

        this.textDisabled.setOnClickListener(this::onDisableClicked);
        this.textEnabled.setOnClickListener(this::onEnableClicked);
        // The listener is set before updateRadioFolder, so its check() call fires onFolderChecked
        // and rewrites the stored position and folder name from current resources.
        radioGroup.setOnCheckedChangeListener(this::onFolderChecked);

        int dropboxStatus = preferences.getInt("dropbox", DROPBOX_DISABLED);
        this.updateSelectors(dropboxStatus);
        this.updateRadioFolder(radioGroup);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returns false even after handling back; only the back key is routed to onBackPressed.
        return false;
    }
}
