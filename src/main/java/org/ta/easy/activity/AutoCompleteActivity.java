package org.ta.easy.activity;

/**
 * The address search that the map screens open for request 777.
 */
public class AutoCompleteActivity extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return 0;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
