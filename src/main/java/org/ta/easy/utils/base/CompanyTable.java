/*
 * Holds one JSON text per srv_id in the companies table. The same CREATE statement runs at first
 * creation and at upgrade steps 13 and 21. IF NOT EXISTS makes each later run a no-op when the
 * table is already there, so stored rows survive those steps.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class CompanyTable extends SQLiteTableProvider {
    public static final String AUTHORITY = "taxylka.taxi.provider";
    protected static final String TABLE_NAME = "companies";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
    private static final String TAG = "CompaniesTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    CompanyTable() {
        super(TABLE_NAME, true);
    }

    public static String[] getProjection() {
        return new String[]{Columns.ID, Columns.JSON};
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declared as INTEGER PRIMARY KEY, srv_id becomes SQLite's rowid alias. A plain insert
        // with an srv_id that already exists fails instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                "[" + Columns.JSON + "] TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keyed on the step version. Every other step, including 0 to 2 which only log, leaves the
        // table alone.
        switch (newVersion) {
            case 21:
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                        Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                        "[" + Columns.JSON + "] TEXT" +
                        ");");
                break;
            case 13:
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                        Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                        "[" + Columns.JSON + "] TEXT" +
                        ");");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            default:
                break;
        }
    }

    public interface Columns {
        String ROWID = "rowid";
        String ID = "srv_id";
        String JSON = "setting";
    }
}
