/*
 * Wires the layout's Google button to a sign-in flow that ends in a Firebase credential sign-in,
 * and reports each outcome through OnSignIn. A click calls start, which checks the network and
 * shows a progress dialog. It then either reports the existing Firebase user at once or launches
 * the Google account picker. The picker's result comes back to onSignInResult, which extracts the
 * account and hands it to authWithGoogle. That method signs in to Firebase and calls the listener.
 * The fields isSigned and user carry the session between these steps.
 */
package mic.app.gastosdiarios.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.NetworkState;

public class ButtonGoogleLogin {

    private static final String TAG = "GOOGLE_LOGIN";
    private final AppCompatActivity activity;
    private final Context context;
    /**
     * Called with true and the email on success or when a session already exists, and with false
     * and "" when Firebase rejects the credential; a cancelled picker or an ApiException only
     * shows a toast and never calls it.
     */
    private final OnSignIn listener;
    /**
     * Stays null until the first online start; dismissDialogProgress checks for null, so
     * dismissing before any show is harmless.
     */
    private ProgressDialog progressDialog;
    private final CustomDialog customDialog;
    private final GoogleSignInClient client;
    private final FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Set true from an existing Firebase session at construction or after a successful credential
     * sign-in, and never reset here; start uses it to skip the picker.
     */
    private boolean isSigned;
    private final ActivityResultLauncher<Intent> requestSignInGoogle;

    public interface OnSignIn {
        void onSigned(Boolean isSigned, String email);
    }

    public ButtonGoogleLogin(
            AppCompatActivity activity,
            Context context,
            OnSignIn listener
    ) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        customDialog = new CustomDialog(context);

        // The activity's layout must contain R.id.buttonGoogle; otherwise findViewById returns
        // null and the next line throws a NullPointerException.
        Button buttonGoogle = activity.findViewById(R.id.buttonGoogle);
        buttonGoogle.setOnClickListener(this::onGoogleButtonClick);

        client = GoogleSignIn.getClient(activity, this.getGoogleSignInOptions());
        auth = FirebaseAuth.getInstance();

        // With a live Firebase session the button text is replaced by the account email.
        if (auth.getCurrentUser() != null) {
            this.isSigned = true;
            this.user = auth.getCurrentUser();
            buttonGoogle.setText(this.getEmail());
        }

        // AndroidX requires registerForActivityResult to run before the activity is started, so
        // this object must be built early, for example in onCreate.
        requestSignInGoogle = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> ButtonGoogleLogin.this.onSignInResult(this.context, result)
        );
    }

    void onGoogleButtonClick(View view) {
        this.start();
    }

    private void authWithGoogle(GoogleSignInAccount account) {
        Log.i(TAG, "authWithGoogle()");
        if (account == null) {
            customDialog.showDialog(R.string.message_error_try_again, "account is null", R.layout.dialog_attention);
            return;
        }
        // The ID token is present only because getGoogleSignInOptions requests it; the access
        // token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, task -> {
                    // Dismissed before branching so the dialog closes on success and on failure
                    // alike.
                    this.dismissDialogProgress();
                    if (task.isSuccessful()) {
                        this.isSigned = true;
                        this.user = auth.getCurrentUser();
                        listener.onSigned(true, this.getEmail());
                    } else {
                        Throwable exception = task.getException();
                        // A failed task with no exception shows no dialog, but the listener is
                        // still told false.
                        if (exception != null) {
                            String result = "authWithGoogle(): " + exception.getMessage();
                            customDialog.showDialog(R.string.message_error_try_again,
                                    result, R.layout.dialog_attention);
                        }
                        listener.onSigned(false, "");
                    }
                });
    }

    void onSignInResult(Context context, ActivityResult result) {
        // Closes the dialog shown by start on every outcome, including a cancelled picker.
        this.dismissDialogProgress();
        int resultCode = result.getResultCode();
        Log.i(TAG, "requestSignInGoogle: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult rethrows a sign-in failure as ApiException, caught below; on success
                // authWithGoogle dismisses again, which is harmless.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                authWithGoogle(account);
            } catch (ApiException exception) {
                Log.e(TAG, "requestSignInGoogle: " + exception.getMessage() );
                Toast.makeText(context, "requestSignInGoogle: " +
                        exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Any non-OK code, such as a cancelled picker (RESULT_CANCELED, 0), only shows its
            // code in a toast.
            Toast.makeText(context, "requestSignInGoogle -> resultCode: " + resultCode,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissDialogProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Returns "" without a user; otherwise whatever FirebaseUser.getEmail gives, which can be
     * null.
     */
    private String getEmail() {
        String email = "";
        if (this.user != null) {
            email = this.user.getEmail();
        }
        return email;
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    private void showDialogProgress() {
        this.progressDialog = ProgressDialog.show(
                context,
                context.getString(R.string.message_progress_07),
                context.getString(R.string.message_progress_05));
    }

    /**
     * Offline it shows an attention dialog and never calls the listener. Already signed, the
     * progress dialog is shown and closed around the callback. Otherwise the dialog stays up until
     * onSignInResult.
     */
    public void start() {
        Log.i(TAG, "start()");
        final NetworkState networkState = new NetworkState(context);
        if (networkState.isOnline()) {
            this.showDialogProgress();
            if (this.isSigned) {
                this.listener.onSigned(true, this.getEmail());
                this.dismissDialogProgress();
            } else {
                requestSignInGoogle.launch(client.getSignInIntent());
            }
        } else {
            customDialog.showDialog(R.string.message_not_network, "", R.layout.dialog_attention);
        }
    }

}
