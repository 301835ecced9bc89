/*
 * A Scroller whose scrolls always last the duration given to its constructor, whatever duration
 * the caller asks for; both startScroll forms pass that stored value on.
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.widget.Scroller;

//忽略传入的时长，统一使用duration
public class FixedDurationScroller extends Scroller
{
    private int duration;

   	@Override
   	public void startScroll(int startX, int startY, int dx, int dy,
   			int duration) {
   		super.startScroll(startX, startY, dx, dy, this.duration);
   	}

   	@Override
   	public void startScroll(int startX, int startY, int dx, int dy) {
   		super.startScroll(startX, startY, dx, dy, duration);
   	}

   	protected FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }
}
