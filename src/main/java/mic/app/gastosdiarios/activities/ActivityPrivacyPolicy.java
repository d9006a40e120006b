/*
 * Asks the user to accept the privacy policy and terms of use before reaching ActivityMain.
 * Agreeing saves privacy_policy_accepted as true and opens the main screen, while disagreeing only
 * closes this screen without saving anything. The two text links open the documents in an external
 * app that can view the URL.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityPrivacyPolicy extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_PRIVACY_POLICY";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Button buttonAgree;
        Button buttonDisagree;
        TextView textPrivacyPolicy;
        TextView textTermsOfUse;

        buttonAgree = findViewById(R.id.buttonAgree);
        buttonDisagree = findViewById(R.id.buttonDisagree);
        textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        textTermsOfUse = findViewById(R.id.textTermsOfUse);

        buttonAgree.setOnClickListener(this::onAgreeClick);
        buttonDisagree.setOnClickListener(this::onDisagreeClick);
        textPrivacyPolicy.setOnClickListener(this::onPrivacyPolicyClick);
        textTermsOfUse.setOnClickListener(this::onTermsOfUseClick);
    }

    void onAgreeClick(View view) {
        startActivityMain();
    }

    void onDisagreeClick(View view) {
        finish();
    }

    void onPrivacyPolicyClick(View view) {
        openLink("https://vendor.example/noticeofprivacy/");
    }

    void onTermsOfUseClick(View view) {
        openLink("https://vendor.example/termsandconditions/");
    }

    /**
     * Open a link in a browser.
     * @param link It is a String object with a valid URL.
     */
    private void openLink(String link) {
        // When no app can handle ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException; the user then gets a toast and the screen stays as it is.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    private void startActivityMain() {
        Functions functions = new Functions(this);
        SharedPreferences preferences = functions.getSharedPreferences();
        // The flag is written before navigating; apply saves it in the background, but the
        // in-memory preference changes at once.
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();

        Intent intent = new Intent(this, ActivityMain.class);
        // With CLEAR_TOP, an ActivityMain already in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
