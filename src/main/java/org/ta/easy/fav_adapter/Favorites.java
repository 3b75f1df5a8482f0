/*
 * Holds a Gson-parsed favourites answer. get_favorite_addresses becomes a list of entries, and the
 * getter returns null when that key is absent.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Favorites {
    @Expose
    @SerializedName("get_favorite_addresses")
    private List<GetFavoriteAddress2> getFavoriteAddresses;

    @Expose
    @SerializedName("api")
    private String api;

    public List<GetFavoriteAddress2> getGetFavoriteAddresses() {
        return getFavoriteAddresses;
    }
}
