/*
 * Declares the services table behind the content provider: onCreate builds it with srv_id as an
 * integer primary key and four text columns named by AuthorityView.Columns. Because creation uses
 * IF NOT EXISTS, the upgrade to version 23 only adds the table when it is absent and keeps any
 * existing rows.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The chosen taxi services: protocol, address, phone format and name per srv_id.
 */
public class ServicesTable extends SQLiteTableProvider {
    public static final String AUTHORITY = "taxylka.taxi.provider";
    protected static final String TABLE_NAME = "services";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    ServicesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                AuthorityView.Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                "[" + AuthorityView.Columns.PROTOCOL + "] TEXT," +
                "[" + AuthorityView.Columns.IP + "] TEXT," +
                "[" + AuthorityView.Columns.FORMAT + "] TEXT," +
                "[" + AuthorityView.Columns.DETAIL + "] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade to any other version leaves this table untouched.
        if (newVersion == 23) {
            onCreate(db);
        }
    }
}
