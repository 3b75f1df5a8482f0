// Stand-in for Yandex MapKit's MapKitFactory: takes the API key and hands out the one MapKit;
// nothing is fetched.
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static final MapKit INSTANCE = new MapKit();

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
    }

    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return INSTANCE;
    }
}
