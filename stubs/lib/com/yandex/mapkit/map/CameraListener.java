// Stand-in for Yandex MapKit's CameraListener: told of each camera move of a Map.
package com.yandex.mapkit.map;

public interface CameraListener {
    void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean finished);
}
