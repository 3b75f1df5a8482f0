package org.ta.easy.activity;

/**
 * The order confirmation screen.
 */
public class OrderActivity extends BaseActivity {

    /**
     * A price the client proposes instead of the computed one.
     */
    public static class ProposePrice {
    }

    @Override
    public int setResourceLayout() {
        return 0;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
