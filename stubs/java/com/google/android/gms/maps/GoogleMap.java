/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android API (Play
 * services). Not the real library: no map is rendered. It keeps the markers it was given and
 * tells its SupportMapFragment to show them as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Runnable mOnMarkersChanged;

    GoogleMap(Runnable onMarkersChanged) {
        mOnMarkersChanged = onMarkersChanged;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mOnMarkersChanged.run();
        return marker;
    }

    /** Nothing is rendered, so the camera has nothing to move. */
    public void moveCamera(CameraUpdate update) {
    }

    /** Stand-in only: the markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    /** One line per marker: "<title> (lat, lng)". */
    String describeMarkers() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : mMarkers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker);
        }
        return text.toString();
    }
}
