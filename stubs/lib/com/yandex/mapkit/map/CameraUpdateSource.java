// Stand-in for Yandex MapKit's CameraUpdateSource: who moved the camera.
package com.yandex.mapkit.map;

public enum CameraUpdateSource {
    /**
     * MapKit also has GESTURES; only APPLICATION exists here.
     */
    APPLICATION
}
