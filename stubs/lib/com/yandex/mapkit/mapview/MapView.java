// Stand-in for Yandex MapKit's MapView: a plain light-grey view that owns one Map; nothing is drawn.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;

public class MapView extends FrameLayout {
    private final Map map = new Map();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE0E0E0);
    }

    public Map getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
