package org.ta.easy.queries.newgeo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.favaddclass.Geocode;

/**
 * One geocoded place. A null geocode (an autocomplete entry for a named place) means the details
 * request has yet to fill it.
 */
public class MapReverseGeocodeV2 {
    @Expose
    @SerializedName("main")
    private String main;

    @Expose
    @SerializedName("secondary")
    private String secondary;

    @Expose
    @SerializedName("place_id")
    private String placeId;

    @Expose
    @SerializedName("geocode")
    private Geocode geocode;

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Geocode getGeocode() {
        return geocode;
    }

    /**
     * Lets the geocode be filled in later for an entry that arrived without one.
     */
    public void setGeocode(Geocode geocode) {
        this.geocode = geocode;
    }
}
