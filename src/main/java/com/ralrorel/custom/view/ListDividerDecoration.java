/*
 * Loads the divider drawable once and sizes it by its intrinsic height or width, depending on
 * orientation. That size is reserved after every row and painted between neighbouring visible
 * children.
 */
package com.ralrorel.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrorel.abc.R;

/**
 * Draws the list divider (R.drawable.list_divider, 1 px) between the rows of a vertical (1) or
 * horizontal (0) list.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable mDivider;
    private final int mOrientation;

    public ListDividerDecoration(Context context, int orientation) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider);
        // Not validated: any value other than VERTICAL lays out as horizontal.
        mOrientation = orientation;
    }

    private int size() {
        int size = mOrientation == VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A drawable that reports no intrinsic size, as a plain colour does with -1, still gets 1
        // px.
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so no divider is painted after the last visible
        // child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == VERTICAL) {
                // The bounds ignore the child's margins and start at its bottom edge: a child
                // ending at 120 with size 1 paints from 120 to 121.
                int top = child.getBottom();
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight();
                mDivider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
