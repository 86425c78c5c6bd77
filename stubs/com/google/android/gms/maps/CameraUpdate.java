/* Stand-in for a Google Maps camera change. No map is drawn, so it carries nothing. */
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
