/*
 * Robolectric tests of the Lists section reached from the drawer and its four tabs: top ten, donor
 * advisory, watch list and recently added. Each tab is a child fragment tagged with the tab name.
 * Tests open the section with openLists, get a tab's ListView through list, tap rows and follow
 * the DetailsActivity each tap starts. They check the screen text, the type of fragment shown and
 * the request lines in api. Watch list tests also cover article links that start a browser intent
 * and articles found for a charity reached by search. Two tests recreate activities and check that
 * saved rows return without new row requests.
 */
package com.lanriria.charitynavigator.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.google.gson.Gson;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.api.Article;
import com.lanriria.charitynavigator.charity.CharityDetailsFragment;
import com.lanriria.charitynavigator.charity.UnratedCharityDetailsFragment;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class ListsFragmentTest extends Host {

    /**
     * Expected opening of the top ten tab: list titles, each followed by its description. It stops
     * at the third title, so the third description is not checked.
     */
    private static final String TOP_TEN_LISTS = "Ten Charities with the Lowest Overhead\n"
            + "Rated charities that spend the smallest share of their budgets on administration and fundraising.\n"
            + "Ten Four-Star Charities Worth Knowing\n"
            + "Charities that earned our highest rating year after year.\n"
            + "Ten Charities Leaning on Government Grants\n";

    @Test
    public void topTenListOpensItsCharitiesAndTheirDetails() {
        MainActivity main = openLists(launch());
        String screen = screen(main);
        assertTrue(screen, screen.contains(TOP_TEN_LISTS));
        assertFalse(screen, screen.contains("Fighting Hunger at Home"));
        // Only the Top ten tab's list shows.
        assertFalse(screen, screen.contains("Olvane") || screen.contains("Corriden") || screen.contains("Amberlow"));

        click(list(main, "TOP_TEN"), 1);
        DetailsActivity topTen = open(DetailsActivity.class);
        assertTrue(content(topTen) instanceof TopTenListFragment);
        screen = screen(topTen);
        assertTrue(screen, screen.startsWith("Ten Four-Star Charities Worth Knowing\n"
                + "Charities that earned our highest rating year after year.\n"
                + "1\nVellmoor Food Alliance\nRating\n4\n2\nQuillfeather Literacy Circle\nRating\n4"));

        // Position 0 is the list's header, so position 2 is the charity ranked 2, Quillfeather
        // Literacy Circle.
        click((ListView) topTen.findViewById(R.id.list), 2);
        DetailsActivity details = open(DetailsActivity.class);
        assertTrue(content(details) instanceof CharityDetailsFragment);
        screen = screen(details);
        assertTrue(screen, screen.startsWith("Quillfeather Literacy Circle"));
        assertTrue(screen, screen.contains("EIN: 00-1000003"));
    }

    @Test
    public void donorAdvisoryShowsTheAdvisoryAndTheCharityWithItsBanner() {
        MainActivity main = openLists(launch());
        // A tab is switched by clicking its tab view, and settle lets that tab's rows load.
        main.findViewById(R.id.lists_donor_advisory).performClick();
        settle();
        String screen = screen(main);
        assertTrue(screen, screen.contains("Olvane Children's Promise Fund\nMiami, FL\nDonor Advisory\n"
                + "Fennick Veterans Aid Society\nPhoenix, AZ\nDonor Advisory"));
        // The top ten text disappears, so tabs replace one another on screen rather than stacking.
        assertFalse(screen, screen.contains("Ten Charities with the Lowest Overhead"));

        // With the header at 0, position 2 is the second advisory row, Fennick Veterans Aid
        // Society.
        click(list(main, "DONOR_ADVISORY"), 2);
        DetailsActivity advisory = open(DetailsActivity.class);
        assertTrue(content(advisory) instanceof DonorAdvisoryDetails);
        screen = screen(advisory);
        assertTrue(screen, screen.startsWith("Donor Advisory\nDonor Advisory: Fennick Veterans Aid Society\nShow charity"));
        // The advisory body is HTML loaded into a WebView, so it is read from Robolectric's record
        // of the last loadData call rather than from screen.
        String text = Shadows.shadowOf((WebView) advisory.findViewById(R.id.description)).getLastLoadData().data;
        assertTrue(text, text.startsWith("<p>Charity Guide has issued a Donor Advisory for Fennick"));
        assertTrue(text, text.contains("<hr><ul><b>About Donor Advisories</b><br/><p>A Donor Advisory means"));

        // "Show charity" opens the charity's own details, which must carry the advisory line under
        // its name.
        advisory.findViewById(R.id.show_charity).performClick();
        DetailsActivity details = open(DetailsActivity.class);
        screen = screen(details);
        assertTrue(screen, screen.startsWith("Fennick Veterans Aid Society\nThis charity has a Donor Advisory\n"));
    }

    @Test
    public void watchListGroupsArticlesByCharityAndOpensThemAndTheCharity() {
        MainActivity main = openLists(launch());
        main.findViewById(R.id.lists_watch_list).performClick();
        settle();
        ListView list = list(main, "WATCH_LIST");
        // One header row plus three charities that have articles.
        assertEquals(1 + 3, list.getCount());
        String screen = screen(main);
        // "Unrated" follows Marrowick, so that row shows no rating.
        assertTrue(screen, screen.contains("Corriden Health Outreach\nHalvren Relief Corps\nMarrowick Neighborhood Fund\nUnrated"));

        click(list, 1);
        DetailsActivity articles = open(DetailsActivity.class);
        assertTrue(content(articles) instanceof WatchListDetails);
        ListView articleList = (ListView) articles.findViewById(R.id.list);
        // 1 + 3 + 1: a header, three articles and a trailing row whose text ("The Watch List
        // collects news…") only shows after scrolling.
        assertEquals(1 + 3 + 1, articleList.getCount());
        screen = screen(articles);
        assertTrue(screen, screen.startsWith("Corriden Health Outreach\nWatch List articles about Corriden Health Outreach\n"
                + "Several of Corriden's mobile clinics"));
        // Selecting row 3 scrolls far enough for the last article and the trailing row to be laid
        // out, so screen can read them.
        articleList.setSelection(3);
        settle();
        screen = screen(articles);
        assertTrue(screen, screen.contains("The board named Nora Quill as executive director.\n\n\n"
                + "For more information: Staff\nCorriden Health Outreach\nThe Watch List collects news about charities"));

        // Position 2 is the second article. Its tap starts an ACTION_VIEW intent for the article's
        // link, not a screen in the app.
        click(articleList, 2);
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news/corriden-audit", browser.getDataString());

        articles.findViewById(R.id.show_charity).performClick();
        DetailsActivity details = open(DetailsActivity.class);
        screen = screen(details);
        assertTrue(screen, screen.startsWith("Corriden Health Outreach\nThis charity is on the Watch List\n"));
        assertTrue(screen, screen.contains("EIN: 00-1000005"));
    }

    @Test
    public void articleWithoutARatingOpensItsCharityAsUnrated() {
        // Gson builds an Article that has only a name, an EIN and a title, with no rating.
        Article article = new Gson().fromJson("{\"charity_name\":\"Marrowick Neighborhood Fund\","
                + "\"ein\":\"001000008\",\"cm_title\":\"Marrowick's books\"}", Article.class);
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the application context, not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for it to start.
        app.startActivity(new Intent(app, DetailsActivity.class)
                .setAction("ACTION_WATCH_LIST_CHARITY_DETAILS")
                .putExtra("title", article.getCharityName())
                .putExtra("details_data", article)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        DetailsActivity details = open(DetailsActivity.class);
        // The article has no rating, so the activity must pick the unrated details fragment.
        assertTrue(content(details) instanceof UnratedCharityDetailsFragment);
        String screen = screen(details);
        assertTrue(screen, screen.startsWith("Marrowick Neighborhood Fund\nThis charity is on the Watch List\n"
                + "Marrowick Neighborhood Fund\n640 Elm Court\nEIN: 00-1000008\n"));
    }

    @Test
    public void watchListedCharityFoundBySearchShowsItsArticlesByEin() {
        MainActivity main = launch();
        submitSearch(main, "Halvren");
        DetailsActivity search = open(DetailsActivity.class);
        click((ListView) search.findViewById(R.id.list), 1);
        // The activity is built by a controller from the started intent so the test can recreate
        // it below.
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, nextStartedActivity()).setup();
        settle();
        DetailsActivity articles = controller.get();

        assertTrue(content(articles) instanceof WatchListDetails);
        // The newest logged request must be the articles lookup carrying the charity's EIN as its
        // own parameter.
        String request = api.getRequests().get(api.getRequests().size() - 1);
        assertTrue(request, request.startsWith("GET /watch-list-articles/?") && request.contains("&ein=001000006&"));
        String screen = screen(articles);
        assertTrue(screen, screen.startsWith("Halvren Relief Corps\nWatch List articles about Halvren Relief Corps\n"
                + "Thousands of Halvren shelter kits waited six weeks for customs clearance.\n\n\n"
                + "For more information: Amy Chen, Harbor Times\n"
                + "A board member stepped down over a contract with a shipping firm."));

        // Recreated, the screen shows its saved articles without asking the server again.
        api.clearRequests();
        // The log was cleared above, so the empty-log check that follows covers only requests sent
        // after recreation.
        controller.recreate();
        settle();
        articles = controller.get();
        assertTrue(api.getRequests().toString(), api.getRequests().isEmpty());
        assertTrue(screen(articles).contains("A board member stepped down over a contract with a shipping firm."));

        // "Show charity" on the articles screen opens the charity's details with the watch list
        // line.
        articles.findViewById(R.id.show_charity).performClick();
        screen = screen(open(DetailsActivity.class));
        assertTrue(screen, screen.startsWith("Halvren Relief Corps\nThis charity is on the Watch List\n"));
    }

    @Test
    public void recentlyAddedIsPagedAndOpensDetails() {
        MainActivity main = openLists(launch());
        main.findViewById(R.id.lists_recently_added_charities).performClick();
        settle();
        String screen = screen(main);
        // The tab begins with a swipe hint row, then the first charity.
        assertTrue(screen, screen.contains("Swipe a charity to add it to My Charities\nAmberlow Community Garden Project\nEugene, OR\n"));
        assertFalse(screen, screen.contains("Ten Charities with the Lowest Overhead"));
        ListView list = list(main, "RECENTLY_ADDED");
        // One hint row plus a first page of 20.
        assertEquals(1 + 20, list.getCount());

        api.clearRequests();
        // Reaching the last row pages in the rest: one request with offset 20, after which the
        // list holds 1 + 26 rows.
        list.setSelection(list.getCount() - 1);
        settle();
        String request = api.getRequests().get(0);
        // The recently added rows come from list 178, the same list the dashboard's topic at
        // position 2 pages through.
        assertTrue(request, request.startsWith("GET /lists-orgs/?") && request.contains("listid=178")
                && request.contains("&offset=20&"));
        assertEquals(1 + 26, list.getCount());

        // Position 2 must open Zennick Community Pantry in the rated details fragment.
        click(list, 2);
        DetailsActivity details = open(DetailsActivity.class);
        assertTrue(content(details) instanceof CharityDetailsFragment);
        screen = screen(details);
        assertTrue(screen, screen.startsWith("Zennick Community Pantry"));
        assertTrue(screen, screen.contains("EIN: 00-1000125"));
    }

    @Test
    public void recreationKeepsTheRowsAndTheTabWithoutNewRowRequests() {
        // A controller-built MainActivity can be recreated. settle lets the dashboard load before
        // the drawer is used.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = openLists(controller.get());
        main.findViewById(R.id.lists_watch_list).performClick();
        settle();
        api.clearRequests();

        controller.recreate();
        settle();
        main = controller.get();
        // After recreation only article requests may go out. Any row list request would fail this
        // loop.
        for (String request : api.getRequests()) {
            assertTrue(request, request.startsWith("GET /article/"));
        }
        Fragment lists = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // All four tab fragments come back through the child fragment manager, not only the
        // visible one.
        assertEquals(4, lists.getChildFragmentManager().getFragments().size());
        // The selected tab survives recreation: watch list stays selected and top ten does not.
        assertTrue(main.findViewById(R.id.lists_watch_list).isSelected());
        assertFalse(main.findViewById(R.id.lists_top_ten).isSelected());
        String screen = screen(main);
        assertTrue(screen, screen.contains("Corriden Health Outreach\nHalvren Relief Corps\nMarrowick Neighborhood Fund"));
        assertFalse(screen, screen.contains("Ten Charities with the Lowest Overhead") || screen.contains("Olvane"));

        // Switching back to top ten after recreation must still show its lists and hide the watch
        // list rows.
        main.findViewById(R.id.lists_top_ten).performClick();
        settle();
        screen = screen(main);
        assertTrue(screen, screen.contains(TOP_TEN_LISTS));
        assertFalse(screen, screen.contains("Corriden"));
    }

    private static MainActivity openLists(MainActivity main) {
        // Drawer row 2 is the Lists entry. Its child view is passed, with 2 as both position and
        // id, and settle lets the section and its first tab load.
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        settle();
        return main;
    }

    private static ListView list(MainActivity main, String tab) {
        // Finds the Lists fragment in the content container, then the tab's child fragment by its
        // tag, and returns the list inside that fragment's view. This throws a
        // NullPointerException if that tab was never added or has no view yet.
        Fragment lists = main.getSupportFragmentManager().findFragmentById(R.id.content);
        return (ListView) lists.getChildFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.list);
    }
}
