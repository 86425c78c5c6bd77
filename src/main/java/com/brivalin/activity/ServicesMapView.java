/*
 * Shows one of two fixed sets of service locations as markers on a Google map, and opens
 * directions when a marker's info window is tapped. onCreate finds the title view and map
 * fragment, and onResume asks for the map asynchronously. onMapReady then checks for a location
 * permission and calls getIntentData, which picks the subway or car-wash list from the "isFrom"
 * extra. The chosen list is kept in markerList and drawn by addMarkersToMap, which records each
 * Marker's list index in mHashMap so onInfoWindowClick can find its model again. The camera is
 * then centred on the first entry at zoom 9.
 */
package com.brivalin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brivalin.R;
import com.brivalin.common.Utils;
import com.brivalin.model.ServiceMapModel;
import com.brivalin.view.CustomTextview;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ServicesMapView extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Set only in onMapReady; setUpMap calls methods on it, so markers can only be drawn once the
     * map callback has delivered the map.
     */
    GoogleMap mGoogleMap = null;
    SupportMapFragment mFragment = null;
    private Marker currLocationMarker = null;
    LatLng latLng;
    /**
     * Gathers the position of every marker drawn, across all calls, for the bounds built in
     * setUpMap.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Maps each drawn Marker to its index in the list that was drawn. getIntentData stores that
     * same list in markerList first, so the index also addresses markerList in onInfoWindowClick.
     * Its emptiness is what onResume uses to decide whether to request the map.
     */
    private HashMap<Marker, Integer> mHashMap = new HashMap<Marker, Integer>();
    /**
     * The list currently on the map; info-window taps look up their model here by the index from
     * mHashMap.
     */
    List<ServiceMapModel> markerList = new ArrayList<>();
    CustomTextview tvTitle;

    @Override
    public void onResume() {
        super.onResume();

        // The map is requested only when this check returns false and no markers are on it yet,
        // since each request ends in onMapReady, which adds the whole marker list.
        boolean val = Utils.CheckReturnGps(ServicesMapView.this);
        if (!val) {
            // mFragment stays null if the lookup in onCreate threw, in which case no map is
            // requested.
            if (mFragment != null && mHashMap.isEmpty()) {
                mFragment.getMapAsync(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_map);
        // Lookup failures are only printed, leaving tvTitle or mFragment null for later callers.
        try {
            tvTitle = (CustomTextview) findViewById(R.id.tvtitle);
            mFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Either fine or coarse location permission is enough; with neither, getIntentData is
        // never reached and the map stays without markers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Turns off the my-location layer and the map toolbar that would otherwise appear when
            // a marker is tapped.
            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            getIntentData();
        }
    }

    /**
     * Only "subWayView" and "carWashView" are recognised; any other or missing "isFrom" value
     * leaves the map empty and the title unchanged. Each branch copies its list into markerList
     * before drawing, so indices stored in mHashMap match markerList.
     */
    void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("isFrom") != null) {
            if (getIntent().getExtras().get("isFrom").equals("subWayView")) {
                markerList = new ArrayList<>(getSubwayMarkerList());
                setUpMapIfNeeded(markerList);
                tvTitle.setText("Subway");
            } else if (getIntent().getExtras().get("isFrom").equals("carWashView")) {
                markerList = new ArrayList<>(getCarWashMarkerList());
                setUpMapIfNeeded(markerList);
                tvTitle.setText("Car Wash");
            }
        }
    }

    /**
     * Builds the fixed list of 15 subway locations in insertion order; each entry has a name, an
     * address text and a latitude/longitude pair. The first entry is the one the camera centres
     * on.
     */
    List<ServiceMapModel> getSubwayMarkerList() {
        List<ServiceMapModel> markerList = new ArrayList<>();
        ServiceMapModel model1 = new ServiceMapModel("Aldersbrook", "19 Aldersbrook Road, London, Greater London, London", 51.5623828, 0.0313852);
        ServiceMapModel model2 = new ServiceMapModel("Alperton", "Alperton 418 Ealing Road, Wembley, Middlesex, Wembley", 51.535071, -0.299676);
        ServiceMapModel model3 = new ServiceMapModel("Belmont", "Belmont Belmont Circle, Harrow, Middlesex, Harrow", 51.601488, -0.3205196);
        ServiceMapModel model4 = new ServiceMapModel("Dacorum", "Dacorum Warners End Road, Hemel Hempstead, Hertfordshire, Hemel Hempstead", 51.7566932, -0.4862267);
        ServiceMapModel model5 = new ServiceMapModel("Denham", "Denham Oxford Road, Uxbridge, Middlesex, Uxbridge", 51.5582981, -0.5065207);
        ServiceMapModel model6 = new ServiceMapModel("Dudden Hill", "Dudden Hill Dudden Hill Lane, Willesden, Greater London, Willesden", 51.5535707, -0.2459264);
        ServiceMapModel model7 = new ServiceMapModel("Elstree Hill", "Elstree Hill Elstree Hill South, Borehamwood, Hertfordshire, Borehamwood", 51.6394343, -0.3045445);
        ServiceMapModel model8 = new ServiceMapModel("Observatory", "Observatory 520-522 Watford Way, London, Greater London, London", 51.6156419, -0.2441911);
        ServiceMapModel model9 = new ServiceMapModel("Sheepcot", "Sheepcot North Orbital Road, Garston, Hertfordshire, Garston", 51.7224020, -0.3569060);
        ServiceMapModel model10 = new ServiceMapModel("Rivenhall", "Rivenhall  A12 south, Rivenhall End, Witham, Rivenhall", 51.8168807, 0.6624979);
        ServiceMapModel model11 = new ServiceMapModel("Nightingale", "Nightingale Nightingale Road, Hitchin, Hertfordshire, Hitchin", 51.9538385, -0.2718684);
        ServiceMapModel model12 = new ServiceMapModel("New Market", "Newmarket 65 Newmarket, Louth, Lincolnshire, Ennls", 53.349531, 0.024197);
        ServiceMapModel model13 = new ServiceMapModel("Heathrow South", "Heathrow South Southern Perimeter Road, Hounslow, Middlesex, Hounslow", 51.4604510, -0.4411617);
        ServiceMapModel model14 = new ServiceMapModel("Clockhouse", "Clockhouse Clockhouse Lane, Feltham, Middlesex, Feltham", 51.4604497, -0.4564826);
        ServiceMapModel model15 = new ServiceMapModel("Heathrow North", "Heathrow North Shepiston Lane, Hayes, Middlesex, Hayes", 51.4943900, -0.4302490);
        markerList.add(model1);
        markerList.add(model2);
        markerList.add(model3);
        markerList.add(model4);
        markerList.add(model5);
        markerList.add(model6);
        markerList.add(model7);
        markerList.add(model8);
        markerList.add(model9);
        markerList.add(model10);
        markerList.add(model11);
        markerList.add(model12);
        markerList.add(model13);
        markerList.add(model14);
        markerList.add(model15);
        return markerList;
    }

    /**
     * Builds the fixed list of 13 car-wash locations in the same shape; its first entry decides
     * where the camera centres for this view.
     */
    List<ServiceMapModel> getCarWashMarkerList() {
        List<ServiceMapModel> markerList = new ArrayList<>();
        ServiceMapModel model1 = new ServiceMapModel("Berkeley Hand Car Wash", "648 London Road, Ashford, Middlesex TW15 3AW", 51.4450036, -0.4662330);
        ServiceMapModel model2 = new ServiceMapModel("Boni Star Hand Carwash", "249 Burlington Road, New Malden KT3 4NE", 51.4004747, -0.2411009);
        ServiceMapModel model3 = new ServiceMapModel("Ari Hand Car Wash", "384 London Road, Mitham CR4 4EA", 51.4003218, -0.1719808);
        ServiceMapModel model4 = new ServiceMapModel("Sipson village Car Wash", "611 Sipson Road, Sipson UB7 0JD", 51.4831750, -0.4485740);
        ServiceMapModel model5 = new ServiceMapModel("Harlington Auto Care", "High St, London UB3 5DN, UK", 51.4920560, -0.4315630);
        ServiceMapModel model6 = new ServiceMapModel("Oldridge Motors", "37 Oldridge Rd, London SW12 8PN", 51.4482964, -0.1533976);
        ServiceMapModel model7 = new ServiceMapModel("Mint Green Car Wash", "212A Durnsford Rd, Wimbledon, London SW19 8DR", 51.4341809, -0.1987064);
        ServiceMapModel model8 = new ServiceMapModel("Paddington Car Wash", "Q-Park Car Park 26 Queensway London W2 4QJ", 51.5111161, -0.1890461);
        ServiceMapModel model9 = new ServiceMapModel("Wandsworth Car Wash", "128 Wandsworth High Street London SW18 4JP", 51.4574397, -0.1994670);
        ServiceMapModel model10 = new ServiceMapModel("St Johns Wood Car Wash", "Q Park Car Park Penfold Street London NW8 8BG", 51.5388223, -0.1754337);
        ServiceMapModel model11 = new ServiceMapModel("Westminster Car Wash", "Q Park Car Park Great College St, Westminster, London SW1P 3RX", 51.5027003, -0.1299607);
        ServiceMapModel model12 = new ServiceMapModel("Heathrow Car Wash", "Blackthorn Road  Slough  SL3 0AL", 51.4728976, -0.5186520);
        ServiceMapModel model13 = new ServiceMapModel("Cheam Auto Services", "2A WOODSTOCK ROAD CARSHALTON, SURREY SM5 3DZ", 51.3630226, -0.1601543);
        markerList.add(model1);
        markerList.add(model2);
        markerList.add(model3);
        markerList.add(model4);
        markerList.add(model5);
        markerList.add(model6);
        markerList.add(model7);
        markerList.add(model8);
        markerList.add(model9);
        markerList.add(model10);
        markerList.add(model11);
        markerList.add(model12);
        markerList.add(model13);
        return markerList;
    }

    @Override
    public void onPause() {
        // Only forwards to the superclass; no map state is released here.
        super.onPause();
    }

    /**
     * Function to load map
     */
    private void setUpMapIfNeeded(List<ServiceMapModel> markerList1) {
        // When reached from getIntentData inside onMapReady, mGoogleMap has already been set, so
        // the else branch draws straight onto the ready map. Any exception is logged and
        // swallowed.
        try {
            if (mGoogleMap == null) {
                mFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mFragment.getMapAsync(this);
                setUpMap(markerList1);
            } else {
                setUpMap(markerList1);
            }
        } catch (Exception e) {
            Log.e("error:", "" + e);
        }
    }

    /**
     * Holds the position of the last marker drawn by addMarkersToMap; it is overwritten on each
     * loop pass.
     */
    private LatLng LAT_LNG;
    /**
     * Holds the last Marker returned by addMarker; the lookup map, not this field, is what click
     * handling uses.
     */
    private Marker marker;
    Marker mCurrLocation;

    //This is for adding markers into Google Map.
    private void setUpMap(List<ServiceMapModel> markerList1) {
        // Draws the markers, registers this activity for marker and info-window clicks, and then
        // positions the camera. Any failure is logged and swallowed, so a partial set of markers
        // can remain.
        try {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            addMarkersToMap(markerList1);
            mGoogleMap.setOnMarkerClickListener(this);
            mGoogleMap.setOnInfoWindowClickListener(this);

            Log.e("LogCamera", "01");
            // Fetches the map fragment's view again so its view tree observer can be checked
            // before the camera is moved.
            final View mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                LatLngBounds bounds = builder.build();
                // Only the list's first entry chooses the camera target, so list order decides
                // what the user sees first.
                if (markerList1 != null && markerList1.get(0) != null && markerList1.get(0).getLat() != null && markerList1.get(0).getLng() != null) {
                    // Center on the first marker and zoom in.
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(markerList1.get(0).getLat(), markerList1.get(0).getLng()));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(9);

                    // moveCamera jumps to the first entry at once, and animateCamera then zooms to
                    // level 9 from there, so only the zoom change is animated.
                    mGoogleMap.moveCamera(center);
                    mGoogleMap.animateCamera(zoom);
                }
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                            }
                        });

            }
        } catch (Exception e) {
            Log.e("Exception setUpMap:", "" + e);
        }
    }

    //This is adding marker into google map
    private void addMarkersToMap(List<ServiceMapModel> markerList1) {
        try {
            // The loop index becomes the value stored for each marker: for example, the third
            // entry of the list gets index 2.
            for (int i = 0; i < markerList1.size(); i++) {
                ServiceMapModel model = markerList1.get(i);
                LAT_LNG = new LatLng(model.getLat(), model.getLng());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(LAT_LNG);
                markerOptions.title(model.getTitle()).visible(true);
                // addMarker returns the Marker object used as the key; the click callbacks later
                // hand back this same object, which is how the lookup in mHashMap finds it.
                marker = mGoogleMap.addMarker(markerOptions);
                builder.include(LAT_LNG);
                mHashMap.put(marker, i);
            }
            builder.include(LAT_LNG);
        } catch (Exception e) {
            Log.e("Exception AddMarker:", "" + e);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (mHashMap != null && mHashMap.size() > 0) {
            // The tapped marker is one added by addMarkersToMap, so its index is taken from
            // mHashMap and used against markerList.
            int position = mHashMap.get(marker);
            // The address check only gates the call; the directions themselves use only latitude,
            // longitude and title.
            if (markerList != null && markerList.size() > 0 && markerList.get(position) != null && markerList.get(position).getAddress() != null) {
                showDirections(markerList.get(position).getLat(), markerList.get(position).getLng(), this, markerList.get(position).getTitle());
            }
        }
    }

    /**
     * Builds a maps URL with the destination as "daddr=lat,lng (title)". Locale.ENGLISH makes %f
     * use a dot as the decimal separator, and %f prints six decimals: 51.5, -0.1 and title "A"
     * give "daddr=51.500000,-0.100000 (A)".
     */
    public void showDirections(double destLat, double destLon, Context context, String title) {
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                destLat, destLon, title);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));

        // Names the Google Maps app's activity explicitly, instead of letting the system choose
        // among apps that can view the URL.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        context.startActivity(intent);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window, which is how onInfoWindowClick becomes reachable.
        return false;
    }
}
