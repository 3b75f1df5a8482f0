package org.ta.easy.view.recycler;

import android.view.MenuItem;
import android.view.View;

/** A row's popup menu item was chosen. */
public interface OnRecyclerViewMenuListener {
    /**
     * v is the tapped row and menuItem the entry chosen from its menu.
     */
    void onMenuItemClick(View v, int position, MenuItem menuItem);
}
