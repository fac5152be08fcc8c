/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps Android API (Play
 * services). Not the real library: the map renderer and Play services runtime can't run here, so
 * this support-library Fragment shows a plain TextView in a FrameLayout listing the markers its
 * GoogleMap was given, one per line as "<title> (lat, lng)". getMap() is never null.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMarkers();
        }
    });
    private TextView mMarkerText;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        mMarkerText = new TextView(inflater.getContext());
        mMarkerText.setGravity(Gravity.CENTER);
        frame.addView(mMarkerText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showMarkers();
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMarkerText = null;
    }

    private void showMarkers() {
        if (mMarkerText != null) {
            mMarkerText.setText(mMap.describeMarkers());
        }
    }
}
