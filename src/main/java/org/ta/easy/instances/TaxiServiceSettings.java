/*
 * Wraps a taxi service's settings JSON together with its service id. Each getter reads one key on
 * every call and falls back to a fixed default. The same JSON is parceled as text, stored as a row
 * through getContentValues and returned by toString. So the privacy flag set through
 * setPrivacyPolicyAgree shows up in each of those after the call. Text that fails to parse becomes
 * an empty object, where every getter gives its default.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A taxi service's settings, read straight from the server's settings object; missing keys keep
 * the defaults. The privacy-policy agreement is local and kept in the same JSON, so it is stored
 * with it.
 */
public class TaxiServiceSettings implements Parcelable {

    public enum MapType { GOOGLE, YANDEX }

    /**
     * Key under which the local agreement flag sits inside the settings JSON.
     */
    private static final String PRIVACY = "privacy_policy_agree";

    /**
     * 0 for the no-argument constructor.
     */
    private final int idTaxi;
    private final JSONObject json;

    public TaxiServiceSettings() {
        this(0, new JSONObject());
    }

    public TaxiServiceSettings(int idTaxi, JSONObject json) {
        this.idTaxi = idTaxi;
        this.json = json;
    }

    /** Parses text that this app wrote; broken text gives an empty object (all defaults). */
    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idTaxi);
        dest.writeString(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxiServiceSettings> CREATOR = new Creator<TaxiServiceSettings>() {
        @Override
        public TaxiServiceSettings createFromParcel(Parcel in) {
            // Reads the id, then the text, matching writeToParcel; text that fails to parse yields
            // all defaults.
            return new TaxiServiceSettings(in.readInt(), parse(in.readString()));
        }

        @Override
        public TaxiServiceSettings[] newArray(int size) {
            return new TaxiServiceSettings[size];
        }
    };

    /** The settings-table row. */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("srv_id", idTaxi);
        values.put("settings", json.toString());
        return values;
    }

    public MapType getMapType() {
        // Case-sensitive: only the exact text YANDEX selects Yandex, and any other or missing
        // value gives GOOGLE.
        return "YANDEX".equals(json.optString("map_type")) ? MapType.YANDEX : MapType.GOOGLE;
    }

    public boolean isShowCarsOnMap() {
        return json.optBoolean("show_cars_on_map");
    }

    public boolean isUseDriverRate() {
        return json.optBoolean("use_driver_rate");
    }

    public int getIdPaymentSys() {
        // 0 when the key is missing.
        return json.optInt("id_payment_sys");
    }

    public boolean isRequireEndAddress() {
        return json.optBoolean("require_end_address");
    }

    public boolean isUseBonusSystem() {
        return json.optBoolean("use_bonus_system");
    }

    public boolean isCardPayEnable() {
        return json.optBoolean("card_pay_enable");
    }

    public boolean isallow_input_building() {
        // These three input switches default to true when absent; the other boolean keys here
        // default to false.
        return json.optBoolean("allow_input_building", true);
    }

    public boolean isallow_input_entrance() {
        return json.optBoolean("allow_input_entrance", true);
    }

    public boolean isallow_input_apartment() {
        return json.optBoolean("allow_input_apartment", true);
    }

    public boolean isUseHandAddressPriority() {
        return json.optBoolean("use_hand_address_priority");
    }

    public boolean getPrivacyPolicyAgree() {
        return json.optBoolean(PRIVACY);
    }

    public void setPrivacyPolicyAgree(boolean agree) {
        try {
            // Changes the held JSON in place, so only parcels, rows and strings made after this
            // call carry the new flag.
            json.put(PRIVACY, agree);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
