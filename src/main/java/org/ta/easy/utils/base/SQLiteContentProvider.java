/*
 * Serves the services, user, messages, settings and companies tables through one content
 * authority, backed by an SQLite file at schema version 23. Each call maps the URI to a table name
 * with the UriMatcher, looks that name up in SCHEMA and hands the work to the matching
 * SQLiteTableProvider. That provider's isTable decides whether writes are allowed. Writes notify
 * the ContentResolver so that cursors registered by query can refresh. The helper creates every
 * table in one transaction on first open and, when the version rises, runs each table's onUpgrade
 * once per version step.
 */
package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {
    /**
     * Keys must equal the names getTableName returns. A name without an entry makes every call on
     * it fail with No such table.
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA;
    public static final String SERVICES_MIME_TYPE;
    public static final String USERS_MIME_TYPE;
    public static final String MESSAGES_MIME_TYPE;
    public static final String SETTINGS_MIME_TYPE;
    public static final String COMPANY_MIME_TYPE;
    public static final String AUTHORITY = "taxylka.taxi.provider";
    private static final int USER = 102;
    private static final int MESSAGES = 103;
    private static final int SERVICES = 101;
    private static final int COMPANIES = 105;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, with the stored version as oldVersion
     * and this value as newVersion.
     */
    private static final int DATABASE_VERSION = 23;
    private static final int SETTINGS = 104;
    private static final int AUTH = 100;
    private static final String DATABASE_NAME = "taxiadmin.db";
    static final String GLOB_TABLES_ROWID = "rowid";
    static final String GLOB_TABLES_ID = "_id";
    private static final String TAG = "SQLiteContentProvider";

    static {
        SCHEMA = new ConcurrentHashMap<>();

        SCHEMA.put("services", new ServicesTable());
        SCHEMA.put("user", new UserTable());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put("settings", new SettingsTable());
        SCHEMA.put(CompanyTable.getTableName(), new CompanyTable());

        // All five types use the vnd.android.cursor.dir prefix, which marks a set of rows. No
        // single-row item type is defined.
        SERVICES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
        USERS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
        MESSAGES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
        SETTINGS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
        COMPANY_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);
    }

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "services", SERVICES);
        uriMatcher.addURI(AUTHORITY, "user", USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName(), MESSAGES);
        uriMatcher.addURI(AUTHORITY, "settings", SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName(), COMPANIES);
    }

    /**
     * Being static, the helper is shared by every instance of this provider in the process; it
     * holds whichever helper onCreate built last.
     */
    private static SQLiteOpenHelper mHelper;
    private Context mContext;

    /**
     * Unknown URIs throw SQLiteException here, and every CRUD method lets it reach the caller.
     */
    private static String getTableName(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case SERVICES:
                return "services";
            case USER:
                return "user";
            case MESSAGES:
                return MessagesTable.getTableName();
            case SETTINGS:
                return "settings";
            case COMPANIES:
                return CompanyTable.getTableName();
            default:
                throw new SQLiteException("Unknown URI " + uri + " with match " + match);
        }
    }

    /**
     * Returns true only for a path of exactly two segments whose second is all digits. For
     * example, messages/5 gives true, while messages and messages/abc give false.
     */
    private static boolean hasID(Uri uri) {
        return uri.getPathSegments() != null && uri.getPathSegments().size() == 2 &&
                TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case SERVICES:
                return SERVICES_MIME_TYPE;
            case USER:
                return USERS_MIME_TYPE;
            case MESSAGES:
                return MESSAGES_MIME_TYPE;
            case SETTINGS:
                return SETTINGS_MIME_TYPE;
            case COMPANIES:
                return COMPANY_MIME_TYPE;
            default:
                // Unlike getTableName, an unknown URI here throws IllegalStateException.
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    @Override
    public boolean onCreate() {
        try {
            mContext = getContext();
            mHelper = new SQLiteOpenHelperImpl(getContext());
        } catch (Exception e) {
            // Only the message is kept; the cause and stack trace of the original exception are
            // dropped.
            throw new SQLiteException(e.getMessage());
        }
        // Assumes that any failures will be reported by a thrown exception.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        String table_name = getTableName(uri);
        SQLiteTableProvider table = SCHEMA.get(table_name);
        if (table == null) {
            throw new SQLiteException("No such table " + table_name);
        }
        // An id in the path overrides whatever selection and arguments the caller passed, and the
        // row is matched by _id.
        if (hasID(uri)) {
            selectionArgs = new String[]{uri.getLastPathSegment()};
            selection = "_id=?";
        }
        Cursor result = table.query(mHelper.getReadableDatabase(),
                projection, selection, selectionArgs, sortOrder);
        // Registers the cursor for the request URI, so it hears only notifications sent to that
        // same URI. insert and bulkInsert notify the table's base URI, while update and delete
        // notify the request URI.
        result.setNotificationUri(mContext.getContentResolver(), uri);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        String table_name = getTableName(uri);
        SQLiteTableProvider table = SCHEMA.get(table_name);
        if (table == null) {
            throw new SQLiteException("No such table " + table_name);
        }
        // A table whose isTable is false rejects the write with SQLiteException. The same check
        // guards insert, update and delete.
        if (table.isTable()) {
            try {
                result = table.bulkInsert(mHelper.getWritableDatabase(), values);
                // Listeners are told only when at least one row went in, and on the base URI
                // rather than the request URI.
                if (result > 0) {
                    mContext.getContentResolver().notifyChange(table.getBaseUri(), null);
                }
            } catch (SQLException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        } else {
            throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + table_name);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table_name = getTableName(uri);
        SQLiteTableProvider table = SCHEMA.get(table_name);
        if (table == null) {
            throw new SQLiteException("No such table " + table_name);
        }
        if (table.isTable()) {
            try {
                table.insert(mHelper.getWritableDatabase(), values);
            } catch (SQLException e) {
                Log.e(TAG, "" + e.getMessage());
            } finally {
                // This sits in finally, so the change is announced even when insert threw or added
                // nothing.
                mContext.getContentResolver().notifyChange(table.getBaseUri(), null);
            }
        } else {
            throw new SQLiteException("The action 'insert' is unacceptable on " + table_name);
        }
        // The request URI is returned unchanged, not a URI for the new row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        String table_name = getTableName(uri);
        SQLiteTableProvider table = SCHEMA.get(table_name);
        int count = 0;
        if (table == null) {
            throw new SQLiteException("No such table " + table_name);
        }
        if (table.isTable()) {
            if (hasID(uri)) {
                selectionArgs = new String[]{uri.getLastPathSegment()};
                where = "_id=?";
            }
            count = table.delete(mHelper.getWritableDatabase(), where, selectionArgs);
            // Notifies the request URI, and only when at least one row was removed.
            if (count > 0) {
                mContext.getContentResolver().notifyChange(uri, null);
            }
        } else {
            throw new SQLiteException("The action 'delete' is unacceptable on " + table_name);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        String table_name = getTableName(uri);
        SQLiteTableProvider table = SCHEMA.get(table_name);
        int count = 0;
        if (table == null) {
            throw new SQLiteException("No such table " + table_name);
        }
        if (table.isTable()) {
            if (hasID(uri)) {
                selectionArgs = new String[]{uri.getLastPathSegment()};
                where = "_id=?";
            }
            count = table.update(mHelper.getWritableDatabase(), values, where, selectionArgs);
            if (count > 0) {
                mContext.getContentResolver().notifyChange(uri, null);
            }
        } else {
            throw new SQLiteException("The action 'update' is unacceptable on " + table_name);
        }
        return count;
    }

    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {
        SQLiteOpenHelperImpl(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All five tables are created in one transaction. If any CREATE throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every table.
            db.beginTransaction();
            try {
                doTableCreate("services", db);
                doTableCreate("user", db);
                doTableCreate(MessagesTable.getTableName(), db);
                doTableCreate("settings", db);
                doTableCreate(CompanyTable.getTableName(), db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("TEST", "onUpgrade: ver:" + oldVersion + " to: " + newVersion);
            // Tables upgrade in this fixed order inside one transaction, so a failure in any of
            // them undoes the changes to all.
            db.beginTransaction();
            try {
                doTableUpgrade("services", db, oldVersion, newVersion);
                doTableUpgrade("user", db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade("settings", db, oldVersion, newVersion);
                doTableUpgrade(CompanyTable.getTableName(), db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Names missing from SCHEMA are skipped without any error.
         */
        private void doTableCreate(String table_name, SQLiteDatabase db) {
            if (SCHEMA.containsKey(table_name)) {
                SQLiteTableProvider table = SCHEMA.get(table_name);
                if (table != null) table.onCreate(db);
            }
        }

        private void doTableUpgrade(String table_name, SQLiteDatabase db, int oldVersion, int newVersion) {
            if (SCHEMA.containsKey(table_name)) {
                SQLiteTableProvider table = SCHEMA.get(table_name);
                if (table != null) {
                    // Calls onUpgrade once for every version from oldVersion to newVersion
                    // inclusive, passing the original oldVersion and the step i as the new
                    // version. Going from 21 to 23 calls it with 21, 22 and 23, so the case for
                    // the old version itself also runs.
                    for (int i = oldVersion; i <= newVersion; i++) {
                        table.onUpgrade(db, oldVersion, i);
                    }
                }
            }
        }
    }
}
