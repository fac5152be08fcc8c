package com.lanriria.charitynavigator.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.google.gson.Gson;
import com.lanriria.charitynavigator.DetailsActivity;
import com.lanriria.charitynavigator.MainActivity;
import com.lanriria.charitynavigator.api.Charity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;

import apistub.ApiServer;

/**
 * The host's part that Robolectric leaves undone: runs each service intent the app starts through
 * RequestService, opens the activities it starts, and lets the main looper deliver the result
 * broadcasts. Each test gets its own API stand-in, and the app's endpoint setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        api = ApiServer.start(new File(System.getProperty("api.data", "stubs/data.json")));
        System.setProperty("api.endpoint", api.getEndpoint());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Starts the app from its launcher activity.
     */
    protected static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the started services and delivers their broadcasts until none is left.
     */
    public static void settle() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            RequestService service = Robolectric.buildService(RequestService.class, intent).create().get();
            service.onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next intent that the app started for an activity, or null.
     */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the next activity that the app started, as the OS would, and settles.
     */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The OS hands the intent over in a Parcel.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(type.getClassLoader());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Opens the details of the charity read from the JSON, as a tap on it in a list does.
     */
    public static DetailsActivity openCharity(String json) {
        Charity charity = new Gson().fromJson(json, Charity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .setAction("ACTION_CHARITY_DETAILS")
                .putExtra("title", charity.getName())
                .putExtra("details_data", charity);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        settle();
        return details;
    }

    /**
     * Taps the row at the list position (header rows count).
     */
    public static void click(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /**
     * The screen in the activity's content container.
     */
    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The action bar's menu (AppCompat keeps it in the decor's Toolbar).
     */
    public static Menu actionBarMenu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.getWindow().getDecorView()
                .findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Submits the query in the search box of the activity's action bar.
     */
    public static void submitSearch(Activity activity, String query) {
        ((SearchView) MenuItemCompat.getActionView(actionBarMenu(activity).findItem(R.id.search)))
                .setQuery(query, true);
        settle();
    }

    /**
     * What the screen shows: the title, then each visible text, one a line.
     */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        CharSequence title = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        text.append(title);
        appendTexts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
