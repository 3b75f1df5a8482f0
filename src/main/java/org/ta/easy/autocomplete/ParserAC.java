/*
 * Holds a Gson-parsed autocomplete answer. The map_autocomplete array becomes a list of places,
 * and api is read into a field that has no getter.
 */
package org.ta.easy.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

import java.util.List;

public class ParserAC {
    @Expose
    @SerializedName("map_autocomplete")
    private List<MapReverseGeocodeV2> mapAutocomplete;

    @Expose
    @SerializedName("api")
    private String api;

    public List<MapReverseGeocodeV2> getMapAutocomplete() {
        return mapAutocomplete;
    }
}
