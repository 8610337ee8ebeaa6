/*
 * Robolectric tests of the student, school, feedback and trip-details screens. Each screen is
 * opened from the home screen or with an explicit intent, then fed camera, gallery and server
 * results. The tests check the texts shown, the intents started, the toasts, and what ends up in
 * the shared store or on the server. Photo tests use a small generated bitmap, returned either
 * directly as camera data or as a PNG stream behind a content Uri. The trip-details tests also
 * cover a failing server and replies that arrive after the screen is gone.
 */
package com.norvalio.parentapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends ServerTest {

    /**
     * Builds an 8×8 bitmap filled with a single colour, enough for the screens to store a
     * non-empty image.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00adef);
        return bitmap;
    }

    /**
     * Opens the image-source dialog with the student's camera button, clicks the given option and
     * checks that the click dismissed the dialog.
     */
    private static void choose(Activity details, int button) {
        details.findViewById(R.id.camera_btn_student).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void studentDetailsShowTheChildAndKeepAPhotoFromTheCamera() {
        MenuOptions home = home();
        Activity details = open(home, R.id.menuStudent);
        // The class text keeps a trailing space, exactly as the screen builds it.
        assertEquals("Sara", text(details, R.id.tv_student_name));
        assertEquals("Al Noor School", text(details, R.id.tv_school_name));
        assertEquals("Grade 3 (B) ", text(details, R.id.tv_student_class));

        Application app = RuntimeEnvironment.getApplication();
        // With the camera permission granted, the take-photo option starts the capture intent, and
        // the bitmap returned under the data extra becomes child 42's stored image.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        choose(details, R.id.btnCameraTakePhoto);
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        assertFalse(store.getStudent("42").image.isEmpty());

        // A capture result without a bitmap shows the choose-well toast and keeps the earlier
        // photo.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null));
        assertEquals(details.getString(R.string.choosewell), ShadowToast.getTextOfLatestToast());

        choose(details, R.id.btnCancelImageSettings);
        assertFalse(store.getStudent("42").image.isEmpty());
        // After the details screen closes and the store refreshes, the home pager's first page
        // reloads the child's picture. The test waits until its image view holds a BitmapDrawable.
        details.onBackPressed();

        ViewPager pager = home.findViewById(R.id.pager);
        store.notifyRefresh();
        Screens.waitFor(() -> ((ImageView) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0))
                .getView().findViewById(R.id.imgChild)).getDrawable() instanceof BitmapDrawable);

        // Choosing the avatar option clears the stored image back to empty.
        choose(details, R.id.btnUseAvatar);
        assertTrue(store.getStudent("42").image.isEmpty());
    }

    @Test
    public void detailsScreensWithNothingToShowStayUp() {
        home();
        // With no static school set, the school screen finishes as soon as it starts.
        SchoolDetails.myschool = null;
        Activity school = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SchoolDetails.class));
        assertTrue(school.isFinishing());

        // With an empty selected child, the details screen shows an empty name and stays open
        // until its back button is pressed.
        store.setSelectedStudentID("");
        Activity details = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChildOneDetails.class));
        assertEquals("", text(details, R.id.tv_student_name));
        details.findViewById(R.id.btnActionBarBack).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void galleryPictureIsStoredAsTheChildsPhoto() {
        Activity details = open(home(), R.id.menuStudent);
        // The gallery option starts a pick intent.
        choose(details, R.id.btnGalleryUpload);
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The shadow content resolver answers the picked Uri with a one-row cursor holding a file
        // path in the DATA column, and with the test bitmap's PNG bytes as its stream. The screen
        // therefore finds data whether it queries the path or opens the stream.
        Uri picked = Uri.parse("content://gallery.test/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{"/sdcard/DCIM/sara.png"}});
        shadowOf(details.getContentResolver()).setCursor(picked, row);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(details.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(store.getStudent("42").image.isEmpty());
    }

    @Test
    public void schoolDetailsShowTheSchoolAndItsLogoAndOpenMailDialerAndFeedback() {
        Activity school = open(home(), R.id.menuSchool);
        assertEquals("Al Noor School", text(school, R.id.SchoolName));
        assertEquals("Street 1, Amman", text(school, R.id.SchoolAddress));
        assertEquals("A primary school with its own buses.", text(school, R.id.Description));
        // The logo loads asynchronously, so the test waits until the view holds a BitmapDrawable.
        Screens.waitFor(() -> ((ImageView) school.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);

        // The mail button starts a chooser that wraps a send intent addressed to the school's
        // mail.
        school.findViewById(R.id.ivEmailUs).performClick();
        Intent chooser = shadowOf(school).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@alnoor.school.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The call button opens the dialer with the school's number rather than calling it.
        school.findViewById(R.id.ivCallUs).performClick();
        Intent dial = shadowOf(school).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96265000000", dial.getDataString());

        // The feedback button starts the feedback screen with school id 5 in the sid extra.
        school.findViewById(R.id.ivFeedback).performClick();
        Intent feedback = shadowOf(school).getNextStartedActivity();
        assertEquals(Feedback.class.getName(), feedback.getComponent().getClassName());
        assertEquals(5, feedback.getIntExtra("sid", 0));

        // With activity checking on, Robolectric refuses to start intents that no registered
        // activity resolves, so the mail intent cannot start and the screen shows its
        // no-mail-client toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        school.findViewById(R.id.ivEmailUs).performClick();
        assertEquals(school.getString(R.string.there_is_no_mail_clients_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentToTheSchoolUnlessItIsEmpty() {
        home();
        Activity feedback = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Feedback.class).putExtra("sid", 5));
        // An empty message only shows the fill-first toast and keeps the screen open.
        feedback.findViewById(R.id.actionBarAdd).performClick();
        assertEquals(feedback.getString(R.string.fillfirst), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.editTextMessage)).setText("Sara will be late on Monday.");
        // A filled message closes the screen at once, and the sent toast appears later, when the
        // reply arrives. The server records child id 42, school id 5 taken from the extra, and the
        // text.
        feedback.findViewById(R.id.actionBarAdd).performClick();
        assertTrue(feedback.isFinishing());
        final String sent = feedback.getString(R.string.message_sent_successfully);
        Screens.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> stored = server.feedback.get(0);
        assertEquals("42", stored.get("studentID"));
        assertEquals("5", stored.get("schoolID"));
        assertEquals("Sara will be late on Monday.", stored.get("content"));
    }

    @Test
    public void tripDetailsShowEachDirectionsTemplate() {
        Activity trip = open(home(), R.id.menuTrip);
                // The first tab shows the first direction's template; its fields fill
                // asynchronously, so the test waits on the bus number.
                TabHost tabs = trip.findViewById(android.R.id.tabhost);
        assertEquals("tab1", tabs.getCurrentTabTag());
        Screens.waitFor(() -> "12".equals(text(trip, R.id.tvBusNum)));
        assertEquals("Khaled Saleh", text(trip, R.id.tvDriverName));
        assertEquals("Mona Issa", text(trip, R.id.tvAssistantName));
        assertTrue(text(trip, R.id.tvLeavingSchool).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(trip, R.id.tvArrivingSchool).matches("\\d\\d:\\d\\d [AP]M"));

        // The second tab's views exist only after the tab is shown, so the wait checks for null
        // before reading its bus number.
        tabs.setCurrentTab(1);
        assertEquals("tab2", tabs.getCurrentTabTag());
        Screens.waitFor(() -> trip.findViewById(R.id.tvBusNum2) != null && "14".equals(text(trip, R.id.tvBusNum2)));
        assertTrue(text(trip, R.id.tvArrivingHome2).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void tripTemplatesThatArriveAfterTheirTabsClosedAreDropped() throws Exception {
        home();
        // Uncaught exceptions on any thread are captured here, so a crash while the late replies
        // are handled fails the test.
        final Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The server holds its replies until the screen is gone.
        synchronized (server) {
            // Both tabs request their templates while the lock is held, and the screen is
            // destroyed before either reply gets through.
            ActivityController<TripDetails> trip = Robolectric.buildActivity(TripDetails.class).setup();
            ((TabHost) trip.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
            trip.pause().stop().destroy();
        }
        // The delayed replies are now received and handled, and none of them may throw.
        Thread.sleep(500);
        Screens.idle();
        assertNull(crash[0]);
    }

    @Test
    public void tripDetailsShowNotAvailableWhenTheServerFails() throws Exception {
        MenuOptions home = home();
        // With the server down, the bus number, driver, assistant and both school times all show
        // the not-available text.
        server.stop();
        Activity trip = open(home, R.id.menuTrip);
        final String none = trip.getString(R.string.not_available);
        Screens.waitFor(() -> none.equals(text(trip, R.id.tvBusNum)));
        for (int id : new int[]{R.id.tvDriverName, R.id.tvAssistantName, R.id.tvLeavingSchool, R.id.tvArrivingSchool})
            assertEquals(none, text(trip, id));
    }
}
