/*
 * Holds the client's name, email, phone and code, read from a user-table cursor row and written
 * back as ContentValues. One shared instance exists, but the public constructors also make
 * separate objects, and set copies one into another.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The client of the current taxi service, as stored in the user table.
 */
public class Customer {
    private static final Customer ourInstance = new Customer();

    public static Customer getInstance() {
        return ourInstance;
    }

    private String name = "";
    private String email = "";
    private String phone = "";
    private String code = "";

    public Customer() {
    }

    /**
     * Reads the user table's columns srv_id, fname, email, phone, code in that order.
     */
    public Customer(Cursor cursor) {
        // Column 0, srv_id, is skipped; the taxi id is not kept here but is passed in to
        // getContentValues.
        name = text(cursor.getString(1));
        email = text(cursor.getString(2));
        phone = text(cursor.getString(3));
        code = text(cursor.getString(4));
    }

    private static String text(String value) {
        // Null column values and null setter arguments become empty strings, so the fields are
        // never null.
        return value == null ? "" : value;
    }

    public void set(Customer other) {
        // Copies field by field into this object, so holders of the shared instance see the new
        // values without swapping references.
        name = other.name;
        email = other.email;
        phone = other.phone;
        code = other.code;
    }

    public ContentValues getContentValues(int idTaxi) {
        ContentValues values = new ContentValues();
        values.put("srv_id", idTaxi);
        values.put("fname", name);
        values.put("email", email);
        values.put("phone", phone);
        values.put("code", code);
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = text(name);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = text(email);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = text(phone);
    }

    public String getCode() {
        return code;
    }
}
