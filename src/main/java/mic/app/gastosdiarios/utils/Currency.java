/*
 * Turns amounts into display strings from the user's stored formatting choices: decimal count,
 * separator style, and whether and on which side a currency symbol or ISO code appears. The
 * constructor reads the two visibility flags once and, when either is on, takes the symbol and ISO
 * code of the account marked selected in the database. The getters fall back to a stored
 * preference or a database default when those stay empty. Both format methods build a
 * DecimalFormat pattern with getDecimals, set the separators, turn a negative zero into zero
 * through cleanMinus and roundDouble, then attach the ISO code.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import mic.app.gastosdiarios.files.Database;

public class Currency {
    /**
     * These are values stored under currency_gravity. The symbol branch tests only LEFT and the
     * ISO branch only RIGHT, so any other stored number puts the symbol on the right and the ISO
     * code on the left.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;

    private final SharedPreferences preferences;
    private final Database database;

    /**
     * Fixed at construction, so a change to the visibility preferences is seen only by a new
     * instance. Decimals, separator style and gravity are reread on every format call.
     */
    private final boolean isVisibleSymbol;
    private final boolean isVisibleIsoCode;

    /**
     * Start empty rather than null, so the getters' fallback applies when no account is selected
     * or both flags are off.
     */
    private String symbol = "";
    private String isoCode = "";

    public Currency(Context context) {
        database = new Database(context);

        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);

        // Get symbol and isoCode from current selected account
        if (isVisibleIsoCode || isVisibleSymbol) {
            // Skipped when neither flag is on, since nothing would be displayed. Only the first
            // row with selected=1 is used.
            Cursor selectedAccountCursor = database.getCursorWhere("table_accounts", "*",
                    "selected=1", "");

            if (selectedAccountCursor.moveToFirst()) {
                String currentAccount = database.getString(selectedAccountCursor, "account");

                symbol = database.getSymbolFromAccount(currentAccount);
                isoCode = database.getISOCodeFromAccount(currentAccount);
                Log.i("CURRENCY_FORMAT", isoCode + " " + symbol);
            }
            // Closed whether or not a row was found.
            selectedAccountCursor.close();
        }
    }

    // Devuelve string de ceros para el patron en funcion del numero de decimales indicado
    private String getDecimals(int decimalsNumber) {
        StringBuilder decimals = new StringBuilder();
        // The loop runs decimalsNumber + 1 times, so 2 gives "000". Zero is forced to "00". The
        // fraction digits actually printed are capped later by setMaximumFractionDigits.
        for (int i = 0; i <= decimalsNumber; i++) {
            decimals.append("0");
        }
        if (decimalsNumber == 0) {
            decimals = new StringBuilder("00");
        }
        return decimals.toString();
    }

    // Retorna el simbolo de la moneda
    private String getSymbol() {
        if (symbol == null || symbol.isEmpty()) {
            // Used when no account symbol was loaded or setSymbol stored an empty or null value.
            return preferences.getString("currency_symbol", "");
        }
        return symbol;
    }

    // Retorna el isoCode de la moneda
    public String getIsoCode() {
        if (isoCode == null || isoCode.isEmpty()) {
            // Used when no account code was loaded or setIsoCode stored an empty or null value.
            return database.getISOCode();
        }
        return isoCode;
    }

    // Retorna el valor con los decimales ajustados en funcion de lo seleccionado en opciones (2,3,4,5 o 6)
    public String roundDouble(double value) {
        String decimalsFormat;
        // Values 0, 1, or anything outside 3 to 6 fall to the two-digit pattern. The '#' fraction
        // digits drop trailing zeros, so 3.10 gives "3.1" and 5.0 gives "5".
        int decimals = preferences.getInt("decimals_number", 2);
        switch (decimals) {
            case 3:
                decimalsFormat = "#.###";
                break;
            case 4:
                decimalsFormat = "#.####";
                break;
            case 5:
                decimalsFormat = "#.#####";
                break;
            case 6:
                decimalsFormat = "#.######";
                break;
            default:
                decimalsFormat = "#.##";
                break;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forced to a dot whatever the locale, so cleanMinus can pass the text to
        // Double.parseDouble. A comma from the default locale would make that parse fail.
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat(decimalsFormat, symbols);

        return decimalFormat.format(value);
    }

    // Elimina el signo '-' en valores con 0.00
    public double cleanMinus(double value) {
        try {
            // DecimalFormat keeps the sign when a small negative rounds to zero. With two
            // decimals, -0.001 becomes "-0" and parses to -0.0, which equals 0, so the minus is
            // stripped and 0.0 is returned. Any value that does not round to zero is returned
            // unrounded.
            String formattedValue = roundDouble(value);
            if (Double.parseDouble(formattedValue) == 0) {
                return Double.parseDouble(formattedValue.replace("-", ""));
            }
        } catch (NumberFormatException e) {
            Log.e("ERROR", "error: " + e.getMessage());
            return value;
        }
        return value;
    }

    // Retorna el formato definido de moneda con actual account
    public String format(double amount) {
        int decimals = preferences.getInt("decimals_number", 2);
        int format = preferences.getInt("currency_format", 0);
        int gravity = preferences.getInt("currency_gravity", 0);
        // These locals shadow the fields so that the getters' fallbacks apply.
        String symbol = getSymbol();
        String isoCode = getIsoCode();
        char decimalSeparator = '.';
        char groupSeparator = ',';
        // With decimals 2, getDecimals gives "000", so the pattern is "#,##0.000". The later
        // setMaximumFractionDigits(2) also lowers the minimum to 2, and 1234.5 prints "1,234.50".
        // With decimals 0 the pattern is "#,##0.00" capped to 0 digits, so 1234.6 prints "1,235".
        String pattern = "#,##0." + getDecimals(decimals);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // Style 1 swaps the separators, so the same amount prints "1.234,50". Any other stored
        // value keeps a dot decimal and comma grouping.
        if (format == 1) {
            decimalSeparator = ',';
            groupSeparator = '.';
        }

        // The '¤' in the pattern is replaced by the symbol set on symbols. For "$" this gives "$
        // 1,234.50" on the left or "1,234.50 $" on the right.
        if (isVisibleSymbol) {
            symbols.setCurrencySymbol(symbol);
            if (gravity == GRAVITY_LEFT) {
                pattern = "¤ #,##0." + getDecimals(decimals);
            } else {
                pattern = "#,##0." + getDecimals(decimals) + " ¤";
            }
        }

        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // Needed because a pattern containing '¤' makes DecimalFormat use the monetary decimal
        // separator instead of the plain one. Without it, the symbol variants would show the
        // locale's separator.
        symbols.setMonetaryDecimalSeparator(decimalSeparator);

        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        decimalFormat.setMaximumFractionDigits(decimals);

        // Done after the format is configured, so a tiny negative that rounds to zero prints
        // without a minus sign.
        amount = cleanMinus(amount);

        String finalValue = decimalFormat.format(amount);

        // Wraps the already formatted text, so with both flags on, the symbol and the code both
        // appear, such as "USD $ 1,234.50" for gravity 0.
        if (isVisibleIsoCode) {
            if (gravity == GRAVITY_RIGHT) {
                finalValue = decimalFormat.format(amount) + " " + isoCode;
            } else {
                finalValue = isoCode + " " + decimalFormat.format(amount);
            }
        }
        return finalValue;
    }

    // Retorna el formato definido de moneda con el isoCode y simbolo indicados
    public String format(double amount, String isoCode, String symbol) {
        // Builds the pattern the same way as the other overload, but the symbol and ISO code come
        // from the arguments, which shadow the fields, and no fallback is applied.
        int decimals = preferences.getInt("decimals_number", 2);
        int format = preferences.getInt("currency_format", 0);
        int gravity = preferences.getInt("currency_gravity", 0);

        char decimalSeparator = '.';
        char groupSeparator = ',';
        String pattern = "#,##0." + getDecimals(decimals);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        if (format == 1) {
            decimalSeparator = ',';
            groupSeparator = '.';
        }

        if (isVisibleSymbol) {
            symbols.setCurrencySymbol(symbol);
            if (gravity == GRAVITY_LEFT) {
                pattern = "¤ #,##0." + getDecimals(decimals);
            } else {
                pattern = "#,##0." + getDecimals(decimals) + " ¤";
            }
        }

        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setMonetaryDecimalSeparator(decimalSeparator);

        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        decimalFormat.setMaximumFractionDigits(decimals);

        amount = cleanMinus(amount);

        String finalValue;
        // Unlike format(double), the ISO code is attached whatever isVisibleIsoCode says; only the
        // symbol stays behind its flag.
        if (gravity == GRAVITY_RIGHT) {
            finalValue = decimalFormat.format(amount) + " " + isoCode;
        } else {
            finalValue = isoCode + " " + decimalFormat.format(amount);
        }
        return finalValue;
    }

    // Indica si se oculta la moneda (ni simbolo ni isoCode visibles)
    public boolean isCurrencyHidden() {
        // The value is fixed for the life of the instance because both flags are final.
        return !isVisibleIsoCode && !isVisibleSymbol;
    }

    // Cambia el isoCode y su simbolo correspondiente
    public void setIsoCode(String isoCode) {
        // Overrides the account values for later format(double) calls on this instance. If the
        // symbol looked up for the code is empty, getSymbol falls back to the stored preference.
        this.isoCode = isoCode;
        this.setSymbol(database.getSymbolFromIsoCode(isoCode));
    }

    // Cambia el simbolo
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
