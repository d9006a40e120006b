/*
 * Runs the first intro screen, where the user picks a currency and signs in with Google to look up
 * an existing license. onCreateView fills the currency table if it is empty and sets the starting
 * currency. Tapping the currency label opens a list dialog, and each pick goes through setCurrency
 * into the database. Tapping the Google button shows a progress dialog and launches the sign-in
 * intent. The launcher's callback passes the account email to searchOnServer, which either shows
 * the found state or hands off to doSomething. currencyCode is the only state kept across view
 * recreation.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.RequestLicense;

public class FragmentIntro01 extends Fragment {

    private static final String TAG = "FRAGMENT_INTRO";
    private static final String KEY_CURRENCY = "currency_code";

    private Context context;
    private Database database;
    private Button buttonGoogle, buttonHuawei;

    private TextView spinnerCurrency, textMessage01, textMessage02, textEmail;
    private CustomDialog customDialog;
    private ProgressDialog progressDialog;
    private String currencyCode;

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, which
     * the Activity Result API requires. The lambda runs after the sign-in activity returns.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Closes the progress dialog opened in signInGoogle on every result, so a
                // cancelled sign-in does not leave it on screen.
                dismissProgress();
                // A non-OK result, such as the user backing out, only closes the progress dialog
                // and shows no message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    try {
                        // getResult throws ApiException when sign-in failed. In that case the
                        // message is logged and toasted instead of showing the error dialog.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (account != null) {
                            searchOnServer(account.getEmail());
                        } else {
                            showDialogMessageError(getString(R.string.message_empty_email));
                        }
                    } catch (ApiException e) {
                        Log.e(TAG, "onActivityResult(): " + e.getMessage());
                        Toast.makeText(context, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro_01, container, false);
        customDialog = new CustomDialog(context);
        database = new Database(context);

        // Seeds currencies only when the table has no rows, so later launches keep the stored rows
        // and their selection state.
        boolean createCurrencies = database.isTableEmpty("table_currencies");
        if (createCurrencies) {
            database.createCurrencies();
        }
        spinnerCurrency = view.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies());

        buttonGoogle = view.findViewById(R.id.buttonGoogle);
        buttonHuawei = view.findViewById(R.id.buttonHuawei);
        textMessage01 = view.findViewById(R.id.textMessage01);
        textMessage02 = view.findViewById(R.id.textMessage02);
        textEmail = view.findViewById(R.id.textEmail);

        // The email label and the second button stay hidden until a license lookup succeeds, and
        // only the Google path is offered.
        textEmail.setVisibility(View.GONE);
        buttonHuawei.setVisibility(View.GONE);

        buttonGoogle.setOnClickListener(v -> signInGoogle());

        // The first view selects USD; a recreated view keeps the user's earlier choice.
        if (currencyCode == null && savedInstanceState != null) {
            currencyCode = savedInstanceState.getString(KEY_CURRENCY);
        }
        if (currencyCode == null) {
            setCurrency("USD");
        } else {
            spinnerCurrency.setText(currencyCode);
        }

        return view;
    }

    /**
     * Used both at startup and from the list dialog. It needs database and spinnerCurrency, which
     * onCreateView assigns before its own call. For example, picking "EUR" clears the earlier
     * selection, writes EUR for the accounts and the ISO code, then shows EUR on the label.
     */
    public void setCurrency(String code) {
        database.unSelectAllCurrencies();
        database.updateCurrencyAccounts(code);
        database.setISOCode(code);
        spinnerCurrency.setText(code);
        currencyCode = code;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the chosen code so a recreated view restores the label from the bundle instead of
        // calling setCurrency and writing to the database again.
        outState.putString(KEY_CURRENCY, currencyCode);
    }

    private void dismissProgress() {
        // progressDialog is only assigned in showDialogProgress, so this check covers calls made
        // before any sign-in started.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    void signInGoogle() {
        Log.i(TAG, "signInWithGoogle()");
        // The progress dialog stays up while the sign-in activity runs, and the launcher callback
        // closes it.
        showDialogProgress();
        // requestEmail is what makes account.getEmail return an address for the license lookup.
        GoogleSignInOptions googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

        GoogleSignInClient client = GoogleSignIn.getClient(context, googleSignInOptions);
        requestSignInGoogle.launch(client.getSignInIntent());
    }

    private void searchOnServer(String email) {
        PurchaseManager purchaseManager = new PurchaseManager(context);
        // The email is stored before the lookup, so it is kept whether or not a license is found.
        purchaseManager.setUserEmail(email);
        Log.i(TAG, "searchOnServer(): " + email);

        RequestLicense requestLicense = new RequestLicense(context, true);
        // The callback receives whether a license exists for this email. On success it swaps the
        // intro texts for the purchased message, shows the email, and hides both sign-in buttons.
        requestLicense.search(email, found -> {
            if (found) {
                textMessage01.setText(R.string.promo_bought_02);
                textMessage02.setText(R.string.message_success_02);
                textEmail.setText(email);
                textEmail.setVisibility(View.VISIBLE);
                buttonGoogle.setVisibility(View.GONE);
                buttonHuawei.setVisibility(View.GONE);
                showDialogFound(email);

            } else {
                doSomething(email);
            }
        });
    }

    /**
     * Handles an email with no license on the server. If a license package is installed and
     * matches one of the listed versions, it opens ActivityLicenseRegister. If no package is
     * installed, it shows the not-found dialog. If a package exists but matches none of the
     * versions, neither happens.
     */
    private void doSomething(String email) {
        Functions functions = new Functions(context);
        if (functions.existPackageLicence()) {
            if (functions.licenseVersion("1.6.20")
                    || functions.licenseVersion("1.6.21")
                    || functions.licenseVersion("1.6.22")
                    || functions.licenseVersion("1.6.23")
                    || functions.licenseVersion("1.6.24")
                    || functions.licenseVersion("1.6.25")) {
                // Assumes the host context is an Activity, which is needed for the transition
                // animation applied after startActivity.
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ActivityLicenseRegister.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else {
            showDialogNotFound(email);
        }
    }

    private void showDialogCurrencies() {
        // Reloads the list each time the dialog opens, so the adapter and the click handler share
        // this same list.
        List<ModelCurrency> currencies = database.getListRowCurrencies("USD");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);

        AdapterCurrencies adapter = new AdapterCurrencies(context, currencies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Obtén la moneda seleccionada
            String code = currencies.get(position).getIsoCode();
            setCurrency(code);
            dialog.dismiss();
        });
    }

    private void showDialogMessageError(String message) {
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
        // Also closes the progress dialog, so an empty-account error does not leave the spinner
        // behind.
        dismissProgress();
    }

    private void showDialogFound(String email) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
        // Not cancelable, so only the close button dismisses this dialog.
        dialog.setCancelable(false);

        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        textEmail.setText(email);
        Button buttonClose = customDialog.setButtonDialog((R.id.buttonClose));

        buttonClose.setOnClickListener(view -> dialog.dismiss());

    }

    private void showDialogNotFound(String email) {
        // For example, this builds the not-found line, then the email on its own line, then the
        // version line with "3" appended.
        String text1 = getString(R.string.message_not_found_email) + "\n" +
                email + "\n" +
                getString(R.string.message_for_version) + "3";
        String text2 = getString(R.string.license_text_help) + "\n" +
                getString(R.string.support_email);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
        dialog.setCancelable(false);

        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(text1);
        textLine2.setText(text2);
        buttonOk.setText(R.string.button_ok);

        buttonOk.setOnClickListener(view -> dialog.dismiss());
    }

    private void showDialogProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.message_progress_07);
        progressDialog.setMessage(getString(R.string.message_progress_05));
        progressDialog.show();
    }
}
