package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The static activityLogin field holds the running login screen so DropboxV2.close() can finish
 * it; this annotation silences the leak warning that field triggers.
 */
@SuppressLint("StaticFieldLeak")
public class ActivityDropboxLogin extends AppCompatActivity {

    private static final String TAG = "DROPBOX_V2";
    /**
     * Must match the key DropboxV2 reads in isLogged() and getClient(); a mismatch leaves the app
     * looking unlinked after every login.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    private static Activity activityLogin;
    private SharedPreferences preferences;
    private TextView textMessage;
    /**
     * Lets onResume tell the resume right after onCreate apart from the resume that follows the
     * return from the OAuth flow.
     */
    private boolean isFirstOpen = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_login);

        Log.i(TAG, "Request Dropbox permission.");

        // Overwritten on every onCreate and never cleared, so getInstance() can return an already
        // finished activity.
        activityLogin = this;

        preferences = new Functions(this).getSharedPreferences();

        // Carga tema actual:
        View linear = getWindow().getDecorView().findViewById(android.R.id.content);
        Theme theme = new Theme(this, linear);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTitleDialog(R.id.textTitle);
        textMessage = theme.setTextView(R.id.textMessage);

        // Setup the Close button:
        theme.setButton(R.id.buttonClose).setOnClickListener(this::onCloseClicked);

        // Init the first try of login in Dropbox:
        if (savedInstanceState == null) {
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
        } else {
            isFirstOpen = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The first time that this activity is opened, does not recover the ACCESS_TOKEN until the
        // app returns from the Auth.startOAuth2Authentication.
        if(isFirstOpen) {
            isFirstOpen = false;
        } else {
            // From the second time that this activity is opened, get the ACCESS_TOKEN and continue
            // with the backup process.
            getAccessToken();
        }
    }

    private void getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        // A null token is stored as well, so isLogged() in DropboxV2 stays false after a cancelled
        // or failed login.
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();

        Log.i(TAG, "getAccessToken(): " + (accessToken != null ? "received" : "null"));

        if(accessToken != null) {
            // dropbox 1 with dropbox_continue true records a successful link; the else branch
            // writes 0 and false so a failed attempt never leaves a stale success flag.
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putBoolean("dropbox_continue", true).apply();
            textMessage.setText(R.string.message_drive_01);

            // Closes unless the message has to stay visible.
            if(!preferences.getBoolean("dropbox_show_message", false)) {
                finish();
            }
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            textMessage.setText(R.string.message_dropbox_03);
        }
    }

    /**
     * May return null before the first login screen opens, and callers check for that.
     */
    public static Activity getInstance() {
        return activityLogin;
    }

    public void onCloseClicked(View view) {
        finish();
    }
}
