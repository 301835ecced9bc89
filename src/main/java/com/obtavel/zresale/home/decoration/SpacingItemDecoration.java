/*
 * Spaces RecyclerView items evenly by giving each one offsets based on its column (adapter
 * position modulo spanCount), so every gap comes out the same width. With includeEdge the outer
 * edges also get spacing and each item gets a bottom gap; without it only inner gaps and top gaps
 * from the second row on are added.
 */
package com.obtavel.zresale.home.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount;

    private boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    //获取item偏移量的方法
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 2 and spacing 20: column 0 gets left 20 and right 10, column
            // 1 gets left 10 and right 20, so outer edges and the middle gap are all 20.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With spanCount 1, as in the audit list, left and right are both 0 and each item
            // after the first gets a top gap of spacing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
