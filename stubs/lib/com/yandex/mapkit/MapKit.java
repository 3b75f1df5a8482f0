// Stand-in for Yandex MapKit's MapKit: the start/stop switch of map rendering, which is not done here.
package com.yandex.mapkit;

public final class MapKit {
    MapKit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
