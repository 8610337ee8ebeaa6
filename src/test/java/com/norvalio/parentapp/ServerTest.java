package com.norvalio.parentapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.norvalio.parentapp.datastore.Store;
import com.norvalio.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh school server stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected SchoolServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        System.setProperty("norvalio.server", server.start());
        store = Store.getInstance(RuntimeEnvironment.getApplication());
        playSounds();
    }

    /** Robolectric plays no media of its own: each sound is taken as 400 ms long. */
    static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void stopServer() throws Exception {
        // MenuOptions installs the crash handler, which would end the test run on a stray exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.clearProperty("norvalio.server");
        server.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Logs the seeded parent in, starts the app with the given intent and waits for the children. */
    protected MenuOptions home(Intent intent) {
        store.setToken(server.issueToken());
        final MenuOptions home = (MenuOptions) Screens.start(intent.setClass(RuntimeEnvironment.getApplication(), MenuOptions.class));
        Screens.waitFor(() -> !text(home, R.id.title).isEmpty());
        return home;
    }

    protected MenuOptions home() {
        return home(new Intent());
    }

    /** Opens a screen from the home screen's menu. */
    protected Activity open(MenuOptions home, int menuItem) {
        home.findViewById(menuItem).performClick();
        return Screens.follow(home);
    }
}
