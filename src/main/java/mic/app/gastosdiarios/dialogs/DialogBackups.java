/*
 * Shows a list of backup files in a dialog and reports the user's choice through
 * OnSelectedListener. Callers build it with newInstance, which stores the context, account text,
 * list and listener directly in fields. They then call setType and setShowButtonDelete before it
 * is shown, because onViewCreated reads those values once to fill the title, the account line, the
 * adapter and the delete-all button. Tapping a row passes that file to the listener and Close
 * passes null. Confirming delete-all removes the backups and empties the shown list.
 */
package mic.app.gastosdiarios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class DialogBackups extends DialogFragment
{
	private static final String TAG = "DIALOG_BACKUPS";

	/**
	 * Title string resource and adapter mode; both come from setType and stay 0 if it is never
	 * called.
	 */
	private int resourceTitle;
	private int typeAdapter;
	private boolean showButtonDelete = false;
	private String email;
	private Context context;
	private AdapterFileBackup adapter;
	/**
	 * Kept by reference from newInstance, so clearing it after delete-all also empties the
	 * caller's list.
	 */
	public List<ModelFileBackup> listFiles = new ArrayList<>();
	public OnSelectedListener selectedListener;
	private Functions functions;

	private void initialize(
			Context context, String email, List<ModelFileBackup> listFiles, OnSelectedListener selectedListener
	)
	{
		this.context = context;
		this.email = email;
		this.listFiles = listFiles;
		this.selectedListener = selectedListener;
		functions = new Functions(context);
	}

	/**
	 * Arguments go into fields instead of a Bundle, which is why onCreateView retains the
	 * instance; email must be non-null because onViewCreated calls isEmpty on it.
	 */
	public static DialogBackups newInstance(
			Context context, String email, List<ModelFileBackup> listFiles, OnSelectedListener selectedListener
	)
	{
		Log.i(TAG, "DialogBackups()");

		DialogBackups dialog = new DialogBackups();

		dialog.initialize(context, email, listFiles, selectedListener);

		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_backups, container);

		assert getDialog() != null;

		Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

		// Keeps this instance, and with it the fields set by newInstance, across configuration
		// changes, since none of them are saved in the fragment arguments.
		setRetainInstance(true);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// functions is only set through newInstance, so an instance built another way keeps the
		// default size; in portrait the window spans the full width and wraps its height.
		if(functions != null && !functions.isLandscape())
		{
			assert getDialog() != null;

			Objects.requireNonNull(getDialog().getWindow()).setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Theme theme = new Theme(context, view);
		TextView textTitle = theme.setTitleDialog(R.id.titleDialog);
		TextView textEmail = theme.setTextDialog(R.id.textEmail);
		ListView listView = theme.setListView(R.id.listBackups, 1);
		View buttonDeleteAll = theme.setButton(R.id.buttonDeleteAll);
		View buttonClose = theme.setButton(R.id.buttonClose);

		textTitle.setText(resourceTitle);

		if(listFiles.isEmpty())
		{
			buttonDeleteAll.setEnabled(false);
		}

		if(email.isEmpty())
		{
			textEmail.setVisibility(View.GONE);
		}
		else
		{
			// Mode 2 shows only the account; any other mode adds a second line with the folder
			// name stored under dropbox_folder_name, falling back to the app name.
			if(typeAdapter == 2)
			{
				textEmail.setText(email);
			}
			else
			{
				SharedPreferences preferences = functions.getSharedPreferences();
				String folderName = preferences.getString(
						"dropbox_folder_name",
						context.getString(R.string.app_name)
				);

				String message = email + "\n" + folderName;

				textEmail.setText(message);
			}
		}

		// INVISIBLE rather than GONE keeps the button's space in the layout when deletion is not
		// offered.
		buttonDeleteAll.setVisibility(showButtonDelete ? View.VISIBLE : View.INVISIBLE);

		buttonDeleteAll.setOnClickListener(v -> showDialogDeleteBackups());

		adapter = new AdapterFileBackup(context, listFiles, typeAdapter);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener((parent, itemView, position, id) ->
		{
			// position indexes listFiles directly, which holds because the adapter is built on
			// this same list.
			ModelFileBackup item = listFiles.get(position);

			selectedListener.onBackupSelected(item);

			dismiss();
		});

		buttonClose.setOnClickListener(v ->
		{
			// null tells the listener the dialog closed without a selection, so implementations
			// must accept it.
			selectedListener.onBackupSelected(null);

			dismiss();
		});
	}

	private void showDialogDeleteBackups()
	{
		CustomDialog dialog = new CustomDialog(context);

		Dialog confirmDialog = dialog.buildDialog(R.layout.dialog_confirm, true);

		TextView textBody = dialog.setTextDialog(R.id.textBody);
		Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

		textBody.setText(R.string.message_question_10);
		buttonOk.setText(R.string.button_yes);
		buttonCancel.setText(R.string.button_no);

		// Deletes the backups through BackupManager, then clears the shared list and notifies the
		// adapter so the rows disappear without rebuilding the dialog.
		buttonOk.setOnClickListener(v ->
		{
			Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();

			BackupManager backupManager = new BackupManager(context);
			backupManager.deleteBackups();

			listFiles.clear();

			adapter.notifyDataSetChanged();

			confirmDialog.dismiss();
		});

		buttonCancel.setOnClickListener(v -> confirmDialog.dismiss());
	}

	public void setShowButtonDelete(boolean showButtonDelete)
	{
		this.showButtonDelete = showButtonDelete;
	}

	/**
	 * Must be called before the view is created, since onViewCreated reads both values only once.
	 */
	public void setType(int resourceTitle, int type)
	{
		this.resourceTitle = resourceTitle;
		this.typeAdapter = type;
	}

	public interface OnSelectedListener
	{
		void onBackupSelected(ModelFileBackup item);
	}
}
