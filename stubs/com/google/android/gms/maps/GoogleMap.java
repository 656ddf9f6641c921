// Stand-in for play-services-maps (not served): keeps the camera and the markers, and turns a tap on the
// stand-in map view into a LatLng for the click listener (Web Mercator scale at the camera's zoom).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener clickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Unlike the real map, the options are ignored and nothing is drawn.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** No location device behind the stand-in: no location layer and no location updates. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The listener is dropped, so no location change is ever delivered, unlike the real map.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    /** A tap dx, dy pixels away from the centre of the map view. */
    void onTap(float dx, float dy) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        LatLng point = new LatLng(target.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude)),
                target.longitude + dx * degreesPerPixel);
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }
}
