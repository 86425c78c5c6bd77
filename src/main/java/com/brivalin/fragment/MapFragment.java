/*
 * Shows a map centred on the device's position with one marker. onCreateView asks the layout's
 * child map for its map asynchronously, and onMapReady stores it and calls showMyLocation. That
 * method takes one of three branches: request the permission, prompt to switch location on, or
 * place the marker and move the camera. The permission result and onResume both call
 * showMyLocation again, so the marker appears once permission and location are both available. A
 * null myMarker means the position has not been shown yet.
 */
package com.brivalin.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivalin.R;
import com.brivalin.common.GetLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Home screen: a map centred on the user's last known position. It asks for the location
 * permission when missing and offers to switch location on when it is off.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Matched in onRequestPermissionsResult so results for other requests are ignored.
     */
    private static final int REQUEST_LOCATION = 101;
    /**
     * Null until onMapReady runs; showMyLocation and onResume do nothing while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Created once; later calls keep this marker and move only the camera. Its null state is what
     * lets onResume retry.
     */
    private Marker myMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);

        try {
            // If the layout has no map under this id, the call below throws on null; the exception
            // is logged and the screen shows without a map.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            // The map arrives later through onMapReady on the main thread.
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        showMyLocation();
    }

    private boolean hasLocationPermission() {
        // Only fine location is checked and requested.
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showMyLocation() {
        // Needed because the permission callback and onResume can run before the map is ready or
        // after the fragment has left its activity.
        if (googleMap == null || getActivity() == null) {
            return;
        }
        if (!hasLocationPermission()) {
            // Called on the fragment rather than the activity, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else if (!GetLocation.isLocationEnabled(getActivity())) {
            GetLocation.ShowPopup(getActivity());
        } else {
            try {
                // The position is then read from GetLocation's static latitude and longitude; if
                // either is null, nothing is drawn.
                GetLocation.LatLong(getActivity());
                if (GetLocation.latitude != null && GetLocation.longitude != null) {
                    LatLng latLng = new LatLng(GetLocation.latitude, GetLocation.longitude);
                    if (myMarker == null) {
                        myMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                                .title(getString(R.string.map_you_are_here)));
                    }
                    // Zoom 14, applied instantly without animation.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the location settings: show the position once location is on.
        if (googleMap != null && myMarker == null && hasLocationPermission()
                && GetLocation.isLocationEnabled(getActivity())) {
            // The myMarker check means returning to the screen after the position is shown does
            // not recentre the camera.
            showMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, so the length check guards the
        // index; a denial leaves the map without a marker and does not ask again.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMyLocation();
        }
    }
}
