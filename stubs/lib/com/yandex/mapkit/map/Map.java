// Stand-in for Yandex MapKit's Map: keeps the camera and tells the camera listeners of each move;
// nothing is rendered.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public final class Map {
    private final List<CameraListener> listeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new Point(0, 0), 0, 0, 0);

    /** Made by MapView. */
    public Map() {
    }

    public void move(CameraPosition position) {
        camera = position;
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraPositionChanged(this, position, CameraUpdateSource.APPLICATION, true);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Kept strongly here; MapKit holds listeners only weakly.
     */
    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }
}
