// Stand-in for Google Maps SDK's CameraUpdate: a camera move to a target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(LatLng target) {
        position = new CameraPosition(target);
    }
}
