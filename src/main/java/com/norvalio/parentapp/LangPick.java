/*
 * Lets the user choose English or Arabic. Each button stores the language code in the Store, sets
 * the Calligraphy default font for that script, makes the locale the JVM default and applies it to
 * the base context's resources. It then opens MainActivity and closes itself. An intent with the
 * boolean extra "Exit me" set closes the screen at once; otherwise onCreate ends with the Huawei
 * protected-apps check.
 */
package com.norvalio.parentapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvalio.parentapp.datastore.Store;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LangPick extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langpick);


        // Returning here skips the button wiring and the Huawei check, so the screen closes
        // without showing a dialog.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        Button english = findViewById(R.id.english);
        Button Arabic = findViewById(R.id.Arabic);


        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String languageToLoad = "en";
                Store store = Store.getInstance(getApplicationContext());
                store.setLanguage(languageToLoad);
                // The Calligraphy default is global, so views inflated after this call, including
                // MainActivity's, get this font.
                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/NewJune-Light.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                );

                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                // The Configuration holds only the locale, and only the base context's resources
                // are updated with it.
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                Intent myIntent = new Intent(LangPick.this, MainActivity.class);
                startActivity(myIntent);
                finish();

            }
        });
        Arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String languageToLoad = "ar";
                Store store = Store.getInstance(getApplicationContext());
                store.setLanguage(languageToLoad);
                Locale locale = new Locale(languageToLoad);
                // Same steps as English; building the locale before the font setup does not change
                // the result.
                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/GE SS Text Light_1.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                );
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                Intent myIntent = new Intent(LangPick.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        // HuaweiChecker shows its dialog only on Huawei devices below API 24 where "don't show
        // again" has not been stored, and otherwise returns at once.
        HuaweiChecker.check(this);
    }

}
