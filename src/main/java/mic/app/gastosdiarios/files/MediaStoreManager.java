/*
 * Copies, registers, lists and deletes JPEG images in the shared MediaStore image collection, all
 * through one ContentResolver taken from the Context. Two paths exist by API level. On Android 10
 * (Q) and later, rows are located by RELATIVE_PATH and bytes are written through the Uri that
 * insert returns. Below Q, rows carry an absolute DATA path, and folder matching uses LIKE on that
 * path. queryFolder is the shared lookup that cleanFolder, queryAndDelete and the bulk methods
 * iterate, and delete removes one row by _ID. Most failures are caught and logged, and the boolean
 * methods then return false instead of throwing.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreManager {

    private static final String TAG = "MEDIA_STORE_MANAGER";
    /**
     * Both limits cap the longer side in resizeBitmap; the other side follows from the aspect
     * ratio.
     */
    private static final int BITMAP_WIDTH_MAX = 2000;
    private static final int BITMAP_HEIGHT_MAX = 2000;
    /**
     * The single resolver used by every query, insert, delete and stream open in this class.
     */
    private final ContentResolver contentResolver;

    public MediaStoreManager(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Sizes the array from available() and fills it with one read call. If opening or reading
     * throws IOException, the error is logged and the empty array from the start is returned, so
     * writeOutputStream then writes zero bytes instead of failing.
     */
    private byte[] getBytes(File file) {
        byte[] bytes = {};
        try {
            FileInputStream inputStream = new FileInputStream(file);
            bytes = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(bytes);
            inputStream.close();
        } catch (IOException ex) {
            Log.i(TAG, "error: " + ex.getMessage());
            Log.e(TAG, ex.getMessage());
        }
        return bytes;
    }

    /**
     * Builds a new fixed list of JPEG file names on each call. insertImagesToDCIMFolder looks
     * these names up in its source folder, and queryMediaStore matches display names against them.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private List<String> getListNames() {
        // Create a temporal images list.
        List<String> images_list = new ArrayList<>();
        images_list.add("2021-04-26_07-12-30.jpg");
        images_list.add("2021-04-30_09-55-00.jpg");
        images_list.add("2021-05-12_08-55-19.jpg");
        images_list.add("2021-05-18_05-07-16.jpg");
        images_list.add("2021-05-18_05-07-56.jpg");
        images_list.add("2021-05-18_05-18-13.jpg");
        images_list.add("2021-05-18_05-19-07.jpg");
        images_list.add("2021-05-18_09-45-42.jpg");
        images_list.add("2021-05-29_09-47-37.jpg");
        images_list.add("2021-05-31_11-04-07.jpg");
        images_list.add("2021-06-01_02-19-20.jpg");
        images_list.add("2021-06-02_02-11-02.jpg");
        images_list.add("2021-06-07_09-52-09.jpg");
        images_list.add("2021-06-12_03-13-18.jpg");
        images_list.add("2021-06-14_09-25-32.jpg");
        images_list.add("2021-06-21_06-01-22.jpg");
        images_list.add("2021-06-29_10-07-38.jpg");
        images_list.add("2021-07-01_09-29-01.jpg");
        images_list.add("2021-07-05_02-05-13.jpg");
        images_list.add("2021-07-11_09-07-22.jpg");
        images_list.add("2021-07-14_09-08-19.jpg");
        images_list.add("2021-07-16_07-50-47.jpg");
        images_list.add("2021-07-18_05-48-21.jpg");
        images_list.add("2021-07-23_12-31-17.jpg");
        images_list.add("2021-07-24_09-52-03.jpg");
        images_list.add("2021-07-31_04-41-01.jpg");
        images_list.add("2021-07-31_04-41-40.jpg");
        images_list.add("2021-07-31_04-44-26.jpg");
        images_list.add("2021-08-06_12-10-39.jpg");
        images_list.add("2021-08-07_06-35-24.jpg");
        images_list.add("2021-08-16_01-27-49.jpg");
        images_list.add("2021-08-21_10-44-21.jpg");

        return images_list;
    }

    /**
     * Scales the image so its longer side becomes 2000 pixels while keeping the aspect ratio,
     * which also enlarges images smaller than that. On a RuntimeException it returns the unscaled
     * input.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap) {
        Bitmap bitmapFinal = bitmap;
        try {
            int width_new;
            int height_new;
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            // if width > height, width = max. width and height = width / ratio.
            if (1.0f > ratio) {
                height_new = BITMAP_HEIGHT_MAX;
                width_new = (int) (height_new * ratio);
            } else {
                width_new = BITMAP_WIDTH_MAX;
                height_new = (int) (width_new / ratio);
            }

            bitmapFinal = Bitmap.createScaledBitmap(bitmap, width_new, height_new, true);
        } catch (RuntimeException ex) {
            Log.e(TAG, "error: " + ex.getMessage());
        }
        return bitmapFinal;
    }

    private void writeOutputStream(File sourceFile, Uri uri) throws IOException {
        OutputStream outputStream = contentResolver.openOutputStream(uri);
        byte[] bytes = getBytes(sourceFile);
        outputStream.write(bytes);
        outputStream.close();
    }

    /**
     * Deletes every row that queryFolder returns for the folder, one delete per _ID, and logs only
     * the successful ones. Below Q the match is a substring LIKE on DATA, so rows whose path
     * merely contains the folder text are deleted too.
     */
    public void cleanFolder(String folder) {
        Log.i(TAG, "cleanFolder(): " + folder);
        try {
            Cursor cursor = queryFolder(folder);
            Log.i(TAG, "count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String nameDisplay = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    boolean isDeleted = delete(id);
                    if (isDeleted) {
                        Log.i(TAG, "deleted: " + folder + nameDisplay);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            Log.e(TAG, "cleanFolder(): " + ex.getMessage());
        }
    }

    /**
     * Implemented for Android 9 or lower.
     */
    public boolean copyAndInsert(File sourceFile, File targetFile) {
        // The copy is placed by setting the DATA column, which is the pre-Q mechanism used in this
        // class, so Q and later return false before touching MediaStore.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Log.e(TAG, "copyAndInsert(): CALLED FROM WRONG API!");
            return false;
        }

        Log.i(TAG, "copyAndInsert(): " + sourceFile.getAbsolutePath() + " -> " + targetFile.getAbsolutePath());
        // Prepare MediaStore for adding the file.
        ContentValues values = new ContentValues();
        // Title and display name both come from the target name, and DATA points the new row at
        // the target's absolute path. The MIME type is always image/jpeg, whatever the bytes are.
        values.put(MediaStore.Images.Media.TITLE, targetFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, targetFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, targetFile.getAbsolutePath());
        try {
            // At this point, the values (ContentValues). Then, insert the Uri (path) to the empty MediaStore.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Copy from source file to target file (MediaStore created by MediaStore.Insert()).
            writeOutputStream(sourceFile, uri);
        } catch (Throwable ex) {
            // Catching Throwable covers IOException from the byte copy as well as anything thrown
            // by the insert itself; each case is logged and reported as false.
            Log.e(TAG, "copyAndInsert(): " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Implemented for all Android versions, but not MediaStore insertion.
     */
    public boolean copyFile(File sourceFile, File targetFile) {
        try {
            Uri uri = Uri.fromFile(targetFile);
            writeOutputStream(sourceFile, uri);
        } catch (Throwable ex) {
            Log.e(TAG, "copyFile(): " + ex.getMessage());
            return false;
        }
        return true;
    }

    public boolean delete(long id) {
        try {
            // Builds the row Uri by appending the id to the image collection; for example, id 42
            // gives the collection Uri followed by /42.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            Log.i(TAG, "delete(): " + uri);
            // The count of deleted rows is ignored, so the method returns true whenever delete did
            // not throw, even if no row matched the id.
            contentResolver.delete(uri, null, null);
        } catch (Throwable ex) {
            Log.e(TAG, "delete(): " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * For each image row in the folder, checks whether a file with the same display name exists in
     * publicDirectory, and if so calls queryAndDelete. That call queries the folder again and
     * deletes every row with that name. Unlike the other loops, this one catches nothing, so a
     * query failure reaches the caller.
     */
    public void deleteImagesIfExistsOnPicturesFolder(String folder, File publicDirectory) {
        Cursor cursor = queryFolder(folder);
        // Serves only to hold the column name; queryFolder still fetches all columns.
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
        if (cursor.moveToFirst()) {
            do {
                int nameColumn = cursor.getColumnIndex(projection[0]);
                String nameDisplay = cursor.getString(nameColumn);
                File file = new File(publicDirectory, nameDisplay);
                boolean exist = file.exists();
                if (exist) {
                    queryAndDelete(nameDisplay, folder);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Decodes the full image and then resizes it, so the longer side of the returned bitmap is
     * 2000 pixels. An IOException yields null, so callers need a null check.
     */
    public Bitmap getBitmap(Uri uri) {
        try {
            return resizeBitmap(MediaStore.Images.Media.getBitmap(contentResolver, uri));
        } catch (IOException ex) {
            Log.e(TAG, "error: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the DATA column of the first row for the Uri. It returns an empty string when the
     * query yields null or no rows, and closes the cursor on both non-null paths.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = cursor.getString(column_index);
                cursor.close();
                return path;
            }
            cursor.close();
        }
        return "";
    }

    /**
     * To call ONLY for Android 9 or lower.
     */
    public boolean insert(File sourceFile) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Log.e(TAG, "insert(): CALLED FROM WRONG API!");
            return false;
        }

        Log.i(TAG, "insert(): " + sourceFile.getAbsolutePath());
        // Prepare MediaStore for adding the file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, sourceFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, sourceFile.getAbsolutePath());
        try {
            // At this point, the values (ContentValues). Then, insert the Uri (path) to the empty MediaStore.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable ex) {
            Log.e(TAG, "insert(): " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * To call ONLY for Android 10 or higher.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public boolean insert(File sourceFile, String folder, String fileName) {
        Log.i(TAG, "insert(): " + folder + fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        try {
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            writeOutputStream(sourceFile, uri);
        } catch (Throwable ex) {
            Log.e(TAG, "insert(): " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * To call ONLY for Android 10 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void insertFolderOnPictures(String folder) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
            values.put(MediaStore.Images.Media.IS_PENDING, false);
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException ex) {
            Log.e(TAG, "insertFolderOnPictures: " + ex);
        }
    }

    /**
     * Looks for each name from getListNames in a fixed folder at the root of external storage and
     * copies every one that exists. Q and later insert a new row with the bytes under folder,
     * while older versions copy the file into publicDirectory and register the copy. Names that
     * are absent are skipped silently, a missing source folder is only logged, and the per-file
     * boolean results are ignored.
     */
    public void insertImagesToDCIMFolder(String folder, File publicDirectory) {
        Log.i(TAG, "insertImagesToDCIMFolder()");
        List<String> images_list = getListNames();
        File directory = new File(Environment.getExternalStorageDirectory(), "BBVA");
        if (directory.exists()) {
            for (String name : images_list) {
                File sourceFile = new File(directory, name);
                if (sourceFile.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        insert(sourceFile, folder, name);
                    } else {
                        File targetFile = new File(publicDirectory, name);
                        copyAndInsert(sourceFile, targetFile);
                    }
                }
            }
        } else {
            Log.e(TAG, "FOLDER NOT FOUND: " + directory.getAbsolutePath());
        }
    }

    /**
     * Copies each image found in folderBackup into folder. When a file with the same name already
     * sits in publicDirectory, its rows in folder are deleted first, so that existing entry is
     * replaced instead of being listed twice.
     */
    public void insertImagesToPicturesFolder(String folder, String folderBackup, File publicDirectory) {
        Log.i(TAG, "insertImagesToPicturesFolder()");
        try {
            Cursor cursor = queryFolder(folderBackup);
            Log.i(TAG, "count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // The source location comes from DATA, so a row without a real file path fails
                    // the exists check below and is only logged.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File sourceFile = new File(path);
                    String name = sourceFile.getName();
                    File targetFile = new File(publicDirectory, name);
                    boolean exist = targetFile.exists();
                    if (exist) {
                        queryAndDelete(sourceFile.getName(), folder);
                    }
                    // The source file still exists, so I can insert on DCIM/PublicDirectory.
                    if (sourceFile.exists()) {
                        // MediaStore.Images.Media.RELATIVE_PATH needs Build.VERSION_CODES.Q (Android 10+).
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            insert(sourceFile, folder, name);
                        } else {
                            // Copy a File to another and insert it on MediaStore.
                            copyAndInsert(sourceFile, targetFile);
                        }
                    } else {
                        Log.e(TAG, "FILE NOT FOUND: " + sourceFile.getAbsolutePath());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            Log.e(TAG, "insertImagesToPicturesFolder(): " + ex.getMessage());
        }
    }

    /**
     * Scans every row in the folder and deletes each row whose display name equals fileName. All
     * duplicates with that name are deleted, and if nothing matches the folder is left unchanged.
     */
    public void queryAndDelete(String fileName, String folder) {
        Log.i(TAG, "queryAndDelete(): " + folder);
        try {
            Cursor cursor = queryFolder(folder);
            Log.i(TAG, "count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String nameDisplay = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // Match is by exact display name, so only the requested file is deleted.
                    if (fileName.equals(nameDisplay)) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        boolean isDeleted = delete(id);
                        if (isDeleted) {
                            Log.i(TAG, "deleted: "  + folder + fileName);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (RuntimeException ex) {
            Log.e(TAG, "queryAndDelete(): " + ex.getMessage());
        }
    }

    /**
     * Q and later match RELATIVE_PATH exactly, so folder must equal the stored value. Older
     * versions wrap folder in % wildcards and match it anywhere in DATA, so Album matches both
     * /x/Album/a.jpg and /x/MyAlbums/b.jpg. The caller owns the returned cursor and closes it.
     */
    public Cursor queryFolder(String folder) {
        Cursor cursor;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.RELATIVE_PATH + "=?",
                            new String[] { folder }, null);
        } else {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.DATA + " LIKE ? ",
                            new String[] {"%" + folder + "%"}, null);
        }
        return cursor;
    }

    /**
     * Scans the whole image collection and logs the DATA path of each row whose display name is in
     * getListNames; it modifies nothing.
     */
    public void queryMediaStore() {
        // Get a only cursor to iterate through images.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);

        // Log the path of each image whose name is in the images List.
        if (cursor.moveToFirst()) {
            // The name list is built only once the cursor has at least one row.
            List<String> images_list = getListNames();
            do {
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                String name = cursor.getString(nameColumn);
                if (images_list.contains(name)) {
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(pathColumn);
                    Log.i(TAG, path);
                }
            } while( cursor.moveToNext());
        }
        cursor.close();
    }

}
