package com.norvalio.parentapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.norvalio.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the school server stand-in on a loopback port, points
 * the app at it, starts the app at its launcher activity under Robolectric, and then does the
 * steps given in the system property "steps", separated by ";": "click:ID", "type:ID=TEXT"
 * ({sms} stands for the code the server last sent to the seeded number), "item:ID=N" (a list's
 * row N), "set:ID=N" (a seek bar's progress) and "poll:N" (the background alarm fires N times).
 * It saves the screen it lands on as target/screen.png and prints the texts it shows, the map's
 * markers and the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private SchoolServer server;

    @Test
    public void start() throws Exception {
        server = new SchoolServer();
        ServerTest.playSounds();
        System.setProperty("norvalio.server", server.start());
        Activity screen = Screens.launch();
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("Step: " + step);
            String[] parts = step.trim().split(":", 2);
            String name = parts[1].split("=", 2)[0];
            String value = parts[1].contains("=") ? parts[1].split("=", 2)[1] : "";
            if (parts[0].equals("poll")) {
                for (int i = 0; i < Integer.parseInt(name); i++)
                    Screens.poll();
            } else if (parts[0].equals("type")) {
                ((TextView) find(screen, name)).setText(value.replace("{sms}", "" + server.lastCode(SchoolServer.seededMobile())));
            } else if (parts[0].equals("item")) {
                AdapterView<?> list = (AdapterView<?>) find(screen, name);
                int row = Integer.parseInt(value);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
            } else if (parts[0].equals("set")) {
                ((ProgressBar) find(screen, name)).setProgress(Integer.parseInt(value));
            } else {
                find(screen, name).performClick();
            }
            settle();
            screen = Screens.follow(screen);
            settle();
        }
        File png = new File("target/screen.png");
        Screens.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        for (String text : Screens.texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
        if (screen instanceof FragmentActivity)
            printMaps(((FragmentActivity) screen).getSupportFragmentManager());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        server.stop();
    }

    /** The map stand-in draws nothing, so what it was given is printed. */
    private static void printMaps(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                GoogleMap map = Screens.map(fragment);
                for (Marker marker : map.getMarkers())
                    System.out.println("  Marker " + marker.getTitle() + " at " + marker.getPosition());
                for (Circle circle : map.getCircles())
                    System.out.println("  Circle of " + circle.getRadius() + " m around " + circle.getCenter());
            }
            printMaps(fragment.getChildFragmentManager());
        }
    }

    private static View find(Activity screen, String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : Screens.layout(screen).findViewById(id);
    }

    /** Runs the main looper until the server has had no request for a second. */
    private void settle() throws InterruptedException {
        int quiet = 0, seen = server.requestCount();
        for (int i = 0; i < 100 && quiet < 10; i++) {
            Screens.idle();
            Thread.sleep(100);
            quiet = server.requestCount() == seen ? quiet + 1 : 0;
            seen = server.requestCount();
        }
        Screens.idle();
    }
}
