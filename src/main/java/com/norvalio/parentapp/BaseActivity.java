/*
 * Base for the app's screens. It sets the app locale when the base context is attached, in the
 * persistable onCreate and on every start. It also wraps the base context with Calligraphy so
 * subclasses inflate views with the configured fonts.
 */
package com.norvalio.parentapp;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norvalio.parentapp.common.LocaleManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    public static String TAG = BaseActivity.class.getSimpleName();

    /**
     * This is the two-argument onCreate, which Android calls only for activities that persist
     * across reboots. Subclasses using the usual onCreate get the locale from attachBaseContext
     * and onStart.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        LocaleManager.getInstance(this).setLocale(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocaleManager.getInstance(this).setLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is set on newBase before it is wrapped, so the wrapped context starts with
        // the chosen language.
        LocaleManager.getInstance(newBase).setLocale(newBase);
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        Log.d(TAG, "attachBaseContext");
    }
}
