/*
 * Item decoration that draws one horizontal line below each visible row except the last.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a line under each row but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The loop stops at childCount - 1, so the last visible child gets no line; it counts only
        // the children on screen, not the adapter's items.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The line spans the width inside the horizontal padding, and its height is at least 1
            // px; a drawable with no intrinsic height (-1) therefore gives a 1 px line.
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + Math.max(1, mDivider.getIntrinsicHeight()));
            mDivider.draw(c);
        }
    }
}
