// Stand-in for Google Maps SDK's CameraPosition: an immutable camera target; zoom, tilt and bearing
// are taken but nothing reads them, as the map is not drawn.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }

    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /**
         * Zoom, tilt and bearing are dropped here, unlike in Maps.
         */
        public Builder zoom(float zoom) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target);
        }
    }
}
