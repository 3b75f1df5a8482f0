/*
 * Wraps the app's ContentResolver for the settings, company, user and messages tables, each
 * reached by its content URI. Settings rows hold JSON text per column, keyed by srv_id. Writes go
 * through an update-then-insert step so that a service keeps a single row. Readers turn a missing
 * row or unparsable JSON into null or an empty default instead of throwing.
 */
package org.ta.easy.utils.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

/**
 * Reads and writes the app's tables through SQLiteContentProvider.
 */
public class BaseHelper {
    private static final String ID = "srv_id";
    /**
     * Selection for the per-service lookups; the id is passed as a bound argument.
     */
    private static final String BY_ID = ID + "=?";
    private final ContentResolver mResolver;

    public BaseHelper(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Updates the rows whose srv_id matches the one inside the values, and inserts only when none
     * matched, so the values must carry srv_id.
     */
    private void upsert(Uri uri, ContentValues values) {
        String[] id = {values.getAsString(ID)};
        if (mResolver.update(uri, values, BY_ID, id) == 0) {
            mResolver.insert(uri, values);
        }
    }

    /**
     * Writes the given columns of one service's settings row (srv_id among them), adding the row
     * when there is none.
     */
    public void addSettings(ContentValues values) {
        upsert(SettingsTable.CONTENT_URI, values);
    }

    /**
     * Reads one text column of a service's row and parses it as JSON. It returns null when there
     * is no cursor, no row, a null cell, or text that is not a JSON object.
     */
    private JSONObject getSetting(int idTaxi, String column) {
        try (Cursor cursor = mResolver.query(SettingsTable.CONTENT_URI, new String[]{column}, BY_ID,
                new String[]{String.valueOf(idTaxi)}, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new JSONObject(cursor.getString(0));
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    public TaxiServiceSettings getSettings(int idTaxi) {
        JSONObject json = getSetting(idTaxi, SettingsTable.Columns.SETTINGS);
        // Unlike info and tariffs, missing settings give null, so callers must check for it.
        return json == null ? null : new TaxiServiceSettings(idTaxi, json);
    }

    public TaxiServiceInfo getInfo(int idTaxi) {
        JSONObject json = getSetting(idTaxi, SettingsTable.Columns.INFO);
        return json == null ? new TaxiServiceInfo() : new TaxiServiceInfo(json);
    }

    public TaxiServiceTariffs getTariffs(int idTaxi) {
        JSONObject json = getSetting(idTaxi, SettingsTable.Columns.TARIFFS);
        return json == null ? new TaxiServiceTariffs() : new TaxiServiceTariffs(json);
    }

    public String getApi(int idTaxi) {
        try (Cursor cursor = mResolver.query(SettingsTable.CONTENT_URI, new String[]{SettingsTable.Columns.API}, BY_ID,
                new String[]{String.valueOf(idTaxi)}, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "0.0.0";
        }
    }

    /**
     * Replaces the cached list of services, keeping the current service's row.
     */
    public void saveServices(List<TaxiService> services) {
        // All cached services except the current one are removed before the new list goes in, so
        // the current service's row survives even when the new list leaves it out.
        mResolver.delete(CompanyTable.CONTENT_URI, ID + "!=?", new String[]{String.valueOf(TaxiService.getInstance().getId())});
        ContentValues[] values = new ContentValues[services.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = services.get(i).getContentValues();
        }
        mResolver.bulkInsert(CompanyTable.CONTENT_URI, values);
    }

    public List<TaxiService> getServices() {
        return readServices(null, null);
    }

    public TaxiService getService(int idTaxi) {
        List<TaxiService> services = readServices(BY_ID, new String[]{String.valueOf(idTaxi)});
        // Returns the first match, or null when the id is not cached.
        return services.isEmpty() ? null : services.get(0);
    }

    /**
     * Builds one TaxiService per row; a JSONException from any row ends the loop and returns the
     * services read so far.
     */
    private List<TaxiService> readServices(String selection, String[] args) {
        List<TaxiService> services = new ArrayList<>();
        try (Cursor cursor = mResolver.query(CompanyTable.CONTENT_URI, CompanyTable.getProjection(), selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                services.add(new TaxiService(cursor));
            }
        } catch (JSONException ignored) {
        }
        return services;
    }

    public Customer getCustomer(int idTaxi) {
        try (Cursor cursor = mResolver.query(UserTable.CONTENT_URI, UserTable.getProjection(), BY_ID,
                new String[]{String.valueOf(idTaxi)}, null)) {
            // A missing row for this service gives a fresh Customer rather than null.
            return cursor != null && cursor.moveToFirst() ? new Customer(cursor) : new Customer();
        }
    }

    public void saveCustomer(int idTaxi, Customer customer) {
        upsert(UserTable.CONTENT_URI, customer.getContentValues(idTaxi));
    }

    /**
     * Stored messages of one service, or of all with -1, newest first.
     */
    public List<Message> getMessages(int idTaxi) {
        List<Message> messages = new ArrayList<>();
        String selection = idTaxi == -1 ? null : BY_ID;
        String[] args = idTaxi == -1 ? null : new String[]{String.valueOf(idTaxi)};
        try (Cursor cursor = mResolver.query(MessagesTable.CONTENT_URI, MessagesTable.getProjection(), selection, args,
                MessagesTable.Columns.TIME + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by position: 1 and 2 as text and 3 as the time, which relies on
                // the order of MessagesTable's projection; column 0 is not read.
                messages.add(new Message(cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return messages;
    }
}
