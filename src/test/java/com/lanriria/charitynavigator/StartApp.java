package com.lanriria.charitynavigator;

import android.app.Activity;

import com.lanriria.charitynavigator.service.Host;

import org.junit.Test;

/**
 * The app's start under Robolectric (not one of the tests): launches MainActivity against the API
 * stand-in and prints what the screen shows. Run it with the README's start command.
 */
public class StartApp extends Host {

    @Test
    public void start() {
        Activity activity = launch();
        System.out.println("API stand-in: " + api.getEndpoint());
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        System.out.println(screen(activity));
    }
}
