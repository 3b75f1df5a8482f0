// Stand-in for Google Maps SDK's UiSettings: the map's control flags; nothing is drawn, so none is kept.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * Ignored here; Maps shows or hides the button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
