/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android API (Play
 * services). Not the real library: a marker placed by the stand-in GoogleMap, with its title and
 * position; nothing is rendered.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
    }

    /** "<title> (lat, lng)", the text the stand-in map view shows for this marker. */
    @Override
    public String toString() {
        return mTitle == null ? String.valueOf(mPosition) : mTitle + " " + mPosition;
    }
}
