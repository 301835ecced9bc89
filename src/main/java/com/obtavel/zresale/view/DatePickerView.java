/*
 * A wheel picker that draws a list of strings with the selected entry in the centre, shrinking and
 * fading the entries around it by their distance from the middle. A drag moves scrollOffset. Each
 * time the offset passes half an item's spacing, the selection shifts by one: in loop mode the
 * list is rotated, and otherwise selectedIndex moves. On release, a Timer task posts a message
 * every 10 ms to a Handler, which eases scrollOffset back to zero on the UI thread and then
 * reports the centred string to the listener. Sizes come from onMeasure, and setData must be
 * called before touches or setSelected.
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtavel.zresale.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView  extends View {

    /**
     * This is the same list object given to setData, and loop mode rotates it in place, so the
     * caller's list is reordered.
     */
    private List<String> items;
    private OnSelectListener listener;
    private Context context;

    private Timer timer;
    private AnimationTask scrollTask;
    private Paint centerPaint;
    private Paint sidePaint;
    private int viewWidth;
    private int viewHeight;
    private boolean loop = true;

    private float maxTextSize = 80f;
    private float minTextSize = 40f;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private float lastTouchY; //上次点击的位置
    /**
     * Vertical shift of the whole wheel in pixels, positive when dragged down. onTouchEvent keeps
     * it within about half an item spacing, and the handler brings it back to 0.
     */
    private float scrollOffset = 0; //y位移值 用于滑动
    /**
     * Index in items of the entry drawn at the centre. In loop mode it stays put while the list
     * rotates under it.
     */
    private int selectedIndex;
    private boolean measured = false;
    // 是否可滑动
    private boolean canScroll = true;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the handler only when an animation finishes, so a touch released with no offset
     * sends no callback.
     */
    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts at a quarter of the list, so 12 items select index 3. No rotation is done here,
        // even in loop mode.
        this.selectedIndex = items.size() / 4;
        invalidate();
    }

    /**
     * In loop mode the list is rotated so the chosen entry lands at index size/2, leaving equal
     * room to scroll both ways. With 10 items, selecting 8 gives distance = 5 - 8 = -3, so
     * moveFirstToEnd runs three times and selectedIndex drops to 5. Without loop, only the index
     * changes.
     */
    public void setSelected(int selected) {
        selectedIndex = selected;
        if (loop) {
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToFront();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * Selects the first entry equal to item. If none matches, nothing changes.
     */
    public void setSelected(String item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Both rotations do nothing when loop is off, which is what lets onTouchEvent call them
     * unconditionally.
     */
    private void moveFirstToEnd() {
        if (loop) {
            String first = items.get(0);
            items.remove(0);
            items.add(first);
        }
    }

    private void moveLastToFront() {
        if (loop) {
            String last = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, last);
        }
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text size scales with height: a 700 px view gives maxTextSize 100, minTextSize about
        // 45.5, and an item spacing (minTextSize × 2.8) of about 127.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        //根据总高度，设置Text的最大Size
        //设置文字大小的最大绝对值和最小绝对值
        maxTextSize = viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;
        measured = true;
        invalidate();
    }

    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.gray_dark));

        sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.CENTER);
        sidePaint.setColor(ContextCompat.getColor(context, R.color.gray_dark));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits until a size is known, because before onMeasure viewHeight is 0 and the
        // text sizes are still the field defaults.
        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    /**
     * 绘制item
     * @param canvas
     */
    private void drawItems(Canvas canvas) {
//        画选中item
        float scale = computeScale(viewHeight / 4f, scrollOffset);
//        设置文字大小
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(size);
//        设置与左右对比
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        double x = viewWidth / 2.0d;
        double y = (float) (viewHeight / 2.0d + scrollOffset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Shifting by half of (top + bottom) puts the vertical middle of the glyphs on y, rather
        // than their baseline.
        double baseline = y - (fmi.bottom / 2.0d + fmi.top / 2.0d);
        canvas.drawText(items.get(selectedIndex), (float) x, (float) baseline, centerPaint);

        //画上下item
        for (int i = 1; selectedIndex - i >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }
    /**
     * Draws the entry that is position steps away from the centre, in direction -1 (up) or 1
     * (down). Its distance grows by one spacing per step and moves with scrollOffset. With spacing
     * 127 and scrollOffset 30, the first entry below sits 157 below centre and the first entry
     * above sits 97 above it.
     */
    private void drawItem(Canvas canvas, int position, int direction) {
        float distance = minTextSize * 2.8f * position + direction * scrollOffset;
        float scale = computeScale(viewHeight / 4f, distance);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        sidePaint.setTextSize(size);
        sidePaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        double y = (float) (viewHeight / 2.0d + direction * distance);
        Paint.FontMetricsInt fmi = sidePaint.getFontMetricsInt();
        double baseline = y - (fmi.bottom / 2.0d + fmi.top / 2.0d);
        canvas.drawText(items.get(selectedIndex + direction * position), (float) (viewWidth / 2.0d), (float) baseline, sidePaint);
    }

    /**
     * 计算缩放 1.0-- 0.0
     * @param radius 4分一
     * @param distance 位移值
     * @return
     */
    private float computeScale(float radius, float distance) {
        // A parabola that is 1 at the centre and 0 at radius (a quarter of the height) and beyond.
        // For example, distance = radius/2 gives 0.75.
        float scale = (float) (1.0 - Math.pow(distance / radius, 2));
        return scale < 0.0f ? 0.0f : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event to the offset.
                scrollOffset += (event.getY() - lastTouchY);
                // Past half a spacing downwards, the entry above becomes the centre, and one full
                // spacing is taken off the offset so the text stays under the finger.
                if (scrollOffset > minTextSize * 2.8f / 2f) {//代表画面往下移动了超过一个
                    // Without loop, the top entry is a hard stop: the offset keeps growing but no
                    // shift happens.
                    if (!loop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!loop) {
                        --selectedIndex;
                    }
                    moveLastToFront();
                    scrollOffset -= minTextSize * 2.8f;
                } else if (scrollOffset < minTextSize * -2.8f / 2f) {
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!loop) {
                        ++selectedIndex;
                    }
                    moveFirstToEnd();
                    scrollOffset += minTextSize * 2.8f;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
        }
        return true;
    }

    /**
     * A new touch cancels any running snap animation, so the finger takes over from the current
     * offset.
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * 开始自动滚动
     */
    private void startAutoScroll() {
        // A release with no offset ends here, with no animation and no callback.
        if(Math.abs(scrollOffset) < 0.0001){
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // The Timer thread only posts messages. All changes to scrollOffset and all drawing happen
        // in the handler, on the thread that created the view.
        scrollTask = new AnimationTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Each tick moves the offset 10 px toward zero. Once it is within 10 px, the handler sets it
     * to 0, stops the task and notifies, so 35 goes to 25, 15, 5, then 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 10;
            }
            invalidate();
        }
    };

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When scrolling is off, every event is reported unhandled, so this view receives no
        // touches.
        if (canScroll) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Takes effect for later rotations. A list already rotated by setSelected keeps its order.
     */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }

    /**
     * Runs on the Timer thread and only sends an empty message to the handler on each tick.
     */
    class AnimationTask extends TimerTask {

        Handler handler = null;

        public AnimationTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
