/*
 * Builds the app's themed dialogs and popups and wires their buttons, covering generic message,
 * about, confirm-categories, license-required and permission-explanation dialogs. Each build
 * method creates the window and replaces the shared Theme field with one bound to that window's
 * content view. Every setXxxDialog helper then styles and returns a view through that latest
 * Theme. A build call must therefore come before any helper, and helpers always act on the most
 * recently built dialog. Permission dialogs keep per-type show flags and counters in
 * SharedPreferences so that the user can opt out of repeats.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.files.Database;

public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";
    private final Functions functions;
    private final Context context;
    private final SharedPreferences preferences;
    private final Activity activity;
    /**
     * Counts taps on the about-screen app icon and is never reset, so it carries over across about
     * dialogs opened through the same instance.
     */
    private int counterCompilation;
    /**
     * Null until a build method runs; each build call overwrites it, so the helper methods style
     * views of the last dialog or popup built.
     */
    private Theme theme;

    /**
     * Type codes for showDialogPermission; each one selects its title, its message and the
     * preference keys used for its counter and show flag.
     */
    public static final int PERMISSION_STORAGE = 1000;
    public static final int PERMISSION_CAMERA = 1001;
    public static final int PERMISSION_GALLERY = 1002;
    public static final int PERMISSION_BACKUPS = 1003;
    public static final int PERMISSION_ACCOUNT = 1004;

    /**
     * The cast needs an Activity as context; any other Context throws ClassCastException here.
     */
    public CustomDialog(Context context) {
        this.activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Returns the dialog already shown, unless the activity is finishing, so callers only look up
     * and wire its views. The theme is bound only when the window exists.
     */
    public Dialog buildDialog(int layout, boolean wrapContent) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();

        if (window != null) {

            // On phones a wrapContent dialog spans the full screen width with content height;
            // tablets keep the size given by the layout.
            if (!functions.isTablet() && wrapContent) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // The theme looks up the standard title and root-layout ids; a layout without some of
            // them is handled inside Theme.
            theme = new Theme(context, window.getDecorView().findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setDialogConstraintLayout(R.id.constraintLayoutMain);

            // Showing a dialog for a finishing activity would fail, so it is skipped. Showing can
            // still throw at runtime, and that error is only logged, leaving an unshown dialog for
            // the caller.
            if (activity != null && !activity.isFinishing()) {
                try {
                    dialog.show();
                } catch (RuntimeException e) {
                    Log.e(TAG, "error: " + e.getMessage());
                }
            }

        }

        return dialog;
    }

    /**
     * Reuses buildDialog, so the dialog is already shown, then stretches it to fill the screen in
     * both directions for list content.
     */
    public Dialog buildList(int layout) {

        Dialog dialog = buildDialog(layout, true);
        Window window = dialog.getWindow();

        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    /**
     * Same setup as buildDialog but with no sizing and no show call: the caller positions and
     * shows it, for example through setPositionChange.
     */
    public Dialog buildPopupDialog(int layout) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();

        if (window != null) {
            theme = new Theme(context, window.getDecorView().findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setConstraintLayoutMain(R.id.constraintLayoutMain);
        }

        return dialog;
    }

    /**
     * Binds the theme to the anchor view and takes the popup background from it; content and
     * showing are left to displayPopup.
     */
    public PopupWindow buildPopupWindow(View view) {

        theme = new Theme(context, view);

        // This may be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels, and PopupWindow
        // accepts those as-is.
        int width = view.getLayoutParams().width;

        // In landscape the popup takes half the anchor's measured width; for example, 800 px
        // becomes 400 px.
        if (functions.isLandscape()) {
            width = view.getMeasuredWidth() / 2;
        }

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(theme.getDialogBackgroundDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        return popupWindow;
    }

    public void displayPopup(PopupWindow popupWindow, View view, ListView listView) {
        popupWindow.setContentView(listView);
        View contentView = popupWindow.getContentView();
        // This right-aligns the popup with the anchor. If the content has not been measured yet,
        // it is measured here first so that its width is known.
        if (contentView.getMeasuredWidth() == 0) {
            int popupWidth = popupWindow.getWidth();
            int widthSpec = popupWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Example: anchor 600 px wide and content 400 px gives xOffset 200, so both right edges
        // line up; content wider than the anchor yields a negative offset, shifting the popup
        // left.
        int xOffset = view.getWidth() - contentView.getMeasuredWidth();
        popupWindow.showAsDropDown(view, xOffset, 0);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * These one-line wrappers delegate to the current theme, which styles the view with that id in
     * the last built dialog and returns it for wiring.
     */
    public Button setButtonDialog(int id) {
        return theme.setButton(id);
    }

    public TextView setCellDialog(int id) {
        return theme.setCellNormal(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return theme.setCheckBox(id);
    }

    public EditText setEditDialog(int id) {
        return theme.setEditText(id);
    }

    public void setHeaderDialog(int id) {
        theme.setHeaderText(id);
    }

    public ImageView setImageDialog(int id) {
        return theme.setImageView(id);
    }

    public ListView setListViewDialog(int id) {
        return theme.setListView(id);
    }

    public ListView setListViewDialog(int id, int dividerHeight) {
        return theme.setListView(id, dividerHeight);
    }

    /**
     * Places a dialog from buildPopupDialog just below the upper two thirds of a tapped row, then
     * shows it. The display height figures are only logged.
     */
    public void setPositionChange(Dialog dialog, View view) {

        int[] viewPos = new int[2];
        view.getLocationOnScreen(viewPos);

        int height = view.getHeight();
        int rowY = viewPos[1];

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int windowHeight = displayMetrics.heightPixels;

        Log.i(TAG, "rowY: " + rowY);
        Log.i(TAG, "rowHeight: " + height);
        Log.i(TAG, "windowHeight: " + windowHeight);
        Log.i(TAG, "windowHeight: " + getWindowHeight());

        // Integer division comes before the multiplication: a row 100 px tall at screen y 500
        // gives 100/3 = 33, times 2 = 66, so the dialog top sits at 566.
        int newY = rowY + height / 3 * 2;

        Window dialogWindow = dialog.getWindow();

        if (dialogWindow != null) {

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // With TOP gravity, lp.y counts from the top of the screen. Tablets in landscape
            // center the dialog horizontally, and other devices pin it to the start edge.
            if (functions.isTabletLandscape()) {
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            } else {
                lp.gravity = Gravity.START | Gravity.TOP;
            }

            lp.y = newY;
            dialogWindow.setAttributes(lp);
        }

        dialog.show();
    }

    /**
     * Returns the larger side of the real display size whatever the orientation, or 0 if no window
     * manager is available; it is used only in the log above.
     */
    private int getWindowHeight() {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int windowHeight = 0;

        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            windowHeight = Math.max(point.y, point.x);
        }

        return windowHeight;
    }

    public ProgressBar setProgress(int id, int drawableRes) {
        return theme.setProgressDrawable(id, drawableRes);
    }

    public void setRadioButtonDialog(int id) {
        theme.setRadioButtonDialog(id);
    }

    public RecyclerView setRecyclerViewDialog(int id) {
        return theme.setRecyclerView(id);
    }

    public TextView setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    }

    public Switch setSwitchDialog(int id) {
        return theme.setSwitch(id);
    }

    public Switch setSwitchTitleDialog(int id) {
        return theme.setSwitchTitleDialog(id);
    }

    public TextView setTextAccent(int id) {
        return theme.setTextAccent(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    }

    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    }

    public TextView setTotalText(int id) {
        return theme.setTotalText(id);
    }

    /**
     * message must not be null because of equals; an empty message hides the second line, leaving
     * only the title.
     */
    public void showDialog(int title, String message, int layout) {

        Dialog dialog = buildDialog(layout, false);

        TextView textLine1 = setTextDialog(R.id.textLine1);
        TextView textLine2 = setTextDialog(R.id.textLine2);

        Button buttonOk = setButtonDialog(R.id.buttonOk);

        textLine1.setText(title);
        textLine2.setText(message);

        // Comparing after setText is fine because only visibility changes here.
        if (message.equals("")) {
            textLine2.setVisibility(View.GONE);
        }

        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The about dialog spins the app icon, then pops in a pro badge for licensed users. Its
     * version line ends in a free or professional suffix.
     */
    public void showDialogAbout() {

        Dialog dialog = buildDialog(R.layout.dialog_about, true);

        ImageView imageApp = dialog.findViewById(R.id.imageAbout);
        ImageView proIntroduction = dialog.findViewById(R.id.imagePro);
        ImageView imageEncodeMx = dialog.findViewById(R.id.imageLogo);

        TextView textAppName = setTextDialog(R.id.textAppName);
        TextView textVersion = setTextDialog(R.id.textVersion);

        TextView linkWebSite = setTextDialog(R.id.textWebSite);

        Button buttonOk = setButtonDialog(R.id.buttonOk);

        setTextDialog(R.id.text1);
        setTextDialog(R.id.text2);
        setTextDialog(R.id.text3);
        setTextDialog(R.id.text4);
        setTextDialog(R.id.text5);

        if (theme.isDark()) {
            imageEncodeMx.setImageResource(R.drawable.encodemx_white);
        }

        // Counts taps that open the build-info dialog; see countAboutTap.
        imageApp.setOnClickListener(view -> countAboutTap(view));
        proIntroduction.setVisibility(View.GONE);

        // The license is read once, and both the badge and the version suffix use that same value.
        boolean licensed = new PurchaseManager(context).isLicensed();

        imageApp.animate().rotation(360).setDuration(500).start();

        // The 500 ms delay matches the rotation length, so the badge bounces in right after the
        // spin ends; unlicensed users never see it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> { // Pro icon animation
            showBounceInImage(licensed, proIntroduction);
        }, 500);

        String versionName = functions.getAppVersion();
        String versionViolet = " - " + context.getString(R.string.free);

        if (licensed) {
            versionViolet = " - " + context.getString(R.string.professional);
        }

        textAppName.setText(R.string.app_folder_old);
        textVersion.setText(versionName + versionViolet);

        linkWebSite.setOnClickListener(view -> openManualFromAboutLink(view));
        imageEncodeMx.setOnClickListener(view -> openManualFromAbout(view));
        buttonOk.setOnClickListener(view -> dismissAboutDialog(dialog, view));
    }

    /**
     * Asks for confirmation; on OK, categories are created in the database using amount.
     */
    public void showDialogCreateCategories(String amount) {

        Dialog dialog = buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = setTextDialog(R.id.textBody);

        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_09);

        buttonOk.setOnClickListener(view -> confirmCreateCategories(amount, dialog, view));
        buttonCancel.setOnClickListener(view -> dismissCategoriesDialog(dialog, view));
    }

    /**
     * Only the benefits link and the close button are wired; the second message and the video link
     * are hidden.
     */
    public void showDialogLicenseRequired() {

        Dialog dialog = buildDialog(R.layout.dialog_license_require, false);

        setTextDialog(R.id.textMessage1);

        TextView textMessage2 = setTextDialog(R.id.textMessage2);
        TextView textBenefits = setTextAccent(R.id.textBenefits);
        TextView textWatchVideo = setTextAccent(R.id.textWatchVideo);

        Button buttonClose = setButtonDialog(R.id.buttonClose);

        textMessage2.setVisibility(View.GONE);
        textWatchVideo.setVisibility(View.GONE);

        textBenefits.setOnClickListener(view -> openPurchaseFromLicense(dialog, view));
        buttonClose.setOnClickListener(view -> dismissLicenseDialog(dialog, view));
    }

    /**
     * Only the storage type reads its stored show flag and counter; the other types keep the
     * defaults set here, so they always show with counter 1.
     */
    public void showDialogPermission(int type) {

        boolean showDialog = true;
        int counter = 1;
        String title = "";
        String message = "";

        switch (type) {
            case PERMISSION_STORAGE:
                showDialog = preferences.getBoolean("permission_storage_show", true);
                counter = preferences.getInt("permission_storage_counter", 1);
                title = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_CAMERA:
                title = context.getString(R.string.message_information_12);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_GALLERY:
                title = context.getString(R.string.message_information_13);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_BACKUPS:
                title = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_ACCOUNT:
                title = context.getString(R.string.message_permission_account_01);
                message = context.getString(R.string.message_permission_account_02);
                break;
        }

        // Once the user checks "don't show" for storage, the stored flag is false and later calls
        // return without a dialog.
        if (showDialog) {

            Dialog dialog = buildDialog(R.layout.dialog_permissions, true);

            TextView textLine1 = setTextDialog(R.id.textLine1);
            TextView textLine2 = setTextDialog(R.id.textLine2);

            CheckBox checkBoxDontShow = setCheckBoxDialog(R.id.checkDontShow);

            Button buttonResolve = setButtonDialog(R.id.buttonResolve);
            Button buttonClose = setButtonDialog(R.id.buttonClose);

            textLine1.setText(title);
            textLine2.setText(message);

            checkBoxDontShow.setOnCheckedChangeListener((compoundButton, isChecked) -> onPermissionToggled(type, compoundButton, isChecked));

            // The opt-out box appears from the third showing. Counter 1 is saved as 2, then 2 as
            // 3, and on the third showing 3 > 2 reveals it.
            if (counter > 2) {
                checkBoxDontShow.setVisibility(View.VISIBLE);
            }

            buttonResolve.setOnClickListener(view -> openAppSettings(dialog, view));
            buttonClose.setOnClickListener(view -> dismissPermissionDialog(dialog, view));

            // The counter is saved as soon as the dialog is built, whether or not the user acts on
            // it.
            counter += 1;

            switch (type) {
                case PERMISSION_STORAGE:
                    save("permission_storage_counter", counter);
                    break;
                case PERMISSION_CAMERA:
                    save("permission_camera_counter", counter);
                    break;
                case PERMISSION_GALLERY:
                    save("permission_galley_counter", counter);
                    break;
                case PERMISSION_ACCOUNT:
                    save("permission_account_counter", counter);
                    break;
            }

        }
    }

    /**
     * Taps 1–3 only raise the counter; every tap after that opens an information dialog with build
     * text.
     */
    void countAboutTap(View view) {

        if (counterCompilation >= 3) {
            String compiler = "\nCompilation: " + "google";
            showDialog(R.string.dialog_about, compiler, R.layout.dialog_information);
        } else {
            counterCompilation += 1;
        }

    }

    void openManualFromAboutLink(View view) {
        functions.openManual();
    }

    void openManualFromAbout(View view) {
        functions.openManual();
    }

    /**
     * Database work runs on the calling thread, here the UI thread, before the toast and dismiss.
     */
    public void confirmCreateCategories(String amount, Dialog dialog, View view) {
        new Database(context).createCategories(amount);
        functions.toast(R.string.message_toast_11);
        dialog.dismiss();
    }

    /**
     * The license dialog is dismissed before the purchase screen opens, so it is not left behind
     * when the user returns.
     */
    void openPurchaseFromLicense(Dialog dialog, View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    public static void dismissLicenseDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissPermissionDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The stored flag is the opposite of the checkbox: checking it saves false, which
     * showDialogPermission treats as "don't show".
     */
    public void onPermissionToggled(int type, CompoundButton compoundButton, boolean isChecked) {
        switch (type) {
            case PERMISSION_STORAGE:
                save("permission_storage_show", !isChecked);
                break;
            case PERMISSION_CAMERA:
                save("permission_camera_show", !isChecked);
                break;
            case PERMISSION_GALLERY:
                save("permission_galley_show", !isChecked);
                break;
            case PERMISSION_ACCOUNT:
                save("permission_account_show", !isChecked);
                break;
        }
    }

    public static void dismissAboutDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissCategoriesDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Opens the system details page for this app's package, where the user can grant the
     * permission, and then closes the dialog.
     */
    void openAppSettings(Dialog dialog, View view) {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);

        dialog.dismiss();
    }

    /**
     * The badge starts GONE, so unlicensed users never see it; licensed users get it made visible
     * and animated in.
     */
    private static void showBounceInImage(boolean licensed, ImageView proIntroduction) {

        if (licensed) {
            proIntroduction.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.BounceIn)
                    .duration(500)
                    .playOn(proIntroduction);
        }
    }

    /**
     * apply() writes to disk asynchronously, so a value read back at once from the same
     * preferences object already reflects it.
     */
    private void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @SuppressWarnings("SameParameterValue")
    private void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
