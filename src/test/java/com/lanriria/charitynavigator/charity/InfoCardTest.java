/*
 * Tests the details screen's Add to My Charities button, reached through a Lists tab. With a saved
 * token a tap posts the charity, relabels the button and records the charity locally. Without one
 * the tap sends nothing, finishes the details screen and leaves the main activity on the login
 * screen once it resumes.
 */
package com.lanriria.charitynavigator.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.mycharity.LoginFragment;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InfoCardTest extends Host {

    /** Taps Lists in the drawer, then the tab, and gives that tab's list. */
    private static ListView openLists(MainActivity activity, int tab, String tag) {
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // Position 2 of the drawer is Lists; the row's view is passed along with the position.
        menu.performItemClick(menu.getChildAt(2), 2, 0);
        settle();
        activity.findViewById(tab).performClick();
        settle();
        Fragment lists = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Each tab's list lives in a child fragment of the Lists screen, found by the given tag.
        return (ListView) lists.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
    }

    private static Button addButton(DetailsActivity details) {
        return (Button) details.findViewById(R.id.add_to_my_charity);
    }

    /**
     * True when any recorded request starts with the given prefix, such as "POST /charities/?".
     */
    private boolean sent(String request) {
        for (String sent : api.getRequests()) {
            if (sent.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addsTheCharityAndShowsAlreadyAddedAsAdded() {
        // Saving a token before launch makes the user count as logged in for the add.
        PreferenceUtils.saveToken(RuntimeEnvironment.getApplication(), "5f2b9c7e-user-example-token");
        MainActivity activity = launch();
        // Lists, Top ten: "Ten Four-Star Charities Worth Knowing" (Vellmoor, Quillfeather, ...)
        click(openLists(activity, R.id.lists_top_ten, "TOP_TEN"), 1);
        DetailsActivity topTen = open(DetailsActivity.class);
        ListView charities = (ListView) topTen.findViewById(R.id.list);

        // Row 1 of the top-ten tab opened a list of charities; row 1 of that list is the first one
        // added here.
        click(charities, 1);
        DetailsActivity details = open(DetailsActivity.class);
        assertEquals("Vellmoor Food Alliance", details.getTitle().toString());
        assertEquals("Add to My Charities", addButton(details).getText().toString());
        // Clearing first leaves only requests caused by the tap.
        api.clearRequests();
        addButton(details).performClick();
        settle();
        assertTrue(api.getRequests().toString(), sent("POST /charities/?"));
        assertEquals("Added to My Charities", addButton(details).getText().toString());
        // The charity's EIN is now stored locally as one of My Charities.
        assertTrue(PreferenceUtils.isCharityInMyCharities(details, "001000001"));
        // Finishing this details screen leaves the charity list in front, so its next row can be
        // clicked.
        details.finish();

        // Quillfeather is already in the user's My Charities on the server.
        click(charities, 2);
        details = open(DetailsActivity.class);
        assertEquals("Quillfeather Literacy Circle", details.getTitle().toString());
        addButton(details).performClick();
        settle();
        // The server already lists this charity, and the button still ends up showing it as added.
        assertEquals("Added to My Charities", addButton(details).getText().toString());
    }

    @Test
    public void withoutLoginAsksToLogInAndOpensTheLoginScreen() {
        // Built by hand so the main activity can be paused, stopped and restarted as it would be
        // behind the details screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity activity = main.get();
        click(openLists(activity, R.id.lists_recently_added_charities,
                "RECENTLY_ADDED"), 1);
        main.pause().stop();
        DetailsActivity details = open(DetailsActivity.class);
        api.clearRequests();

        addButton(details).performClick();

        // With no token the tap finishes the details screen instead of posting.
        assertTrue(details.isFinishing());
        assertFalse(api.getRequests().toString(), sent("POST /charities/"));
        // Resuming the main activity is what brings up the login screen.
        main.restart().start().resume();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LoginFragment);
        String screen = screen(activity);
        assertTrue(screen, screen.startsWith("My Charities") && screen.contains("Log in"));
        // The request for the login screen is no longer pending once that screen shows.
        assertFalse(PreferenceUtils.isLoginScreenRequested(activity));
    }
}
