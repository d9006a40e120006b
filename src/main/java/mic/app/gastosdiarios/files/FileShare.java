/*
 * Builds an export file from the app's data, lets the user choose a format and a destination in
 * dialogs, and then saves, mails or uploads it. Each public setFileExcel... entry point fills the
 * shared state (title, subtitle, headers, row lists, file name, list type), points the document
 * and temporary files at that name, and opens the share dialog. Pressing send writes the temporary
 * file as XLS through FileXLS or as CSV here, then checks the license. A licensed user, or one who
 * has watched a rewarded ad, gets sendFile, which copies the file to the documents folder or hands
 * its path to mail, Dropbox, Drive or an app chooser. Format and destination choices are stored in
 * SharedPreferences and read again on the next construction.
 */
package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class FileShare {

    private static final String TAG = "FILE_SHARE";
    /**
     * Gives cursors for the table dump and typed reads of the "sign", "amount" and other columns
     * in the row builders.
     */
    private final Database database;
    /**
     * False until setFileExcel runs; it switches the format list (XLS/CSV or SQLITE/STRING), the
     * preference key for the format and the naming rule in updateFileFormat.
     */
    private boolean isFileToExport;
    private final CustomDialog customDialog;
    private final FileManager fileManager;
    /**
     * Views of the open share dialog, kept as fields so the format and share-way pickers can
     * update them after the dialog is built; they are null until showDialogShare runs.
     */
    private TextView textFileName, spinnerFormat, spinnerSendTo;
    private ImageView imageFormat, imageShare;
    /**
     * format is one of "XLS", "CSV", "SQLITE" or "STRING" and, lower-cased, becomes the file
     * extension.
     */
    private String fileName, sendTo, format, subtitle = "", title;
    /**
     * shareWay holds a SHARE_* value and is also the row index picked in the share list; from
     * holds a list-type constant passed to FileXLS.create.
     */
    private int shareWay, from;
    /**
     * Month names from resources, indexed by month number minus one when subtitles are built.
     */
    private final List<String> listMonths;
    /**
     * fileTemporary is the file the writers produce and the mail, Dropbox and Drive paths read;
     * fileDocument is where the device option copies it.
     */
    private File fileDocument, fileTemporary, folderTemporary, folderDocuments;
    /**
     * listExport feeds the XLS writer while listCSV with listHeaders feeds the CSV writer, so each
     * entry point fills both.
     */
    private List<ModelExport> listExport = new ArrayList<>();
    private List<String> listHeaders;
    private List<String[]> listCSV = new ArrayList<>();
    private final Context context;
    private final Activity activity;
    private final SetAnalytics analytics;
    private final Functions functions;
    private final SharedPreferences preferences;

    // types of list
    private static final int MOVEMENT_LIST = 0;
    /**
     * List types passed as "from" to FileXLS.create so it can lay out the sheet for the screen the
     * data came from.
     */
    private static final int REPORT_BY_CATEGORY = 1;
    private static final int REPORT_BY_DATE = 2;
    private static final int REPORT_BY_DATE_DAY = 3;
    private static final int AGENDA = 4;
    private static final int TRENDS_BY_CATEGORY = 5;

    // types of files to send
    private static final int UPLOAD_FILE = 0;

    // types of shares
    private static final int SHARE_DEVICE = 0;
    /**
     * These values match the row order of showDialogShareList, which lets selectShareWay store the
     * clicked position directly; the fifth row, "others", is index 4 and falls to the default
     * branches.
     */
    private static final int SHARE_MAIL = 1;
    private static final int SHARE_DROPBOX = 2;
    private static final int SHARE_DRIVE = 3;

    public FileShare(Context context) {
        this.context = context;
        activity = (Activity) context;
        database = new Database(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        // The saved destination label and its index are read together, defaulting to the device
        // option with SHARE_DEVICE.
        sendTo = preferences.getString("share_send_to", context.getString(R.string.device));
        shareWay = preferences.getInt("share_way", SHARE_DEVICE);
        fileManager = new FileManager(context);
        folderDocuments = fileManager.getFolderDocuments();
        folderTemporary = fileManager.getFolderTemporary();
        analytics = new SetAnalytics(context);

        listMonths = functions.getListFromResource(R.array.months);

        // A stored value of "Gmail" is shown as the localized email label instead.
        if (sendTo.equals("Gmail")) {
            sendTo = context.getString(R.string.email);
        }
    }

    /**
     * Writes the title, a blank line, the header row and one line per listCSV row with CRLF line
     * ends. Every value is wrapped in double quotes and followed by a comma, so each line ends
     * with a trailing comma. When the temporary file already exists, createNewFile returns false,
     * nothing is written and the method still returns true. On IOException a dialog names the file
     * and false is returned.
     */
    private boolean createFileCSV() {
        try {
            // Writing happens only when this call creates a new, empty file.
            if (fileTemporary.createNewFile()) {
                FileOutputStream fileOutputStream = new FileOutputStream(fileTemporary);
                // The encoding is set to UTF-8 explicitly so accented month, category and account
                // text does not depend on the platform default.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, Charset.forName("UTF-8"));

                // Type Title
                outputStreamWriter.append(title).append("\r\n").append("\r\n");

                // Header
                for (String header : listHeaders) {
                    outputStreamWriter.append("\"" + header + "\"").append(',');
                }
                outputStreamWriter.append("\r\n");

                // Rows
                for (int i = 0; i < listCSV.size(); i++) {
                    String[] row = listCSV.get(i);
                    for (String value : row) {
                        outputStreamWriter.append("\"" + value + "\"").append(',');
                    }
                    outputStreamWriter.append("\r\n");
                }
                // The writer is flushed and closed before the underlying stream, so buffered
                // characters reach the file.
                outputStreamWriter.flush();
                outputStreamWriter.close();
                fileOutputStream.close();
            }
        } catch (IOException e) {
            customDialog.showDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
            return false;
        }
        return true;
    }

    /**
     * Dumps nine database tables into one text file, in the fixed order of the list below. Each
     * table becomes a section: "[name=col1;col2;...]", one line per row from getLine, then "[end]"
     * and a blank line. Like createFileCSV it writes only into a newly created file and reports
     * IOException with a dialog and false.
     */
    private boolean createFileString() {
        Log.i(TAG, "createFileString()");

        try {
            if (fileTemporary.createNewFile()) {
                FileOutputStream fileOutputStream = new FileOutputStream(fileTemporary);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, Charset.forName("UTF-8"));

                String tableTag;
                List<String> tables = new ArrayList<>();
                tables.add("table_accounts");
                tables.add("table_automatics");
                tables.add("table_budgets");
                tables.add("table_cardviews");
                tables.add("table_categories");
                tables.add("table_currencies");
                tables.add("table_movements");
                tables.add("table_preferences");
                tables.add("table_records");

                for (int i = 0; i < tables.size(); i++) {
                    String nameTable = tables.get(i);

                    // The opening bracket is kept in tableTag; the header line closes it after the
                    // column names, giving for example "[table_accounts=...]".
                    tableTag = ("[" + nameTable);
                    Log.i(TAG, tableTag + "]");
                    String query = "SELECT * FROM " + nameTable;

                    // Four tables get an ORDER BY on their natural key so the dump lists rows in a
                    // stable order; the others come back in whatever order the query returns.
                    if (nameTable.equals("table_accounts")) {
                        query += " ORDER BY account";
                    }
                    if (nameTable.equals("table_categories")) {
                        query += " ORDER BY category";
                    }
                    if (nameTable.equals("table_currencies")) {
                        query += " ORDER BY iso_code";
                    }
                    if (nameTable.equals("table_movements")) {
                        query += " ORDER BY date_idx";
                    }

                    Cursor cursor = database.getCursor(query);

                    // Header
                    outputStreamWriter.append(tableTag + "=" + getColumnNames(cursor) + "]").append("\r\n");

                    // Data
                    if (cursor.moveToFirst()) {
                        do {
                            outputStreamWriter.append(getLine(cursor));
                            outputStreamWriter.append("\r\n");
                        } while (cursor.moveToNext());
                    }

                    // Footer
                    outputStreamWriter.append("[" + "end" + "]");
                    outputStreamWriter.append("\r\n").append("\r\n");
                    // Each cursor is closed once its section is written, before the next table's
                    // query.
                    cursor.close();
                }
                outputStreamWriter.flush();
                outputStreamWriter.close();
                fileOutputStream.close();
            }
        } catch (IOException e) {
            customDialog.showDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
            return false;
        }
        return true;
    }

    /**
     * Joins the cursor's column names with ';' and drops the last separator: columns id and
     * account give "id;account;" and then "id;account".
     */
    private String getColumnNames(Cursor cursor) {
        StringBuilder columnNames = new StringBuilder();
        int count = cursor.getColumnCount();

        for (int i = 0; i < count; i++) {
            columnNames.append(cursor.getColumnName(i));
            columnNames.append(";");
        }
        return columnNames.substring(0, columnNames.length() - 1);
    }

    /**
     * Builds a timestamp stem from year, month, day, hour, minute and second, each part after the
     * year padded by doubleDigit. Calendar.MONTH is zero-based, hence the +1. Calendar.HOUR is the
     * 12-hour field, so 15:04:09 contributes "03", "04", "09".
     */
    private String getDateTimeName() {
        final Calendar calendar = Calendar.getInstance();
        return "" + calendar.get(Calendar.YEAR) +
                functions.doubleDigit(calendar.get(Calendar.MONTH) + 1) +
                functions.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) +
                functions.doubleDigit(calendar.get(Calendar.HOUR)) +
                functions.doubleDigit(calendar.get(Calendar.MINUTE)) +
                functions.doubleDigit(calendar.get(Calendar.SECOND));
    }

    private String getHeader(int resource) {
        return functions.getHeader(resource);
    }

    /**
     * Eight headers for movement rows; the empty first one sits over the running row number that
     * getListCSV puts in column 0.
     */
    private List<String> getHeaders() {
        List<String> headers = new ArrayList<>();
        headers.add("");
        headers.add(getHeader(R.string.add_date));
        headers.add(getHeader(R.string.add_time));
        headers.add(getHeader(R.string.add_account));
        headers.add(getHeader(R.string.add_category));
        headers.add(getHeader(R.string.add_income));
        headers.add(getHeader(R.string.add_expense));
        headers.add(getHeader(R.string.add_description));
        return headers;
    }

    /**
     * Joins one row's values with ';' in the dump format. Float columns are read with getDouble so
     * the text is Double's own rendering. Inside a value, ';' becomes a space because ';'
     * separates fields, and an apostrophe becomes '*'. A null value is appended by StringBuilder
     * as the text "null".
     */
    private String getLine(Cursor cursor) {
        StringBuilder columnValues = new StringBuilder();
        String value;
        int count = cursor.getColumnCount();

        for (int i = 0; i < count; i++) {
            value = cursor.getString(i);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                value = String.valueOf(cursor.getDouble(i));
            }
            if (value != null) {
                if (!value.isEmpty()) {
                    if (value.contains(";")) {
                        value = value.replaceAll(";", " ");
                    }
                    if (value.contains("'")) {
                        value = value.replaceAll("'", "*");
                    }
                }
            }
            columnValues.append(value);
            columnValues.append(";");
        }
        return columnValues.substring(0, columnValues.length() - 1);
    }

    /**
     * Turns movement rows into eight-column string arrays matching getHeaders: number from 1,
     * date, time, account, category, income, expense, detail. The amount is formatted by Currency
     * and placed in the income column when sign is "+" and in the expense column for any other
     * sign, leaving the other column empty. For example a row with sign "-" and amount 12.5 fills
     * index 6 and leaves index 5 as "". A stale or closed cursor shows a dialog and returns the
     * rows read so far.
     */
    private List<String[]> getListCSV(Cursor cursor) {
        List<String[]> list = new ArrayList<>();
        Currency currency = new Currency(context);
        String amount, sign;
        int position = 1;

        try {
            // Rows
            if (cursor.moveToFirst()) {
                do {
                    sign = database.getString(cursor, "sign");
                    amount = currency.format(database.getDouble(cursor, "amount"));

                    list.add(new String[]{
                            String.valueOf(position),
                            database.getString(cursor, "date"),
                            database.getString(cursor, "time"),
                            database.getString(cursor, "account"),
                            database.getString(cursor, "category"),
                            "",// amount income
                            "",// amount expense
                            database.getString(cursor, "detail")});

                    if (sign.equals("+")) {
                        list.get(list.size() - 1)[5] = amount; // income
                    } else {
                        list.get(list.size() - 1)[6] = amount; // expense
                    }
                    position++;
                }
                while (cursor.moveToNext());
            }
        } catch (StaleDataException | IllegalStateException e) {
            customDialog.showDialog(R.string.message_error_try_again, e.getMessage(), R.layout.dialog_attention);
            Log.i(TAG, "error: " + e.getMessage());
        }
        return list;
    }

    /**
     * Reads the same movement columns into ModelExport objects for the XLS writer, numbering them
     * from 1. The amount goes to income when sign is "+", otherwise to expense, and the other side
     * is 0. The cursor's position is read before the walk. A stale or closed cursor shows a dialog
     * and returns the rows gathered so far.
     */
    private List<ModelExport> getListExport(Cursor cursor) {
        List<ModelExport> list = new ArrayList<>();
        String date, time, account, category, sign, detail;
        double income, expense, amount;
        int position, index = 1;

        try {
            position = cursor.getPosition();
            if (cursor.moveToFirst()) {
                do {
                    date = database.getString(cursor, "date");
                    time = database.getString(cursor, "time");
                    account = database.getString(cursor, "account");
                    category = database.getString(cursor, "category");
                    sign = database.getString(cursor, "sign");
                    amount = database.getDouble(cursor, "amount");
                    detail = database.getString(cursor, "detail");

                    if (sign.equals("+")) {
                        income = amount;
                        expense = 0;
                    } else {
                        income = 0;
                        expense = amount;
                    }
                    list.add(new ModelExport(index, date, time, account, category, detail, income, expense));
                    index++;
                }
                while (cursor.moveToNext());
            }
            cursor.move(position);
        } catch (StaleDataException | IllegalStateException e) {
            customDialog.showDialog(R.string.message_error_try_again, e.getMessage(), R.layout.dialog_attention);
            Log.i(TAG, "error: " + e.getMessage());
        }
        return list;
    }

    /**
     * Stores the file name, destination label and share way, and the format under "share_format"
     * for exports or "backup_format" otherwise, so the next FileShare starts from these choices.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("share_file_name", fileName);
        editor.putString("share_send_to", sendTo);
        editor.putInt("share_way", shareWay);
        editor.putString(isFileToExport ? "share_format" : "backup_format", format);
        editor.apply();
    }

    /**
     * Device option: any earlier file of the same name in the documents folder is deleted, then
     * the temporary file is copied there. A dialog reports the full path on success or an
     * attention message on failure.
     */
    private void saveTempFile() {
        Log.i(TAG, "saveTempFile()");
        analytics.setTracker("cellphone", "export_file_to");

        if (fileDocument.exists()) {
            Log.i(TAG, "File found: " + fileDocument.getName());

            if (fileDocument.delete()) {
                Log.i(TAG, "File deleted: " + fileDocument.getName());
            }
        }

        if (fileManager.copyFile(fileTemporary, fileDocument)) {
            customDialog.showDialog(R.string.message_information_04, fileDocument.toString(), R.layout.dialog_information);
        } else {
            Log.e(TAG, "error:" + context.getString(R.string.message_attention_21));
            customDialog.showDialog(R.string.message_attention_21, fileDocument.toString(), R.layout.dialog_attention);
        }
    }

    /**
     * Maps the current share way to its large icon; any value outside 0 to 3, such as 4 for
     * "others", gets the question icon.
     */
    private int getShareResource() {
        int resource;

        switch (shareWay) {
            case SHARE_DEVICE:
                resource = R.drawable.cellphone;
                break;

            case SHARE_MAIL:
                resource = R.drawable.email_big;
                break;

            case SHARE_DROPBOX:
                resource = R.drawable.dropbox;
                break;

            case SHARE_DRIVE:
                resource = R.drawable.drive;
                break;

            default:
                resource = R.drawable.icon_question;
                break;
        }
        return resource;
    }

    /**
     * Callback given to RewardedManager; a watched ad sends the file that wasFileCreated already
     * wrote, otherwise an information dialog is shown and nothing is sent.
     */
    private void onRewardedResult(boolean wasRewarded) {
        if (wasRewarded) {
            sendFile();
        } else {
            customDialog.showDialog(R.string.rewarded_not_seen_2, "", R.layout.dialog_information);
        }
    }

    /**
     * Dispatches on shareWay. Every branch except the default reads fileTemporary or copies it, so
     * wasFileCreated must have run first. The default (the "others" row) passes only the file name
     * to AppChooser.
     */
    private void sendFile() {
        switch (shareWay) {
            case SHARE_DEVICE:
                saveTempFile();
                break;

            case SHARE_MAIL:
                sendMailByServer();
                break;

            case SHARE_DROPBOX:
                uploadToDropbox();
                break;

            case SHARE_DRIVE:
                uploadToDrive();
                break;

            default:
                new AppChooser(context).open(fileName);
                break;
        }
    }

    /**
     * ServerApi gets SEND_EMAIL_FILE and the absolute path of the temporary file to mail.
     */
    private void sendMailByServer() {
        analytics.setTracker("mail_server", "export_file_to");
        Intent serverApi = new Intent(context, ServerApi.class);
        serverApi.putExtra("server_action", ServerApi.SEND_EMAIL_FILE);
        serverApi.putExtra("server_file_path", fileTemporary.getAbsolutePath());
        context.startActivity(serverApi);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shared last step of every export entry point: both files take the current name in their
     * folders, export mode is switched on, and the Excel MIME type is saved in preferences even
     * when the format is CSV.
     */
    private void setFileExcel() {
        fileDocument = new File(folderDocuments, fileName);
        fileTemporary = new File(folderTemporary, fileName);
        isFileToExport = true;
        preferences.edit().putString("file_mime_type", "application/vnd.ms-excel").apply();
    }

    /**
     * Export of an agenda detail taken from a cursor. The title is the agenda title with the
     * detail label in parentheses, the name is "<list>_<timestamp>.<format>", and both row lists
     * are built from the same cursor, listExport first.
     */
    public void setFileExcelAgendaDetail1(String subtitle, Cursor cursor) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = context.getString(R.string.title_agenda) + " (" + context.getString(R.string.detail) + ")";
        this.subtitle = subtitle;
        // With format "XLS" the name ends in ".xls"; the stem uses the localized "list" string.
        fileName = context.getString(R.string.list) + "_" +
                getDateTimeName() + "." +
                format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);
        analytics.setTracker("file_from_agenda_detail_1", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Same agenda-detail export as above, but with rows the caller has already built, so no cursor
     * is read here.
     */
    public void setFileExcelAgendaDetail2(String subtitle, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = context.getString(R.string.title_agenda) + " (" + context.getString(R.string.detail) + ")";
        this.subtitle = subtitle;
        fileName = context.getString(R.string.list) + "_" +
                getDateTimeName() + "." +
                format.toLowerCase();
        listHeaders = getHeaders();
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_agenda_detail_2", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Monthly agenda export with four columns: day, income, expense, balance. The month position
     * is one-based: position 1 picks listMonths.get(0), so the subtitle reads "<first month>,
     * <year>".
     */
    public void setFileExcelFromAgenda(int year, int position, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = AGENDA;
        title = context.getString(R.string.title_agenda);
        subtitle = listMonths.get(position - 1) + ", " + year;
        fileName = context.getString(R.string.month) + "_" + getDateTimeName() + "." +
                format.toLowerCase();

        String[] headerString = {
                getHeader(R.string.day),
                getHeader(R.string.add_income),
                getHeader(R.string.add_expense),
                getHeader(R.string.add_balance)};
        listHeaders = new ArrayList<>(Arrays.asList(headerString));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_agenda", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Movement-list export from a cursor. Positions 1 to 12 name a month; any greater value means
     * the whole year.
     */
    public void setFileExcelFromMovementList(Cursor cursor, int year, int position) {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = context.getString(R.string.title_movements);

        // For position 3 and year Y the subtitle is "<third month>, Y" and the name is
        // "<movements>_Y_03_<timestamp>.xls"; otherwise the subtitle is just Y and the month part
        // is the lower-cased "all" label.
        if (position <= 12) {
            subtitle = listMonths.get(position - 1) + ", " + year;
            fileName = context.getString(R.string.title_movements).toLowerCase(Locale.ROOT) +
                    "_" + year + "_" + functions.doubleDigit(position) + "_" + getDateTimeName() + "." +
                    format.toLowerCase();
        } else {
            subtitle = String.valueOf(year);
            fileName = context.getString(R.string.title_movements).toLowerCase(Locale.ROOT) +
                    "_" + year + "_" + context.getString(R.string.all).toLowerCase(Locale.ROOT) +
                    "_" + getDateTimeName() + "." + format.toLowerCase();
        }
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);
        analytics.setTracker("file_from_list", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Category report export with three columns, an unlabeled one first, then category and amount;
     * title and subtitle come from the caller.
     */
    public void setFileExcelFromReportByCategory(String title, String subtitle, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = REPORT_BY_CATEGORY;
        this.title = title;
        this.subtitle = subtitle;
        fileName = context.getString(R.string.report) + "_" + getDateTimeName() + "." +
                format.toLowerCase();

        String[] headers = {"", getHeader(R.string.add_category), getHeader(R.string.add_amount)};
        listHeaders = new ArrayList<>(Arrays.asList(headers));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_reports_by_category", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Date report export. Position 0 turns the period column into a category column, appends a
     * description column and marks the list as REPORT_BY_DATE_DAY; any other position keeps "",
     * period, income, expense and uses REPORT_BY_DATE.
     */
    public void setFileExcelFromReportByDate(String title, String subtitle, int position, List<String[]> listCSV, List<ModelExport> listExport) {
        String[] headerDetail = {"", getHeader(R.string.add_period), getHeader(R.string.add_income),
                getHeader(R.string.add_expense)};
        List<String> header = new ArrayList<>(Arrays.asList(headerDetail));
        if (position == 0) {
            header.set(1, getHeader(R.string.add_category));
            header.add(getHeader(R.string.add_description));
            from = REPORT_BY_DATE_DAY;
        } else {
            from = REPORT_BY_DATE;
        }
        format = preferences.getString("share_format", "XLS");
        this.title = title;
        this.subtitle = subtitle;
        fileName = context.getString(R.string.report) + "_" + getDateTimeName() + "." +
                format.toLowerCase();
        listHeaders = header;
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_reports_by_date", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Trend export whose three columns are period, category and amount, marked TRENDS_BY_CATEGORY
     * for the XLS layout.
     */
    public void setFileExcelFromTrends(String title, String subtitle, List<String[]> listCSV, List<ModelExport> listExport) {
        format = preferences.getString("share_format", "XLS");
        from = TRENDS_BY_CATEGORY;
        this.title = title;
        this.subtitle = subtitle;
        fileName = context.getString(R.string.trend) + "_" + getDateTimeName() + "." +
                format.toLowerCase();

        String[] headers = {getHeader(R.string.add_period), getHeader(R.string.add_category),
                getHeader(R.string.add_amount)};
        listHeaders = new ArrayList<>(Arrays.asList(headers));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_trends", "export_file_category");
        setFileExcel();
        showDialogShare();
    }

    /**
     * Lists XLS and CSV in export mode, SQLITE and STRING otherwise; a tap goes through the
     * listener with code 1 to selectFormat.
     */
    private void showDialogFormats() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> list = new ArrayList<>();

        if (isFileToExport) {
            list.add(new ModelImageText("XLS", R.drawable.file_xls));
            list.add(new ModelImageText("CSV", R.drawable.file_csv));
        } else {
            list.add(new ModelImageText("SQLITE", R.drawable.database));
            list.add(new ModelImageText("STRING", R.drawable.file_string));
        }

        // Set ListView in Dialog
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), list, false));
        listView.setOnItemClickListener(new FileShareItemClickListener(this, list, dialog, 1));
    }

    /**
     * Shown when the user has no license: the benefits text opens the purchase screen, the watch
     * text plays a rewarded ad, and close dismisses.
     */
    private void showDialogLicenseRequired() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require, false);

        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textBenefits = customDialog.setTextAccent(R.id.textBenefits);
        TextView textWatchTutorial = customDialog.setTextDialog(R.id.textWatchVideo);
        // The watch option starts disabled with a progress message; requestRewardedAd receives
        // this view and the accent color of the benefits text.
        textWatchTutorial.setText(R.string.message_progress_07);
        textWatchTutorial.setEnabled(false);

        // onRewardedResult is the callback, so a completed ad leads to sendFile without going back
        // through the share dialog.
        RewardedManager rewardedManager = new RewardedManager(context, this::onRewardedResult);

        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_export_file, textWatchTutorial, textBenefits.getCurrentTextColor());
        textBenefits.setOnClickListener(new FileShareDialogClickListener(this, dialog, 0));
        textWatchTutorial.setOnClickListener(new RewardedDialogClickListener(dialog, rewardedManager));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(new FileShareDialogClickListener(this, dialog, 21));
    }

    /**
     * Opens the main share dialog with the current destination, format and file name, and wires
     * its controls to listener codes. The format icon stays 0 when the format is none of the four
     * known values.
     */
    private void showDialogShare() {
        int icon = 0;
        if (format.equals("XLS")) {
            icon = R.drawable.file_xls;
        }
        if (format.equals("CSV")) {
            icon = R.drawable.file_csv;
        }
        if (format.equals("SQLITE")) {
            icon = R.drawable.database;
        }
        if (format.equals("STRING")) {
            icon = R.drawable.file_string;
        }
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_share, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        textFileName = dialog.findViewById(R.id.textFileName);
        spinnerSendTo = customDialog.setSpinnerDialog(R.id.spinnerSendTo);
        spinnerFormat = customDialog.setSpinnerDialog(R.id.spinnerFormat);
        imageFormat = dialog.findViewById(R.id.imageFile);
        imageShare = dialog.findViewById(R.id.imageShare);
        View buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        spinnerSendTo.setText(sendTo);
        spinnerFormat.setText(format);
        textFileName.setText(fileName);
        imageFormat.setImageResource(icon);
        imageShare.setImageResource(getShareResource());

        // Codes 0 to 3 of FileShareClickListener: both the destination text and the share icon
        // open the share list, and both the format icon and text open the format list.
        spinnerSendTo.setOnClickListener(new FileShareClickListener(this, 0));
        imageFormat.setOnClickListener(new FileShareClickListener(this, 1));
        spinnerFormat.setOnClickListener(new FileShareClickListener(this, 2));
        imageShare.setOnClickListener(new FileShareClickListener(this, 3));
        // Code 1 creates the file and sends it or asks for a license; code 22 only dismisses.
        buttonSend.setOnClickListener(new FileShareDialogClickListener(this, dialog, 1));
        buttonCancel.setOnClickListener(new FileShareDialogClickListener(this, dialog, 22));
    }

    /**
     * Five destinations in the SHARE_* order (device, email, Dropbox, Drive, others); code 0
     * routes a tap to selectShareWay, which stores the row index as shareWay.
     */
    private void showDialogShareList() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(context.getString(R.string.device), R.drawable.cellphone_medium));
        list.add(new ModelImageText(context.getString(R.string.email), R.drawable.email_medium));
        list.add(new ModelImageText(context.getString(R.string.dropbox), R.drawable.dropbox_medium));
        list.add(new ModelImageText(context.getString(R.string.drive), R.drawable.drive_medium));
        list.add(new ModelImageText(context.getString(R.string.others), R.drawable.question_medium));

        // Set ListView in the dialog
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterImageText(context, functions.isTablet(), list, false));
        listView.setOnItemClickListener(new FileShareItemClickListener(this, list, dialog, 0));
    }

    /**
     * For exports the timestamped name keeps its stem and takes the new format as extension before
     * setFileExcel points the files at it; database files are named "database.<format>".
     */
    private void updateFileFormat(String format, int resource) {
        this.format = format;

        if (isFileToExport) {
            // Keeps everything up to and including the last dot: "report_X.xls" with format "CSV"
            // becomes "report_X.csv".
            fileName = fileName.substring(0, fileName.lastIndexOf('.') + 1) + this.format.toLowerCase();
            setFileExcel();
        } else {
            fileName = "database." + this.format.toLowerCase();
            fileDocument = new File(folderDocuments, fileName);
            fileTemporary = new File(folderTemporary, fileName);
        }
        // The open share dialog is updated in place, and the choice is saved at once rather than
        // when the file is sent.
        textFileName.setText(fileName);
        spinnerFormat.setText(this.format);
        imageFormat.setImageResource(resource);
        saveChanges();
    }

    /**
     * Starts the Drive activity with the temporary file's name and path and the upload action; the
     * upload itself happens in DriveV3.
     */
    private void uploadToDrive() {
        analytics.setTracker("google_drive", "export_file_to");
        Intent googleDrive = new Intent(activity, DriveV3.class);
        googleDrive.putExtra("file_drive", fileTemporary.getName());
        googleDrive.putExtra("file_path", fileTemporary.getAbsolutePath());
        googleDrive.putExtra("drive_action", UPLOAD_FILE);
        context.startActivity(googleDrive);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Hands the temporary file to DropboxV2 to upload.
     */
    private void uploadToDropbox() {
        analytics.setTracker("dropbox", "export_file_to");
        new DropboxV2(context).startUploadFile(fileTemporary);
    }

    /**
     * Creates the file to send, returning false after showing a dialog on failure. The write check
     * only applies to an existing documents folder, so a missing one is created instead.
     * SQLITE needs no file to be written here and returns true.
     */
    private boolean wasFileCreated() {
        String error;

        if (isFileToExport) {
            // XLS and CSV
            if (folderDocuments.exists() && !folderDocuments.canWrite()) {
                error = context.getString(R.string.message_information_18);
                customDialog.showDialog(R.string.message_attention_07, error, R.layout.dialog_attention);
                return false;
            }
            if (!folderDocuments.exists()) {
                if (!folderDocuments.mkdir()) {
                    customDialog.showDialog(R.string.message_attention_05, folderDocuments.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }
            // The temporary folder is where both writers put fileTemporary, so it is created here
            // too if missing.
            if (!folderTemporary.exists()) {
                if (!folderTemporary.mkdir()) {
                    customDialog.showDialog(R.string.message_attention_05, folderTemporary.getAbsolutePath(), R.layout.dialog_attention);
                    return false;
                }
            }
            if (format.equals("XLS")) {
                // FileXLS gets the titles, ModelExport rows and headers, and the list type decides
                // the layout when it writes fileTemporary.
                FileXLS fileXLS = new FileXLS(context, title, subtitle, listExport, listHeaders);
                return fileXLS.create(fileTemporary, from);
            }
            if (format.equals("CSV")) {
                return createFileCSV();
            }

        } else {
            // STRING
            if (format.equals("STRING")) {
                return createFileString();
            }
        }
        return true;
    }

    /**
     * Routes list taps from the two list dialogs: code 1 comes from the format list, any other
     * code from the share list. Being static, it reaches FileShare only through the stored
     * reference.
     */
    private static class FileShareItemClickListener implements AdapterView.OnItemClickListener {

        private final FileShare fileShare;
        private final List<ModelImageText> list;
        private final Dialog dialog;
        private final int from;

        FileShareItemClickListener(FileShare fileShare, List<ModelImageText> list, Dialog dialog, int from) {
            this.fileShare = fileShare;
            this.list = list;
            this.dialog = dialog;
            this.from = from;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (from == 1) {
                fileShare.selectFormat(list, dialog, adapterView, view, position, id);
            } else {
                fileShare.selectShareWay(list, dialog, adapterView, view, position, id);
            }
        }
    }

    /**
     * Applies the tapped format and its icon through updateFileFormat, then closes the list.
     */
    void selectFormat(List<ModelImageText> list, Dialog dialog, AdapterView<?> adapterView, View v, int position, long id) {
        ModelImageText model = list.get(position);
        updateFileFormat(model.getText(), model.getResource());
        dialog.dismiss();
    }

    /**
     * The row index becomes shareWay directly, which relies on the share list's order matching the
     * SHARE_* constants.
     */
    void selectShareWay(List<ModelImageText> list, Dialog dialog, AdapterView<?> adapterView, View v, int position, long id) {
        shareWay = position;

        ModelImageText model = list.get(position);
        imageShare.setImageResource(model.getResource());
        sendTo = model.getText();
        spinnerSendTo.setText(sendTo);

        // The destination is saved right away and also shown in the share dialog still open
        // underneath.
        saveChanges();
        dialog.dismiss();
    }

    /**
     * Dispatches taps on the share dialog's four controls by the code given when it was attached;
     * an unknown code does nothing.
     */
    private static class FileShareClickListener implements View.OnClickListener {

        private final FileShare fileShare;
        private final int from;

        FileShareClickListener(FileShare fileShare, int from) {
            this.fileShare = fileShare;
            this.from = from;
        }

        @Override
        public void onClick(View view) {
            switch (from) {
                case 0:
                    fileShare.openShareListFromSpinner(view);
                    break;

                case 1:
                    fileShare.openFormats(view);
                    break;

                case 2:
                    fileShare.openFormatsFromSpinner(view);
                    break;

                case 3:
                    fileShare.openShareList(view);
                    break;
            }
        }
    }

    /**
     * Dispatches taps on dialog buttons by code: 0 opens license purchase, 1 sends if licensed, 21
     * closes and 22 cancels; any other code does nothing.
     */
    private static class FileShareDialogClickListener implements View.OnClickListener {

        private final FileShare fileShare;
        private final Dialog dialog;
        private final int from;

        FileShareDialogClickListener(FileShare fileShare, Dialog dialog, int from) {
            this.fileShare = fileShare;
            this.dialog = dialog;
            this.from = from;
        }

        @Override
        public void onClick(View view) {
            switch (from) {
                case 0:
                    fileShare.openLicensePurchase(dialog, view);
                    break;

                case 1:
                    fileShare.sendIfLicensed(dialog, view);
                    break;

                case 21:
                    FileShare.closeDialog(dialog, view);
                    break;

                case 22:
                    FileShare.cancelDialog(dialog, view);
                    break;
            }
        }
    }

    /**
     * Tap on the watch option of the license dialog; it closes that dialog and shows the ad.
     */
    private static class RewardedDialogClickListener implements View.OnClickListener {

        private final Dialog dialog;
        private final RewardedManager rewardedManager;

        RewardedDialogClickListener(Dialog dialog, RewardedManager rewardedManager) {
            this.dialog = dialog;
            this.rewardedManager = rewardedManager;
        }

        @Override
        public void onClick(View view) {
            FileShare.showRewardedAd(dialog, rewardedManager, view);
        }
    }

    void openFormats(View view) {
        showDialogFormats();
    }

    void openFormatsFromSpinner(View view) {
        showDialogFormats();
    }

    /**
     * Closes the license dialog before starting the purchase screen, which slides in from the
     * bottom.
     */
    void openLicensePurchase(Dialog dialog, View view) {
        dialog.dismiss();
        Intent licensePurchase = new Intent(context, ActivityLicensePurchase.class);
        activity.startActivity(licensePurchase);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    void openShareList(View v) {
        showDialogShareList();
    }

    void openShareListFromSpinner(View v) {
        showDialogShareList();
    }

    /**
     * Writes the file first, so a failed write shows its own dialog and nothing is sent. A
     * licensed user sends at once; anyone else gets the license dialog, whose rewarded path sends
     * the file already written. The share dialog is dismissed in every case.
     */
    void sendIfLicensed(Dialog dialog, View view) {
        if (wasFileCreated()) {
            if (new PurchaseManager(context).isLicensed()) {
                sendFile();
            } else {
                showDialogLicenseRequired();
            }
        }
        dialog.dismiss();
    }

    public static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void cancelDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The license dialog is dismissed before the ad is shown; the result then comes back through
     * onRewardedResult.
     */
    static void showRewardedAd(Dialog dialog, RewardedManager rewardedManager, View v) {
        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }
}
