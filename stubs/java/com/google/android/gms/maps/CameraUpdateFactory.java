/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps Android API
 * (Play services). Not the real library: only the factory method this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
