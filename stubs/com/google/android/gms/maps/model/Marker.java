// Stand-in for play-services-maps (not served): a marker placed on the stand-in map.
package com.google.android.gms.maps.model;

/**
 * Has none of the real Marker's methods.
 */
public final class Marker {
}
