/*
 * Robolectric tests of the notification history list and the notification settings screen. A
 * fixture sends four pushes for child 42 spread over two days. The tests then read the list back
 * as strings, one per adapter row, with date headers and entries alike. They cover grouping by
 * day, the single-date view in English and Arabic, selecting and deleting entries, and pushes that
 * arrive while the list is open. They also check how per-child settings written from the settings
 * screen filter later pushes.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends ServerTest {

    /** The texts of every row the list's adapter holds, headers included. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView1);
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined with " | " so a row compares as one string; a missing
        // adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(String.join(" | ", Screens.texts(adapter.getView(i, null, list))));
        return rows;
    }

    /**
     * Selects the given child on the home screen and sends four pushes for child 42, three on the
     * later day and one on the earlier, before opening the history list.
     */
    private Activity history(String child) {
        MenuOptions home = home(new android.content.Intent().putExtra("SELECTSTUDENT", child));
        PushTest.push(8, 42, "2026-12-16 09:00:00");
        PushTest.push(2, 42, "2026-12-17 03:00:00");
        PushTest.push(32, 42, "2026-12-17 15:00:00");
        PushTest.push(4, 42, "2026-12-17 12:30:00");
        return open(home, R.id.menuHistory);
    }

    /**
     * Opens the go-to-date dialog, picks the date in the date picker and confirms with the
     * dialog's go button. The month is zero-based as in DatePickerDialog, so 11 means December.
     */
    private static void goToDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.godate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvFrom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        dialog.findViewById(R.id.dialogButtonGO).performClick();
    }

    @Test
    public void historyGroupsTheChildsPushesByDateNewestFirst() {
        Activity screen = history("42");
        // Opening the list resets child 42's pending count to zero.
        assertEquals(Integer.valueOf(0), store.getPendingNotifications().get(42));
        // The newest day comes first, and within a day entries run from the latest time down:
        // 03:00 PM, 12:30 PM, 03:00 AM. That makes 2 headers plus 4 entries.
        assertEquals(Arrays.asList("17-12-2026",
                "School Admin | Bring the sports kit | 03:00 PM",
                "Assistant | Your kid is next | 12:30 PM",
                "Assistant | Bring the sports kit | 03:00 AM",
                "16-12-2026",
                "Alerts | Your kid has been picked up | 09:00 AM"), rows(screen));

        // The second filter regroups the same four entries into seven rows, one of which holds
        // only the word Assistant.
        screen.findViewById(R.id.filter2).performClick();
        assertEquals(7, rows(screen).size());
        assertTrue(rows(screen).contains("Assistant"));

        screen.findViewById(R.id.settings).performClick();
        assertEquals(NotificationsSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayOfManyPushesAtTheSameFewTimesStillLists() {
        MenuOptions home = home(new android.content.Intent().putExtra("SELECTSTUDENT", "43"));
        // i % 3 gives hours 07, 08 and 09, so all 33 pushes share three times on one day. They
        // must all list under a single date header: 33 + 1 = 34 rows.
        for (int i = 0; i < 33; i++)
            PushTest.push(8, 43, "2026-12-17 0" + (7 + i % 3) + ":00:00");
        assertEquals(34, rows(open(home, R.id.menuHistory)).size());
    }

    @Test
    public void goToDateShowsThatDayInBothLanguages() {
        Activity screen = history("42");
        // The single-date view shows only the earlier day's header and its one entry, and it
        // reveals the show-all button.
        goToDate(screen, 2026, 11, 16);
        assertEquals(Arrays.asList("16-12-2026", "Alerts | Your kid has been picked up | 09:00 AM"), rows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.showall).getVisibility());
        screen.findViewById(R.id.showall).performClick();
        // Show all brings back all six rows.
        assertEquals(6, rows(screen).size());
        // A rebuild after "Show all" keeps every date instead of the one picked before.
        PushTest.push(16, 42, "2026-12-16 16:00:00");
        assertEquals(7, rows(screen).size());
        assertTrue(rows(screen).contains("17-12-2026"));

        // With Arabic chosen, a fresh list for the later day shows its header plus three entries,
        // and the header uses Arabic-Indic digits.
        store.setLanguage("ar");
        Activity arabic = Screens.start(new android.content.Intent(screen, HistoryList.class));
        goToDate(arabic, 2026, 11, 17);
        assertEquals(4, rows(arabic).size());
        assertEquals("١٧-١٢-٢٠٢٦", rows(arabic).get(0));
    }

    @Test
    public void selectedOrAllEntriesAreDeleted() {
        Activity screen = history("42");
        ListView list = screen.findViewById(R.id.listView1);
        screen.findViewById(R.id.delete).performClick();
        // Long-pressing row 1, the newest entry under the first header, selects it; the confirmed
        // delete removes it, leaving 3 of the 4 entries.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonGO).performClick();
        assertEquals(screen.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(3, store.getNotifications().get(42).size());
        assertFalse(rows(screen).contains("School Admin | Bring the sports kit | 03:00 PM"));

        // Selecting one row and then pressing select-all marks every remaining entry, so the
        // confirmed delete empties child 42's list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        screen.findViewById(R.id.select).performClick();
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonGO).performClick();
        assertEquals(0, store.getNotifications().get(42).size());
    }

    private static void longPress(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.listView1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
    }

    private static void confirmDelete(Activity screen) {
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonGO).performClick();
    }

    @Test
    public void selectAllInTheSingleDateViewCoversOnlyThatDay() {
        Activity screen = history("42");
        // On the later day, select-all marks its three entries and long-pressing row 2 unmarks the
        // 12:30 PM one, so the delete leaves 4 − 2 = 2 entries.
        goToDate(screen, 2026, 11, 17);
        longPress(screen, 1);
        screen.findViewById(R.id.select).performClick();
        longPress(screen, 2);
        confirmDelete(screen);
        assertEquals(2, store.getNotifications().get(42).size());

        // On the earlier day, select-all followed by a long-press on its only entry leaves nothing
        // selected, which hides the delete button. Selecting again and deleting leaves only the
        // 12:30 PM entry.
        goToDate(screen, 2026, 11, 16);
        longPress(screen, 1);
        screen.findViewById(R.id.select).performClick();
        longPress(screen, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        longPress(screen, 1);
        screen.findViewById(R.id.select).performClick();
        confirmDelete(screen);
        assertEquals(1, store.getNotifications().get(42).size());
        assertEquals("12:30 PM", store.getNotifications().get(42).get(0).getTime());
    }

    @Test
    public void pushWhileOpenShowsUpAndOneForAnotherChildIsIgnored() {
        Activity screen = history("42");
        // The selection made before the push is dropped when the list rebuilds. The new 04:00 PM
        // entry tops the day, the delete button is hidden, and the pending count stays zero while
        // the list is open.
        longPress(screen, 1);
        PushTest.push(16, 42, "2026-12-17 16:00:00");
        assertEquals("Alerts | Your kid has been dropped off | 04:00 PM", rows(screen).get(1));
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        assertEquals(Integer.valueOf(0), store.getPendingNotifications().get(42));

        screen.finish();
        // With child 43 selected, a push for child 42 adds no rows to the open list.
        Activity omar = history("43");
        PushTest.push(16, 42, "2026-12-17 16:30:00");
        assertEquals(0, rows(omar).size());
    }

    /** The switch and sound icon of the settings row with the given label, as the list shows it. */
    private static View row(Activity settings, String label) {
        // Only the list's current child views are searched, which a ListView keeps just for the
        // rows on screen; a label with no matching row fails the test.
        ViewGroup list = (ViewGroup) Screens.layout(settings).findViewById(R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.code);
            if (code != null && label.equals(code.getText().toString()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void settingsRowsWriteTheChosenChildsEntryAndPushesObeyThem() {
        Activity screen = history("42");
        // The settings screen opens on the selected child and lists both children in order.
        screen.findViewById(R.id.settings).performClick();
        Activity settings = Screens.follow(screen);
        assertEquals("Sara", text(settings, R.id.Child));
        ListView children = settings.findViewById(R.id.nameslist);
        assertEquals("Sara", children.getAdapter().getItem(0).toString());
        assertEquals("Omar", children.getAdapter().getItem(1).toString());

        String label = settings.getString(R.string.student_missed_picked);
        ((Switch) row(settings, label).findViewById(R.id.checkBox)).setChecked(false);
        // Switching off the missed-pick-up row writes false at 9 and at 8 in child 42's settings,
        // and pushes of types 8 and 8192 for that child then return nothing.
        assertEquals("false", store.getNotificationsSettings().get(42).get(9));
        assertEquals("false", store.getNotificationsSettings().get(42).get(8));
        assertNull(PushTest.pushed(8, 42, "2026-12-17 10:00:00"));
        assertNull(PushTest.pushed(8192, 42, "2026-12-17 10:00:00"));

        // After the second child is picked in the names list, the same row shows that child's own
        // switch, still on.
        settings.findViewById(R.id.Child).performClick();
        children.performItemClick(null, 1, 1);
        assertEquals("Omar", text(settings, R.id.Child));
        Switch omar = row(settings, label).findViewById(R.id.checkBox);
        assertTrue(omar.isChecked());
        // The sound icon writes false only at 8 for child 43, leaving its 9 true and child 42's
        // settings unchanged.
        row(settings, label).findViewById(R.id.soundon).performClick();
        assertEquals("false", store.getNotificationsSettings().get(43).get(8));
        assertEquals("true", store.getNotificationsSettings().get(43).get(9));
        assertEquals("false", store.getNotificationsSettings().get(42).get(9));
    }
}
