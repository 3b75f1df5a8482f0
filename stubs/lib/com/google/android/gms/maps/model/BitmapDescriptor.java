// Stand-in for Google Maps SDK's BitmapDescriptor: a marker image; the map is not drawn, so it keeps
// no pixels.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
