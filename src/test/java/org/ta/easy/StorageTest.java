/*
 * Tests of the app's local storage. They cover insert, bulk insert, query, update and delete on
 * the messages content provider; refusal of writes to a read-only view; the chosen service
 * surviving a listing made at another position; and an upgrade from a version-21 database file.
 * The last test builds the old file by hand with its own SQLiteOpenHelper, then lets BaseHelper
 * open it, so BaseHelper must carry the profile and the service across.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.AuthorityView;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.MessagesTable;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every row gets the same title, so rows differ only by message text and time.
     */
    private static ContentValues message(String text, long time) {
        ContentValues values = new ContentValues();
        values.put(MessagesTable.Columns.TITLE, "Title");
        values.put(MessagesTable.Columns.MESSAGE, text);
        values.put(MessagesTable.Columns.TIME, time);
        return values;
    }

    private int count(String where, String... args) {
        // try-with-resources closes the cursor, since only its row count is needed.
        try (Cursor cursor = resolver.query(MessagesTable.CONTENT_URI, null, where, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletes() {
        resolver.insert(MessagesTable.CONTENT_URI, message("a", 1));
        // bulkInsert returns the number of rows it added, two here.
        assertEquals(2, resolver.bulkInsert(MessagesTable.CONTENT_URI, new ContentValues[]{message("b", 2), message("c", 3)}));
        resolver.insert(MessagesTable.CONTENT_URI, message("b", 2));
        // 1 + 2 rows, and the repeated ("b", 2) adds none, so the count stays at three.
        assertEquals(3, count(null));

        ContentValues title = new ContentValues();
        title.put(MessagesTable.Columns.TITLE, "New");
        // Only the row whose message is "c" matches, so exactly one row is updated.
        assertEquals(1, resolver.update(MessagesTable.CONTENT_URI, title, "message=?", new String[]{"c"}));
        assertEquals(1, count("title=?", "New"));
        assertEquals(1, resolver.delete(MessagesTable.CONTENT_URI, "message=?", new String[]{"a"}));
        // After "a" is deleted, c (time 3) and b (time 2) remain. getMessages gives them newest
        // first.
        assertEquals("[c, b]", titlesNewestFirst());
    }

    private String titlesNewestFirst() {
        StringBuilder texts = new StringBuilder();
        // This joins the message texts, not the titles, in the order getMessages returns them,
        // with the argument -1 as the tests pass it.
        for (org.ta.easy.instances.Message m : new BaseHelper(RuntimeEnvironment.getApplication()).getMessages(-1)) {
            texts.append(texts.length() == 0 ? "" : ", ").append(m.getMessage());
        }
        return "[" + texts + "]";
    }

    @Test(expected = SQLiteException.class)
    public void readOnlyViewIsRefused() {
        // The test passes only if this insert throws SQLiteException.
        resolver.insert(AuthorityView.CONTENT_URI, new ContentValues());
    }

    @Test
    public void listingElsewhereKeepsTheChosenServiceAfterRestart() {
        TestSupport.server();
        TestSupport.chooseService("Easy Taxi");
        // BUNDLE_POSITION lists services around a point several degrees away from CITY. The test
        // waits for the single row expected there and checks that this listing does not replace
        // the stored choice.
        ListView list = Robolectric.buildActivity(ActivityTaxiServiceList.class, new Intent().putExtra(
                ActivityTaxiServiceList.BUNDLE_POSITION, new LatLng(49.84, 24.03))).setup().get().findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 1);
        TestSupport.freshProcess();
        Robolectric.buildActivity(ActivityTaxiServiceList.class).setup();
        assertEquals("Easy Taxi", TaxiService.getInstance().getName());
    }

    @Test
    public void olderDatabaseIsUpgradedKeepingTheProfileAndService() {
        TestSupport.server();
        // The stored preference points at service 1, as on a device where that company had already
        // been chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFERENCES, 0).edit()
                .putInt(BaseActivity.KEY_SERVICE, 1).commit();
        // Version 21, with an empty onUpgrade, writes the old schema into "taxiadmin.db" with one
        // user and one company. Its messages table requires srv_id and ord.
        SQLiteOpenHelper installed = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "taxiadmin.db", null, 21) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (srv_id INTEGER PRIMARY KEY, fname TEXT, lname TEXT, email TEXT, phone TEXT, code TEXT)");
                db.execSQL("INSERT INTO user VALUES (1, 'Olena', '', '', '+380501112233', '')");
                db.execSQL("CREATE TABLE messages (srv_id INTEGER NOT NULL, title TEXT, message TEXT, time INTEGER NOT NULL, "
                        + "type INTEGER(1), ilink TEXT, ord INTEGER NOT NULL, PRIMARY KEY (message, time))");
                db.execSQL("CREATE TABLE settings (srv_id INTEGER PRIMARY KEY, json TEXT)");
                db.execSQL("CREATE TABLE companies (srv_id INTEGER PRIMARY KEY, setting TEXT)");
                db.execSQL("INSERT INTO companies VALUES (1, '{\"id_taxi\": 1, \"name\": \"Easy Taxi\", \"ip\": \"127.0.0.1\"}')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate. Closing the file before BaseHelper opens it leaves
        // BaseHelper to deal with the old schema.
        installed.getWritableDatabase().close();

        BaseHelper helper = new BaseHelper(RuntimeEnvironment.getApplication());
        Customer customer = helper.getCustomer(1);
        assertEquals("Olena", customer.getName());
        assertEquals("+380501112233", customer.getPhone());
        // The insert gives no srv_id or ord, which the old table required, yet it succeeds. The
        // upgraded table therefore fills them by default, and the count is one because the old
        // table held no messages.
        resolver.insert(MessagesTable.CONTENT_URI, message("kept defaults", 5));
        assertEquals(1, count(null));
        // After the upgrade, the API version stored for service 1 reads "0.0.0".
        assertEquals("0.0.0", helper.getApi(1));

        // The method reference builds the activity once; waitFor then polls that activity's
        // isFinishing until the stored service has loaded.
        TestSupport.waitFor(Robolectric.buildActivity(ActivityTaxiServiceList.class).setup().get()::isFinishing);
        TaxiService service = TaxiService.getInstance();
        // The service is then reloaded from the server, giving API 54, card payment and two
        // tariffs.
        assertEquals(54, service.getApi());
        assertTrue(service.getSettings().isCardPayEnable());
        assertEquals(2, service.getTariffsList().size());
        // Nothing is stored under id 0, so getSettings returns null.
        assertNull(helper.getSettings(0));
    }
}
