/*
 * Walks the sign-up flow against the test server, from language through welcome, phone number and
 * code verification to home, and covers each screen's failures: denied phone-state permission, no
 * network, an unreachable server, a rejected number, a short or wrong code, and a request for a
 * new code. Screens are started directly by screen() or followed from the previous one with
 * Screens.follow. Server replies arrive asynchronously and are awaited with Screens.waitFor, then
 * checked through toasts, finishing state and the stored token.
 */
package com.norvalio.parentapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norvalio.server.SchoolServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends ServerTest {

    /**
     * Starts the given activity, adding the "phoneNo" extra only when a number is passed, as the
     * code-screen tests do with the seeded mobile.
     */
    private Activity screen(Class<? extends Activity> type, String phoneNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (phoneNo != null)
            intent.putExtra("phoneNo", phoneNo);
        return Screens.start(intent);
    }

    @Test
    public void newUserRegistersThroughTheServerAndReachesTheChildren() {
        Activity screen = Screens.launch();
        screen.findViewById(R.id.english).performClick();
        screen = Screens.follow(screen);
        assertTrue(screen instanceof MainActivity);
        screen.findViewById(R.id.Next).performClick();
        screen = Screens.follow(screen);
        // By the time the phone screen opens, MainActivity.notifytoken must hold the Firebase
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), MainActivity.notifytoken);

        // With no SIM country set here, the code field is expected to show "+962".
        assertEquals("+962", text(screen, R.id.code));
        ((EditText) screen.findViewById(R.id.phone)).setText("0791234567");
        screen.findViewById(R.id.Next).performClick();
        // The final copies exist for the lambdas; the phone screen finishes once the server
        // accepts the number.
        final Activity phone = screen;
        Screens.waitFor(() -> phone.isFinishing());
        screen = Screens.follow(screen);
        assertTrue(screen instanceof CodeVerification);

        ((EditText) screen.findViewById(R.id.code)).setText(server.lastCode(SchoolServer.seededMobile()));
        screen.findViewById(R.id.Next).performClick();
        final Activity code = screen;
        Screens.waitFor(() -> code.isFinishing());
        assertFalse(store.getToken().isEmpty());
        screen = Screens.follow(screen);
        assertTrue(screen instanceof MenuOptions);
        final Activity home = screen;
        Screens.waitFor(() -> "Sara".equals(text(home, R.id.title)));
    }

    @Test
    public void welcomeAsksForThePhoneStateAndHandlesDenial() {
        Activity welcome = screen(MainActivity.class, null);
        // Starting the welcome screen must request READ_PHONE_STATE first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);

        // A denial must show the explanation dialog; its positive button must make a fresh
        // permission request (assertNotSame) with request code 0.
        welcome.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.you_wont_be_able_to_use_norvalio),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Object firstRequest = shadowOf(welcome).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertNotSame(firstRequest, shadowOf(welcome).getLastRequestedPermission());
        assertEquals(0, shadowOf(welcome).getLastRequestedPermission().requestCode);

        // A second denial answered with the negative button must finish the screen; the
        // MainActivity it starts must also be finishing.
        welcome.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(welcome.isFinishing());
        Activity relaunched = Screens.follow(welcome);
        assertTrue(relaunched instanceof MainActivity);
        assertTrue(relaunched.isFinishing());
    }

    @Test
    public void nextWithoutNetworkShowsTheConnectionToast() {
        // Without a network, Next must only show the check-connection toast and leave the screen
        // open.
        offline();
        Activity welcome = screen(MainActivity.class, null);
        welcome.findViewById(R.id.Next).performClick();
        assertEquals(welcome.getString(R.string.checkconnection), ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void phoneNumberScreenTakesTheCountryFromTheSimAndChecksTheNumber() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM country of "gb" must set "+44"; Next with an empty number must toast the number
        // prompt, and a number the server rejects must later toast the check-your-number message
        // without finishing.
        shadowOf(tm).setSimCountryIso("gb");
        Activity screen = screen(PhoneNumRegister.class, null);
        assertEquals("+44", text(screen, R.id.code));

        screen.findViewById(R.id.Next).performClick();
        assertEquals(screen.getString(R.string.phonenum), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.phone)).setText("7999999999");
        screen.findViewById(R.id.Next).performClick();
        final String expected = screen.getString(R.string.make_sure_that_your_number_is_entered_correctly);
        Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneNumberScreenSaysSoWhenTheServerCannotBeReached() throws Exception {
        Activity screen = screen(PhoneNumRegister.class, null);
        // The server stops after the screen has started, so only the submit fails; the connection
        // toast must follow and the screen stay open.
        server.stop();
        ((EditText) screen.findViewById(R.id.phone)).setText("0791234567");
        screen.findViewById(R.id.Next).performClick();
        final String expected = screen.getString(R.string.checkconnection);
        Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void codeScreenEnablesNextAtSixCharactersAndRefusesAWrongCode() {
        Activity screen = screen(CodeVerification.class, SchoolServer.seededMobile());
        View next = screen.findViewById(R.id.Next);
        EditText code = screen.findViewById(R.id.code);
        // Next must enable only at six characters, so 5 keeps it off and 6 turns it on; "123456"
        // is then refused with a toast and no token is stored.
        code.setText("12345");
        assertFalse(next.isEnabled());
        code.setText("123456");
        assertTrue(next.isEnabled());

        next.performClick();
        final String expected = screen.getString(R.string.incorrect_code_try_again);
        Screens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.getToken().isEmpty());
    }

    @Test
    public void takingLongSendsANewCodeAndClearsTheField() {
        Activity screen = screen(CodeVerification.class, SchoolServer.seededMobile());
        EditText code = screen.findViewById(R.id.code);
        code.setText("111111");
        // "Taking long" must clear the field at once, which disables Next, and make the server
        // issue a code; typing that code enables Next again.
        screen.findViewById(R.id.takinglong).performClick();
        assertEquals("", code.getText().toString());
        Screens.waitFor(() -> server.lastCode(SchoolServer.seededMobile()) != null);
        assertFalse(screen.findViewById(R.id.Next).isEnabled());
        code.setText(server.lastCode(SchoolServer.seededMobile()));
        assertTrue(screen.findViewById(R.id.Next).isEnabled());
    }
}
