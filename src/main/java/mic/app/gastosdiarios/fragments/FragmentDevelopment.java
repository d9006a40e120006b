/*
 * Builds the development screen: a themed list of contributor credits and three buttons for the
 * FAQ, for suggestions and for translation suggestions. The suggestions button first opens a
 * confirm dialog: OK leads to the suggestion mail dialog, and Cancel opens the FAQ. The
 * translation dialog lets the user pick a string from a list, edit it and send both versions by
 * email. The picked text is shared through originalString, which selectStringItem writes and
 * sendSuggestionTranslation reads. onAttach must run before onCreateView because every helper is
 * built from the cached context.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * App development fragment
 */

@SuppressWarnings("FieldCanBeLocal")
public class FragmentDevelopment extends Fragment {

    private Context context;
    private CustomDialog customDialog;
    private Functions functions;
    private Theme theme;
    /**
     * Holds the string picked in the translation dialog and starts empty. If the user types
     * without picking, the mail shows '' as the original. It is overwritten on each pick and is
     * not cleared after sending.
     */
    private String originalString = "";

    /**
     * Order matters because the adapter shows rows in list order: the collaborators entry comes
     * first, then translation credits from 10 down to 01. The method needs an attached context, so
     * it is only called from onCreateView.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_10)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_09)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        return list;
    }

    void openFaq(View view) {
        functions.openFAQ();
    }

    void showReadFaqDialog(View view) {
        showDialogReadFAQ();
    }

    void showTranslationsDialog(View view) {
        showDialogTranslations();
    }

    /**
     * Dismisses the confirm dialog before building the mail dialog, so the two dialogs are not
     * stacked.
     */
    void dismissAndShowSuggestions(Dialog dialog, View view) {
        dialog.dismiss();
        showDialogSuggestions();
    }

    void dismissAndOpenFaq(Dialog dialog, View view) {
        dialog.dismiss();
        functions.openFAQ();
    }

    /**
     * position indexes the same stringList that backs the ListView adapter, so the clicked row and
     * the stored string always match. The pick is stored before it is copied into the edit field,
     * so the later "unchanged" check compares against exactly what was shown.
     */
    public void selectStringItem(List<String> stringList, EditText editString, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        originalString = stringList.get(position);
        editString.setText(originalString);
        dialog.dismiss();
    }

    void sendSuggestionOnClick(EditText editBody, Dialog dialog, View v) {
        sendSuggestion(editBody, dialog);
    }

    static void dismissSuggestionsDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showStringsOnClick(EditText editString, View v) {
        showDialogStrings(editString);
    }

    void sendTranslationSuggestionOnClick(EditText editBody, Dialog dialog, View v) {
        sendSuggestionTranslation(editBody, dialog);
    }

    static void dismissTranslationsDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void sendSuggestion(EditText editBody, Dialog dialog) {

        // The mail body is the user's text, then a blank line, then device info from Functions. An
        // empty input still sends device info alone.
        String body = editBody.getText().toString() + "\n \n" +
                functions.getDeviceInfo();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The message/rfc822 type limits the chooser mostly to email apps, and the chooser title
        // is the app name.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));

        // The dialog closes only after the chooser has been started, so it stays open if
        // startActivity throws.
        dialog.dismiss();
    }

    private void sendSuggestionTranslation(EditText editBody, Dialog dialog) {

        // Checks run in order. First an empty edit field is rejected, then text identical to the
        // picked original is rejected, and each case shows an attention dialog and keeps the
        // dialog open. Because empty input is caught first, an unpicked originalString of "" never
        // reaches the equality check with empty text.
        if (editBody.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
            return;
        }

        // The comparison is exact, so a change of case or whitespace alone counts as a real edit
        // and is sent.
        if (originalString.equals(editBody.getText().toString())) {
            customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
            return;
        }

        StringBuilder body = new StringBuilder();

        // Example: picking "Save" and editing it to "Guardar" gives a body of the language string,
        // a newline, then 'Save' \n->\n'Guardar'.
        body.append(context.getString(R.string.language)).append("\n'");
        body.append(originalString).append("' \n->\n'")
                .append(editBody.getText().toString()).append("'");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));

        dialog.dismiss();
    }

    private void showDialogReadFAQ() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        final View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        final View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_14);
        buttonOk.setOnClickListener(v -> dismissAndShowSuggestions(dialog, v));
        // Cancel does not simply close the dialog: it dismisses it and then opens the FAQ.
        buttonCancel.setOnClickListener(v -> dismissAndOpenFaq(dialog, v));
    }

    private void showDialogStrings(EditText editString) {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        final List<String> stringList = functions.getListStrings();
        final ListView listViewStrings = dialog.findViewById(R.id.listView);
        listViewStrings.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, stringList));
        // The same dialog and target edit field are captured, so choosing a row fills that field
        // and closes the list.
        listViewStrings.setOnItemClickListener((parent, view, position, id) ->
                selectStringItem(stringList, editString, dialog, parent, view, position, id));
    }

    private void showDialogSuggestions() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);

        customDialog.setTextDialog(R.id.textTitle);
        customDialog.setTextDialog(R.id.textSendTo);
        View layoutUserSubject = dialog.findViewById(R.id.layoutSubject);
        // The subject row is hidden because sendSuggestion always fixes the subject to the app
        // name and version.
        layoutUserSubject.setVisibility(View.GONE);

        final EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
        final EditText editBody = dialog.findViewById(R.id.editBody);

        final Button buttonServiceSend = customDialog.setButtonDialog(R.id.buttonSend);
        final Button buttonServiceCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The recipient is shown filled with the support address and locked. Send starts disabled,
        // and the watcher from Functions is handed both the body and the send button.
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);
        buttonServiceSend.setEnabled(false);

        editBody.setTextColor(theme.getTextColor());
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonServiceSend));

        buttonServiceSend.setOnClickListener(v -> sendSuggestionOnClick(editBody, dialog, v));
        buttonServiceCancel.setOnClickListener(v -> dismissSuggestionsDialog(dialog, v));
    }

    private void showDialogTranslations() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        View spinnerString = customDialog.setSpinnerDialog(R.id.spinnerString);
        final EditText editString = customDialog.setEditDialog(R.id.editString);

        View buttonServiceSend = customDialog.setButtonDialog(R.id.buttonSend);
        final Button buttonServiceCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The spinner view is only clickable here: a tap opens the string list dialog, which fills
        // editString.
        spinnerString.setOnClickListener(v -> showStringsOnClick(editString, v));
        buttonServiceSend.setOnClickListener(v -> sendTranslationSuggestionOnClick(editString, dialog, v));
        buttonServiceCancel.setOnClickListener(v -> dismissTranslationsDialog(dialog, v));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cached for onCreateView and the dialog helpers. It is set again on each
        // attach.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_development, container, false);

        // Functions and CustomDialog are recreated each time the view is created, so dialogs bind
        // to the current context.
        functions = new Functions(context);
        customDialog = new CustomDialog(context);

        View buttonFAQ;
        View buttonSuggestions;
        View buttonTranslations;

        theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        buttonFAQ = theme.setButton(R.id.buttonFAQ);
        buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        buttonTranslations = theme.setButton(R.id.buttonTranslations);
        theme.setHeaderText(R.id.textContributions);
        // The contributions list gets its adapter here, so getListContributions runs once per view
        // creation.
        theme.setListView(R.id.listContributions).setAdapter(new AdapterContribution(context, getListContributions()));

        buttonFAQ.setOnClickListener(this::openFaq);
        buttonSuggestions.setOnClickListener(this::showReadFaqDialog);
        buttonTranslations.setOnClickListener(this::showTranslationsDialog);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is created on every resume, and the instance is not kept.
        new SetAnalytics(context);
    }
}
