/*
 * A tap on a row, reported with the row's view and its adapter position.
 */
package org.ta.easy.view.recycler;

import android.view.View;

public interface OnRecyclerViewClickListener {
    void onClick(View view, int position);
}
