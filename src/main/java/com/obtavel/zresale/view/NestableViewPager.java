/*
 * A ViewPager that decides, on each touch event, whether its parent may intercept the gesture.
 * trackTouch feeds a VelocityTracker, locks the drag as horizontal once it is clearly sideways,
 * and turns the current velocity into a direction code through getDirection. A rightward motion on
 * the first page, a leftward one on the last page, or a vertical one lets the parent take over,
 * unless the drag is locked horizontal. Sideways motion on any other page keeps the parent out.
 */
package com.obtavel.zresale.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NestableViewPager extends ViewPager {
	private VelocityTracker velocityTracker = null;

	private float lastX;
	private float lastY;

	private float xVelocity = 0;
	private float yVelocity = 0;

	private int speed=300;
	private FixedDurationScroller scroller = null;
	private Context context;


	private boolean horizontalDrag;

	public NestableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public NestableViewPager(Context context) {
		super(context);
		this.context=context;
	}

	public void setSpeed(int speed){
		this.speed=speed;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without an adapter there are no pages to check, so touches go straight to the ViewPager.
		if (this.getAdapter() == null) {
			return super.dispatchTouchEvent(ev);
		}

		int direction = this.trackTouch(ev);
		switch (direction) {
		// Code 1 is rightward motion, toward earlier pages. At page 0 there is no earlier page, so
		// the parent may take it.
		case 1:
			if(this.getCurrentItem()==0){
				if (!horizontalDrag)
					getParent().requestDisallowInterceptTouchEvent(false);
			}else{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		// Code 2 is leftward motion, or motion with no horizontal speed. At the last page the
		// parent may take it.
		case 2:
			if(this.getCurrentItem()==this.getAdapter().getCount()-1){
				if (!horizontalDrag)
					getParent().requestDisallowInterceptTouchEvent(false);
			}else{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case 0:
				if (!horizontalDrag)
					getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case 3:
				if (!horizontalDrag)
					getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case 4:
				if (!horizontalDrag)
					getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}

		// The pager always gets the event, and the event is reported as handled whatever the pager
		// returns.
		super.dispatchTouchEvent(ev);
		
		return true;
	}

	private int trackTouch(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 0
			// A fresh tracker is taken from the pool for each gesture.
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			horizontalDrag = false;

			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:// 2
			velocityTracker.addMovement(event);
			// A drag locks horizontal once it moves more than 10 px with |dx| > |dy|, and it stays
			// locked until ACTION_UP or the next ACTION_DOWN.
			if (!horizontalDrag) { // 一旦被认定为横向移动，就不再重新判断

				if (Math.abs(event.getY() - lastY) > 10
						|| Math.abs(event.getX() - lastX) > 10) {
					if (Math.abs(event.getX() - lastX) > Math.abs(event.getY()
							- lastY))
						horizontalDrag = true;
					else
						horizontalDrag = false;
				} else {
					horizontalDrag = false;
				}
			}
			break;

		// Falls through: UP clears the lock, then shares tracker cleanup with CANCEL and OUTSIDE.
		// CANCEL does not clear the lock; the next ACTION_DOWN does. The velocity is read before the
		// tracker goes back to the pool.
		case MotionEvent.ACTION_UP:// 1
			horizontalDrag = false;
			System.out.println("cigar--action up  not locked");
		case MotionEvent.ACTION_CANCEL:// 3
			System.out.println("cigar--action cancle  not locked");
		case MotionEvent.ACTION_OUTSIDE:// 4
			System.out.println("cigar--action outside  not locked");
			velocityTracker.computeCurrentVelocity(1000);
			xVelocity = velocityTracker.getXVelocity();
			yVelocity = velocityTracker.getYVelocity();
			velocityTracker.clear();
			velocityTracker.recycle();
			return getDirection(xVelocity, yVelocity);
		}

		// For DOWN and MOVE, the velocity so far decides the direction, and the tracker stays live
		// for later events.
		velocityTracker.computeCurrentVelocity(1000);// 设置units的值为1000，意思为一秒时间内运动了多少个像素
		xVelocity = velocityTracker.getXVelocity();
		yVelocity = velocityTracker.getYVelocity();

		return getDirection(xVelocity, yVelocity);
	}

	/**
	 * Returns 1 for rightward and 2 for leftward when horizontal speed is at least the vertical
	 * speed. Otherwise it returns 3 for down and 4 for up, by the sign of y. Zero x goes to the
	 * leftward branch, so (0, 0) gives 2 and (-200, 500) gives 3.
	 */
	private int getDirection(float x, float y) {
		float absX = Math.abs(x);
		float absY = Math.abs(y);
		if (x > 0) {
			// 右
			if (absX >= absY)
				return 1;
			else {
				// 下
				if (y > 0)
					return 3;
				else
					// 上
					return 4;
			}
		} else {
			// 左
			if (absX >= absY)
				return 2;
			else {
				// 下
				if (y > 0)
					return 3;
				else
					// 上
					return 4;
			}
		}
	}

}
