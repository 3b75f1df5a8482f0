/*
 * Reads the stored messages from the local helper and lists each one as three lines: title, text
 * and time. An empty view is shown when there are none.
 */
package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Message;
import org.ta.easy.utils.base.BaseHelper;

/**
 * The stored messages of every service, newest first: title, text and time.
 */
public class Messages extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return R.layout.activity_messages;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Short date and short time in the device's locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        List<String> rows = new ArrayList<>();
        for (Message message : new BaseHelper(this).getMessages(-1)) {
            // The stored time is read as milliseconds since the epoch, which is what new
            // Date(long) expects.
            rows.add(message.getTitle() + "\n" + message.getMessage() + "\n" + format.format(new Date(message.getTime())));
        }
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
