// Stand-in for Yandex MapKit's CameraPosition: an immutable camera target; zoom, azimuth and tilt
// are taken but nothing reads them, as the map is not drawn.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public final class CameraPosition {
    private final Point target;

    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        this.target = target;
    }

    public Point getTarget() {
        return target;
    }
}
