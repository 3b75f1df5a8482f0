/*
 * Holds a Gson-parsed answer whose get_top_addresses array becomes a list of geocoded places. The
 * getter returns null if that key is absent.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

import java.util.List;

public class GetTopAdress {
    @Expose
    @SerializedName("get_top_addresses")
    private List<MapReverseGeocodeV2> getTopAddresses;

    @Expose
    @SerializedName("api")
    private String api;

    public List<MapReverseGeocodeV2> getGetTopAddresses() {
        return getTopAddresses;
    }
}
