/*
 * Checks the language screen, LangPick, and what a chosen language changes: stored language,
 * default locale, font path, translated text and layout direction of the next screen, and that a
 * fresh App onCreate reapplies the stored choice. It also covers the protected-apps dialog, which
 * shows for the manufacturer set in the test at SDK 23 but not at 24 or for another maker, and
 * whose checkbox is persisted in the store. The last test drives the default uncaught-exception
 * handler, which must finish the screen, schedule a relaunch and exit.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends ServerTest {

    /**
     * Launches the app, taps the given language button and returns the activity that tap opened.
     */
    private static Activity pick(int language) {
        Activity screen = Screens.launch();
        screen.findViewById(language).performClick();
        return Screens.follow(screen);
    }

    @Test
    public void arabicIsStoredAndTheWelcomeScreenFollowsItRightToLeft() {
        Activity welcome = pick(R.id.Arabic);
        assertTrue(welcome instanceof MainActivity);
        assertEquals("ar", store.getLanguage());
        // The process default locale must switch as well as the stored value.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("fonts/GE SS Text Light_1.otf", CalligraphyConfig.get().getFontPath());
        // The Next label must come from the Arabic resources, and the decor view must be laid out
        // right to left.
        assertEquals("التالي", text(welcome, R.id.Next));
        assertEquals(View.LAYOUT_DIRECTION_RTL, welcome.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void englishIsStoredAndTheWelcomeScreenFollowsIt() {
        // Arabic is stored first so the test shows that choosing English replaces a stored choice.
        store.setLanguage("ar");
        Activity welcome = pick(R.id.english);
        assertEquals("en", store.getLanguage());
        assertEquals("fonts/NewJune-Light.otf", CalligraphyConfig.get().getFontPath());
        assertEquals("Next", text(welcome, R.id.Next));
        assertEquals(View.LAYOUT_DIRECTION_LTR, welcome.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void aLaterStartKeepsTheStoredLanguage() {
        store.setLanguage("ar");
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("fonts/GE SS Text Light_1.otf", CalligraphyConfig.get().getFontPath());
        assertEquals("اختر لغتك", Screens.texts(Screens.launch().getWindow().getDecorView()).get(0));

        MenuOptions home = home();
        assertEquals("تفاصيل الطالب", text(home, R.id.menuStudent));
    }

    /**
     * Depth-first search of a view tree for the first CheckBox, or null when there is none; it
     * reaches the dialog's checkbox without knowing its ID.
     */
    private static CheckBox box(View view) {
        if (view instanceof CheckBox)
            return (CheckBox) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = box(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Sets the manufacturer and overwrites the static Build.VERSION.SDK_INT by reflection before
     * starting LangPick; the finally block puts SDK_INT back to 35 even if the start throws, but
     * the manufacturer is left as set.
     */
    private static Activity langPickOn(String maker, int sdk) {
        ShadowBuild.setManufacturer(maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LangPick.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void oldHuaweiDevicesAreAskedForProtectedAppsUntilTold() {
        Activity lang = langPickOn("HUAWEI", 23);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(lang.getString(R.string.huawei_check_title), shadowOf(dialog).getTitle().toString());

        // Registering the system-manager activity with the shadow package manager lets it resolve,
        // and the positive button must then start exactly that component.
        ComponentName protect = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        shadowOf(lang.getPackageManager()).addActivityIfNotPresent(protect);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(protect, shadowOf(lang).getNextStartedActivity().getComponent());

        // Ticking the checkbox must persist the skip flag at once; after the recorded dialogs are
        // reset, a second start on the same device must show none.
        box(dialog.getWindow().getDecorView()).setChecked(true);
        assertTrue(store.getSkipProtectedApps());
        ShadowAlertDialog.reset();
        langPickOn("HUAWEI", 23);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otherDevicesAreNotAsked() {
        // Neither SDK 24 nor a different manufacturer may bring up the dialog.
        langPickOn("HUAWEI", 24);
        langPickOn("samsung", 23);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUncaughtExceptionRelaunchesTheCrashedScreen() {
        MenuOptions home = home();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        // Permits every check except exit, which it turns into an exception carrying the status,
        // so the handler's System.exit lands in the catch instead of stopping the test JVM; the
        // expected status is 2, and the finally removes the manager again.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (SecurityException exit) {
            assertEquals("exit 2", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(home.isFinishing());
        // The last RTC alarm is taken as the relaunch: it must fire about 500 ms from now, within
        // 300 ms, and hold a MenuOptions intent with the "crash" extra set.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm relaunch = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (alarm.type == AlarmManager.RTC)
                relaunch = alarm;
        assertEquals(500, relaunch.getTriggerAtMs() - System.currentTimeMillis(), 300);
        Intent intent = shadowOf(relaunch.operation).getSavedIntent();
        assertEquals(MenuOptions.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("crash", false));
    }
}
