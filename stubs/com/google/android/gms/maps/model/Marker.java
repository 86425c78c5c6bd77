/* Stand-in for a Google Maps marker. Equality is identity, as with the real markers. */
package com.google.android.gms.maps.model;

public final class Marker {
}
