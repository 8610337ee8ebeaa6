/*
 * Delivers push messages through Screens.push and checks what each one does: the posted
 * notification with its title, text, channel sound and tap intent; the history and pending counts
 * filed in the store; and changes to the store's active trips. The helpers read the shadow
 * NotificationManager, and pushed() cancels everything first, so the first posted notification
 * belongs to the push just sent. Tables map each numeric type to its expected effect and to the
 * indices in a child's settings list that control its sound and its display.
 */
package com.norvalio.parentapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvalio.parentapp.customdatatype.History;
import com.norvalio.parentapp.datastore.AlarmEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ServerTest {
    /**
     * Prefix of android.resource URIs for the app's raw sounds; an expected sound is this prefix
     * followed by the resource ID.
     */
    static final String RAW = "android.resource://com.norvalio.parentapp/";

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** The sound of the notification's channel, where Android 8 and later keep it. */
    static String sound(Notification n) {
        return String.valueOf(manager().getNotificationChannel(n.getChannelId()).getSound());
    }

    /** Delivers the push and returns what it posted, if anything. */
    static Notification pushed(int type, int studentID, String createdOn) {
        // Cancelling first is why get(0) is this push's notification; null means the push posted
        // nothing.
        manager().cancelAll();
        push(type, studentID, createdOn);
        return posted().isEmpty() ? null : posted().get(0);
    }

    static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    static String content(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    static void push(int type, int studentID, String createdOn) {
        // Every push carries trip "7" and location "71"; the first name follows the student ID,
        // Sara for 42 and Omar for any other.
        Screens.push("type", "" + type, "studentID", "" + studentID, "tripID", "7", "locationID", "71",
                "firstName", studentID == 42 ? "Sara" : "Omar", "message", "Bring the sports kit", "createdOn", createdOn);
    }

    /**
     * Counts the history entries filed for a student, 0 when the store holds no list for it.
     */
    private int history(int studentID) {
        ArrayList<History> entries = store.getNotifications().get(studentID);
        return entries == null ? 0 : entries.size();
    }

    @Test
    public void aPushWhoseTimeDoesNotParseIsStillFiledAndPosted() {
        home();
        // A createdOn outside the "yyyy-MM-dd HH:mm:ss" form must still be filed and posted, with
        // the entry's time left empty.
        assertEquals("Omar", title(pushed(8, 43, "17/12/2026 12:30")));
        assertEquals(1, history(43));
        assertEquals("", store.getNotifications().get(43).get(0).getTime());
    }

    @Test
    public void pushIsFiledPostedAndOpensTheHomeScreenForItsChild() {
        home();
        // Type 8 for the second child must file one history entry, set its pending count to 1 and
        // use the default notification sound.
        Notification n = pushed(8, 43, "2026-12-17 12:30:00");
        assertEquals(1, history(43));
        assertEquals(Integer.valueOf(1), store.getPendingNotifications().get(43));
        assertEquals("Omar", title(n));
        assertEquals("Alerts: Your kid has been picked up", content(n));
        assertEquals("content://settings/system/notification_sound", sound(n));
        History entry = store.getNotifications().get(43).get(0);
        // The short time is expected on a 12-hour clock (12:30:00 becomes "12:30 PM") and the full
        // time as day-month-year with seconds.
        assertEquals("12:30 PM", entry.getTime());
        assertEquals("17-12-2026 12:30:00", entry.getFulltime());

        // Tapping must open MenuOptions on that student without asking for the bus map.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuOptions.class.getName(), tap.getComponent().getClassName());
        assertEquals("43", tap.getStringExtra("SELECTSTUDENT"));
        assertNull(tap.getStringExtra("BUSMAP"));
    }

    @Test
    public void eachTypeHasItsEffect() throws Exception {
        home();
        // The list's refresh after each push would rebuild the active trips from the server.
        server.stop();
        // type, posted, filed in history
        int[][] table = {{2, 1, 1}, {4, 1, 1}, {16, 1, 1}, {32, 1, 1}, {64, 1, 1}, {128, 0, 0}, {256, 0, 0}, {512, 0, 0},
                {4096, 0, 0}, {8192, 1, 1}, {1024, 0, 0}};
        // History is counted before and after each push, so the difference must equal the row's
        // filed count; type 2 alone also checks its "Assistant: " text.
        for (int[] row : table) {
            int filed = history(42);
            Notification n = pushed(row[0], 42, "2026-12-17 08:00:00");
            assertEquals("posted for type " + row[0], row[1] == 1, n != null);
            assertEquals("filed for type " + row[0], row[2], history(42) - filed);
            if (row[0] == 2)
                assertEquals("Assistant: Bring the sports kit", content(n));
        }

        // Types 128 and 512 must start an active trip of type 1 and 2 respectively, while 256 and
        // 16 must each remove it.
        push(128, 43, "2026-12-17 08:00:00");
        assertEquals(1, store.getActiveTrips().get("43").type);
        push(256, 43, "2026-12-17 08:00:00");
        assertFalse(store.getActiveTrips().containsKey("43"));
        push(512, 43, "2026-12-17 08:00:00");
        assertEquals(2, store.getActiveTrips().get("43").type);
        push(16, 43, "2026-12-17 08:00:00");
        assertFalse(store.getActiveTrips().containsKey("43"));
    }

    @Test
    public void busWaitingAndZonePushesUseTheirOwnSounds() {
        home();
        // Type 1 must post with the busical sound and file nothing.
        Notification waiting = pushed(1, 42, "2026-12-17 07:00:00");
        assertEquals(RAW + R.raw.busical, sound(waiting));
        assertEquals(0, history(42));

        manager().cancelAll();
        // Type 16384 carries a direction instead of trip fields; it must be titled with the app
        // name and the child, use the alarm1 sound, and ask for the bus map on tap.
        Screens.push("type", "16384", "studentID", "42", "direction", "1", "firstName", "Sara", "createdOn", "2026-12-17 07:00:00");
        Notification zone = posted().get(0);
        assertEquals("Norvalio Parent - Sara", title(zone));
        assertEquals("The bus is within 500 m", content(zone));
        assertEquals(RAW + R.raw.alarm1, sound(zone));
        assertEquals("TRUE", shadowOf(zone.contentIntent).getSavedIntent().getStringExtra("BUSMAP"));

        // Muting every stored alarm must switch the same zone push to the silent sound while still
        // posting it.
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        for (AlarmEntry alarm : alarms.values())
            alarm.mute = true;
        store.setAlarms(alarms);
        manager().cancelAll();
        Screens.push("type", "16384", "studentID", "42", "direction", "1", "firstName", "Sara", "createdOn", "2026-12-17 07:00:00");
        assertEquals(RAW + R.raw.silent, sound(posted().get(0)));
    }

    @Test
    public void eachTypeObeysItsPairOfSettings() {
        home();
        // type, sound index, notify index
        int[][] pairs = {{2, 2, 3}, {4, 2, 3}, {8, 8, 9}, {16, 14, 15}, {32, 4, 5}, {64, 4, 5}, {128, 6, 7},
                {256, 10, 11}, {512, 12, 13}, {8192, 8, 9}};
        // For each row, all of the child's settings from index 2 to 15 are first set true so
        // earlier rows don't carry over; clearing only the sound index must give the silent sound,
        // and clearing the notify index as well must post nothing, e.g. indices 14 and 15 for type
        // 16.
        for (int[] pair : pairs) {
            HashMap<Integer, ArrayList<String>> settings = store.getNotificationsSettings();
            for (int i = 2; i < 16; i++)
                settings.get(42).set(i, "true");
            settings.get(42).set(pair[1], "false");
            store.setNotificationsSettings(settings);
            assertEquals("silent for type " + pair[0], RAW + R.raw.silent, sound(pushed(pair[0], 42, "2026-12-17 08:00:00")));

            settings.get(42).set(pair[2], "false");
            store.setNotificationsSettings(settings);
            assertNull("hidden for type " + pair[0], pushed(pair[0], 42, "2026-12-17 08:00:00"));
        }
    }
}
