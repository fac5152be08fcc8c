/*
 * Launches the main activity and checks its start state: the drawer menu's four entries in order,
 * the dashboard fragment in the content area with its text, and the screen name the dashboard puts
 * on the shared tracker.
 */
package com.lanriria.charitynavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.dashboard.DashboardFragment;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;

public class MainActivityTest extends Host {

    @Test
    public void startsWithDrawerMenuAndDashboard() {
        MainActivity activity = launch();

        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // Exactly four rows; an extra or missing entry fails here before any title is compared.
        assertEquals(4, menu.getAdapter().getCount());
        String[] titles = {"Dashboard", "My Charities", "Lists", "About"};
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter build each row afresh.
            android.widget.TextView title = (android.widget.TextView) menu.getAdapter()
                    .getView(i, null, menu).findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DashboardFragment);
        // screen() flattens the activity's visible text, which also serves as the failure message.
        String screen = screen(activity);
        assertTrue(screen, screen.startsWith("Dashboard"));
        assertTrue(screen, screen.contains("Fighting Hunger at Home"));
    }

    @Test
    public void screensReportToTheAppsTracker() {
        MainActivity activity = launch();
        // The dashboard names its screen on the tracker that every screen shares.
        assertEquals("Dashboard", BaseFragment.getTracker(activity).get("&cd"));
    }
}
