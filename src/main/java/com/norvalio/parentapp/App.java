/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field, gets the Store singleton and asks LocaleManager to set the locale. It then picks
 * the Calligraphy default font from the default language as it stands after that call, and sets
 * the locale again on each configuration change.
 */
package com.norvalio.parentapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.norvalio.parentapp.common.LocaleManager;
import com.norvalio.parentapp.datastore.Store;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    static String TAG = "NORVALIO_{" + App.class.getName() + "}";

    Store store;
    public static final boolean DEBUG = false;
    /**
     * Static copy of the application context. getContext() returns null until onCreate has
     * assigned it.
     */
    private static Context mContext;
    public static App instance;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        store = Store.getInstance(getApplicationContext());
        // This call comes before the language check below, so the check reads Locale.getDefault()
        // as it stands after this call.
        LocaleManager.getInstance(this).setLocale(this);
        // Arabic ("ar") gets one font and every other language gets the other. The choice is made
        // once per process, so a later language change does not switch fonts.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/GE SS Text Light_1.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }else{
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/NewJune-Light.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }
        // Assigned last, so instance stays null until the rest of onCreate has run.
        instance = this;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.getInstance(this).setLocale(this);
        Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }
}
