package mic.app.gastosdiarios.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import mic.app.gastosdiarios.utils.Functions;

/**
 * Hands a file of the temporary folder to the app the user picks in the system chooser.
 */
public class AppChooser {

    private final Context context;

    public AppChooser(Context context) {
        this.context = context;
    }

    /**
     * The MIME type is the one FileShare stored for the file ("file_mime_type").
     */
    public void open(String fileName) {
        File file = new File(new FileManager(context).getFolderTemporary(), fileName);
        // The authority is the package name plus ".provider" and must match the FileProvider of
        // the manifest. getUriForFile throws IllegalArgumentException for a file outside its
        // paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String mimeType = new Functions(context).getSharedPreferences().getString("file_mime_type", "*/*");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, fileName));
    }
}
