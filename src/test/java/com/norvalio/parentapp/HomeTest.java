/*
 * Exercises the home screen, MenuOptions, against the test server: one pager page per child, the
 * pending-notification badge, list refreshes, the no-children and rejected-token paths,
 * notification extras, and the status text the children-list fragment computes. Each test starts
 * the screen through home() or Screens.start. It then drives the screen through views, local
 * broadcasts, activity results or the shared store, and checks what is shown and which activity
 * starts next. Work that finishes asynchronously is polled with Screens.waitFor rather than
 * asserted at once.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.norvalio.parentapp.data.model.Items;
import com.norvalio.parentapp.datastore.StudentEntry;
import com.norvalio.parentapp.datastore.TripEntry;
import com.norvalio.parentapp.fragments.FragChildrenList;
import com.norvalio.server.SchoolServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    /**
     * Gets the fragment for a pager position through the adapter's instantiateItem and returns its
     * view, so assertions can reach a page other than the current one.
     */
    private static View page(MenuOptions home, int position) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void pagerShowsEachChildWithItsStatusAndOpensTheBusMap() {
        MenuOptions home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        // The adapter and the indicator dots must both count two pages, one per seeded child, and
        // the title and the stored selected student must follow the first page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals("Sara", text(home, R.id.title));
        assertEquals("42", store.getSelectedStudentID());
        View sara = page(home, 0);
        // The first child's status must read as a bus on its way with its map button visible; the
        // second child's button is expected INVISIBLE, not GONE.
        assertTrue(((TextView) sara.findViewById(R.id.tvChildStatus)).getText().toString().startsWith("The bus is coming in "));
        assertEquals(View.VISIBLE, sara.findViewById(R.id.btnBusMap).getVisibility());

        // Changing page must update both the title and the selected student ID kept in the store.
        pager.setCurrentItem(1);
        assertEquals("Omar", text(home, R.id.title));
        assertEquals("43", store.getSelectedStudentID());
        View omar = page(home, 1);
        assertTrue(((TextView) omar.findViewById(R.id.tvChildStatus)).getText().toString().startsWith("Arrived at school at "));
        assertEquals(View.INVISIBLE, omar.findViewById(R.id.btnBusMap).getVisibility());

        // Returns to the first page before clicking, since only that page's map button is visible;
        // the click must start BusScreen.
        pager.setCurrentItem(0);
        page(home, 0).findViewById(R.id.btnBusMap).performClick();
        assertEquals(BusScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeShowsThePendingCountOfTheSelectedChild() {
        // Pending counts keyed by student ID are stored before the screen starts, so the badge
        // shows 3 for the first child and, after paging, 1 for the second.
        HashMap<Integer, Integer> pending = new HashMap<>();
        pending.put(42, 3);
        pending.put(43, 1);
        store.setPendingNotifications(pending);
        MenuOptions home = home();
        assertEquals("3", text(home, R.id.pending));

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("1", text(home, R.id.pending));

        // A local broadcast on the "Mycount" action with count 5 overrides the shown number;
        // Screens.idle lets the receiver run before the check.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("Mycount").putExtra("count", 5));
        Screens.idle();
        assertEquals("5", text(home, R.id.pending));

        home.findViewById(R.id.menuHistory).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryList.class.getName(), history.getComponent().getClassName());
        // Before the history list returns, the second child's stored count drops to 0; the result
        // carrying "empty" = "0" must then hide the badge entirely.
        pending.put(43, 0);
        store.setPendingNotifications(pending);
        shadowOf(home).receiveResult(history, Activity.RESULT_OK, new Intent().putExtra("empty", "0"));
        assertEquals(View.GONE, home.findViewById(R.id.pending).getVisibility());
    }

    @Test
    public void listRefreshesOnResumeAndOnTheRefreshSignal() {
        MenuOptions home = home();
        // The first load, then the refresh of the first resume.
        Screens.waitFor(() -> server.requestCount() == 2);
        // Later waits are relative to this count, so they don't depend on how many requests
        // startup made.
        final int loads = server.requestCount();
        // The store's refresh signal must cause exactly one more list request.
        store.notifyRefresh();
        Screens.waitFor(() -> server.requestCount() == loads + 1);
        // A pause followed by a resume must cause one further request, giving loads + 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Screens.waitFor(() -> server.requestCount() == loads + 2);
    }

    @Test
    public void aParentWithoutChildrenSeesTheEmptyView() {
        // Clears the seeded parent's children while holding the server's lock and issues a fresh
        // token, so the loaded list is empty and the no-children view must become visible.
        synchronized (server) {
            server.parents.get(SchoolServer.seededMobile()).clear();
        }
        store.setToken(server.issueToken());
        final Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MenuOptions.class));
        Screens.waitFor(() -> home.findViewById(R.id.tvNoChildren).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rejectedTokenIsClearedAndTheWelcomeScreenOpens() {
        // With an unknown token the screen must clear the stored token, finish, and lead to
        // MainActivity.
        store.setToken("expired");
        Activity home = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MenuOptions.class));
        Screens.waitFor(() -> store.getToken().isEmpty());
        assertTrue(home.isFinishing());
        assertTrue(Screens.follow(home) instanceof MainActivity);
    }

    @Test
    public void notificationExtrasSelectTheChildAndOpenTheBusMap() {
        // Extras as a notification tap sends them: select student "43" and open the bus map;
        // BusScreen must start and the pager must sit on the second page.
        MenuOptions home = home(new Intent().putExtra("SELECTSTUDENT", "43").putExtra("BUSMAP", "TRUE"));
        assertEquals(BusScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Omar", text(home, R.id.title));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void statusLineFollowsTheStatusCode() {
        MenuOptions home = home();
        // getStringstatus is called directly on the fragment, with an item whose trip has null
        // estimate and completion times.
        FragChildrenList list = (FragChildrenList) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Items item = new Gson().fromJson("{\"id\":42,\"trip\":{\"estimatedOn\":null,\"completedOn\":null}}", Items.class);
        HashMap<String, TripEntry> none = new HashMap<>();
        // With no active trips, code "2" must give the way-to-school text and every other code
        // tried (1, 3, 4, 5, 100) the no-active-trips text; each row rewrites the stored student
        // first, since the expected text follows the stored status.
        store.setActiveTrips(none);
        String[][] expected = {{"2", home.getString(R.string.waytoschool)}, {"1", home.getString(R.string.no_active_trips2)},
                {"3", home.getString(R.string.no_active_trips2)}, {"4", home.getString(R.string.no_active_trips2)},
                {"5", home.getString(R.string.no_active_trips2)}, {"100", home.getString(R.string.no_active_trips2)}};
        for (String[] row : expected) {
            StudentEntry sara = store.getStudent("42");
            sara.Status = row[0];
            store.updateStudent(sara);
            assertEquals(row[1], list.getStringstatus(item));
        }
        // Once "42" has an active trip, code "6" must give the bus-on-its-way text formatted with
        // "0", and code "1" the way-home text instead of the no-trips text it gave above.
        HashMap<String, TripEntry> running = new HashMap<>();
        running.put("42", new TripEntry("7", "42", 1));
        store.setActiveTrips(running);
        StudentEntry sara = store.getStudent("42");
        sara.Status = "6";
        store.updateStudent(sara);
        assertEquals(home.getString(R.string.busonway_new, "0"), list.getStringstatus(item));
        sara.Status = "1";
        store.updateStudent(sara);
        assertEquals(home.getString(R.string.wayhome), list.getStringstatus(item));
    }
}
