/*
 * Defines an SQL view named authority that joins the services and user tables on srv_id. It
 * exposes server fields next to the person's name, email, phone and code. The view is built when
 * the database is created and rebuilt at upgrade step 11. The class passes false as the second
 * constructor argument, where the table classes in this package pass true.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class AuthorityView extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "authority";
    public static final String AUTHORITY = "taxylka.taxi.provider";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
    private static final String TAG = "AuthorityView";

    AuthorityView() {
        super(TABLE_NAME, false);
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
        // Only srv_id is qualified with a., because both joined tables carry that column. Every
        // other listed column is unqualified, so it must exist in exactly one of the two tables or
        // SQLite reports an ambiguous column. With an inner join, services rows that have no user
        // row with the same srv_id are left out.
        db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS " +
                "SELECT a." + Columns.ID + ", " +
                Columns.PROTOCOL + ", " + Columns.IP + ", " + Columns.FORMAT + ", " + Columns.DETAIL + ", " +
                Columns.FNAME + ", " + Columns.LNAME + ", " + Columns.EMAIL + ", " + Columns.PHONE + ", " + Columns.CODE +
                " FROM " + "services" + " as a INNER JOIN " + "user" +
                " as b ON a." + Columns.ID + " = " +
                "b." + Columns.ID + ";");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch keys on the step being applied, not on the final version. Only step 11
        // changes anything, by rebuilding the view with the same SELECT as onCreate.
        switch (newVersion) {
            case 11:
                // The view is dropped first because CREATE VIEW IF NOT EXISTS would leave an
                // existing view unchanged.
                db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS " +
                        "SELECT a." + Columns.ID + ", " +
                        Columns.PROTOCOL + ", " + Columns.IP + ", " + Columns.FORMAT + ", " + Columns.DETAIL + ", " +
                        Columns.FNAME + ", " + Columns.LNAME + ", " + Columns.EMAIL + ", " + Columns.PHONE + ", " + Columns.CODE +
                        " FROM " + "services" + " as a INNER JOIN " + "user" +
                        " as b ON a." + Columns.ID + " = " +
                        "b." + Columns.ID + ";");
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
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
        String FNAME = "fname";
        String LNAME = "lname";
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
    }
}
