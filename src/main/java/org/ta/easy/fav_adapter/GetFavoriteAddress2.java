/*
 * Holds one favourite entry as Gson reads it from the favourites list: its id, kind, name and a
 * nested place object. Keys missing from the JSON leave id at 0 and the others null.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetFavoriteAddress2 {
    @Expose
    @SerializedName("id")
    private int id;

    /** "home", "work" or "favorite". */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private Address address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Address getAddress() {
        return address;
    }
}
