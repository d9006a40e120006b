/*
 * Shows a screen whose single button opens this app's store page, built from the package name that
 * Functions supplies.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityAppCorrupted extends AppCompatActivity {

    /**
     * The market scheme is tried first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException, and the same package path is opened as a web address instead.
     */
    private void handleDownload(Functions functions, View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/"
                            + functions.getPackageApp())));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_corrupted);

        Functions functions = new Functions(this);
        Button buttonDownload = findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(v -> handleDownload(functions, v));
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(this);
    }

    /**
     * Static bridge that lets outside code reach the private download handler.
     */
    public static void onDownloadClick(ActivityAppCorrupted activityAppCorrupted, Functions functions, View view) {
        activityAppCorrupted.handleDownload(functions, view);
    }
}
