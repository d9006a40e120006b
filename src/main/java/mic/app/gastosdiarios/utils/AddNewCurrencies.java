package mic.app.gastosdiarios.utils;

import android.content.Context;

import mic.app.gastosdiarios.files.Database;

/**
 * Agrega a la tabla de monedas las monedas que se incorporaron en versiones posteriores, para que
 * las bases de datos creadas antes tambien las tengan.
 */
public class AddNewCurrencies {

    // Codigo ISO y simbolo de cada moneda nueva
    private static final String[][] NEW_CURRENCIES = {
            {"VES", "Bs.S"},
            {"MRU", "UM"},
            {"STN", "Db"},
            {"SLE", "Le"},
            {"ZWL", "Z$"}
    };

    public AddNewCurrencies(Context context) {
        // Running this more than once adds nothing new, because each code is written only when it
        // is not in the table yet; existing rows are left as they are.
        Database database = new Database(context);
        for (String[] currency : NEW_CURRENCIES) {
            if (!database.existISOCode(currency[0])) {
                database.writeCurrency(0, currency[0], currency[1], "");
            }
        }
    }
}
