package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * One table or view behind SQLiteContentProvider: its schema steps and the plain row operations.
 */
public abstract class SQLiteTableProvider {
    private final String mName;
    /**
     * false for a view.
     */
    private final boolean mIsTable;

    protected SQLiteTableProvider(String name, boolean isTable) {
        mName = name;
        mIsTable = isTable;
    }

    public boolean isTable() {
        return mIsTable;
    }

    public abstract Uri getBaseUri();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having; only a plain select.
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row that clashes with a key is not written; that is reported as an SQLException.
     */
    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, so the failure is
        // raised here as java.sql.SQLException.
        long id = db.insert(mName, null, values);
        if (id == -1) {
            throw new SQLException("Row not inserted into " + mName);
        }
        return id;
    }

    /**
     * Inserts all rows in one transaction and returns how many were written.
     */
    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A failed row is skipped and the transaction is still committed; e.g. 5 rows with
                // one clash return 4.
                if (db.insert(mName, null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Run in finally, so an exception before setTransactionSuccessful rolls back every
            // row.
            db.endTransaction();
        }
        return count;
    }

    public int delete(SQLiteDatabase db, String where, String[] args) {
        return db.delete(mName, where, args);
    }

    public int update(SQLiteDatabase db, ContentValues values, String where, String[] args) {
        return db.update(mName, values, where, args);
    }
}
