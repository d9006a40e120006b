/*
 * Exports a list of ModelExport records to a single-sheet XLS workbook through the jxl library,
 * with a layout chosen by a report-type code. create() drives the work: it sets the workbook
 * locale from the network country code, builds the cell formats with getCellFormat, then writes
 * fixed header rows (title in row 0, subtitle or date in row 1, selected accounts in row 2, column
 * headers in row 4). Data rows start at row 5, and a totals row from the getTotal* sums follows
 * after one blank row. The title, date and account rows are merged across as many columns as
 * listHeaders has entries, so the header list also sets the sheet width.
 */
package mic.app.gastosdiarios.files;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class FileXLS {

    private static final String TAG = "FILE_XLS";

    //Report type
    private static final int MOVEMENT_LIST = 0;
    /**
     * The report codes are compared against create's reportType argument; a value matching none of
     * them still gets the header rows, but its data rows stay empty and no totals are written.
     */
    private static final int REPORT_BY_CATEGORY = 1;
    private static final int REPORT_BY_DATE = 2;
    private static final int REPORT_BY_DATE_DAY = 3;
    private static final int AGENDA = 4;
    private static final int TRENDS_BY_CATEGORY = 5;

    /**
     * Records to write, one sheet row each, in list order; the total helpers also sum over every
     * entry.
     */
    private final List<ModelExport> listExport;
    /**
     * Column captions written in row 4; the list size also sets how far the title, date and
     * account rows are merged (for example, 8 headers merge columns 0 to 7).
     */
    private final List<String> listHeaders;

    private final String title;
    /**
     * Not final because writeCurrentDate replaces an empty subtitle with the current date, and
     * that date then stays for later calls.
     */
    private String subtitle;

    private final CustomDialog customDialog;
    private final Functions functions;
    private final Context context;


    /**
     * Stores the data and text for one export; the dialog and Functions helpers are built here
     * from the same context, for error messages and date and account text.
     */
    public FileXLS(Context context, String title, String subtitle, List listExport, List listHeaders) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.listExport = listExport;
        this.listHeaders = listHeaders;

        customDialog = new CustomDialog(context);
        functions = new Functions(context);
    }

    /**
     * A partir del parámetro ingresado en "format", obtiene el formato de celda que se utilizará en documento XLS.
     *
     * @param format parámetro para definir el formato.
     * @return el formato de celda a utilizar en la planilla XLS.
     *         Por defecto se utiliza <b>WritableCellFormat</b>, un tipo de texto normal.
     *         Valores admitidos: "date", "time", "number", "money", "total".
     */
    private WritableCellFormat getCellFormat(String format) {
        // Every format starts as Tahoma 10; a format name with no matching branch, such as "text",
        // keeps this font-only format plus the thin gray border added below.
        WritableFont.FontName font = WritableFont.TAHOMA;
        WritableFont cellFont = new WritableFont(font, 10);
        WritableCellFormat cCellFormat = new WritableCellFormat(cellFont);
        try {
            if (format.equals("date")) {
                // The date, time, number and money branches replace the base format with one built
                // on a display pattern, which drops the Tahoma font, so the font is set again
                // after the if chain.
                cCellFormat = new WritableCellFormat(DateFormats.FORMAT2);
            }
            if (format.equals("time")) {
                cCellFormat = new WritableCellFormat(DateFormats.FORMAT7);
            }
            if (format.equals("number")) {
                cCellFormat = new WritableCellFormat(NumberFormats.FLOAT);
            }
            if (format.equals("money")) {
                cCellFormat = new WritableCellFormat(new NumberFormat("0.00"));
            }
            // Applied after the pattern branches so each of them, and the default text format,
            // gets the same thin gray border.
            cCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            cCellFormat.setFont(cellFont);

            // Checked last because it builds a new format from scratch: the thin border and font
            // set above are thrown away, and totals get a double black border, pale blue fill and
            // bold type over the same 0.00 pattern as money.
            if (format.equals("total")) {
                WritableFont cFont = new WritableFont(font, 10, WritableFont.BOLD);
                cCellFormat = new WritableCellFormat(new NumberFormat("0.00"));
                cCellFormat.setBorder(Border.ALL, BorderLineStyle.DOUBLE, Colour.BLACK);
                cCellFormat.setBackground(Colour.PALE_BLUE);
                cCellFormat.setFont(cFont);
            }

        } catch (WriteException e) {
            // A format call that fails is only logged, and the method still returns whatever
            // format was built up to that point.
            Log.i(TAG, "error: " + e.getMessage());
        }
        return cCellFormat;
    }

    /**
     * Código ISO del país.
     */
    private String getIsoCode() {
        // The network country code is read from the telephony service, and create uses it to build
        // the locale for the workbook settings.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Objects.requireNonNull(manager);
        return manager.getNetworkCountryIso();
    }

    /**
     * Obtiene la suma de los montos.
     */
    private double getTotalAmount() {
        // Sums getAmount over every record; this total is used by the by-category and trends
        // layouts, and an empty list gives 0.0.
        double totalAmount = 0.0;
        for (int i = 0; i < listExport.size(); i++) {
            totalAmount += listExport.get(i).getAmount();
        }
        return totalAmount;
    }

    /**
     * Obtiene el monto total de los gastos.
     */
    private double getTotalExpense() {
        // Expense total for the movement, by-date, by-day and agenda layouts; like the other sums
        // it covers the whole list, not just a selection.
        double totalExpense = 0.0;
        for (int i = 0; i < listExport.size(); i++) {
            totalExpense += listExport.get(i).getExpense();
        }
        return totalExpense;
    }

    /**
     * Obtiene el monto total de los ingresos.
     */
    private double getTotalIncome() {
        // Income total for the same layouts as the expense sum, written one column to its left.
        double totalIncome = 0.0;
        for (int i = 0; i < listExport.size(); i++) {
            totalIncome += listExport.get(i).getIncome();
        }
        return totalIncome;
    }

    /**
     * Escribe la fecha en el documento XLS.
     */
    private void writeCurrentDate(WritableSheet writableSheet) {
        WritableFont cFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(cFont);

        try {
            // With no subtitle given, the row shows the full current date from Functions instead,
            // and the field keeps that text.
            if (subtitle.equals("")) {
                subtitle = functions.getCompleteDate(functions.getDate());
            }
            cellFormat.setAlignment(Alignment.CENTRE);
            // Merges row 1 across all header columns so the centred text spans the table width.
            writableSheet.mergeCells(0, 1, listHeaders.size() - 1, 1);
            writableSheet.addCell(new Label(0, 1, subtitle, cellFormat));

        } catch (WriteException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }

    }

    /**
     * Crea los encabezados en el documento XLS.
     */
    private void writeHeaders(WritableSheet writableSheet) {
        WritableFont cFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(cFont);
        try {
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.PALE_BLUE);
            // Header i goes to column i of row 4, which leaves row 3 blank as a gap between the
            // account line and the table.
            for (int i = 0; i < listHeaders.size(); i++) {
                writableSheet.addCell(new Label(i, 4, listHeaders.get(i), cellFormat));
            }
        } catch (WriteException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Escribe el listado de cuentas seleccionadas en el documento XLS.
     */
    private void writeSelectedAccount(WritableSheet writableSheet) {
        WritableFont cFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(cFont);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            // Row 2 is merged the same way as the title and date rows before the text is added, so
            // its anchor cell (0, 2) carries the text across the width.
            writableSheet.mergeCells(0, 2, listHeaders.size() - 1, 2);

            // A Database instance is made here only to hand to Functions, which builds the text
            // listing the selected accounts.
            Database helper = new Database(context);
            String selectedAccounts = functions.getSelectedAccounts(helper);

            writableSheet.addCell(new Label(0, 2, selectedAccounts, cellFormat));

        } catch (WriteException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Escribe en el documento XLS el título.
     */
    private void writeTitle(WritableSheet writableSheet) {
        WritableFont cFont = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(cFont);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            // Row 0 is merged from column 0 to the last header column, and the 14-point bold title
            // is placed in its first cell.
            writableSheet.mergeCells(0, 0, listHeaders.size() - 1, 0);
            writableSheet.addCell(new Label(0, 0, title, cellFormat));

        } catch (WriteException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Crea la planilla XLS.
     *
     * @param file       el archivo a crear.
     * @param reportType el tipo de listado
     */
    public boolean create(File file, int reportType) {

        WritableCellFormat cCellFormatText;
        WritableCellFormat cCellFormatMoney;
        WritableCellFormat cCellFormatDate;
        WritableCellFormat cCellFormatHour;
        WritableCellFormat cMergeFormat;
        WritableCellFormat cCellTotal;

        try {
            // Each call builds a new workbook, so the file is created fresh for this export with
            // the sheet named after the title.
            WorkbookSettings workbookSettings = new WorkbookSettings();
            Locale locale = new Locale(getIsoCode());
            workbookSettings.setLocale(locale);
            WritableWorkbook writableWorkbook = Workbook.createWorkbook(file, workbookSettings);
            WritableSheet writableSheet = writableWorkbook.createSheet(title, 0);
            //Settings
            SheetSettings settings = writableSheet.getSettings();
            settings.setShowGridLines(false);
            // Gridlines are hidden because cells get their own borders from getCellFormat, and
            // every column defaults to width 15.
            settings.setDefaultColumnWidth(15);
            //Formatos para las celdas:
            cCellFormatText = getCellFormat("text");
            cCellFormatMoney = getCellFormat("money");
            cCellFormatDate = getCellFormat("date");
            cCellFormatHour = getCellFormat("time");
            // A separate format instance from the text one, because setAlignment changes the
            // object; sharing one would also centre the account, category and detail text.
            cMergeFormat = getCellFormat("text");
            cCellTotal = getCellFormat("total");
            cMergeFormat.setAlignment(Alignment.CENTRE);

            //Escribe Título.
            writeTitle(writableSheet);
            //Escribe Fecha.
            writeCurrentDate(writableSheet);
            //Escribe Cuentas seleccionadas.
            writeSelectedAccount(writableSheet);
            //Escribe Encabezados.
            writeHeaders(writableSheet);

            // With an empty list only the title, date, accounts and headers are written, and no
            // totals row appears.
            if (!listExport.isEmpty()) {
                //Si hay registros, se inicia la escritura desde la fila 5 (luego del encabezado).
                int row = 5;
                // row moves with i, so record i lands on row 5 + i; after 3 records the loop ends
                // with row at 8.
                for (int i = 0; i < listExport.size(); i++, row++) {
                    ModelExport modelExport = listExport.get(i);
                    // Movement list uses eight columns: period, date, time, account, category,
                    // income, expense and detail, with date and time cells keeping their own
                    // display formats.
                    if (reportType == MOVEMENT_LIST) {
                        writableSheet.addCell(new jxl.write.Number(0, row, modelExport.getPeriod(), cMergeFormat));
                        writableSheet.addCell(new DateTime(1, row, modelExport.getDate(), cCellFormatDate));
                        writableSheet.addCell(new DateTime(2, row, modelExport.getTime(), cCellFormatHour));
                        writableSheet.addCell(new Label(3, row, modelExport.getAccount(), cCellFormatText));
                        writableSheet.addCell(new Label(4, row, modelExport.getCategory(), cCellFormatText));
                        writableSheet.addCell(new jxl.write.Number(5, row, modelExport.getIncome(), cCellFormatMoney));
                        writableSheet.addCell(new jxl.write.Number(6, row, modelExport.getExpense(), cCellFormatMoney));
                        writableSheet.addCell(new Label(7, row, modelExport.getDetail(), cCellFormatText));
                    } else {
                        // By category writes period, concept and one amount column, which the
                        // total for column 2 later sums.
                        if (reportType == REPORT_BY_CATEGORY) {
                            writableSheet.addCell(new jxl.write.Number(0, row, modelExport.getPeriod(), cMergeFormat));
                            writableSheet.addCell(new Label(1, row, modelExport.getConcept(), cCellFormatText));
                            writableSheet.addCell(new jxl.write.Number(2, row, modelExport.getAmount(), cCellFormatMoney));
                        } else {
                            // By date writes period and concept followed by separate income and
                            // expense columns 2 and 3.
                            if (reportType == REPORT_BY_DATE) {
                                writableSheet.addCell(new jxl.write.Number(0, row, modelExport.getPeriod(), cMergeFormat));
                                writableSheet.addCell(new Label(1, row, modelExport.getConcept(), cCellFormatText));
                                writableSheet.addCell(new jxl.write.Number(2, row, modelExport.getIncome(), cCellFormatMoney));
                                writableSheet.addCell(new jxl.write.Number(3, row, modelExport.getExpense(), cCellFormatMoney));
                            } else {
                                // By day repeats the by-date columns and adds the detail text in
                                // column 4.
                                if (reportType == REPORT_BY_DATE_DAY) {
                                    writableSheet.addCell(new jxl.write.Number(0, row, modelExport.getPeriod(), cMergeFormat));
                                    writableSheet.addCell(new Label(1, row, modelExport.getConcept(), cCellFormatText));
                                    writableSheet.addCell(new jxl.write.Number(2, row, modelExport.getIncome(), cCellFormatMoney));
                                    writableSheet.addCell(new jxl.write.Number(3, row, modelExport.getExpense(), cCellFormatMoney));
                                    writableSheet.addCell(new Label(4, row, modelExport.getDetail(), cCellFormatText));
                                } else {
                                    // Agenda has no concept column: period, income, expense and
                                    // balance sit in columns 0 to 3, and only income and expense
                                    // get totals.
                                    if (reportType == AGENDA) {
                                        writableSheet.addCell(new jxl.write.Number(0, row, modelExport.getPeriod(), cMergeFormat));
                                        writableSheet.addCell(new jxl.write.Number(1, row, modelExport.getIncome(), cCellFormatMoney));
                                        writableSheet.addCell(new jxl.write.Number(2, row, modelExport.getExpense(), cCellFormatMoney));
                                        writableSheet.addCell(new jxl.write.Number(3, row, modelExport.getBalance(), cCellFormatMoney));
                                    } else {
                                        // Trends mix two kinds of rows: a record with a concept
                                        // becomes a heading row with blank cells in columns 1 and
                                        // 2 to keep the borders, and a record without one is
                                        // indented into columns 1 and 2 with its category and
                                        // amount.
                                        if (reportType == TRENDS_BY_CATEGORY) {
                                            //Con concepto se escribe solo el concepto; si no, la categoría y su monto.
                                            if (!modelExport.getConcept().isEmpty()) {
                                                writableSheet.addCell(new Label(0, row, modelExport.getConcept(), cCellFormatText));
                                                writableSheet.addCell(new Label(1, row, "", cCellFormatText));
                                                writableSheet.addCell(new Label(2, row, "", cCellFormatText));
                                            } else {
                                                writableSheet.addCell(new Label(0, row, "", cCellFormatText));
                                                writableSheet.addCell(new Label(1, row, modelExport.getCategory(), cCellFormatText));
                                                writableSheet.addCell(new jxl.write.Number(2, row, modelExport.getAmount(), cCellFormatMoney));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //Escribe totales.
                row = row + 1;
                // Totals go one row below a blank line: with 3 records the loop leaves row at 8,
                // so row 8 stays empty and the totals land on row 9, under the same columns the
                // amounts were written in.
                if (reportType == MOVEMENT_LIST) {
                    writableSheet.addCell(new jxl.write.Number(5, row, getTotalIncome(), cCellTotal));
                    writableSheet.addCell(new jxl.write.Number(6, row, getTotalExpense(), cCellTotal));
                } else {
                    if (reportType == REPORT_BY_CATEGORY) {
                        Log.i(TAG, "Report by category");
                        // Sums getAmount over the whole list, placed under the amount column.
                        writableSheet.addCell(new jxl.write.Number(2, row, getTotalAmount(), cCellTotal));
                    } else {
                        if (reportType == REPORT_BY_DATE) {
                            writableSheet.addCell(new jxl.write.Number(2, row, getTotalIncome(), cCellTotal));
                            writableSheet.addCell(new jxl.write.Number(3, row, getTotalExpense(), cCellTotal));
                        } else {
                            if (reportType == REPORT_BY_DATE_DAY) {
                                Log.i(TAG, "Report by day");
                                writableSheet.addCell(new jxl.write.Number(2, row, getTotalIncome(), cCellTotal));
                                writableSheet.addCell(new jxl.write.Number(3, row, getTotalExpense(), cCellTotal));
                            } else {
                                if (reportType == AGENDA) {
                                    // Agenda totals sit in columns 1 and 2 to match its layout;
                                    // the balance column gets no total.
                                    writableSheet.addCell(new jxl.write.Number(1, row, getTotalIncome(), cCellTotal));
                                    writableSheet.addCell(new jxl.write.Number(2, row, getTotalExpense(), cCellTotal));
                                } else {
                                    if (reportType == TRENDS_BY_CATEGORY) {
                                        // The trends total also uses getTotalAmount, so it covers
                                        // the amount of every record, including those written only
                                        // as concept headings.
                                        writableSheet.addCell(new jxl.write.Number(2, row, getTotalAmount(), cCellTotal));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Nothing reaches the file until write runs; close finishes the workbook, and only
            // after both does the method report success with true.
            writableWorkbook.write();
            writableWorkbook.close();
            return true;

        } catch (IOException ioe) {
            // An IO failure shows the attention dialog with the file name and message, and the
            // method falls through to return false.
            customDialog.showDialog(R.string.message_attention_21, file.getName() + "\n error: " + ioe.getMessage(), R.layout.dialog_attention);
            Log.e(TAG, "Error: " + ioe.getMessage());
        } catch (ArrayIndexOutOfBoundsException aie) {
            customDialog.showDialog(R.string.message_attention_29, "ArrayIndexOutOfBoundsException!\nerror: " + aie.getMessage(), R.layout.dialog_attention);
            Log.e(TAG, "Error: " + aie.getMessage());
        } catch (WriteException | OutOfMemoryError we) {
            customDialog.showDialog(R.string.message_attention_29, "WriteException!\nerror: " + we.getMessage(), R.layout.dialog_attention);
            Log.e(TAG, "Error: " + we.getMessage());
        }
        return false;
    }
}
