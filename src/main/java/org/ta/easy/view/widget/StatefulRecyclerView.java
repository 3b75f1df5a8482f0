/*
 * RecyclerView that toggles between itself and an optional empty view based on the adapter's item
 * count. It re-checks when the adapter or the empty view is set, and whenever the adapter reports
 * onChanged.
 */
package org.ta.easy.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while the adapter holds nothing.
 */
public class StatefulRecyclerView extends RecyclerView {
    private View mEmptyView;
    /**
     * Only onChanged is overridden, so notifyDataSetChanged updates the state, but item-range
     * notifications such as notifyItemInserted do not.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateState();
        }
    };

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateState();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter first, so that adapter no longer drives this
        // view.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(mObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        // A null adapter counts as empty.
        updateState();
    }

    private void updateState() {
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        if (mEmptyView != null) mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list hides itself while it is empty, even when no empty view was set.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
