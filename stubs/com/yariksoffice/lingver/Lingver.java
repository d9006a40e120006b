// Stand-in for Lingver (com.github.YarikSOffice:lingver), which the registry does not serve: a
// small working replacement that sets the locale of the application's resources, either a chosen
// language or the system's one.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {
    private static Lingver instance;
    private final Application application;
    private final Locale systemLocale;

    private Lingver(Application application) {
        this.application = application;
        this.systemLocale = Locale.getDefault();
    }

    public static Lingver init(Application application) {
        instance = new Lingver(application);
        return instance;
    }

    /**
     * Sets the given language on every call and stores nothing; the library keeps the chosen
     * locale in shared preferences and applies this default only when none is stored.
     */
    public static Lingver init(Application application, String language) {
        init(application).setLocale(application, language);
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver should be initialized first");
        return instance;
    }

    public void setLocale(Context context, String language) {
        apply(context, new Locale(language));
    }

    public void setFollowSystemLocale(Context context) {
        apply(context, systemLocale);
    }

    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        update(application.getResources(), locale);
        if (context.getResources() != application.getResources()) update(context.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
