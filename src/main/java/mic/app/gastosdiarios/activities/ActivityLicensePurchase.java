package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.RequestLicense;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Screen for buying or restoring the app license through Google Play. It registers itself as the
 * PurchasesUpdatedListener, so every billing flow started here reports back through
 * onPurchasesUpdated.
 */
public class ActivityLicensePurchase extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "LICENSE_PURCHASE";
    private static final int REQUEST_SIGN_GOOGLE = 1002;

    private TextView textOrderId;
    private Button buttonPurchase;
    private CardView cardViewBottom;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private ProgressDialog progressDialog;

    private BillingClient billingClient; // Google Play
    private ProductDetails productDetailsLicense = null; // Google Play ProductDetails
    private boolean isServiceConnected = false; // Google Play
    private boolean restorePurchase = false;
    private int counter = 1;

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED. Results arrive in onSignInResult.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);

    // Inicia o fluxo de compra no Google Play.
    private void billingGooglePlayFlow() {
        Log.i(TAG, "billingGooglePlayFlow()");
        Log.i(TAG, "productDetailsLicense: " + productDetailsLicense);
        // This expects productDetailsLicense to be non-null. It is only reached from
        // startGooglePlayPurchase, which checks that first.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetailsLicense).build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList).build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    // Conta os cliques no selo; no quinto chama consumePurchaseOnGooglePlay().
    private void consumePurchase() {
        // The counter starts at 1 and grows by one per tap, so taps 1 to 4 move it to 5 and the
        // fifth tap fires the consume. Setting it to 100 means it never equals 5 again, so the
        // consume fires at most once per activity instance.
        if (this.counter == 5) {
            consumePurchaseOnGooglePlay(); this.counter = 100;
        } else {
            this.counter++;
        }
    }

    // Apenas registra a chamada.
    private void consumePurchaseOnGooglePlay() {
        Log.i(TAG, "consumePurchaseOnGooglePlay()");
    }

    // Finaliza o progress.
    private void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    // Abre o registro da licença ou informa que a licença não foi encontrada.
    private void doSomething(String email) {
        Functions functions = new Functions(ActivityLicensePurchase.this);
        // If the license package exists but matches none of the listed versions, nothing is shown
        // and the user stays on this screen.
        if (functions.existPackageLicence()) { // Licença
            if (functions.licenseVersion("1.6.23") || functions.licenseVersion("1.6.24") ||
                    functions.licenseVersion("1.6.25") || functions.licenseVersion("1.6.26") ||
                    functions.licenseVersion("1.6.27") || functions.licenseVersion("1.6.28") ) {
                startActivity(new Intent(ActivityLicensePurchase.this,
                        ActivityLicenseRegister.class));
                overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else { // Não encontrado
            showDialogNotFound(email);
        }
    }

    // Executa a requisição, conectando antes ao Google Play se necessário.
    private void executeServiceRequest(Runnable runnable) {
        Log.i(TAG, "executeServiceRequest()");
        // isServiceConnected becomes true only when setup returns OK. After a failed setup or a
        // disconnect, the next request builds a fresh client instead of running against a dead
        // one.
        if (isServiceConnected) runnable.run();
        else startGooglePlayConnection(runnable);
    }

    private QueryProductDetailsParams getQueryParams() {
        return QueryProductDetailsParams.newBuilder().setProductList(
                ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("daily_expenses_license").setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
    }

    // Verifica o estado da compra.
    private void handleGooglePlayPurchases(List<Purchase> purchases) {

        if (purchases != null) {

            for (Purchase purchase : purchases) {
                // Purchases in any other state, such as PENDING, are neither acknowledged nor
                // recorded here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // Acknowledge da compra para não perder o crédito da transação.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> onPurchaseAcknowledged(purchase, billingResult));

                }

            }

        }

    }

    // Insere a informação da licença no servidor.
    private void insertOnServer(String orderId) {
        Log.i(TAG, "insertOnServer()");
        // Salva no objeto 'PurchaseManager'
        purchaseManager.setLicense(true);
        purchaseManager.setInAppLicense(true);
        purchaseManager.setBuyLicenseOnce(true);
        purchaseManager.setOrderId(orderId); // Google Play
        purchaseManager.setStore("1");

        // Salva no servidor.
        String email = purchaseManager.getUserEmail();
        new RequestLicense(this, true).insert(email, "1",
                orderId, this::onInsertResult);
    }

    // Chamado após o reconhecimento (acknowledge) da compra.
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {

        // Exibe 'compra com sucesso'
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Log.i(TAG, "Purchase successful! (" + purchase + ")");
            // The server insert and the thanks dialog happen only after Google Play confirms the
            // acknowledgement. A failed acknowledgement leaves the local flags untouched.
            insertOnServer(purchase.getOrderId());
        }

    }

    // Executado depois que a licença é inserida no servidor remoto.
    void onLicenseInserted() {
        // Atualiza a tela.
        updateMessagePurchased(true);
        // Exibe informação via dialog.
        showDialogThanks();
    }

    // Atualiza na SharedPreferences
    void onInsertResult(boolean savedOnServer) {

        Log.i(TAG, "new RequestLicense().insert(): " + savedOnServer);
        // The flag is stored whatever the outcome. The thanks dialog below is shown even when
        // savedOnServer is false.
        purchaseManager.setSavedOnServer(savedOnServer);

        // Executa depois de um delay de 1 segundo.
        new Handler(getMainLooper()).postDelayed(this::onLicenseInserted, 1000);

    }

    // Executado assim que a autenticação por meio do gerenciador da conta Google termina.
    // Valida o email e inicia o processo para adquirir a licença.
    void onSignInResult(ActivityResult result) {
        dismissProgress();
        int resultCode = result.getResultCode();
        if (resultCode == RESULT_OK) {
            // Result data is read only on RESULT_OK. A cancelled account picker may return no
            // intent.
            @SuppressLint("VisibleForTests") Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult throws ApiException when sign-in failed. That case is reported by the
                // catch below, and no email is stored.
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                if (googleSignInAccount != null) {
                    String email = googleSignInAccount.getEmail();
                    purchaseManager.setUserEmail(email);
                    // restorePurchase is set to true by the restore button and to false by
                    // startPurchase. It decides which flow continues once the account is known.
                    if (restorePurchase) { // Restaurar.
                        searchOnServer(); // Busca informação no servidor.
                    } else { // Comprar
                        // If the product query has not finished yet, productDetailsLicense is
                        // still null and this call only logs.
                        startGooglePlayPurchase(); // Faz a compra no Google Play
                    }
                } else {
                    String msg = getString(R.string.message_empty_email);
                    showDialogMessageError(msg); // Mostra erro.
                }
            } catch (ApiException e) {
                String msg = "onActivityResult(): " + e.getMessage();
                Log.e(TAG, msg);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else { // Seleção de conta cancelada
            String msg = "onActivityResult() -> resultCode: " + resultCode;
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // Usuário clicou no botão 'PURCHASE'.
    void onPurchaseClicked(View v) {
        startPurchase();
    }

    // Usuário clicou no selo.
    void onConsumeClicked(View v) {
        consumePurchase();
    }

    // Usuário clicou no botão 'RESTORE PURCHASE - Google Play'.
    void onRestoreClicked(View v) {
        restorePurchase = true; // Restaurar compra.
        signInGoogle(); // Prossegue...
    }

    // Callback para o método billingClient#queryProductDetailsAsync().
    void onQueryProductDetailsResult(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {
        // Para a solicitação ter sucesso, uma ProductDetailsList válida deve estar presente na resposta.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // The query asks for a single product id, so at most the first entry is the license
            // product.
            if (!productDetailsList.isEmpty()) {
                productDetailsLicense = productDetailsList.get(0); // Store it for the purchase flow later
            } else {
                Log.e(TAG, "queryGooglePlayProducts: " + "skuDetailsList is empty!");
            }
        } else {
            Log.i(TAG, "Failed to access inventory: " + billingResult);
        }
    }

    // Executa busca de produtos no Google Play.
    void launchProductQuery() {
        billingClient.queryProductDetailsAsync(getQueryParams(),
                this::onQueryProductDetailsResult);
    }

    // Registra que a compra foi restaurada com sucesso via Google Play.
    private static void logRestoreResult(boolean purchaseFound) {
        // The result is only logged. restoreInAppLicense has already enabled the license and shown
        // the dialog before this search runs.
        if (purchaseFound) Log.i(TAG, "License is restored!");
    }

    // Exibe os resultados.
    private void onSearchResult(boolean pixId, String email) {
        // pixId is the found flag passed back by RequestLicense.search through postSearchResult.
        if (pixId) { // Licença foi encontrada.
            updateMessagePurchased(true); // Atualiza a tela
            showDialogAlreadyOwner();
        } else { // Compra não encontrada no servidor
            doSomething(email);
        }
    }

    // Método callback chamado após pesquisar no servidor remoto pela licença do usuário.
    private void postSearchResult(String email, boolean pixId) {
        // Executa depois de um delay de 1 segundo.
        new Handler(getMainLooper()).postDelayed(() -> onSearchResult(pixId, email), 1000); // 1 segundo
    }

    // Fecha a Activity quando o dialog de licença já adquirida é fechado.
    void onOwnerDialogDismissed(DialogInterface dialogInterface) {
        finish(); // Fecha a Activity.
    }

    // Fecha o dialog de licença já adquirida.
    static void onOwnerDialogOkClicked(Dialog dialog, View v) {
        dialog.dismiss(); // Fecha o dialog
    }

    // Exibe o dialog que informa que a licença já foi adquirida para este usuário.
    void showOwnerDialogContent() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_information, false);
        dialog.setCancelable(false); // Não deixa fechar o dialog clicando externamente...
        // Dismissing this dialog, including through the OK button, closes the whole activity.
        dialog.setOnDismissListener(this::onOwnerDialogDismissed);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(R.string.promo_bought_01);
        textLine2.setText(R.string.promo_bought_02);
        buttonOk.setText(R.string.button_ok);

        buttonOk.setOnClickListener(v -> onOwnerDialogOkClicked(dialog, v));

    }

    // Abre o artigo sobre o registro da licença.
    void onOpenArticleClicked(View v) {
        openArticle();
    }

    static void onNotFoundDialogOkClicked(Dialog dialog, View v) {
        dialog.dismiss(); // Fecha o dialog
    }

    // Fecha a Activity quando o dialog de agradecimento é fechado.
    void onThanksDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    // Fecha o dialog de agradecimento.
    static void onThanksDialogOkClicked(Dialog dialog, View v) {
        dialog.dismiss(); // Fecha o dialog
    }

    // Consulta o Google Play sobre detalhes do product a ser comprado.
    void queryGooglePlayProducts() {
        Log.i(TAG, "queryGooglePlayProducts()");
        executeServiceRequest(this::launchProductQuery);
    }

    private void openArticle() {
        try {
            String languagePref = getString(R.string.language);
            String website = getString(R.string.website);

            // Mapping: "spanish" gives "license-register-v3/" with no lang parameter, and
            // "portuguese" gives "?lang=pt-br". Any other value gives "?lang=en".
            String articleDate = languagePref.equals("spanish") ? "license-register-v3/" : "license-register-v3/?lang=en";
            articleDate = languagePref.equals("portuguese") ? "license-register-v3/?lang=pt-br" : articleDate;

            Uri uri = Uri.parse("https://" + website + "/" + articleDate);
            // This throws ActivityNotFoundException when no app can open the URL, which is handled
            // by the toast below.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    // Restaura a compra via Google Play.
    private void restoreInAppLicense() {

        Log.i(TAG, "restorePurchase()");

        // Salva no objeto 'PurchaseManager'
        purchaseManager.setInAppLicense(true);
        purchaseManager.setLicense(true);

        // Mostra o dialog de licença já adquirida.
        showDialogAlreadyOwner();

        // Faz uma pesquisa no banco de dados remoto para ter certeza.
        String email = purchaseManager.getUserEmail(); // Google Play
        new RequestLicense(this, false).search(email, ActivityLicensePurchase::logRestoreResult);

    }

    // Faz a busca da licença no servidor.
    private void searchOnServer() {
        String email = purchaseManager.getUserEmail(); // Google Play
        Log.i(TAG, "searchOnServer(): " + email);
        // Faz uma pesquisa no banco de dados remoto para ter certeza.
        new RequestLicense(this, true).search(email,
                found -> postSearchResult(email, found));
    }

    // Mostra o dialog de licença já adquirida.
    private void showDialogAlreadyOwner() {
        // Executa depois de um delay de 0,5 segundo.
        Handler handler = new Handler(getMainLooper());
        // The delay is 500 ms. Because the dialog's dismiss listener calls finish(), the activity
        // closes once the user confirms.
        handler.postDelayed(this::showOwnerDialogContent
                , 500); // 0,5 segundos
    }

    // Exibe mensagem de erro
    private void showDialogMessageError(String msg) {
        customDialog.showDialog(
                R.string.message_error_try_again, msg,
                R.layout.dialog_attention
        );
        // The progress is dismissed after the error dialog is built, so any progress still open
        // does not sit on top of the message.
        dismissProgress();
    }

    @SuppressLint("SetTextI18n")
    private void showDialogNotFound(String email) {

        // Construção da mensagem de se a licença foi ou não encontrada
        String msgEmail = getString(R.string.message_not_found_email) + "\n" + email; // Linha 1
        // The literal "3" is appended after the message text.
        String artigoVersão = getString(R.string.message_for_version) + "3"; // msg: {...} versão 3
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_not_found, false);
        dialog.setCancelable(false); // Não deixa fechar o dialog clicando externamente...
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        TextView textLine3 = customDialog.setTextDialog(R.id.textLine3);
        // The article link is looked up on the dialog itself, not through customDialog. No dismiss
        // listener is set, so closing this dialog keeps the activity open.
        TextView textArticle = dialog.findViewById(R.id.textOpenArticle);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(msgEmail);
        textLine2.setText(artigoVersão);
        textArticle.setOnClickListener(this::onOpenArticleClicked);
        buttonOk.setText(R.string.button_ok);

        buttonOk.setOnClickListener(v -> onNotFoundDialogOkClicked(dialog, v));

    }

    // Exibe o dialog de progresso.
    private void showDialogProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.message_progress_07);
        progressDialog.setMessage(getString(R.string.message_progress_05));
        progressDialog.show();
    }

    // Mostra dialog de agradecimento.
    private void showDialogThanks() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
        dialog.setCancelable(false); // Não deixa fechar o dialog clicando externamente...
        dialog.setOnDismissListener(this::onThanksDialogDismissed);
        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        textEmail.setText(purchaseManager.getUserEmail());
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> onThanksDialogOkClicked(dialog, v));
    }

    // Inicia o gerenciador Google para selecionar a conta.
    private void signInGoogle() {
        Log.i(TAG, "signInWithGoogle()");
        // The progress stays visible until onSignInResult dismisses it.
        showDialogProgress();
        GoogleSignInOptions options = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        requestSignInGoogle.launch(client.getSignInIntent());
    }

    // Executa uma nova conexão com o Google Play e gerencia tudo que acontece ali durante a compra.
    private void startGooglePlayConnection(Runnable executeOnSuccess) {

        Log.i(TAG, "startGooglePlayConnection()");

        // Each call builds a new client and replaces the field. enablePendingPurchases must be set
        // or the billing library refuses to build the client. The listener routes purchase results
        // to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(this).build();  // Usado com InApp

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");
                    // The request runs only on OK. Any other setup code drops it silently and
                    // leaves isServiceConnected false.
                    if (executeOnSuccess != null) executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No automatic reconnect happens here. The next executeServiceRequest call starts
                // a new connection.
                isServiceConnected = false;
                Log.i(TAG, "Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
            }

        });

    }

    // Verifica se o produto foi recuperado.
    private void startGooglePlayPurchase() {
        Log.i(TAG, "startGooglePlayPurchase()");
        if (productDetailsLicense != null) {
            billingGooglePlayFlow();
        } else {
            Log.i(TAG, "skuDetails is null.");
        }
    }

    // Inicia o processo
    private void startPurchase() {
        Log.i(TAG, "startPurchase()");
        String email = purchaseManager.getUserEmail();
        // getUserEmail must not return null here. An empty email means no account is known yet, so
        // sign-in must come first to supply the email used by the server insert.
        if (email.isEmpty()) { // Inicia a compra...
            restorePurchase = false; // Compra nova.
            signInGoogle(); // Prossegue...
        } else {
            startGooglePlayPurchase(); // Faz a compra no Google Play
        }
    }

    // Atualiza visualmente o estado da licença.
    private void updateMessagePurchased(boolean purchased) {
        TextView textMessagePurchased = findViewById(R.id.textMessagePurchased);
        if (purchased) {
            textMessagePurchased.setVisibility(View.VISIBLE);
            cardViewBottom.setVisibility(View.GONE);
            buttonPurchase.setVisibility(View.GONE);
            // The order id row is shown only when an id has been stored. A license restored
            // without a purchase has none.
            if(! purchaseManager.getOrderId().isEmpty()) {
                textOrderId.setVisibility(View.VISIBLE);
                textOrderId.setText(purchaseManager.getOrderId());
            }
        } else {
            textMessagePurchased.setVisibility(View.GONE);
            cardViewBottom.setVisibility(View.VISIBLE);
            buttonPurchase.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        dismissProgress();

        if (requestCode == REQUEST_SIGN_GOOGLE) {
            dismissProgress();
            if (resultCode == RESULT_OK) {
                @SuppressLint("VisibleForTests") Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                    if (googleSignInAccount != null) {
                        String email = googleSignInAccount.getEmail();
                        purchaseManager.setUserEmail(email);
                        if (restorePurchase) { // Restaurar.
                            searchOnServer(); // Busca informação no servidor.
                        } else { // Comprar
                            startGooglePlayPurchase(); // Faz a compra no Google Play
                        }
                    } else {
                        String msg = getString(R.string.message_empty_email);
                        showDialogMessageError(msg); // Mostra erro.
                    }
                } catch (ApiException e) {
                    String msg = "onActivityResult(): " + e.getMessage();
                    Log.e(TAG, msg);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            } else { // Seleção de conta cancelada
                String msg = "onActivityResult() -> resultCode: " + resultCode;
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This mirrors the bottom_in/fade_out pair used when this screen opens
        // ActivityLicenseRegister.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchase);

        customDialog = new CustomDialog(this);
        purchaseManager = new PurchaseManager(this);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        CardView cardViewTop = theme.setCardView(R.id.cardViewTop);
        cardViewBottom = theme.setCardView(R.id.cardViewBottom);
        TextView text13 = theme.setTextView(R.id.text13);
        TextView text14 = theme.setTextView(R.id.text14);
        TextView text15 = theme.setTextView(R.id.text15);
        TextView text16 = theme.setTextView(R.id.text16);
        TextView text17 = theme.setTextView(R.id.text17);
        TextView text18 = theme.setTextView(R.id.text18);
        TextView text19 = theme.setTextView(R.id.text19);
        TextView text20 = theme.setTextView(R.id.text20);
        TextView text21 = theme.setTextView(R.id.text21);
        TextView text22 = theme.setTextView(R.id.text22);
        TextView text23 = theme.setTextView(R.id.text23);
        textOrderId = theme.setTextView(R.id.textOrderId);
        Button buttonPurchases = findViewById(R.id.buttonPurchase);
        View imageSeal = findViewById(R.id.imageSeal);
        Button buttonGoogle = findViewById(R.id.buttonGoogle); // Google Play
        Button buttonHuawei = findViewById(R.id.buttonHuawei); // Huawei AppGallery

        buttonPurchase = buttonPurchases;
        buttonPurchase.setOnClickListener(this::onPurchaseClicked);

        imageSeal.setOnClickListener(this::onConsumeClicked);

        // Loja primária: Google Play
        buttonGoogle.setOnClickListener(this::onRestoreClicked);

        // AppGallery (Huawei)
        buttonHuawei.setVisibility(View.GONE);

        // The initial screen state comes from the stored license flag, before Google Play is
        // contacted.
        updateMessagePurchased(purchaseManager.isLicensed());

        // Google Play
        startGooglePlayConnection(this::queryGooglePlayProducts);

    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning false leaves the event unconsumed.
        if (keyCode == 4) { // BACK
            onBackPressed();
        }
        return false;
    }

    // This method is called when the mouse pointer is captured or released.
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        Log.i(TAG, "onPurchasesUpdated() -> Google Play");

        dismissProgress();
        int responseCode = billingResult.getResponseCode();

        switch (billingResult.getResponseCode()) {

            // The user has successfully purchased the item
            case BillingResponseCode.OK:
                // purchases may be null, and handleGooglePlayPurchases ignores that case.
                handleGooglePlayPurchases(purchases);
                break;

            // The user has canceled the purchase
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(ActivityLicensePurchase.this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;

            // Google Play reports that this account already owns the license. The license is
            // enabled locally without a new purchase or order id.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                restoreInAppLicense(); // Purchase InApp (Restore license).
                break;

            // An unexpected error has occurred during the operation.
            default:
                // All other codes, including service errors, reach the user as a generic error
                // dialog showing the raw code.
                Log.w(TAG, "responseCode: " + responseCode);
                showDialogMessageError("responseCode: " + responseCode);
                break;

        }

    }

}
