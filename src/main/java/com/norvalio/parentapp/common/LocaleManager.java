package com.norvalio.parentapp.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.norvalio.parentapp.datastore.Store;

import java.util.Locale;

/**
 * Applies the stored language ("en" by default) to the default locale and, in place, to the
 * resources of the context it is given.
 */
public class LocaleManager {
    private static final LocaleManager instance = new LocaleManager();

    public static LocaleManager getInstance(Context context) {
        return instance;
    }

    public void setLocale(Context context) {
        // The application context keeps Store from caching one instance per activity.
        Context app = context.getApplicationContext();
        Locale locale = new Locale(Store.getInstance(app != null ? app : context).getLanguage());
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
