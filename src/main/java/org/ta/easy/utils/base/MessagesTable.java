/*
 * Stores messages in the messages table, each with a title, text, time, type, image link and order
 * reference. onCreate builds the current layout, whose primary key is the pair message and time.
 * onUpgrade is called once per version step and drops and rebuilds the table for most steps,
 * discarding stored messages. Several upgrade cases have no break and fall into later ones, so the
 * layout that remains is the one from the last case reached.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MessagesTable extends SQLiteTableProvider {
    public static final String AUTHORITY = "taxylka.taxi.provider";
    protected static final String TABLE_NAME = "messages";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
    private static final String TAG = "MessageTable";
    private static final String TRIGGER = "prevent_duplicate_keys";

    MessagesTable() {
        super(TABLE_NAME, true);
    }

    public static String[] getProjection() {
        // Lists every column except ROWID and the deprecated SERVICE. A cursor built from this
        // projection returns them at indexes 0 to 6 in this order.
        return new String[]{Columns.ID, Columns.TITLE, Columns.MESSAGE, Columns.TIME, Columns.TYPE, Columns.ORDER_ID, Columns.IMG_LNK};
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
        // srv_id and ord default to 0 and may be left out of an insert, while time has no default
        // and must be given. The key is the message text plus time, compared byte for byte. A
        // second row with identical text and time therefore breaks the key, while the same text at
        // another time is a new row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ([" +
                Columns.ID + "]  INTEGER NOT NULL DEFAULT (0)," +
                "[" + Columns.TITLE + "] TEXT," +
                "[" + Columns.MESSAGE + "] TEXT," +
                "[" + Columns.TIME + "] INTEGER NOT NULL," +
                "[" + Columns.TYPE + "] INTEGER(1), " +
                "[" + Columns.IMG_LNK + "] TEXT," +
                "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the provider stepping from 21 to 23, step 21 falls through to case 22 and ends in
        // that layout. Steps 22 and 23 then each drop and rebuild it again. The result is an empty
        // table in the same layout onCreate builds.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                // With no break, step 2 runs this rebuild and then the one under case 4, so the
                // table ends in the case 4 layout.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                        ");");
            case 4:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                        ");");
                break;
            case 5:
                // From here each case falls into the next, up to the break after case 23. Steps 5,
                // 11, 15, 16 and 21 therefore all finish with the case 22 layout. The tables in
                // between, including the SERVICE column built here, are dropped at once.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.SERVICE + "] INTEGER NOT NULL," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                        ");");
            case 11:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                        ");");
            case 15:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "]  INTEGER NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                        ");");
            case 16:
            case 21:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // This layout matches case 22 except that srv_id and ord have no defaults. Case 22
                // replaces it before the method returns.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "] INTEGER NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL," +
                        " PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
            case 22:
            case 23:
                // Each run drops the table together with its rows. Steps 22 and 23 therefore leave
                // it empty even when it already had this layout.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ([" +
                        Columns.ID + "] INTEGER NOT NULL DEFAULT (0)," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0)," +
                        " PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
                break;
            default:
                break;
        }
    }

    public interface Columns {
        String ROWID = "rowid";
        String ID = "srv_id";
        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        String ORDER_ID = "ord";
        String IMG_LNK = "ilink";
        /**
         * Only the step 5 layout creates this column, and the fall-through drops that layout right
         * away.
         */
        @Deprecated
        String SERVICE = "taxi";
    }
}
