package org.ta.easy.activity;

public class FavoritesActivity extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return 0;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
