/*
 * Wraps a service's tariff JSON so it can be passed between Android components. The constructor
 * reads the "tariffs" and "additional" arrays once into Tariff lists. The parcel carries only the
 * JSON text, which createFromParcel hands to TaxiServiceSettings.parse before both lists are
 * rebuilt. Tariff reads each field straight from its own JSON object, with a default when the key
 * is absent.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A service's tariffs and its additional options (child seat, ...), both as {@link Tariff}. */
public class TaxiServiceTariffs implements Parcelable {

    /**
     * The source object, which writeToParcel and toString use instead of the lists, so changes
     * made to a returned list never reach it and are lost after parcelling.
     */
    private final JSONObject json;
    private final List<Tariff> tariffs;
    private final List<Tariff> additional;

    /**
     * An empty object gives two empty lists.
     */
    public TaxiServiceTariffs() {
        this(new JSONObject());
    }

    public TaxiServiceTariffs(JSONObject json) {
        this.json = json;
        tariffs = list(json.optJSONArray("tariffs"));
        additional = list(json.optJSONArray("additional"));
    }

    /**
     * A null or missing array gives an empty list; an element that is not an object gives a Tariff
     * over an empty object, whose getters return 0, "" or false.
     */
    private static List<Tariff> list(JSONArray array) {
        List<Tariff> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new Tariff(array.optJSONObject(i)));
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxiServiceTariffs> CREATOR = new Creator<TaxiServiceTariffs>() {
        @Override
        public TaxiServiceTariffs createFromParcel(Parcel in) {
            return new TaxiServiceTariffs(TaxiServiceSettings.parse(in.readString()));
        }

        @Override
        public TaxiServiceTariffs[] newArray(int size) {
            return new TaxiServiceTariffs[size];
        }
    };

    public List<Tariff> getTariffList() {
        return tariffs;
    }

    public List<Tariff> getAdditional() {
        return additional;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** A tariff; an additional option uses only id, name and price. */
    public static class Tariff {

        private final JSONObject json;

        Tariff(JSONObject json) {
            // Null is replaced by an empty object so every getter can read without a null check.
            this.json = json == null ? new JSONObject() : json;
        }

        public int getId() {
            return json.optInt("id");
        }

        public String getName() {
            return json.optString("name");
        }

        public String getCarType() {
            return json.optString("car_type");
        }

        public double getStartPrice() {
            // Absent prices read 0; for example, a tariff with no "min_price" reports a minimum of
            // 0.
            return json.optDouble("start_price", 0);
        }

        public double getMinPrice() {
            return json.optDouble("min_price", 0);
        }

        public double getMaxPrice() {
            return json.optDouble("max_price", 0);
        }

        public double getPriceStep() {
            return json.optDouble("price_step", 0);
        }

        public boolean isTaksometr() {
            return json.optBoolean("taksometr");
        }

        public double getPrice() {
            return json.optDouble("price", 0);
        }
    }
}
