/*
 * Robolectric tests for the details screen of a charity with no rating, run against the request
 * log that Host keeps in api. Most tests walk from the dashboard to the Mossbury shelter through
 * tapMossbury, or open a charity directly with openCharity. They then check the text that screen
 * collects, the visibility of views and the logged requests. The helper requested parses those
 * logged lines, so its checks depend on their "METHOD path?query" form. The last test only
 * round-trips an Organization through a Parcel and opens no activity.
 */
package com.lanriria.charitynavigator.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.AbsListView;

import com.charitynavigator.mobile.R;
import com.google.gson.Gson;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.charitynavigator.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

public class UnratedCharityDetailsFragmentTest extends Host {

    /**
     * Opening of the shelter's expected screen text: the title, then the name, street and EIN as
     * the card shows them. Tests append the rest, which depends on whether the EIN is in My
     * Charities ("Added to" or "Add to").
     */
    private static final String MOSSBURY = "Mossbury Community Animal Shelter\n"
            + "Mossbury Community Animal Shelter\n184 Main Street\nEIN: 00-1000113\n";

    /**
     * Dashboard, hot topic "Caring for Animals", then a tap on Mossbury (unrated, EIN 001000113).
     */
    private static void tapMossbury() {
        MainActivity main = launch();
        ((AbsListView) main.findViewById(R.id.list)).performItemClick(null, 1, 0);
        DetailsActivity topic = open(DetailsActivity.class);
        ((AbsListView) topic.findViewById(R.id.list)).performItemClick(null, 3, 0);
    }

    /** Whether the app asked the stand-in for path with the given query parameter. */
    private boolean requested(String path, String parameter) {
        // A line matches only with the exact prefix "GET " + path + "?" and the parameter as one
        // whole '&'-separated piece of the query. For example, "GET
        // /organizations/?ein=001000113&x=1" splits into "ein=001000113" and "x=1" and returns
        // true, while "ein=0010001130" would not match.
        for (String request : api.getRequests()) {
            if (request.startsWith("GET " + path + "?") && Arrays.asList(
                    request.substring(request.indexOf('?') + 1).split("&")).contains(parameter)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unratedDetailsShowRegistryCard() {
        // The EIN is put in My Charities before the screen opens, so the card must read "Added to
        // My Charities" and the add button must be selected.
        PreferenceUtils.addMyCharityData(RuntimeEnvironment.getApplication(),
                new LinkedHashSet<>(Collections.singleton("001000113")));
        tapMossbury();
        DetailsActivity details = open(DetailsActivity.class);

        // The whole request log is the assertion message, so a failure shows what was asked
        // instead.
        assertTrue(api.getRequests().toString(), requested("/organizations/", "ein=001000113"));
        // The full screen text must match exactly, so any added, removed or reordered view on the
        // card breaks this check.
        assertEquals(MOSSBURY + "Added to My Charities\n"
                + "D20\nAnimals\nAnimal Protection and Welfare\nCharitable Organization\n501(c)(3)\n"
                + "Organization that receives support from the general public\nContributions are deductible\n"
                + "Independent\nUnconditional Exemption\n2000-03\nDecember\n990 (all other) or 990EZ return\n"
                + "$ 1264400.00\nFY2014\nMossbury Community Animal Shelter", screen(details));
        assertTrue(details.findViewById(R.id.add_to_my_charity).isSelected());
        assertEquals(View.GONE, details.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void keepsDataAcrossRecreationWithoutRequests() {
        tapMossbury();
        // The activity is built by a controller from the started intent, rather than with open, so
        // the test can recreate it later.
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, nextStartedActivity()).setup();
        settle();
        String before = screen(controller.get());
        // My Charities is not seeded here, so the button text reads "Add to My Charities".
        assertTrue(before, before.startsWith(MOSSBURY + "Add to My Charities\nD20\n"));
        // Clearing the log makes the later check count only the requests sent after recreation.
        api.clearRequests();

        controller.recreate();
        settle();

        // An empty log shows the recreated screen restored its data from saved state instead of
        // fetching it again, and its text must equal the text before.
        assertEquals(new ArrayList<String>(), api.getRequests());
        assertEquals(before, screen(controller.get()));
    }

    @Test
    public void unknownEinStaysLoading() {
        // No rating field: the charity counts as unrated.
        DetailsActivity details = openCharity(
                "{\"ein\":\"009999999\",\"charity_name\":\"Nobody\"}");

        // Only the single lookup for the EIN is sent. For an EIN the server does not know, the
        // loading view stays and the content never shows.
        assertEquals(1, api.getRequests().size());
        assertEquals(View.VISIBLE, details.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.charity_content).getVisibility());
    }

    @Test
    public void organizationWithoutARatingKeepsMinusOneThroughAParcel() {
        // The JSON has no rating field, and the check is that getOverallRating reads -1 after the
        // parcel write and read.
        Organization organization = new Gson().fromJson(
                "{\"ein\":\"009999999\",\"charity_name\":\"Nobody\"}", Organization.class);
        Parcel parcel = Parcel.obtain();
        organization.writeToParcel(parcel, 0);
        // The read must start from the beginning. Without rewinding, createFromParcel would read
        // from where writing ended.
        parcel.setDataPosition(0);
        assertEquals(-1, Organization.CREATOR.createFromParcel(parcel).getOverallRating());
        // Returns the parcel to Android's pool once the test is done with it.
        parcel.recycle();
    }
}
