package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.favaddclass.Geocode;

public class Address {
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

    public String getSecondary() {
        return secondary;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Geocode getGeocode() {
        return geocode;
    }
}
