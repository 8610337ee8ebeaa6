/*
 * Robolectric tests of the absence screen against the test server, whose stored absences per child
 * they read and edit. Helpers open the screen from the home menu for a given child, drive the add
 * dialog and its date pickers, and cancel through a long press. Child 43 starts with three
 * absences, one current and two ended or cancelled; for child 42 a cancel meets a running trip.
 * The last two tests cover the bus waiting prompt started by a push.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalio.parentapp.common.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AbsenceTest extends ServerTest {

    /**
     * Waiting for the history adapter means the counts read afterwards come from the loaded reply,
     * not from an empty screen.
     */
    private Activity absences(String child) {
        final Activity screen = open(home(new Intent().putExtra("SELECTSTUDENT", child)), R.id.menuAbsence);
        Screens.waitFor(() -> ((ListView) screen.findViewById(R.id.history)).getAdapter() != null);
        return screen;
    }

    /**
     * Counts rows through the adapter, so rows not laid out on screen count too.
     */
    private static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    /** Picks a date in the add dialog's from or to field, days from today. */
    private static DatePickerDialog pick(Dialog add, int field, int days) {
        // The field's click opens a DatePickerDialog, which is the newest dialog right afterwards.
        add.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar rolls the month and year over, so 8 days from the 28th lands in the next month.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button runs the dialog's date-set listener, as a real tap would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        return picker;
    }

    /**
     * type is 1-based and the spinner is 0-based, so type 2 selects the second entry. The dialog
     * is returned still open for the caller to press GO.
     */
    private static Dialog add(Activity screen, int type, int fromDays, int toDays) {
        screen.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((Spinner) add.findViewById(R.id.spinner2)).setSelection(type - 1);
        Screens.idle();
        pick(add, R.id.tvFrom, fromDays);
        pick(add, R.id.tvTo, toDays);
        return add;
    }

    /** Long-presses the first current absence, then deletes it and confirms. */
    private static void cancelFirst(Activity screen) {
        ListView list = screen.findViewById(R.id.activelist);
        // Calls the long-click listener directly with position 0 and a row built by the adapter,
        // as a long press on the first row would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The long press must reveal the delete control, or the click below would go to a hidden
        // view.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.delete).getVisibility());
        screen.findViewById(R.id.delete).performClick();
        // The confirmation dialog is the newest one, and its GO button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonGO).performClick();
    }

    /**
     * Child 43's three stored absences split into one current and two past, and textView21 stays
     * hidden.
     */
    @Test
    public void listSplitsCurrentAbsencesFromEndedAndCancelledOnes() {
        Activity screen = absences("43");
        assertEquals(1, count(screen, R.id.activelist));
        assertEquals(2, count(screen, R.id.history));
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.textView21).getVisibility());
    }

    @Test
    public void newAbsenceIsSentAndShownUnlessItsDatesOverlap() {
        Activity screen = absences("43");
        Dialog add = add(screen, 2, 8, 9);
        add.findViewById(R.id.dialogButtonGO).performClick();
        final String sent = screen.getString(R.string.message_sent_successfully);
        Screens.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(screen, R.id.activelist));
        // The new absence comes after the three stored ones, so it sits at index 3.
        Map<String, Object> created = server.absences(43).get(3);
        assertEquals(2, created.get("type"));

        // Days 2 to 3 overlap an absence already stored, so the conflict toast appears and the
        // server still holds four.
        add = add(screen, 1, 2, 3);
        add.findViewById(R.id.dialogButtonGO).performClick();
        final String conflict = screen.getString(R.string.there_is_a_conflict_in_the_entered_dates);
        Screens.waitFor(() -> conflict.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.absences(43).size());
    }

    @Test
    public void aPickedStartGoesOutInTheServersTwentyFourHourTime() {
        Absmessage screen = (Absmessage) absences("43");
        // A server whose clock reads about 15:00 now: an afternoon time, whatever the device's.
        int ahead = (15 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Shifts the device's raw offset by the hours still to go until it reads 15:00, then wraps
        // the sum into -12..11. For example, at UTC+2 and 09:00, ahead is 6 and the offset is
        // (2+6+12)%24-12 = 8, giving "GMT+08:00", where it is 15:00.
        int offset = (TimeZone.getDefault().getRawOffset() / 3600000 + ahead + 12) % 24 - 12;
        DateUtils.getInstance().setServerTime(new Date(), String.format(Locale.US, "GMT%+03d:00", offset));
        // The expected hour is what convertToServer gives for now, formatted on the 24-hour clock.
        String hour = new SimpleDateFormat("HH", Locale.US).format(DateUtils.getInstance().convertToServer(new Date()));

        screen.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        pick(add, R.id.tvFrom, 8);
        // substring(11, 13) takes the two hour digits of a yyyy-MM-dd HH date-time. An afternoon
        // hour such as 15 tells the 24-hour clock apart from a 12-hour 03.
        assertEquals(hour, screen.fullfrom.substring(11, 13));
    }

    @Test
    public void creationAndCancelTimesThatDoNotParseShowEmpty() {
        // Index 2 is child 43's cancelled record; the unparseable strings are put on it before the
        // screen loads.
        Map<String, Object> cancelled = server.absences(43).get(2);
        cancelled.put("createdOn", "yesterday");
        cancelled.put("canceledOn", "an hour ago");
        Activity screen = absences("43");
        ListView history = screen.findViewById(R.id.history);
        // Row 1 of the history list is that cancelled absence.
        View row = history.getAdapter().getView(1, null, history);
        assertEquals("", ((TextView) row.findViewById(R.id.datetime)).getText().toString());
        assertEquals(" ", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void datePickersRunFromTodayToTwoWeeksAheadAndSendingNeedsANetwork() {
        Activity screen = absences("43");
        screen.findViewById(R.id.add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        DatePickerDialog picker = pick(add, R.id.tvFrom, 0);
        long now = System.currentTimeMillis();
        // Five minutes of slack absorbs the time between the picker setting its bounds and this
        // read; the maximum is checked 14 days ahead.
        assertTrue(Math.abs(picker.getDatePicker().getMinDate() - now) < Duration.ofMinutes(5).toMillis());
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - now - Duration.ofDays(14).toMillis()) < Duration.ofMinutes(5).toMillis());

        // Offline, GO shows the connection toast at once, and the server still holds three
        // absences.
        offline();
        add.findViewById(R.id.dialogButtonGO).performClick();
        assertEquals(screen.getString(R.string.checkconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.absences(43).size());
    }

    @Test
    public void selectedAbsenceIsCancelledAfterConfirmation() {
        Activity screen = absences("43");
        cancelFirst(screen);
        final String cancelled = screen.getString(R.string.selected_messages_were_cancelled);
        Screens.waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.absences(43).get(0).get("canceledOn"));
        assertEquals(0, count(screen, R.id.activelist));
        assertEquals(3, count(screen, R.id.history));
        // The add control is visible once no current absence remains.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void cancellingDuringARunningTripIsRefusedAndTheListReloads() {
        Activity screen = absences("42");
        cancelFirst(screen);
        // The row leaves the list before the server answers.
        assertEquals(0, count(screen, R.id.activelist));
        final String refused = screen.getString(R.string.there_is_an_active_trip);
        Screens.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen fetches again, which brings the row back.
        Screens.waitFor(() -> count(screen, R.id.activelist) == 1);
        // The server never set canceledOn for child 42's absence.
        assertEquals(null, server.absences(42).get(0).get("canceledOn"));
    }

    @Test
    public void rejectedTokenIsClearedAndTheWelcomeScreenOpens() {
        MenuOptions home = home();
        // The token is changed after the home screen is up, so only the absence screen's request
        // is rejected.
        store.setToken("expired");
        home.findViewById(R.id.menuAbsence).performClick();
        final Activity screen = Screens.start(shadowOf(home).getNextStartedActivity());
        Screens.waitFor(() -> store.getToken().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busWaitingPushAsksAndReportsAbsentOrPresent() {
        home();
        // Type 1 is the bus waiting push, and its extras name the trip, child and stop.
        Screens.push("type", "1", "studentID", "42", "locationID", "71", "tripID", "7", "firstName", "Sara",
                "createdOn", "2026-12-17 07:05:00");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackSuccess.class.getName(), started.getComponent().getClassName());
        // The same intent is started three times, each time as a fresh prompt.
        Activity prompt = Screens.start(started);
        assertEquals("Sara", text(prompt, R.id.textViewHeader));
        // Cancel reports the child absent for trip 7 and closes the prompt.
        prompt.findViewById(R.id.dialogButtoncancel).performClick();
        assertTrue(prompt.isFinishing());
        Screens.waitFor(() -> server.instantAbsences.size() == 1);
        assertEquals("7", server.instantAbsences.get(0).get("tripID"));
        assertEquals("42", server.instantAbsences.get(0).get("studentID"));

        prompt = Screens.start(started);
        // GO reports the child present, and the push's locationID 71 goes out as tripLocationID.
        prompt.findViewById(R.id.dialogButtonGO).performClick();
        Screens.waitFor(() -> server.presentReports.size() == 1);
        assertEquals("71", server.presentReports.get(0).get("tripLocationID"));
        final String present = prompt.getString(R.string.Present);
        Screens.waitFor(() -> present.equals(ShadowToast.getTextOfLatestToast()));

        prompt = Screens.start(started);
        // Idling 59 seconds and then 1 more fixes the auto-close at exactly 60 seconds after
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(!prompt.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void busWaitingPromptWithARejectedTokenClearsItAndRegistersAgain() {
        home();
        store.setToken("expired");
        // Started directly with the extras a push would carry, under the rejected token.
        Activity prompt = Screens.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackSuccess.class)
                .putExtra("fname", "Sara").putExtra("studentID", 42).putExtra("locationID", 71).putExtra("tripID", 7));
        prompt.findViewById(R.id.dialogButtoncancel).performClick();
        Screens.waitFor(() -> store.getToken().isEmpty());
        // Unlike the absence screen, which opens MainActivity, the prompt goes to phone
        // registration.
        assertEquals(PhoneNumRegister.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }
}
