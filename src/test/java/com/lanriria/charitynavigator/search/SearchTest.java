/*
 * Drives the app's search end to end against the stub API that Host starts for each test. Each
 * flow submits a query in an action bar search box, and Host.settle runs the started request
 * services and idles the main looper, so results are in place before a test reads them. Tests then
 * operate the filter screen, paging, retry and lifecycle changes. The helpers read back what the
 * screen lists and the query string of the last /search/ request. Both the request sent and the
 * rows shown are checked.
 */
package com.lanriria.charitynavigator.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search from the main screen's action bar, its results, paging, errors and the filter screen.
 */
public class SearchTest extends Host {

    /** Submits the query in the main screen's search box and opens the search screen. */
    private static DetailsActivity search(String query) {
        // The submitted search starts DetailsActivity from MainActivity; open takes that started
        // intent, checks its class, passes it through a Parcel as the OS would, builds the
        // activity and settles.
        submitSearch(launch(), query);
        return open(DetailsActivity.class);
    }

    /** Submits the query in the main screen's search box and builds the search screen. */
    private static ActivityController<DetailsActivity> searchScreen(String query) {
        // Unlike search, this keeps the controller so a test can pause, stop or recreate the
        // screen; the intent is used as started, with no Parcel round trip.
        submitSearch(launch(), query);
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, nextStartedActivity()).setup();
        // Without settling, the first page request queued during setup would not have run, and the
        // list would still be empty.
        settle();
        return controller;
    }

    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Counting starts after the header rows, so index 0 is the first charity; getCount
        // includes headers, which keeps the loop end right.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((Charity) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** The query of the last /search/ request. */
    private Map<String, String> lastSearch() {
        Map<String, String> query = new HashMap<>();
        for (String request : api.getRequests()) {
            if (request.startsWith("GET /search/?")) {
                query.clear();
                for (String pair : request.substring("GET /search/?".length()).split("&")) {
                    // The limit of 2 keeps any later '=' inside the value; a pair without '=' maps
                    // to "". For "GET /search/?term=pantry&rated=2" the map is {term=pantry,
                    // rated=2}.
                    String[] parts = pair.split("=", 2);
                    query.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
            }
        }
        return query;
    }

    private static void openFilter(DetailsActivity activity) {
        actionBarMenu(activity).performIdentifierAction(R.id.filter, 0);
        // Idling runs the work the menu action posted, so the filter views exist before the test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    private static void choose(Activity activity, int id, String text) {
        Spinner spinner = spinner(activity, id);
        // Selecting by label keeps tests independent of the order of the spinner's entries.
        spinner.setSelection(((ArrayAdapter) spinner.getAdapter()).getPosition(text));
    }

    private static CheckBox ratedOnly(Activity activity) {
        return (CheckBox) activity.findViewById(R.id.filter_rated_only);
    }

    @Test
    public void searchShowsResultsAndOpensTheTappedCharity() {
        DetailsActivity activity = search("community");

        assertEquals("community", lastSearch().get("term"));
        // With no filter applied, the search sends rated=2; choosing rated-only sends 1 instead.
        assertEquals("2", lastSearch().get("rated"));
        assertEquals(20, rows(activity).size());
        assertTrue(screen(activity).contains("Aldermere Community Pantry"));

        ListView list = (ListView) activity.findViewById(R.id.list);
        // Tapping list position 2 must open rows index 1, which holds when the list has one header
        // row.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent details = nextStartedActivity();
        assertEquals("ACTION_CHARITY_DETAILS", details.getAction());
        assertEquals(rows(activity).get(1), details.getStringExtra("title"));
    }

    @Test
    public void filterSendsTheChosenKeysAndNarrowsTheRows() {
        DetailsActivity activity = search("community");
        openFilter(activity);
        // The action bar is hidden while the filter screen shows, and shows again once the
        // filtered search runs.
        assertFalse(activity.getSupportActionBar().isShowing());

        ratedOnly(activity).setChecked(true);
        choose(activity, R.id.filter_rating, "3 stars");
        choose(activity, R.id.filter_scope, "National");
        activity.findViewById(R.id.search).performClick();
        settle();

        Map<String, String> query = lastSearch();
        assertEquals("community", query.get("term"));
        assertEquals("1", query.get("rated"));
        // Only the presence of the rating and scope keys is checked, not their values.
        assertTrue(query.containsKey("rating") && query.containsKey("scope"));
        assertEquals(Arrays.asList("Dellowby Community Arts Center", "Pellingham Community Housing Trust"),
                rows(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void noResultsShowNoCharities() {
        DetailsActivity activity = search("no such charity");

        assertTrue(rows(activity).isEmpty());
        assertTrue(screen(activity).contains("No charities"));
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPageAlsoAfterTheQueryIsRerun() {
        DetailsActivity activity = search("community");
        ListView list = (ListView) activity.findViewById(R.id.list);

        // Selecting the last position scrolls to the end, which asks for the next page at offset
        // 20; the stub's six more rows make 20 + 6 = 26.
        list.setSelection(list.getCount() - 1);
        settle();

        // The request log is the failure message, so a missing offset shows what was sent instead.
        assertTrue(api.getRequests().toString(), api.getRequests().toString().contains("offset=20"));
        assertEquals(26, rows(activity).size());

        // A rerun query starts a new list, which pages again from its first page.
        submitSearch(activity, "community");
        assertEquals(20, rows(activity).size());
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(26, rows(activity).size());
    }

    @Test
    public void aPageLoadingWhileTheScreenStopsIsNotAskedForTwice() {
        ActivityController<DetailsActivity> controller = searchScreen("community");
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        list.setSelection(list.getCount() - 1);
        // Idling alone leaves the started page request unrun, so it is still loading when the
        // screen stops.
        shadowOf(Looper.getMainLooper()).idle();
        // Another screen comes up while the second page loads: the state is saved, the list stays.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Settling here runs that request while the screen is stopped.
        settle();
        controller.start().resume();
        // The first scroll takes in the arrived page, the second asks for the next one.
        list.setSelection(list.getCount() - 1);
        settle();
        list.setSelection(list.getCount() - 1);
        settle();
        // 26 means the second page was added once; a repeated request would give 32.
        assertEquals(26, rows(controller.get()).size());
    }

    @Test
    public void failedFirstPageOffersRetry() {
        // With the stub unavailable, the first page fails and the screen shows the connection
        // error with a retry button.
        api.setAvailable(false);
        DetailsActivity activity = search("community");
        assertTrue(screen(activity).contains("Connection error"));

        api.setAvailable(true);
        activity.findViewById(R.id.btn_retry).performClick();
        settle();
        assertEquals(20, rows(activity).size());
    }

    @Test
    public void newQueryFromTheScreensBoxDropsTheFiltersAndCollapsingCloses() {
        DetailsActivity activity = search("community");
        openFilter(activity);
        choose(activity, R.id.filter_states, "WA");
        activity.findViewById(R.id.search).performClick();
        settle();
        // The WA state filter leaves 4 of the community results.
        assertEquals(4, rows(activity).size());

        submitSearch(activity, "pantry");
        assertEquals("pantry", lastSearch().get("term"));
        assertEquals("2", lastSearch().get("rated"));
        // A query typed into the box after filtering goes out without the state key and with rated
        // back at 2.
        assertFalse(lastSearch().containsKey("state"));

        // Collapsing the search view finishes the search screen.
        MenuItemCompat.collapseActionView(actionBarMenu(activity).findItem(R.id.search));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenFiltersComeBackOnReopenAndAcrossRecreation() {
        ActivityController<DetailsActivity> controller = searchScreen("community");
        openFilter(controller.get());
        ratedOnly(controller.get()).setChecked(true);
        choose(controller.get(), R.id.filter_scope, "Local");
        controller.get().findViewById(R.id.search).performClick();
        settle();

        openFilter(controller.get());
        // Cancelling leaves the previously applied filters in place, as the reopened filter screen
        // shows.
        controller.get().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openFilter(controller.get());
        assertTrue(ratedOnly(controller.get()).isChecked());
        assertEquals("Local", spinner(controller.get(), R.id.filter_scope).getSelectedItem());

        // Recreated while the filter screen shows, then searching with a changed state.
        choose(controller.get(), R.id.filter_states, "WA");
        // Recreated with a state chosen but not yet searched; the search afterwards sends WA, so
        // the unsent choice survived.
        controller.recreate();
        settle();
        controller.get().findViewById(R.id.search).performClick();
        settle();
        // rated=1 is the rated-only box applied earlier, kept through the recreation.
        assertEquals("1", lastSearch().get("rated"));
        assertEquals("WA", lastSearch().get("state"));
        assertEquals(Arrays.asList("Aldermere Community Pantry", "Ivelmoor Community Pantry",
                "Quarrowby Community Pantry", "Zennick Community Pantry"), rows(controller.get()));

        // A second recreation keeps both the four filtered rows and the chosen state.
        controller.recreate();
        settle();
        assertEquals(4, rows(controller.get()).size());
        openFilter(controller.get());
        assertEquals("WA", spinner(controller.get(), R.id.filter_states).getSelectedItem());
    }

    @Test
    public void switchingNearbyOffClearsTheZip() {
        DetailsActivity activity = search("community");
        openFilter(activity);
        Switch nearby = (Switch) activity.findViewById(R.id.filter_nearby_charities);
        EditText zip = (EditText) activity.findViewById(R.id.filter_zip);

        nearby.setChecked(true);
        zip.setText("99210");
        activity.findViewById(R.id.search).performClick();
        settle();
        // Turning nearby on lets the zip go out as the zip key, narrowing the rows to 4.
        assertEquals("99210", lastSearch().get("zip"));
        assertEquals(4, rows(activity).size());

        openFilter(activity);
        // Looked up again so the assertions read the views of the reopened filter screen.
        nearby = (Switch) activity.findViewById(R.id.filter_nearby_charities);
        zip = (EditText) activity.findViewById(R.id.filter_zip);
        assertEquals("99210", zip.getText().toString());
        nearby.setChecked(false);
        // Switching nearby off empties the zip and disables its field, so no stale zip can be
        // sent.
        assertEquals("", zip.getText().toString());
        assertFalse(zip.isEnabled());
    }
}
