// Stand-in for Google Maps SDK's Marker: a marker kept in its map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private Object tag;

    /** Made by GoogleMap.addMarker, which passes its live marker list. */
    public Marker(List<Marker> owner) {
        this.owner = owner;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
