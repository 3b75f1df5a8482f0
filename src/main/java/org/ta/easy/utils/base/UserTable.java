/*
 * Defines the "user" table behind the app's content provider. It builds the table's content URI
 * from the authority and table name, and it gives callers a column projection. It also holds the
 * CREATE statement, whose column names come from AuthorityView.Columns. onUpgrade reuses that
 * CREATE statement, so a table that already exists survives an upgrade.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The client's profile for each taxi service.
 */
public class UserTable extends SQLiteTableProvider {
    public static final String AUTHORITY = "taxylka.taxi.provider";
    protected static final String TABLE_NAME = "user";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    UserTable() {
        super(TABLE_NAME, true);
    }

    /**
     * The projection leaves out LNAME, although onCreate creates that column.
     */
    public static String[] getProjection() {
        return new String[]{AuthorityView.Columns.ID, AuthorityView.Columns.FNAME, AuthorityView.Columns.EMAIL,
                AuthorityView.Columns.PHONE, AuthorityView.Columns.CODE};
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The square brackets quote identifiers in SQLite, and IF NOT EXISTS makes a repeated call
        // do nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                AuthorityView.Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                "[" + AuthorityView.Columns.FNAME + "] TEXT," +
                "[" + AuthorityView.Columns.LNAME + "] TEXT," +
                "[" + AuthorityView.Columns.EMAIL + "] TEXT," +
                "[" + AuthorityView.Columns.PHONE + "] TEXT," +
                "[" + AuthorityView.Columns.CODE + "] TEXT);");
    }

    /**
     * Kept across upgrades: the profile is the user's own data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target version is 23 runs onCreate, and that creates the table
        // only if it is missing, so existing rows stay; every other target version changes
        // nothing.
        if (newVersion == 23) {
            onCreate(db);
        }
    }
}
