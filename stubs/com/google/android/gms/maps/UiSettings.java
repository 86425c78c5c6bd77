/* Stand-in for the Google Maps UI settings. The placeholder map draws no controls, so the
   settings have nothing to change. */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
