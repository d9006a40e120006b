package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command of the README: starts the app as Android does (the Application of the
 * manifest, then the launcher activity), lets time pass, follows every activity the app starts
 * until it rests, and for each screen prints its name and texts and writes target/screens/NN_Name.png.
 * Surefire's normal run leaves it out; run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 12;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity, and the loop then captures
        // nothing.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();

        // The cap ends chains of screens that keep starting one another. At most 12 files are
        // written.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // A started component that is not an Activity throws ClassCastException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The wait comes before the capture, so each picture shows its screen after the
            // delayed and posted work has run.
            intent = waitForNextActivity(application);
            // The file name holds the position and class. For example, screen 3 of ActivityMain
            // gives 03_ActivityMain.png.
            show(activity, new File(folder, String.format("%02d_%s.png", screen, type.getSimpleName())));
        }
    }

    /**
     * Runs the main looper (the splash delay, posted work, work that background threads hand back)
     * until the app starts another activity or nothing more happens for a while.
     */
    private static Intent waitForNextActivity(Application application) throws InterruptedException {
        // There are 30 rounds of 500 ms of looper time, which is up to 15 s of app time and about
        // 3 s of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) return next;
            // The real sleep lets background threads finish and post their results back to the
            // main looper.
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The decor view is measured and laid out at the screen size so the texts and the drawing
        // match the display.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts) System.out.println("   " + text);

        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps transparent parts from coming out transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views, and everything under a hidden parent, are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
