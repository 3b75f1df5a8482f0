// Stand-in for Yandex MapKit's PlacemarkMapObject: a placemark type the app only declares.
package com.yandex.mapkit.map;

public interface PlacemarkMapObject {
}
