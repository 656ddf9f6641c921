/*
 * Lets the user choose the accident location on a map and returns it to the calling screen as
 * result extras. If the incoming intent carries address, town and zipcode, they are
 * forward-geocoded in the background and marked on the map. Otherwise the first location fix
 * centres the camera and reverse-geocodes a default address. A map tap reverse-geocodes the tapped
 * point and moves the marker there. Next checks connectivity and returns the point with the street
 * part, town and postal code. GeocodeTask runs each lookup on a worker thread and hands the result
 * back on the UI thread, and the selected fields are shared between those threads.
 */
package com.landevia.econstat.activity.accident;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.landevia.econstat.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import unnamed.GeocodeUtil;
import unnamed.IntArrayUtil;
import unnamed.ReportSession;
import unnamed.ReportSyncManager;

public class AccidentLocationActivityWithListener extends AbstractAccidentActivityWithListener
        implements View.OnClickListener, GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady runs, so code that may run earlier checks it before use.
     */
    private GoogleMap map;
    /**
     * Overwritten on every location fix, but it is used only for the first centring and reverse
     * geocode.
     */
    private LatLng currentLocation;
    /**
     * Flag indicating if the map should be centered to the current location on first location update.
     */
    private boolean locationPending = true;
    /**
     * Selected location on map.
     */
    private LatLng selectedLatLng;
    /**
     * Selected address.
     */
    private Address selectedAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ReportSession.getInstance().goHomeIfNotStarted(this)) {
            return;
        }
        setAnalyticsName(getString(R.string.google_analytics_screen_name_location));
        setContentView(R.layout.activity_accident_location);

        initMap();

        /**
         * Show accident location on map if there's is one.
         */
        locationPending = true;
        Intent incoming = getIntent();
        if (incoming != null) {
            Bundle extras = incoming.getExtras();
            if (extras != null) {
                // The three extras are joined with single spaces. For example, address "1 Rue
                // Neuve", town "Lyon" and zipcode "69001" give the query "1 Rue Neuve Lyon 69001".
                final String query = extras.getString("address") + " "
                        + extras.getString("town") + " " + extras.getString("zipcode");
                final GeocodeTask task = new GeocodeTask(new GeocodeCallback() {

                    @Override
                    public Address lookup() {
                        return geocodeAddress(query);
                    }

                    @Override
                    public void onResult(Address address) {
                        // A null result means no match. In that case locationPending stays true,
                        // so the first location fix centres the map instead.
                        if (address != null) {
                            LatLng latLng = new LatLng(address.getLatitude(),
                                    address.getLongitude());
                            locationPending = false;
                            selectedAddress = address;
                            selectedLatLng = latLng;
                            MarkerOptions options = new MarkerOptions()
                                    .position(latLng);
                            options.title(
                                    getResources().getString(
                                            R.string.accident_location_marker_title))
                                    .snippet(query);
                            // If the map is not ready yet, the selection is kept but no marker is
                            // drawn and the camera is not moved.
                            if (map != null) {
                                map.addMarker(options);
                                map
                                        .moveCamera(CameraUpdateFactory
                                                .newLatLngZoom(selectedLatLng,
                                                        15));
                            }
                        }

                    }
                });
                task.execute();
            }
        }

        initTitle();
        initSubtitle();
        initNavigationLevel();
        // Both bottom buttons route to onClick, which ignores taps while the progress bar is
        // showing.
        Button nextButton = (Button) findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton = (Button) findViewById(R.id.bt_bottom_navigation_previous);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setText(R.string.location_btn_next);
        nextButton.setCompoundDrawables(null, null, null, null);
        disablePermanentMenuKey();
    }

    private void initMap() {
        // The map is requested only once; onMapReady stores it for later use.
        if (map == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map_accident_date_location);
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    // Map taps go to onMapClick, which replaces the marker with the tapped point.
                    AccidentLocationActivityWithListener.this.map.setOnMapClickListener(AccidentLocationActivityWithListener.this);
                    // The location layer is enabled only with fine-location permission; otherwise
                    // onLocationPermissionResult enables it later.
                    if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        map.setMyLocationEnabled(true);
                    }
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setZoomGesturesEnabled(true);
                    if (map != null) {
                        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                            @Override
                            public void onMyLocationChange(Location location) {
                                currentLocation = new LatLng(location.getLatitude(),
                                        location.getLongitude());

                                // Center camera in current location
                                if (locationPending) {
                                    locationPending = false;
                                    map.moveCamera(CameraUpdateFactory
                                            .newLatLngZoom(currentLocation, 15));
                                    GeocodeTask task = new GeocodeTask(
                                            new GeocodeCallback() {

                                                @Override
                                                public Address lookup() {
                                                    // reverseGeocode also stores currentLocation in
                                                    // selectedLatLng, so the device position becomes the
                                                    // default selected point.
                                                    return reverseGeocode(currentLocation);
                                                }

                                                @Override
                                                public void onResult(Address address) {
                                                    // An address already chosen from the intent or a map
                                                    // tap is not overwritten by the device's own
                                                    // address.
                                                    if (address != null
                                                            && selectedAddress == null) {
                                                        selectedAddress = address;
                                                    }
                                                }
                                            });
                                    task.execute();
                                }
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onLocationPermissionResult(int[] grantResults) {
        super.onLocationPermissionResult(grantResults);
        // Grant results equal to PERMISSION_GRANTED are 0, so all-zero means every request was
        // granted. The SDK check guards checkSelfPermission, which exists only from API 23. Before
        // the map is ready, onMapReady enables the layer itself once the permission is held.
        if (map != null && IntArrayUtil.isAllZero(grantResults) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void initTitle() {
        String title = getResources().getString(R.string.action_bar_name_3_level);
        this.actionBar.setTitle(title);
    }

    @Override
    protected void initSubtitle() {
        this.navigationBar.setTitleStepNavigation(getString(R.string.title_location_change_accident_location_map));
    }

    @Override
    protected void initNavigationLevel() {
        this.navigationBar.setLevelNavigation(3);
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        GeocodeTask task = new GeocodeTask(new GeocodeCallback() {

            @Override
            public Address lookup() {
                return reverseGeocode(latLng);
            }

            @Override
            public void onResult(Address address) {
                MarkerOptions options = new MarkerOptions()
                        .position(selectedLatLng);
                if (address != null) {
                    selectedAddress = address;
                    // The title and snippet are set only when the address has coordinates. In that
                    // case selectedLatLng becomes the geocoded point, while the marker stays at
                    // the tapped position.
                    if (address.hasLatitude() && address.hasLongitude()) {
                        selectedLatLng = new LatLng(address.getLatitude(),
                                address.getLongitude());
                        options.title(
                                getResources().getString(
                                        R.string.accident_location_marker_title))
                                .snippet(address.getAddressLine(0));
                    }
                }

                if (map != null) {
                    // clear() removes the previous marker so only one selection is shown.
                    map.clear();
                    map.addMarker(options);
                }
            }
        });
        task.execute();
    }

    /**
     * Returns null for a null point. Otherwise it records the point as selectedLatLng and returns
     * GeocodeUtil's reverse-geocoded address. It runs on the GeocodeTask worker thread.
     */
    private Address reverseGeocode(LatLng latLng) {
        Address address = null;
        if (latLng != null) {
            // Reverse geocode to get address
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            this.selectedLatLng = latLng;

            address = GeocodeUtil.reverseGeocodeAddress(geocoder, selectedLatLng.latitude,
                    selectedLatLng.longitude, getString(R.string.geocode_key));
        }
        return address;
    }

    /**
     * Returns the first match from GeocodeUtil, or null when the query is null or no address
     * matches.
     */
    private Address geocodeAddress(String query) {
        List<Address> addresses = null;
        Address address = null;
        if (query != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            addresses = GeocodeUtil.geocodeLocationName(geocoder, query, getString(R.string.geocode_key));
        }
        if (addresses != null && addresses.size() != 0) {
            address = addresses.get(0);
        }
        return address;
    }

    private void returnLocationResult() {
        showProgressBar();
        // The result is returned only after the connection check succeeds. On failure the screen
        // stays open.
        ReportSyncManager.getInstance().checkInternetConnection(new ReportSyncManager.NetworkCheckCallback() {

            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                // The location extra is always put, even when no point has been selected yet.
                // Address, town and zipcode are added only when those parts are not null.
                intent.putExtra("location", selectedLatLng);
                if (selectedAddress != null) {
                    if (selectedAddress.getAddressLine(0) != null) {
                        // Only the text before the first comma is kept. For example, "12 Rue
                        // Neuve, 69001 Lyon, France" gives "12 Rue Neuve".
                        String[] stringArray = selectedAddress.getAddressLine(0).split(",");
                        if (stringArray.length > 0) {
                            intent.putExtra("address", stringArray[0]);
                        }
                    }
                    if (selectedAddress.getLocality() != null) {
                        intent.putExtra("town", selectedAddress.getLocality());
                    }
                    if (selectedAddress.getPostalCode() != null) {
                        intent.putExtra("zipcode", selectedAddress.getPostalCode());
                    }
                }
                finishWithResult(RESULT_OK, intent);
                overridePendingTransition(R.anim.translate_in_left, R.anim.translate_out_left);
                messageHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onFailure() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then RESULT_CANCELED is returned with an empty intent.
        super.onBackPressed();
        finishWithResult(RESULT_CANCELED, new Intent());
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while progressVisible is set.
        if (progressVisible) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_bottom_navigation_previous:
                onBackPressed();
                break;
            case R.id.bt_bottom_navigation_next:
                returnLocationResult();
                break;
            default:
                break;
        }
    }

    /**
     * Task used to geocode an address to get a latLng, or reversed geocode a latLng to get an
     * address.
     */
    class GeocodeTask extends AsyncTask<Void, Void, Address> {

        private GeocodeCallback callback;

        /**
         * Stores the callback that decides what to look up and what to do with the result.
         */
        private GeocodeTask(GeocodeCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Address doInBackground(Void... params) {
            // Geocoder lookups block, so callback.lookup() runs here on the AsyncTask worker
            // thread.
            return doGeocode(params);
        }

        protected Address doGeocode(Void... params) {
            return callback.lookup();
        }

        @Override
        protected void onPostExecute(Address result) {
            // AsyncTask calls onPostExecute on the UI thread, so onResult may update the map and
            // markers.
            deliverResult(result);
        }

        protected void deliverResult(Address result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }
    }

    /**
     * lookup runs on the worker thread and onResult runs on the UI thread, and both may receive or
     * return null.
     */
    interface GeocodeCallback {
        Address lookup();

        void onResult(Address address);
    }
}
