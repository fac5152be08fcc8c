package com.lanriria.charitynavigator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.charitynavigator.mobile.R;
import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;

/**
 * The app's start under Robolectric (not one of the tests): launches MainActivity against the API
 * stand-in and prints what the screen shows, then again with the drawer menu open. Run it with the
 * README's start command.
 */
public class StartApp extends Host {

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("API stand-in: " + api.getEndpoint());
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        System.out.println(screen(activity));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- with the drawer menu open ----");
        System.out.println(screen(activity));
    }
}
