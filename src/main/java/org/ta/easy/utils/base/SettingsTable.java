package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * What the server tells of each service: settings, company info, tariffs and api version, as text.
 */
public class SettingsTable extends SQLiteTableProvider {
    public static final String AUTHORITY = "taxylka.taxi.provider";
    protected static final String TABLE_NAME = "settings";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    SettingsTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srv_id is the primary key, so each service has at most one row; BaseHelper's upsert
        // relies on that. JSON is stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                "[" + Columns.SETTINGS + "] TEXT," +
                "[" + Columns.INFO + "] TEXT," +
                "[" + Columns.TARIFFS + "] TEXT," +
                "[" + Columns.API + "] TEXT);");
    }

    /**
     * The rows are a copy of the server's answer, so an older table is dropped and loaded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs only when upgrading to version 23.
        if (newVersion == 23) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            onCreate(db);
        }
    }

    public interface Columns {
        /**
         * Must equal BaseHelper's "srv_id", which it uses in its selections.
         */
        String ID = "srv_id";
        String SETTINGS = "settings";
        String INFO = "info";
        String TARIFFS = "tariffs";
        String API = "api";
    }
}
