/*
 * Carries one route point: typed address parts, coordinates and the geocode answer it came from.
 * It is made empty or through of, and edited through setters that turn null into an empty string.
 * It passes between Android components as a Parcelable, with the geocode answer flattened to Gson
 * JSON. placeConstructor and getOneStr build the text shown for the point, preferring geocoded
 * main text over the typed parts.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

/**
 * One point of a route. The text getters never return null (Gson may write null into the
 * fields), so callers can trim and compare them directly.
 */
public class AddressPush implements Parcelable {

    public enum Place { POINT }

    private String city = "";
    private String country = "";
    private String street = "";
    private String house = "";
    private String housing = "";
    private String entrance = "";
    private String room = "";
    private String point = "";
    private double latitude;
    private double longitude;
    /**
     * The geocode answer this point came from; null for a point made by hand.
     */
    private NewGeocode addressNew;

    public AddressPush() {
    }

    /** The place a geocode answer holds: its city, street, house and coordinates, else lat, lng. */
    public static AddressPush of(NewGeocode answer, double lat, double lng) {
        // With a geocode, its coordinates replace lat and lng. Without one, of(answer, 1.5, 2.5)
        // keeps 1.5 and 2.5, leaves the text parts empty and still keeps the answer.
        AddressPush address = new AddressPush();
        MapReverseGeocodeV2 place = answer.getMapReverseGeocodeV2();
        Geocode geocode = place == null ? null : place.getGeocode();
        if (geocode != null) {
            address.city = geocode.getCity();
            address.street = geocode.getStreet();
            address.house = geocode.getHome();
            lat = geocode.getCoords().getLat();
            lng = geocode.getCoords().getLng();
        }
        address.latitude = lat;
        address.longitude = lng;
        address.addressNew = answer;
        return address;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one but
     * not the other shifts every later value.
     */
    protected AddressPush(Parcel in) {
        city = in.readString();
        country = in.readString();
        street = in.readString();
        house = in.readString();
        housing = in.readString();
        entrance = in.readString();
        room = in.readString();
        point = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        String geo = in.readString();
        // A null string means no geocode answer was written.
        addressNew = geo == null ? null : new Gson().fromJson(geo, NewGeocode.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(housing);
        dest.writeString(entrance);
        dest.writeString(room);
        dest.writeString(point);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null answer is written as a null string, which the reading constructor turns back into
        // null.
        dest.writeString(addressNew == null ? null : new Gson().toJson(addressNew));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressPush> CREATOR = new Creator<AddressPush>() {
        @Override
        public AddressPush createFromParcel(Parcel in) {
            return new AddressPush(in);
        }

        @Override
        public AddressPush[] newArray(int size) {
            return new AddressPush[size];
        }
    };

    /**
     * Every text getter and setter passes through here, so fields left null by Gson or a parcel
     * still read as empty.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** "a/b", or whichever of the two is non-empty. */
    static String join(String a, String b) {
        // join("12", "A") gives "12/A", join("", "A") gives "A", and join("", "") gives an empty
        // string. Both arguments must be non-null.
        return a.isEmpty() ? b : b.isEmpty() ? a : a + "/" + b;
    }

    /**
     * The point's label: the geocoded main text when there is one, else "street house[/housing]",
     * else the point name.
     */
    public String placeConstructor(Place place) {
        MapReverseGeocodeV2 geo = addressNew == null ? null : addressNew.getMapReverseGeocodeV2();
        // Whitespace-only main text does not count and falls through to the typed parts.
        if (geo != null && geo.getMain() != null && !geo.getMain().trim().isEmpty()) {
            return geo.getMain();
        }
        // Street Main St, house 5 and housing 2 give Main St 5/2. trim drops the stray space when
        // one side is empty, and an all-empty result falls back to the point name.
        String label = (getStreet() + " " + join(getHouse(), getHousing())).trim();
        return label.isEmpty() ? getPoint() : label;
    }

    /** The label plus ", city" when the city is known. */
    public String getOneStr() {
        String label = placeConstructor(Place.POINT);
        // Label Main St 5 with city Springfield gives Main St 5, Springfield.
        return getCity().isEmpty() ? label : label + ", " + getCity();
    }

    public LatLng getLatitudeLongitude() {
        // Makes a new LatLng on each call; Order.setRoad builds its route from these.
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return text(city);
    }

    public void setCity(String city) {
        this.city = text(city);
    }

    public String getCountry() {
        return text(country);
    }

    public String getStreet() {
        return text(street);
    }

    public void setStreet(String street) {
        this.street = text(street);
    }

    public String getHouse() {
        return text(house);
    }

    public void setHouse(String house) {
        this.house = text(house);
    }

    public String getHousing() {
        return text(housing);
    }

    public void setHousing(String housing) {
        this.housing = text(housing);
    }

    public String getEntrance() {
        return text(entrance);
    }

    public void setEntrance(String entrance) {
        this.entrance = text(entrance);
    }

    public String getRoom() {
        return text(room);
    }

    public void setRoom(String room) {
        this.room = text(room);
    }

    public String getPoint() {
        return text(point);
    }

    public NewGeocode getAddressNew() {
        return addressNew;
    }

    public void setAddressNew(NewGeocode addressNew) {
        this.addressNew = addressNew;
    }
}
