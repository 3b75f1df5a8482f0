/*
 * Holds a geocoded place as Gson maps it from JSON: its kind, city, street, house, entrance,
 * precision, placemark id, place name and a nested Coords. Setters let code build one by hand as
 * well as parse one. Getters exist only for the address parts and the coordinates.
 */
package org.ta.easy.favaddclass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geocode {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("home")
    private String home;

    @Expose
    @SerializedName("entrance")
    private String entrance;

    /**
     * precision is a plain int, so a missing key reads as 0 rather than null.
     */
    @Expose
    @SerializedName("precision")
    private int precision;

    @Expose
    @SerializedName("id_placemark")
    private String idPlacemark;

    @Expose
    @SerializedName("place_name")
    private String placeName;

    /**
     * Null when the JSON has no coords object, so anything reading getCoords has to allow for that
     * case.
     */
    @Expose
    @SerializedName("coords")
    private Coords coords;

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setIdPlacemark(String idPlacemark) {
        this.idPlacemark = idPlacemark;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public Coords getCoords() {
        return coords;
    }

    public void setCoords(Coords coords) {
        this.coords = coords;
    }
}
