// Stand-in for Google Maps SDK's MarkerOptions: position, icon and title of a marker to add; the map
// is not drawn, so nothing reads them back.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * Arguments are dropped here, while the SDK's MarkerOptions keeps them.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
