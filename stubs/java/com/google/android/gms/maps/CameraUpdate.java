/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android API (Play
 * services). Not the real library: holds the camera position it moves to. Made by the stand-in
 * CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
