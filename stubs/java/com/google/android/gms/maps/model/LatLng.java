/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps Android API (Play
 * services). Not the real library: a plain value holding a latitude and a longitude, written from
 * what this app calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    /** "(lat, lng)", independent of the default locale. */
    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
