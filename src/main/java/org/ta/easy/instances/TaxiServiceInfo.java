/*
 * Answers questions about a taxi company from one JSON object, held as given. Each getter reads
 * its key on every call, and a missing key reads as an empty string or an empty list. The
 * no-argument constructor gives an object where every check reports empty.
 */
package org.ta.easy.instances;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The taxi company's info: name, about (HTML), phones, privacy policy (HTML), welcome text. */
public class TaxiServiceInfo {

    private final JSONObject json;

    public TaxiServiceInfo() {
        this(new JSONObject());
    }

    public TaxiServiceInfo(JSONObject json) {
        this.json = json;
    }

    public boolean isNameEmpty() {
        return getName().isEmpty();
    }

    public String getName() {
        return json.optString("name");
    }

    public boolean isAboutEmpty() {
        return json.optString("about").isEmpty();
    }

    /** The about text as HTML with clickable links. */
    public View getAboutView(Context context) {
        TextView view = new TextView(context);
        // Converts sixteen density-independent pixels to screen pixels; at a density of 2.0 this
        // is 32.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Html.fromHtml turns the tags into styled text, and LinkMovementMethod makes the links
        // respond to taps.
        view.setText(Html.fromHtml(json.optString("about")));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public boolean isPhonesEmpty() {
        return getPhones().isEmpty();
    }

    public List<String> getPhones() {
        List<String> phones = new ArrayList<>();
        JSONArray array = json.optJSONArray("phones");
        // A missing or non-array phones value gives an empty list; each entry is taken as a
        // string.
        for (int i = 0; array != null && i < array.length(); i++) {
            phones.add(array.optString(i));
        }
        return phones;
    }

    public boolean isPrivacyAvailable() {
        return !getPrivacyPolicy().isEmpty();
    }

    public String getPrivacyPolicy() {
        return json.optString("privacy_policy");
    }

    /** True when there is no welcome text. */
    public boolean isWelcomeEmpty() {
        return getWelcome().isEmpty();
    }

    public String getWelcome() {
        return json.optString("welcome");
    }

    @Override
    public String toString() {
        // Returns the raw JSON, which new JSONObject(text) can turn back into an equivalent
        // object.
        return json.toString();
    }
}
