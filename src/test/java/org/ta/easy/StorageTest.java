package org.ta.easy;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.Customer;
import org.ta.easy.utils.base.AuthorityView;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.MessagesTable;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues message(String text, long time) {
        ContentValues values = new ContentValues();
        values.put(MessagesTable.Columns.TITLE, "Title");
        values.put(MessagesTable.Columns.MESSAGE, text);
        values.put(MessagesTable.Columns.TIME, time);
        return values;
    }

    private int count(String where, String... args) {
        try (Cursor cursor = resolver.query(MessagesTable.CONTENT_URI, null, where, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletes() {
        resolver.insert(MessagesTable.CONTENT_URI, message("a", 1));
        assertEquals(2, resolver.bulkInsert(MessagesTable.CONTENT_URI, new ContentValues[]{message("b", 2), message("c", 3)}));
        resolver.insert(MessagesTable.CONTENT_URI, message("b", 2));
        assertEquals(3, count(null));

        ContentValues title = new ContentValues();
        title.put(MessagesTable.Columns.TITLE, "New");
        assertEquals(1, resolver.update(MessagesTable.CONTENT_URI, title, "message=?", new String[]{"c"}));
        assertEquals(1, count("title=?", "New"));
        assertEquals(1, resolver.delete(MessagesTable.CONTENT_URI, "message=?", new String[]{"a"}));
        assertEquals("[c, b]", titlesNewestFirst());
    }

    private String titlesNewestFirst() {
        StringBuilder texts = new StringBuilder();
        for (org.ta.easy.instances.Message m : new BaseHelper(RuntimeEnvironment.getApplication()).getMessages(-1)) {
            texts.append(texts.length() == 0 ? "" : ", ").append(m.getMessage());
        }
        return "[" + texts + "]";
    }

    @Test(expected = SQLiteException.class)
    public void readOnlyViewIsRefused() {
        resolver.insert(AuthorityView.CONTENT_URI, new ContentValues());
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingTheProfile() {
        SQLiteOpenHelper installed = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "taxiadmin.db", null, 21) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (srv_id INTEGER PRIMARY KEY, fname TEXT, lname TEXT, email TEXT, phone TEXT, code TEXT)");
                db.execSQL("INSERT INTO user VALUES (1, 'Olena', '', '', '+380501112233', '')");
                db.execSQL("CREATE TABLE messages (srv_id INTEGER NOT NULL, title TEXT, message TEXT, time INTEGER NOT NULL, "
                        + "type INTEGER(1), ilink TEXT, ord INTEGER NOT NULL, PRIMARY KEY (message, time))");
                db.execSQL("CREATE TABLE settings (srv_id INTEGER PRIMARY KEY, json TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        installed.getWritableDatabase().close();

        BaseHelper helper = new BaseHelper(RuntimeEnvironment.getApplication());
        Customer customer = helper.getCustomer(1);
        assertEquals("Olena", customer.getName());
        assertEquals("+380501112233", customer.getPhone());
        resolver.insert(MessagesTable.CONTENT_URI, message("kept defaults", 5));
        assertEquals(1, count(null));
        assertEquals("0.0.0", helper.getApi(1));
    }
}
