package org.ta.easy.activity.menu;

import org.ta.easy.activity.BaseActivity;

public class SwitchTripsLists extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return 0;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
