/*
 * Robolectric tests of the My Charities screen and its login. A good login stores the token and
 * e-mail and lists the user's charities, and a wrong password keeps the form with an error. A
 * swipe removes a charity on the server and locally, and logging out clears both. Tests reach the
 * screen through drawer row 1 with openMyCharities, log in through the form with logIn, and use
 * sent to find a logged request by its prefix. TOKEN, EIN and NAME are the values expected for the
 * test user and that user's one charity.
 */
package com.lanriria.charitynavigator.mycharity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.charitynavigator.utils.PreferenceUtils;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LoginFragmentTest extends Host {

    private static final String TOKEN = "5f2b9c7e-user-example-token";
    private static final String EIN = "001000003";
    private static final String NAME = "Quillfeather Literacy Circle";

    /** Taps My Charities in the drawer. */
    private static void openMyCharities(MainActivity activity) {
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        settle();
    }

    /**
     * Fills both fields and clicks the button. settle lets the login and any follow-up requests
     * finish before callers check.
     */
    private static void logIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
    }

    @Test
    public void logsInAndListsTheUsersCharities() {
        MainActivity activity = launch();
        openMyCharities(activity);
        // Without a token, the screen first shows the login form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());

        logIn(activity, "user@example.com", "secret");

        assertEquals(TOKEN, PreferenceUtils.getToken(activity));
        assertEquals("user@example.com", PreferenceUtils.getCredentials(activity).getEmail());
        // The plain password is kept nowhere in the preferences.
        assertFalse(activity.getSharedPreferences("charity", Context.MODE_PRIVATE).getAll().containsValue("secret"));
        // Logging in also fetched the user's charities and saved their EINs locally.
        assertTrue(PreferenceUtils.isCharityInMyCharities(activity, EIN));
        assertTrue(api.getRequests().toString(), sent("POST /token/?") && sent("GET /charities/?"));
        String screen = screen(activity);
        assertTrue(screen, screen.startsWith("My Charities"));
        assertTrue(screen, screen.contains(NAME));
        assertFalse(screen, screen.contains("Log in"));
    }

    @Test
    public void refusesAWrongPassword() {
        MainActivity activity = launch();
        openMyCharities(activity);

        logIn(activity, "user@example.com", "wrong");

        // A failed login saves no token.
        assertNull(PreferenceUtils.getToken(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertEquals("Login failed: check your e-mail and password",
                String.valueOf(((EditText) activity.findViewById(R.id.password)).getError()));
        // The button must be usable again after the failed attempt.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void swipeRemovesACharity() {
        PreferenceUtils.saveToken(RuntimeEnvironment.getApplication(), TOKEN);
        MainActivity activity = launch();
        openMyCharities(activity);
        assertTrue(PreferenceUtils.isCharityInMyCharities(activity, EIN));

        ((DynamicListView) activity.findViewById(R.id.list)).dismiss(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();

        // Removal must reach the server as a DELETE and also drop the EIN from the local list.
        assertTrue(api.getRequests().toString(), sent("DELETE /charities/5001/?"));
        assertFalse(PreferenceUtils.isCharityInMyCharities(activity, EIN));
        assertTrue(screen(activity).contains("No charities in My Charities yet"));
        // Gone from the server too: the list loaded again is empty.
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // Drawer row 0 leaves the screen, so opening My Charities again reloads its list rather
        // than reusing the old rows.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        settle();
        openMyCharities(activity);
        String screen = screen(activity);
        assertTrue(screen, screen.contains("No charities in My Charities yet"));
    }

    @Test
    public void logsOut() {
        PreferenceUtils.saveToken(RuntimeEnvironment.getApplication(), TOKEN);
        MainActivity activity = launch();
        openMyCharities(activity);
        assertTrue(screen(activity).contains(NAME));

        // Logout needs no settle: the checks that follow run straight after the click.
        activity.findViewById(R.id.btn_logout).performClick();

        assertNull(PreferenceUtils.getToken(activity));
        // Logging out also forgets the locally saved EINs.
        assertFalse(PreferenceUtils.isCharityInMyCharities(activity, EIN));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        String screen = screen(activity);
        assertFalse(screen, screen.contains(NAME));
    }

    private boolean sent(String request) {
        // True when any logged request starts with the given text. For example, "POST /token/?"
        // matches a token request whatever its query holds.
        for (String sent : api.getRequests()) {
            if (sent.startsWith(request)) {
                return true;
            }
        }
        return false;
    }
}
