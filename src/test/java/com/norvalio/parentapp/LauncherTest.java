/*
 * Checks that launching the app with no stored token lands on LangPick, showing an English and an
 * Arabic button.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uses the Robolectric runner directly instead of extending ServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherWithoutTokenLandsOnLanguageScreen() {
        Activity screen = Screens.launch();

        assertTrue(screen instanceof LangPick);
        assertEquals("English", ((Button) screen.findViewById(R.id.english)).getText().toString());
        assertEquals("العربية", ((Button) screen.findViewById(R.id.Arabic)).getText().toString());
    }
}
