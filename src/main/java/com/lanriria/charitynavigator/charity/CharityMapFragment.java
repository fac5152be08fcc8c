/*
 * Shows one organization's location on a map. The organization arrives in the fragment arguments,
 * and a nested map fragment is placed in the child manager. A background task geocodes the
 * organization's address, then drops a titled marker and centers the camera on it.
 * onActivityCreated reads the organization and starts the task, so the task relies on onCreateView
 * having set mMapFragment first; onDetach cancels the task. A failed or empty lookup ends in a
 * short toast instead of a marker.
 */
package com.lanriria.charitynavigator.charity;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.charitynavigator.mobile.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanriria.charitynavigator.api.Organization;
import com.lanriria.charitynavigator.utils.Log;

import java.io.IOException;
import java.util.List;

public class CharityMapFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the organization and onActivityCreated reads it
     * back.
     */
    private static final String KEY_ORGANIZATION = "organization";

    private SupportMapFragment mMapFragment;
    private Organization mOrganization;
    /**
     * Pending geocoding task; onDetach cancels it, and a successful onPostExecute clears it.
     */
    private DownloadingPosition mDownloadingTask;

    /**
     * Carries the organization in the arguments bundle, so it survives fragment recreation.
     */
    public static CharityMapFragment newInstance(Organization organization) {
        CharityMapFragment fragment = new CharityMapFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ORGANIZATION, organization);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_map, null);
        // Reuses a map fragment the child manager already restored after recreation; only when
        // none is found is a new one created, which avoids stacking two maps in R.id.content.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.content);
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content, mMapFragment);
            // commit is asynchronous, so the map may not be attached when this returns;
            // onPostExecute checks getMap() for null before using it.
            fragmentTransaction.commit();
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task started below reads mOrganization from its background thread, so it must be set
        // before execute.
        mOrganization = getArguments().getParcelable(KEY_ORGANIZATION);

        mDownloadingTask = new DownloadingPosition();
        // Started on every activity creation, so a recreated fragment geocodes again rather than
        // restoring a position.
        mDownloadingTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mDownloadingTask != null) {
            // cancel(true) may interrupt doInBackground; a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute.
            mDownloadingTask.cancel(true);
        }
    }

    // Tries several combinations of the address parts until one of them resolves.
    public LatLng getLocationFromAddress() {
        // Geocoder lookups block, so this runs off the main thread inside DownloadingPosition;
        // each query asks for up to 5 matches but only the first is used.
        Geocoder coder = new Geocoder(getActivity());
        List<Address> address = null;
        try {
            // First attempt: street part 1 followed by the city, joined with a comma.
            address = coder.getFromLocationName(mOrganization.getStreetAddressPart1() + ", " + mOrganization.getCity(), 5);

            if (address != null && !address.isEmpty()) {
                return new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
            }

            // Reached only when the first query returned null or no matches; street part 2
            // replaces part 1.
            address = coder.getFromLocationName(mOrganization.getStreetAddressPart2() + ", " + mOrganization.getCity(), 5);
            if (address != null && !address.isEmpty()) {
                return new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
            }

            // Last attempt drops the city and joins the two street parts.
            address = coder.getFromLocationName(mOrganization.getStreetAddressPart1() + ", " + mOrganization.getStreetAddressPart2(), 5);
            if (address != null && !address.isEmpty()) {
                return new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
            }
        } catch (IOException ex) {
            // An IOException on any query ends the search at once, so the remaining combinations
            // are skipped and null is returned.
            Log.e(Geocoder.class.getSimpleName(), "Unable to decode address");
        }

        // No combination matched; onPostExecute turns null into the toast.
        return null;
    }

    /**
     * Geocodes on a worker thread and applies the result to the map on the main thread.
     */
    private class DownloadingPosition extends AsyncTask<Void, Void, LatLng> {
        @Override
        protected LatLng doInBackground(Void... params) {
            LatLng latLng = null;
            // Without an organization there is nothing to look up, so the task cancels itself and
            // its null result is discarded.
            if (mOrganization != null) {
                latLng = getLocationFromAddress();
            } else {
                cancel(true);
            }
            return latLng;
        }

        @Override
        public void onPostExecute(LatLng result) {
            // All four conditions must hold before touching the map: a position, no cancellation,
            // a map fragment and a ready map. Otherwise the toast shows, and that includes the
            // case of a map that is not ready yet.
            if (result != null && !isCancelled() && mMapFragment != null && mMapFragment.getMap() != null) {
                Marker marker = mMapFragment.getMap().addMarker(new MarkerOptions().position(result).title(mOrganization.getCharityName()));

                // Zoom 16 frames the surrounding streets; moveCamera jumps there without
                // animation.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(result).zoom(16).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                mMapFragment.getMap().moveCamera(cameraUpdate);

                // Opens the marker's info window so the charity name is visible without a tap.
                marker.showInfoWindow();

                // Drops the reference once the marker is placed, so onDetach has nothing left to
                // cancel.
                mDownloadingTask = null;
            } else {
                Toast.makeText(getActivity(), "Unable to show position", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
