package com.norvalio.parentapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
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
 * steps given in the system property "steps" ("click:ID" or "type:ID=TEXT", separated by ";",
 * where {sms} stands for the code the server last sent to the seeded number). It saves the
 * screen it lands on as target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private SchoolServer server;

    @Test
    public void start() throws Exception {
        server = new SchoolServer();
        System.setProperty("norvalio.server", server.start());
        Activity screen = Screens.launch();
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("Step: " + step);
            String[] parts = step.trim().split(":", 2);
            String name = parts[1].split("=", 2)[0];
            View view = find(screen, name);
            if (parts[0].equals("type"))
                ((TextView) view).setText(parts[1].split("=", 2)[1].replace("{sms}", "" + server.lastCode(SchoolServer.seededMobile())));
            else
                view.performClick();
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
        server.stop();
    }

    /** The map stand-in draws nothing, so what it was given is printed. */
    private static void printMaps(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SupportMapFragment)
                ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        for (Marker marker : map.getMarkers())
                            System.out.println("  Marker " + marker.getTitle() + " at " + marker.getPosition());
                        for (Circle circle : map.getCircles())
                            System.out.println("  Circle of " + circle.getRadius() + " m around " + circle.getCenter());
                    }
                });
            printMaps(fragment.getChildFragmentManager());
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(Activity screen, String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    /** Runs the main looper until the server has had no request for a second. */
    private void settle() throws InterruptedException {
        int quiet = 0, seen = server.requestCount();
        for (int i = 0; i < 100 && quiet < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
            quiet = server.requestCount() == seen ? quiet + 1 : 0;
            seen = server.requestCount();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
