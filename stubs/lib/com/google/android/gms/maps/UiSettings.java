// Stand-in for Google Maps SDK's UiSettings: keeps the map's control flags; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
