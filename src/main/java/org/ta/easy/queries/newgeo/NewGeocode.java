/*
 * Gson model of the server's reverse-geocode answer: the map_reverse_geocode_v2 key fills one
 * geocoded place. The api key can be set through its setter but has no getter, so nothing here
 * reads it back.
 */
package org.ta.easy.queries.newgeo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The server's reverse-geocode answer. */
public class NewGeocode {
    @Expose
    @SerializedName("map_reverse_geocode_v2")
    private MapReverseGeocodeV2 mapReverseGeocodeV2;

    @Expose
    @SerializedName("api")
    private String api;

    public MapReverseGeocodeV2 getMapReverseGeocodeV2() {
        return mapReverseGeocodeV2;
    }

    public void setMapReverseGeocodeV2(MapReverseGeocodeV2 mapReverseGeocodeV2) {
        this.mapReverseGeocodeV2 = mapReverseGeocodeV2;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
