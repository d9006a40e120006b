/*
 * Builds the themed help screen that describes each app feature with an image, a title and text,
 * and hides the budgets, trends, agenda and accounts sections when the license check fails. Two
 * feature texts double as hidden triggers driven by tap counters. Taps on the movement-list text
 * run FixDateIdx in the background. Taps on the report-by-date text open a yes/no dialog, and Yes
 * starts ActivityUpdateWeeks with a forced week update. onAttach must supply an Activity, because
 * it is cast and used to build that intent.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FixDateIdx;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * App help fragment
 */

public class FragmentHelp extends Fragment {

    private Activity activity;
    private Context context;
    private CustomDialog customDialog;

    /**
     * Both counters only grow and are never reset while the fragment instance lives. From the
     * third tap on, every further tap repeats the action: for example, the fifth tap runs
     * FixDateIdx a third time.
     */
    private int dateIdxCount = 0;
    private int weekCount = 0;

    // Hidden maintenance action: runs after the third tap
    void countDateIdxClick(View view) {
        dateIdxCount++;
        if (dateIdxCount >= 3) {
            new FixDateIdx(context).executeOnBackground();
        }
    }

    // Hidden maintenance action: runs after the third tap
    void countWeekClick(View view) {
        weekCount++;
        if (weekCount >= 3) {
            showDialogWeekNumbers();
        }
    }

    /**
     * The activity is started before the dialog is dismissed.
     */
    private void confirmWeekUpdate(Dialog dialog, View v) {
        startActivityUpdateWeeks();
        dialog.dismiss();
    }

    static void dismissWeekNumbersDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void showDialogWeekNumbers() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        final Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setText("Yes");
        buttonCancel.setText("No");

        textBody.setText("Do you want to update the number of weeks in the database?");

        buttonOk.setOnClickListener(v -> confirmWeekUpdate(dialog, v));
        buttonCancel.setOnClickListener(v -> dismissWeekNumbersDialog(dialog, v));
    }

    /**
     * The intent passes start_activity_main=false and force_week_update=true to
     * ActivityUpdateWeeks. It is built from the activity but started through context, which
     * onAttach sets to the same object.
     */
    private void startActivityUpdateWeeks() {
        Intent intent = new Intent(activity, ActivityUpdateWeeks.class);
        intent.putExtra("start_activity_main", false);
        intent.putExtra("force_week_update", true);
        context.startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        customDialog = new CustomDialog(context);

        Theme theme;
        theme = new Theme(context, view);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);

        theme.setImageView(R.id.image_add_income);
        theme.setImageView(R.id.image_add_expense);
        theme.setImageView(R.id.image_transfer);
        theme.setImageView(R.id.image_movement_list);
        theme.setImageView(R.id.image_budgets);
        theme.setImageView(R.id.image_report_by_date);
        theme.setImageView(R.id.image_report_by_category);
        theme.setImageView(R.id.image_trends);
        theme.setImageView(R.id.image_agenda);
        theme.setImageView(R.id.image_accounts);
        theme.setImageView(R.id.image_frequent_records);
        theme.setImageView(R.id.image_settings);

        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_transfer);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_trends);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);

        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        theme.setTextView(R.id.text_transfer);
        // Only these two text views are kept, because they get the hidden tap listeners at the end
        // of onCreateView.
        View textViewPayablesText = theme.setTextView(R.id.text_movement_list);
        theme.setTextView(R.id.text_budgets);
        View textViewReportDateText = theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_trends);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);

        PurchaseManager purchaseManager = new PurchaseManager(context);
        // The license is checked once per view creation. A purchase made while the view exists is
        // not reflected until the view is created again.
        boolean isLicensed = purchaseManager.isLicensed();

        // Only an unlicensed user loses these four sections. Their title, image and text views are
        // still themed above, because the theming runs before the sections are hidden.
        if (!isLicensed) {

            LinearLayout layoutBudgets = view.findViewById(R.id.layoutBudgets);
            LinearLayout layoutTrends = view.findViewById(R.id.layoutTrends);
            LinearLayout layoutAgenda = view.findViewById(R.id.layoutAgenda);
            LinearLayout layoutAccounts = view.findViewById(R.id.layoutAccounts);

            layoutBudgets.setVisibility(View.GONE);
            layoutTrends.setVisibility(View.GONE);
            layoutAgenda.setVisibility(View.GONE);
            layoutAccounts.setVisibility(View.GONE);
        }

        // The listeners are attached after theming, so the returned views from setTextView are the
        // ones that receive the taps.
        textViewPayablesText.setOnClickListener(this::countDateIdxClick);
        textViewReportDateText.setOnClickListener(this::countWeekClick);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is created on every resume, and the instance is not kept.
        new SetAnalytics(context);
    }
}
