/*
 * Exercises the charity details screen, reached either from a dashboard topic or from a Lists tab,
 * through the requests it sends, its cards' text and widgets, its revenue bar chart, tabbed pager,
 * map page, glossary dialog, contact buttons, advisory banners and its behaviour on failure and
 * recreation. For the whole class the geocoder is replaced by a shadow that answers only addresses
 * a test registered. Before each test that registry is emptied and AsyncTask work is set to run on
 * the calling thread, so map lookups finish inside the click that starts them. Most tests open the
 * same two-star animal charity and read its screen through the host's screen() text.
 */
package com.lanriria.charitynavigator.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.charitynavigator.mobile.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.neochart.BarChart;
import com.lanriria.neochart.FloatSeries;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Config(shadows = CharityDetailsFragmentTest.ShadowAddressBook.class)
public class CharityDetailsFragmentTest extends Host {

    /**
     * The host's geocoder: answers the addresses a test put in, and nothing else.
     */
    @Implements(Geocoder.class)
    public static class ShadowAddressBook {
        /**
         * Static, so the shadow and the tests share it; runMapLookupsInPlace clears it before each
         * test.
         */
        static final Map<String, Address> ADDRESSES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // The name must equal a key exactly; an unknown name gives an empty list, not null,
            // and at most one address comes back whatever maxResults asks for.
            List<Address> found = new ArrayList<>();
            if (ADDRESSES.containsKey(locationName)) {
                found.add(ADDRESSES.get(locationName));
            }
            return found;
        }
    }

    @Before
    public void runMapLookupsInPlace() {
        ShadowAddressBook.ADDRESSES.clear();
        // A direct executor runs an AsyncTask's background work at once on the thread that starts
        // it, so a geocoding task completes within the call that launches it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Dashboard, hot topic "Caring for Animals", then a tap on the given row of its charities.
     */
    private static void tapAnimalCharity(int row) {
        // launch() shows the dashboard, whose topic list position 1 is the animal topic.
        MainActivity main = launch();
        AbsListView topics = (AbsListView) main.findViewById(R.id.list);
        // A null view is enough: performItemClick hands the position to the list's listener.
        topics.performItemClick(null, 1, 0);
        DetailsActivity topic = open(DetailsActivity.class);
        AbsListView charities = (AbsListView) topic.findViewById(R.id.list);
        charities.performItemClick(null, row, 0);
    }

    /** Bramblewood Animal Haven (EIN 001000004, orgid 9004, two stars). */
    private static DetailsActivity openBramblewood() {
        // Row 1 of the animal topic's charity list is the two-star charity the tests expect.
        tapAnimalCharity(1);
        return open(DetailsActivity.class);
    }

    /** Lists, the given tab, its first row, then "Show charity". */
    private static DetailsActivity showCharityFromLists(int tab, String tag) {
        MainActivity main = launch();
        ((AbsListView) main.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        settle();
        main.findViewById(tab).performClick();
        settle();
        Fragment lists = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Each tab's list lives in a child fragment of the Lists screen, found by the tag passed
        // in.
        AbsListView list = (AbsListView) lists.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
        list.performItemClick(null, 1, 0);
        DetailsActivity about = open(DetailsActivity.class);
        // Row 1 opens a details screen for the list entry; its show-charity button opens the
        // charity itself.
        about.findViewById(R.id.show_charity).performClick();
        return open(DetailsActivity.class);
    }

    /** Whether the app asked the stand-in for path with the given query parameter. */
    private boolean requested(String path, String parameter) {
        // A request matches when it starts with "GET path?" and its &-separated query pairs
        // include parameter exactly, so "GET /revenue-history/?ID=9004" matches
        // ("/revenue-history/", "ID=9004") while a pair ID=90041 would not.
        for (String request : api.getRequests()) {
            if (request.startsWith("GET " + path + "?") && Arrays.asList(
                    request.substring(request.indexOf('?') + 1).split("&")).contains(parameter)) {
                return true;
            }
        }
        return false;
    }

    private static int backgroundColor(View view) {
        Drawable background = view.getBackground();
        // A GradientDrawable is read through its color state list's default color, anything else
        // as a ColorDrawable; other drawable kinds fail the cast and the test.
        return background instanceof GradientDrawable
                ? ((GradientDrawable) background).getColor().getDefaultColor()
                : ((ColorDrawable) background).getColor();
    }

    private static Marker onlyMarker(DetailsActivity details) {
        Fragment screen = details.getSupportFragmentManager().findFragmentById(R.id.content);
        // Scans the pager's child fragments for the map page; the map fragment sits one level
        // deeper, in that page's own child manager.
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page instanceof CharityMapFragment) {
                SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.content);
                List<Marker> markers = map.getMap().getMarkers();
                // More than one marker fails; none gives null, so callers can assert a missing
                // position.
                assertTrue(markers.toString(), markers.size() <= 1);
                return markers.isEmpty() ? null : markers.get(0);
            }
        }
        // A missing map page fails the test rather than returning null, which would read as no
        // marker.
        throw new AssertionError("no map page");
    }

    @Test
    public void ratedDetailsShowEveryCardAndTabs() {
        DetailsActivity details = openBramblewood();

        // The organization is fetched by EIN and its revenue history by orgid, each checked as an
        // exact query pair.
        assertTrue(api.getRequests().toString(), requested("/organizations/", "ein=001000004"));
        assertTrue(api.getRequests().toString(), requested("/revenue-history/", "ID=9004"));
        String screen = screen(details);
        // Screen text follows view order: the title, the three tabs, then the header card.
        assertTrue(screen, screen.startsWith("Bramblewood Animal Haven\nMetrics\nOverview\nMap\n"
                + "Bramblewood Animal Haven\nA safe place for every stray\n9 Meadow Lane\nAustin, TX\n"
                + "EIN: 00-1000004\nAdd to My Charities\n"));
        assertEquals(2f, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0f);
        assertTrue(screen, screen.contains("\nGovernment grants 12.0%\n"));
        assertTrue(screen, screen.contains("\nProgram expenses 84.5%\n"));
        assertTrue(screen, screen.contains("\nFundraising efficiency (?)\n$0.07\n"));
        assertTrue(((CheckBox) details.findViewById(R.id.independent_voting_board_members)).isChecked());
        assertTrue(((CheckBox) details.findViewById(R.id.key_staff_listed)).isChecked());
        assertTrue(screen, screen.contains("\nOverall score\n71.30 pts.\n---\n100.0 pts\n"
                + "Financial · Accountability & Transparency\n66.00 pts.\n82.00 pts.\n"
                + "Board Leadership\nAda Pennick\nBoard Chair\nCEO\nLuis Carvallo\nExecutive Director\n"
                + "Mission\nBramblewood shelters, treats and rehomes abandoned dogs and cats and runs low-cost spay clinics.\n"));
        // The circular chart's progress is the overall score over its 100-point maximum: 71.30 /
        // 100 = 0.713.
        assertEquals(0.713f, ((HoloCircularProgressBar) details.findViewById(R.id.overall_score_chart)).getProgress(), 1e-6f);
        assertTrue(screen, screen.contains("\nTotal primary revenue (?)\n$1,229,600\n"));

        // The revenue history chart: one year label per tax year, two bars a year.
        final List<String> labels = new ArrayList<>();
        // A one-element array lets the anonymous Canvas count bars, since a captured local must be
        // effectively final.
        final int[] bars = {0};
        ((BarChart) details.findViewById(R.id.revenue_expenses_trend)).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }

            @Override
            public void drawRect(android.graphics.RectF rect, Paint paint) {
                bars[0]++;
            }
        });
        assertEquals(Arrays.asList("2010", "2011", "2012", "2013", "2014"), labels);
        // Five tax years at two bars each gives 10 rectangles.
        assertEquals(10, bars[0]);

        // Tab taps and swipes keep the highlight on the shown page.
        View metrics = details.findViewById(R.id.metrics);
        View overview = details.findViewById(R.id.overview);
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
        assertTrue(metrics.isSelected());
        // Clicking Overview moves the pager to page 1 and moves the selected state with it.
        overview.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(overview.isSelected());
        assertFalse(metrics.isSelected());
        // Changing the page directly, as a swipe does, moves the selection back to Metrics.
        pager.setCurrentItem(0);
        assertTrue(metrics.isSelected());
        assertFalse(overview.isSelected());
    }

    @Test
    public void checkBoxCodesAndEmptyPieRows() {
        DetailsActivity details = openBramblewood();

        // 1 passed, 0 failed (independentaudit), 2 not applicable (form990_status).
        CheckBox passed = (CheckBox) details.findViewById(R.id.independent_voting_board_members);
        CheckBox failed = (CheckBox) details.findViewById(R.id.audited_financials_prepared_by_independent_accountant);
        CheckBox notApplicable = (CheckBox) details.findViewById(R.id.form_990);
        assertTrue(passed.isChecked());
        // A passed item has a zero background color; failed and not-applicable items differ only
        // in their two background colors.
        assertEquals(0, backgroundColor(passed));
        assertFalse(failed.isChecked());
        assertEquals(0xFFE53935, backgroundColor(failed));
        assertFalse(notApplicable.isChecked());
        assertEquals(0xFFBDBDBD, backgroundColor(notApplicable));

        // Membership dues are 0: their legend row is hidden, the others show.
        assertEquals(View.GONE, details.findViewById(R.id.contributions_membership_duess).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.contributions_related_orgs).getVisibility());
    }

    @Test
    public void mapShowsMarkerAtGeocodedAddress() {
        Address address = new Address(Locale.US);
        address.setLatitude(30.25);
        address.setLongitude(-97.75);
        // The key must equal the location name the screen passes to the geocoder; any other
        // spelling yields no address and no marker.
        ShadowAddressBook.ADDRESSES.put("9 Meadow Lane, Austin", address);
        DetailsActivity details = openBramblewood();

        // The map tab brings up its page; with lookups run in place the marker exists after
        // settle().
        details.findViewById(R.id.map).performClick();
        settle();

        assertTrue(details.findViewById(R.id.map).isSelected());
        Marker marker = onlyMarker(details);
        assertEquals("Bramblewood Animal Haven", marker.getTitle());
        assertEquals(30.25, marker.getPosition().latitude, 0);
        assertEquals(-97.75, marker.getPosition().longitude, 0);
        // The map page also prints the marker's title and coordinates, so they appear in the
        // screen text.
        assertTrue(screen(details).contains("\nBramblewood Animal Haven (30.25, -97.75)"));
    }

    @Test
    public void mapWithoutAddressSaysSo() {
        DetailsActivity details = openBramblewood();

        details.findViewById(R.id.map).performClick();
        settle();

        // Nothing was registered, so the geocoder returns an empty list, no marker is placed and a
        // toast says so.
        assertNull(onlyMarker(details));
        assertEquals("Unable to show position", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoButtonOpensGlossaryUntilClosed() throws Exception {
        DetailsActivity details = openBramblewood();

        details.findViewById(R.id.whistleblower_policy_info).performClick();
        settle();

        // The glossary dialog takes the content container and is added to the back stack, giving
        // one entry while it shows.
        Fragment dialog = details.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(String.valueOf(dialog), dialog instanceof InformationDialog);
        assertEquals(1, details.getSupportFragmentManager().getBackStackEntryCount());
        WebView page = (WebView) dialog.getView().findViewById(R.id.web_view);
        assertEquals("http://www.nonprofit-ratings.example/index.cfm?bay=glossary.word&gid=54&print=1&clean=1",
                shadowOf(page).getLastLoadedUrl());

        // The page finishes: its HTML comes back through the bridge, on the bridge's own thread,
        // and a restyled copy is shown. That copy finishing asks for nothing more.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Finishing the glossary page makes the client load a javascript: URL that hands the
        // page's HTML to the HTMLOUT bridge.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        final Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        // The bridge's class need not be public, so processHTML is found by reflection and made
        // accessible.
        final Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        Thread bridgeThread = new Thread(() -> {
            try {
                processHtml.invoke(bridge, "<html><head></head><body>Whistleblower policy</body></html>");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        bridgeThread.start();
        // join() waits for the call to end; the main looper is idled afterwards so whatever the
        // bridge handed to the main thread runs before the load is checked.
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadData().data.startsWith("<html><head><style"));
        // lastUrl is cleared so the null check below shows the data page's finish loaded nothing,
        // rather than seeing the earlier javascript: URL.
        ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
        client.onPageFinished(page, "data:text/html,");
        assertNull(shadowOf(page).getLastLoadedUrl());

        // Closing pops the back stack, putting the details fragment back in the container.
        dialog.getView().findViewById(R.id.close).performClick();
        settle();

        assertEquals(0, details.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CharityDetailsFragment);
    }

    @Test
    public void phoneAndEmailHandOver() {
        DetailsActivity details = openBramblewood();

        details.findViewById(R.id.phone).performClick();
        // nextStartedActivity() takes the intent each button started, in order.
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(555) 010-0100", dial.getData().toString());
        details.findViewById(R.id.email).performClick();
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getData().toString());

        // No mail app installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.email).performClick();
        assertEquals("You don't have any email client", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.phone).performClick();
        assertEquals("You don't have any phone app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannersForDonorAdvisoryAndWatchList() {
        // The first donor-advisory entry shows its banner, and its score, rating and charts are
        // hidden.
        DetailsActivity advisory = showCharityFromLists(R.id.lists_donor_advisory, "DONOR_ADVISORY");
        String screen = screen(advisory);
        assertTrue(screen, screen.startsWith("Olvane Children's Promise Fund\nThis charity has a Donor Advisory\nMetrics\n"));
        assertFalse(screen, screen.contains("Overall score"));
        assertEquals(View.GONE, advisory.findViewById(R.id.rating).getVisibility());
        assertEquals(View.GONE, advisory.findViewById(R.id.financial_and_accountability_charts).getVisibility());

        // A watch-list charity gets its own banner but keeps its score.
        DetailsActivity watched = showCharityFromLists(R.id.lists_watch_list, "WATCH_LIST");
        screen = screen(watched);
        assertTrue(screen, screen.startsWith("Corriden Health Outreach\nThis charity is on the Watch List\nMetrics\n"));
        assertTrue(screen, screen.contains("\nOverall score\n82.00 pts.\n"));

        // Tapping the banner closes the details activity.
        watched.findViewById(R.id.banner).performClick();
        assertTrue(watched.isFinishing());
    }

    @Test
    public void revenueHistoryKeyIsIdInATurkishLocaleToo() {
        Locale locale = Locale.getDefault();
        // Java's default-locale case mapping in Turkish turns i into a dotted capital, so this
        // checks the revenue-history query key still comes out as ID.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            openBramblewood();
        } finally {
            // Restored in finally so a failure cannot leave the locale changed for later tests;
            // the request check runs afterwards since the requests stay recorded.
            Locale.setDefault(locale);
        }
        assertTrue(api.getRequests().toString(), requested("/revenue-history/", "ID=9004"));
    }

    @Test
    public void serverDownEndsTheLoading() {
        tapAnimalCharity(1);
        // The api is turned off after the charity tap but before open() brings the details screen
        // up, so the details screen's own requests fail.
        api.setAvailable(false);
        DetailsActivity details = open(DetailsActivity.class);

        // On failure the loading view is hidden and the tabs never appear.
        assertEquals(View.GONE, details.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void smallRevenuesStayInsideTheChart() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        FloatSeries revenue = new FloatSeries();
        revenue.addValue(0.5f);
        revenue.addValue(0.25f);
        chart.addSeries(revenue);
        // Laid out 200 by 100, so bar heights scale against 100 pixels.
        chart.layout(0, 0, 200, 100);
        final List<RectF> bars = new ArrayList<>();
        chart.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // Each RectF is copied so later draws cannot change what was recorded.
                bars.add(new RectF(rect));
            }
        });
        // The highest bar leaves the 10% headroom: 100 * 0.5 / 0.55.
        assertEquals(90f, bars.get(0).height(), 0f);
        // 100 * 0.5 / 0.55 is about 90.9 and 100 * 0.25 / 0.55 about 45.45; the expected heights
        // are those values cut to whole pixels.
        assertEquals(45f, bars.get(1).height(), 0f);
    }

    @Test
    public void keepsDataAcrossRecreationWithoutRequests() {
        tapAnimalCharity(1);
        // The details activity is built by hand from the intent the click started, so the
        // controller can recreate it.
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, nextStartedActivity()).setup();
        settle();
        controller.get().findViewById(R.id.overview).performClick();
        String before = screen(controller.get());
        // Cleared so only requests made after recreation are counted.
        api.clearRequests();

        // After recreation no request is sent, and the screen, with Overview still selected,
        // matches the one before.
        controller.recreate();
        settle();

        assertEquals(new ArrayList<String>(), api.getRequests());
        assertEquals(before, screen(controller.get()));
        assertTrue(controller.get().findViewById(R.id.overview).isSelected());
    }

    @Test
    public void unknownEinStaysLoading() {
        // openCharity starts the details screen for a charity built from this JSON, whose EIN and
        // orgid the api does not know.
        DetailsActivity details = openCharity(
                "{\"ein\":\"009999999\",\"orgid\":9999,\"overallrtg\":3,\"charity_name\":\"Nobody\"}");

        // Only two requests go out; the screen stays loading, with no tabs and no Metrics.
        assertEquals(2, api.getRequests().size());
        assertEquals(View.VISIBLE, details.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tabs).getVisibility());
        assertFalse(screen(details).contains("Metrics"));
    }
}
