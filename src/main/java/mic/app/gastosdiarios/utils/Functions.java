package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mic.app.gastosdiarios.BuildConfig;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Funciones de uso general: preferencias, fechas y horas, numeros, recursos, informacion del
 * dispositivo y dialogos sencillos.
 * Formatos de la app: fecha "dd/MM/yyyy", hora "hh:mm am" / "hh:mm pm" y date_idx
 * "yyyyMMddHHmmss", que se ordena cronologicamente.
 */
public class Functions {
    /**
     * SharedPreferences file shared by the whole app (IconFactory reads it too); renaming it
     * starts from empty settings.
     */
    private static final String PREFERENCES = "store_values";
    // Paquete de la aplicacion de licencia (version anterior a las compras dentro de la app)
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios.license";

    /**
     * Stored value of "account_selection" that means all accounts; the default read is 1.
     */
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /*
     * FECHAS
     */

    /** Fecha de hoy en formato dd/MM/yyyy */
    public String getDate() {
        // A fixed locale keeps the digits and separators that the substring parsers below expect,
        // whatever the device language.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /**
     * Expects "dd/MM/yyyy". clear() drops the current time, so only the date counts. Week rules
     * follow the settings, and week 1 is the week holding 1 January. Calendar months are 0-based,
     * hence the -1. Non-numeric parts become 0, and the lenient calendar rolls them over.
     */
    private Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(getFirstDayOfWeek());
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.clear();
        calendar.set(getYearInteger(date), getMonthInteger(date) - 1, getDayInteger(date));
        return calendar;
    }

    /**
     * Day and month are zero-padded and the year is not, e.g. "05/03/2026".
     */
    private String getDateFromCalendar(Calendar calendar) {
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/" +
                doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * Any stored value other than "monday" gives Sunday.
     */
    private int getFirstDayOfWeek() {
        String day = getSharedPreferences().getString("week_start_day", "sunday");
        return day.equals("monday") ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    public int getDayInteger(String date) {
        // Fixed positions; a string shorter than 10 chars throws StringIndexOutOfBoundsException.
        return strToInt(date.substring(0, 2));
    }

    public int getMonthInteger(String date) {
        return strToInt(date.substring(3, 5));
    }

    public int getYearInteger(String date) {
        return strToInt(date.substring(6, 10));
    }

    public int getWeekInteger(String date) {
        return getCalendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    /** Quincena del año: 1 y 2 en enero, ... 23 y 24 en diciembre */
    public int getBiweekInteger(String date) {
        // e.g. 16/03 -> (3 - 1) * 2 + 2 = 6.
        return (getMonthInteger(date) - 1) * 2 + (getDayInteger(date) <= 15 ? 1 : 2);
    }

    public String getLastDayOfMonth(String date) {
        // e.g. "10/02/2024" -> "29".
        return String.valueOf(getCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public String getMonthName(String date) {
        // R.array.months needs 12 items; an unparsable month gives index -1 and throws.
        return getElementFromResource(getMonthInteger(date) - 1, R.array.months);
    }

    /** Nombre del dia de la semana, ej. "lunes" */
    public String getDayString(String date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(getCalendar(date).getTime());
    }

    /** Fecha completa, ej. "Monday, December 14, 2026" */
    public String getCompleteDate(String date) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(getCalendar(date).getTime());
    }

    /** Convierte la fecha dd/MM/yyyy al formato elegido en la configuracion */
    public String getDateToDisplay(String date) {
        // The stored keys use "mm" for the month. An unknown value returns the date unchanged.
        String format = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        String day = date.substring(0, 2);
        String month = date.substring(3, 5);
        String year = date.substring(6, 10);
        if (format.equals("mm/dd/yyyy")) return month + "/" + day + "/" + year;
        if (format.equals("yyyy/mm/dd")) return year + "/" + month + "/" + day;
        return date;
    }

    /** Periodo de la semana que contiene la fecha, ej. "07/12/2026 - 13/12/2026" */
    public String getWeekPeriod(String date) {
        Calendar calendar = getCalendar(date);
        // Days back to the start of the week. e.g. Wednesday (4) with a Monday start (2): (4 - 2 +
        // 7) % 7 = 2; Sunday (1) with a Monday start: 6.
        int days = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return getWeekPeriod(calendar);
    }

    public String getWeekPeriod(int week, int year) {
        // Week numbers count from 1 January under the same rules, so week 1 may start in the
        // previous December.
        Calendar calendar = getCalendar("01/01/" + year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return getWeekPeriod(calendar);
    }

    /**
     * Changes the given calendar: it ends 6 days later, on the last day of the week.
     */
    private String getWeekPeriod(Calendar firstDay) {
        String start = getDateToDisplay(getDateFromCalendar(firstDay));
        firstDay.add(Calendar.DAY_OF_MONTH, 6);
        return start + " - " + getDateToDisplay(getDateFromCalendar(firstDay));
    }

    public List<String> getWeekList(int year) {
        List<String> list = new ArrayList<>();
        // Number of weeks in the year under the configured week rules.
        int weeks = getCalendar("31/12/" + year).getActualMaximum(Calendar.WEEK_OF_YEAR);
        for (int week = 1; week <= weeks; week++) {
            list.add(getWeekPeriod(week, year));
        }
        return list;
    }

    public List<String> getBiweekList(int year) {
        List<String> list = new ArrayList<>();
        List<String> months = getListFromResource(R.array.months);
        for (int month = 1; month <= 12; month++) {
            String name = months.get(month - 1);
            list.add(name + " (1-15)");
            // The second half ends on the real last day, e.g. "(16-28)" for February 2023.
            list.add(name + " (16-" + getLastDayOfMonth("01/" + doubleDigit(month) + "/" + year) + ")");
        }
        return list;
    }

    /*
     * HORAS
     */

    public int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** 0 = am, 1 = pm */
    public int getAmPm() {
        return Calendar.getInstance().get(Calendar.AM_PM);
    }

    public int getAmPm(int hour) {
        // Expects 0-23; 12 counts as pm.
        return hour < 12 ? 0 : 1;
    }

    public boolean is24HoursMode() {
        // Only "24:00 hrs" turns on 24-hour mode; anything else is 12-hour.
        return getSharedPreferences().getString("time_format", "12:00 pm").equals("24:00 hrs");
    }

    /** Hora actual en el formato de la app */
    public String getTime() {
        return getTime(getHour(), getMinute());
    }

    public String getTime(int hour, int minute) {
        return getTime(hour, minute, getAmPm(hour));
    }

    /** Hora en el formato de la app, ej. (21, 5, 1) -> "09:05 pm" */
    public String getTime(int hour, int minute, int amPm) {
        // 0 and 12 both show as 12, e.g. (0, 5, 0) -> "12:05 am". amPm is taken as given and is
        // not derived from hour.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return doubleDigit(hour12) + ":" + doubleDigit(minute) + (amPm == 0 ? " am" : " pm");
    }

    /** Hora de 24 horas "HH:mm:ss" a partir de la hora de la app o de una hora de 24 horas */
    public String getTimeIdx(String time) {
        // Accepts "hh:mm am/pm", "HH:mm" or "HH:mm:ss". The % 12 maps "12:30 am" -> "00:30:00" and
        // "12:30 pm" -> "12:30:00"; "09:05 pm" -> "21:05:00".
        int hour = strToInt(time.substring(0, 2));
        int minute = strToInt(time.substring(3, 5));
        if (time.endsWith("am") || time.endsWith("pm")) {
            hour = hour % 12 + (time.endsWith("pm") ? 12 : 0);
            return doubleDigit(hour) + ":" + doubleDigit(minute) + ":00";
        }
        int second = time.length() >= 8 ? strToInt(time.substring(6, 8)) : 0;
        return doubleDigit(hour) + ":" + doubleDigit(minute) + ":" + doubleDigit(second);
    }

    /** Convierte la hora de la app al formato elegido en la configuracion */
    public String getTimeToDisplay(String time) {
        // Keeps "HH:mm" from the 24-hour form.
        if (is24HoursMode()) return getTimeIdx(time).substring(0, 5);
        return time;
    }

    /** Convierte la hora mostrada al formato de la app */
    public String getTimeApp(String time) {
        if (time.endsWith("am") || time.endsWith("pm")) return time;
        // A 24-hour value is converted, e.g. "21:05" -> "09:05 pm".
        return getTime(strToInt(time.substring(0, 2)), strToInt(time.substring(3, 5)));
    }

    /** Indice de fecha y hora yyyyMMddHHmmss */
    public String getDateIdx(String date, String time) {
        String timeIdx = getTimeIdx(time).replace(":", "");
        // e.g. ("14/12/2026", "09:05 pm") -> "20261214210500". Every part is fixed width, so
        // string order matches time order.
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2) + timeIdx;
    }

    /** Indice de fecha y hora con segundos al azar, para que varios registros no coincidan */
    public String getDateIdxRandom(String date, String time) {
        String idx = getDateIdx(date, time);
        // The seconds become 00-59 at random. Two records in the same minute still match one time
        // in 60.
        return idx.substring(0, 12) + doubleDigit(new Random().nextInt(60));
    }

    /** Codigo unico basado en la fecha y hora actuales */
    public String createCode() {
        // Millisecond precision; two calls in the same millisecond give the same code.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /*
     * NUMEROS Y TEXTOS
     */

    public String doubleDigit(int value) {
        // Only 0-9 are padded; negative values and values of 100 or more stay as they are.
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public int strToInt(String value) {
        try {
            // Blank or non-numeric text gives 0. A null value throws NullPointerException from
            // trim().
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double strToDouble(String value) {
        try {
            // A decimal comma is accepted. Thousands separators are not: "1,234.5" becomes
            // "1.234.5", which fails and gives 0.
            return Double.parseDouble(value.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isNotValidDouble(String value) {
        try {
            // Same parsing as strToDouble, so a value accepted here is never turned into 0 there.
            Double.parseDouble(value.trim().replace(",", "."));
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Redondea a dos decimales, ej. 12.345 -> "12.35" */
    public String roundDouble(double value) {
        // Locale.US keeps the dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f", value);
    }

    /** Valor con el formato decimal de la base de datos, ej. "12,5" -> "12.50" */
    public String getFormattedValue(String value) {
        return roundDouble(strToDouble(value));
    }

    public String trimEnd(String value) {
        int end = value.length();
        while (end > 0 && Character.isWhitespace(value.charAt(end - 1))) end--;
        return value.substring(0, end);
    }

    /** Lista a partir de un texto con elementos separados por comas */
    public List<String> stringToList(String value) {
        List<String> list = new ArrayList<>();
        if (value == null) return list;
        for (String item : value.split(",")) {
            // Blank items are dropped and the rest trimmed, e.g. "a, ,b," -> [a, b].
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    /** Texto de una condicion SQL para excluir las transferencias si asi se configuro */
    public String getSqlTransfer(String key) {
        // By default transfers are included and "" is returned. The fragment starts with AND, so
        // the caller's query must already have a WHERE clause.
        return getSharedPreferences().getBoolean(key, true) ? "" : "AND transfer='0'";
    }

    /*
     * RECURSOS
     */

    public List<String> getListFromResource(int arrayRes) {
        // Copied into an ArrayList so callers can add or remove items; Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    public String getElementFromResource(int index, int arrayRes) {
        return context.getResources().getStringArray(arrayRes)[index];
    }

    /** Titulo de columna para archivos exportados, ej. "Date:" -> "DATE" */
    public String getHeader(int stringRes) {
        // Upper case follows the device locale.
        return context.getString(stringRes).replace(":", "").trim().toUpperCase(Locale.getDefault());
    }

    /** Textos principales de la app que se pueden sugerir para traducir */
    public List<String> getListStrings() {
        int[] strings = {R.string.title_add_expense, R.string.title_add_income, R.string.title_transfer,
                R.string.title_movements, R.string.title_agenda, R.string.title_database,
                R.string.title_settings, R.string.title_help};
        List<String> list = new ArrayList<>();
        for (int id : strings) list.add(context.getString(id));
        return list;
    }

    /** Acciones comunes de los menus: editar, eliminar y, si se indica, detalles */
    public List<ModelImageText> getListActions(boolean details) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (details) list.add(new ModelImageText(R.drawable.option_details, R.string.detail));
        return list;
    }

    /*
     * CUENTAS
     */

    /** Texto de la seleccion de cuentas: una cuenta, varias separadas por comas o todas */
    public String getSelectedAccounts(Database database) {
        if (getSharedPreferences().getInt("account_selection", 1) == SELECTION_ALL_ACCOUNTS) {
            return context.getString(R.string.account_all);
        }
        return TextUtils.join(", ", database.getListSelectedAccounts());
    }

    /** Cuentas para elegir, seguidas de las filas "varias cuentas" y "todas las cuentas" */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        return database.getListRowAccounts(true, true);
    }

    /*
     * DISPOSITIVO Y APLICACION
     */

    public boolean isTablet() {
        // smallestScreenWidthDp does not change on rotation, so a device stays a tablet or a phone
        // in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTabletLandscape() {
        return isTablet() && isLandscape();
    }

    /** Largo maximo del nombre de cuenta mostrado */
    public int getMaxLength() {
        return isTablet() ? 40 : 20;
    }

    /** Espera antes de actualizar una lista, para que termine la animacion de borrado */
    public long getAnimationDelay() {
        return 500;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public String getAppNameAndVersion() {
        return context.getString(R.string.app_name) + " " + getAppVersion();
    }

    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    public String getDeviceInfo() {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
                "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" +
                "App: " + getAppNameAndVersion();
    }

    public PendingIntent getPendingIntent(Intent intent, int flags) {
        // FLAG_IMMUTABLE is always added, as Android 12 and later require the mutability to be
        // stated. Request code 0 means an equal intent gets back the same PendingIntent.
        return PendingIntent.getActivity(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** true si esta instalada la aplicacion de licencia */
    public boolean existPackageLicence() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent.
            context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** true si la aplicacion de licencia instalada es de la version indicada */
    public boolean licenseVersion(String version) {
        try {
            // A null versionName compares unequal and gives false.
            return version.equals(context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void openFAQ() {
        openLink("https://" + context.getString(R.string.website) + "/faq/");
    }

    public void openManual() {
        openLink("https://" + context.getString(R.string.website) + "/manual/");
    }

    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
     * DIALOGOS
     */

    public void toast(int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    /** Llena la lista del dialogo con las opciones y marca la opcion actual */
    public ListView createListToChoose(Dialog dialog, String title, List<String> items) {
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        // A title that is not in the list leaves nothing checked.
        int position = items.indexOf(title);
        if (position >= 0) {
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
        return listView;
    }

    /** Habilita el boton solo cuando el campo tiene texto */
    public TextWatcher getWatcher(EditText editText, Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text with only spaces counts as empty. The button changes only after the first
                // edit; its starting state is the caller's job.
                button.setEnabled(!editText.getText().toString().trim().isEmpty());
            }
        };
    }
}
