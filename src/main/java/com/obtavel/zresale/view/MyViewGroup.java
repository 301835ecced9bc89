/*
 * A flow layout that places children left to right and wraps to a new row when the next child
 * would pass the right edge. onMeasure counts rows the same way onLayout places them. It takes the
 * full available width, and a height of rows × (child height + 25).
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MyViewGroup extends ViewGroup {

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewGroup(Context context) {
		super(context);
	}

	private int horizontalSpacing = 12;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int row = 1;
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// Each child costs its width plus 25, and every child after the first also
			// horizontalSpacing, as in onLayout. Total height is (last child's height + 25) ×
			// rows, so a child 40 tall over 3 rows gives 195.
			width = width + child.getMeasuredWidth() + 25 + (i == 0 ? 0 : horizontalSpacing);
			height = child.getMeasuredHeight();

			if (width > maxWidth) {
				width = child.getMeasuredWidth() + 25;
				row++;
			}

		}
		height += 25;
		height = height * row;
		setMeasuredDimension(
				resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// width tracks the right edge of the last child placed, starting from the left edge l.
		int width = l;
		int childCount = getChildCount();
		int row = 0;
		for (int i = 0; i < childCount; i++) {

			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			if (i == 0) {
				width = width + childWidth + 25;
			} else {
				width = width + childWidth + 25 + horizontalSpacing;
			}

			int rowHeight = childHeight + 25;

			int childBottom = row * rowHeight + 25 + childHeight + t;
			// 超出右边界时换行
			if (width > r) {
				// After a wrap, the child starts 25 past l and the spacing is not added.
				width = childWidth + 25 + l;
				row++;
				// Rows are spaced by this child's own height. A 40 px child on row 1 gets bottom t
				// + 130 and top t + 90.
				childBottom = rowHeight * row + 25 + childHeight + t;
			}

			int childLeft = width - childWidth;

			child.layout(childLeft, childBottom - childHeight, width, childBottom);
		}
	}
}
