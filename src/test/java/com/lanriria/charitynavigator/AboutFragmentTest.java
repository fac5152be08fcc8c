/*
 * Robolectric tests for the About screen, opened from the drawer item at position 3 with the Host
 * helpers. The first test checks the article requests, each row's page title and its content or
 * URL, and the browser intent. The second test marks the API unavailable and checks that no row
 * starts an activity or adds a dialog.
 */
package com.lanriria.charitynavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;

public class AboutFragmentTest extends Host {

    /** Opens About from the drawer and lets its article requests settle. */
    static MainActivity openAbout() {
        MainActivity activity = launch();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // settle runs after the click so that the screen's article requests finish before anything
        // is checked.
        shadowOf(menu).performItemClick(3);
        settle();
        return activity;
    }

    /** Taps the row, opens the page it started and checks the page's title. */
    private static WebView tapAndOpen(MainActivity activity, int row, String title) {
        activity.findViewById(row).performClick();
        DetailsActivity details = open(DetailsActivity.class);
        assertEquals(title, details.getSupportActionBar().getTitle());
        return (WebView) details.findViewById(R.id.web_view);
    }

    @Test
    public void rowsOpenArticlesPagesAndBrowser() {
        MainActivity activity = openAbout();
        // The request log is also used as the failure message, so a missing request shows
        // everything that was sent.
        String requests = api.getRequests().toString();
        // Each of these article ids must appear in a GET request in the log.
        for (String article : new String[] {"1653", "1722", "37", "1824"}) {
            assertTrue(requests, requests.contains("GET /article/" + article + "/?"));
        }

        int[] rows = {R.id.about_us, R.id.privacy_policy, R.id.terms_and_conditions};
        String[] titles = {"About Us", "Privacy Policy", "Terms and Conditions"};
        String[] texts = {"We evaluate the finances", "We collect only the data", "Ratings are opinions"};
        // The three arrays line up by index: for each i, the row, the expected title and the start
        // of the page text belong together.
        for (int i = 0; i < rows.length; i++) {
            WebView web = tapAndOpen(activity, rows[i], titles[i]);
            // The loaded HTML must begin with a paragraph tag directly followed by the expected
            // text.
            assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<p>" + texts[i]));
        }

        assertEquals("https://www.donation-guide.example/index.cfm?bay=content.support",
                shadowOf(tapAndOpen(activity, R.id.support_us, "Support Us")).getLastLoadedUrl());
        assertEquals("http://support.donation-guide.example/?force_mobile=1",
                shadowOf(tapAndOpen(activity, R.id.contact_us, "Contact us")).getLastLoadedUrl());

        activity.findViewById(R.id.powered_by_lanriria).performClick();
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app-studio.example", browser.getDataString());
    }

    @Test
    public void serverDownRowsDoNothing() {
        // With the API unavailable, the clicks are expected to start nothing; settle after each
        // click lets any pending request finish before the check.
        api.setAvailable(false);
        MainActivity activity = openAbout();
        for (int row : new int[] {R.id.about_us, R.id.privacy_policy, R.id.terms_and_conditions, R.id.donate}) {
            activity.findViewById(row).performClick();
            settle();
            assertNull(nextStartedActivity());
        }
        // Covers the donate row, which would show a dialog fragment instead of starting an
        // activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DonateDialog.TAG));
    }
}
