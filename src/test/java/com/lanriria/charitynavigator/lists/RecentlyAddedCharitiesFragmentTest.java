/*
 * One Robolectric test: with a saved login token, swiping a row in the recently added tab must
 * send a request that adds that charity, and My Charities must then list only it. The test reaches
 * the tab through drawer row 2 and the tab button, finds the DynamicListView by the tab's enum
 * name, and waits out the dismiss before checking the log and the screen.
 */
package com.lanriria.charitynavigator.lists;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.service.Host;
import com.lanriria.charitynavigator.utils.PreferenceUtils;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class RecentlyAddedCharitiesFragmentTest extends Host {

    @Test
    public void swipeAddsThatRowsCharityToMyCharities() {
        // A saved token lets the app treat the user as logged in, so the swipe's add goes to the
        // server.
        PreferenceUtils.saveToken(RuntimeEnvironment.getApplication(), "5f2b9c7e-user-example-token");
        MainActivity activity = launch();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        menu.performItemClick(menu.getChildAt(2), 2, 0);
        settle();
        activity.findViewById(R.id.lists_recently_added_charities).performClick();
        settle();
        Fragment lists = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        DynamicListView list = (DynamicListView) lists.getChildFragmentManager()
                .findFragmentByTag(ListsContentFragment.Type.RECENTLY_ADDED.name()).getView().findViewById(R.id.list);
        // Clearing the log makes get(0) below the first request the swipe sends.
        api.clearRequests();

        // The second charity (below the header row): Zennick Community Pantry.
        list.dismiss(1);
        // Advances the main looper two seconds so the dismiss animation ends and its callback
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();

        assertTrue(api.getRequests().toString(), api.getRequests().get(0).startsWith("POST /charities/?"));
        // Drawer row 1 is My Charities. Zennick must be listed there and Amberlow, the first
        // charity in the tab, must not.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        settle();
        String screen = screen(activity);
        assertTrue(screen, screen.contains("Zennick Community Pantry") && !screen.contains("Amberlow"));
    }
}
