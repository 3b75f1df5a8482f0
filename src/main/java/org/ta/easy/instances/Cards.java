/*
 * Holds a saved card read from a JSON object. Missing id or card_number keys read as empty
 * strings, and a missing default flag reads as false.
 */
package org.ta.easy.instances;

import org.json.JSONObject;

/** A saved payment card from the server's cards list. */
public class Cards {

    private final String id;
    private final String cardNumber;
    private final boolean isDefault;

    public Cards(JSONObject json) {
        id = json.optString("id");
        cardNumber = json.optString("card_number");
        isDefault = json.optBoolean("default");
    }

    public String getId() {
        return id;
    }

    /** Masked, e.g. "4111 **** **** 1111". */
    public String getCardNumber() {
        return cardNumber;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
