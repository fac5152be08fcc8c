/*
 * Robolectric tests of the dashboard: the hot topic list on MainActivity, a topic's details screen
 * and its paged charity list, retry after a failed first load, and recreation before the topics
 * arrive. Each test drives the UI with Host helpers (launch, click, open, settle) and checks the
 * text from screen and the request lines logged in api. openTopic taps a dashboard row and returns
 * the DetailsActivity that the tap started.
 */
package com.lanriria.charitynavigator.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DashboardFragmentTest extends Host {

    @Test
    public void hotTopicShowsItsDescriptionAndCharitiesAndOpensOne() {
        MainActivity main = launch();
        String dashboard = screen(main);
        assertTrue(dashboard, dashboard.contains("Fighting Hunger at Home\nCaring for Animals\nNewly Rated Charities"));
        // Only three topics may show, so a fourth known topic title must be absent.
        assertFalse(dashboard, dashboard.contains("Giving After a Disaster"));

        DetailsActivity topic = openTopic(main, 0);
        assertTrue(content(topic) instanceof HotTopicDetailsFragment);
        String screen = screen(topic);
        assertTrue(screen, screen.startsWith("Fighting Hunger at Home\nOne in seven households ran short of food"));
        assertTrue(screen, screen.contains("1\nVellmoor Food Alliance\n"));
        assertTrue(screen, screen.contains("2\nSaffry Faith Outreach"));
        // get(1) assumes exactly one request came before this one: the dashboard's own load. The
        // second request must then be the charity list for list 401.
        assertTrue(api.getRequests().toString(), api.getRequests().get(1).startsWith("GET /lists-orgs/?listid=401&"));

        // Position 0 is the topic's header with its title and description, and ranked rows start
        // at 1, so position 2 is Saffry Faith Outreach, ranked 2.
        click((ListView) topic.findViewById(R.id.list), 2);
        DetailsActivity details = open(DetailsActivity.class);
        assertTrue(content(details) instanceof CharityDetailsFragment);
        screen = screen(details);
        assertTrue(screen, screen.startsWith("Saffry Faith Outreach"));
        assertTrue(screen, screen.contains("EIN: 00-1000012"));
    }

    @Test
    public void scrollingToTheEndOfTheFirstPageRequestsTheNext() {
        DetailsActivity topic = openTopic(launch(), 2);
        ListView list = (ListView) topic.findViewById(R.id.list);
        // One header row plus the first page of 20 charities.
        assertEquals(1 + 20, list.getCount());
        api.clearRequests();

        // Selecting the last row reaches the end of the list, which must trigger exactly one
        // next-page request. settle lets it complete.
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(1, api.getRequests().size());
        String request = api.getRequests().get(0);
        // Offset 20 with limit 20 asks for the second page. The count then becomes 1 + 26, so that
        // page held 6 charities.
        assertTrue(request, request.startsWith("GET /lists-orgs/?listid=178&")
                && request.contains("&offset=20&") && request.contains("&limit=20&"));
        assertEquals(1 + 26, list.getCount());
        // Scrolling to the new end brings row 26 into view, so screen can include it.
        list.setSelection(list.getCount() - 1);
        settle();
        String screen = screen(topic);
        assertTrue(screen, screen.contains("26\nAldermere Community Pantry"));
    }

    @Test
    public void retryLoadsTheTopicsAfterAFailedFirstRequest() {
        // Every request fails while the server is unavailable, so the dashboard's first load ends
        // in the error view.
        api.setAvailable(false);
        MainActivity main = launch();
        String screen = screen(main);
        assertTrue(screen, screen.contains("Connection error\nRetry"));
        assertFalse(screen, screen.contains("Fighting Hunger at Home"));

        api.setAvailable(true);
        // No settle runs before the next checks, so they see the screen while the retry is still
        // pending.
        main.findViewById(R.id.btn_retry).performClick();
        // While the retry runs, the progress shows instead of the error.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.retry_layout).getVisibility());
        settle();
        screen = screen(main);
        assertTrue(screen, screen.contains("Fighting Hunger at Home\nCaring for Animals\nNewly Rated Charities"));
        assertFalse(screen, screen.contains("Connection error"));
    }

    @Test
    public void recreatedBeforeTheTopicsArriveAsksForThemAgain() {
        // No settle runs between setup and recreate, so the first topics response is not yet
        // handled. The new activity must ask again for the topics to show.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        settle();
        String screen = screen(controller.get());
        assertTrue(screen, screen.contains("Fighting Hunger at Home\nCaring for Animals\nNewly Rated Charities"));
    }

    /**
     * The position counts rows of the dashboard's topic list, where 0 is "Fighting Hunger at
     * Home".
     */
    private static DetailsActivity openTopic(MainActivity main, int position) {
        click((ListView) main.findViewById(R.id.list), position);
        return open(DetailsActivity.class);
    }
}
