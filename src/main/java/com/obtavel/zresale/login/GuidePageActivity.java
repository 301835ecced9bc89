/*
 * Shows a full-screen, swipeable run of guide images with a radio-button page indicator, and
 * closes itself when the user taps the enter button, taps the skip text on any page, or flings
 * left on the last page. onCreate sets up the window, then builds the pager, adapter and
 * indicator, then attaches the page-change and touch listeners. The adapter and the fling listener
 * both read the shared guideImages array and the pager's current item. During setup it also saves
 * a per-app-version flag in private preferences, so the flag is written as soon as the guide
 * opens, not when it ends.
 */
package com.obtavel.zresale.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;

import java.util.HashMap;

@SuppressLint("NewApi")
public class GuidePageActivity extends Activity implements OnPageChangeListener, OnClickListener, OnTouchListener {

    /**
     * Indicator radio button ids indexed by page position; onPageSelected checks
     * focusPointIds[position], so this array needs at least as many entries as guideImages.
     */
    private static int[] focusPointIds = {R.id.focusPoint1, R.id.focusPoint2, R.id.focusPoint3, R.id.focusPoint4, R.id.focusPoint5};
    private RadioGroup focusGroup;
    private RadioButton focusButton1;
    private RadioButton focusButton2;
    private RadioButton focusButton3;
    private RadioButton focusButton4;
    private ViewPager viewPager;
    /**
     * One guide page per image; its length drives getCount and both last-page tests, e.g. length 3
     * makes position 2 the last page.
     */
    private static int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};
    private GuidePagerAdapter pagerAdapter;
    private GestureDetector gestureDetector;
    private DisplayMetrics displayMetrics;
    private SharedPreferences prefs;
    private TextView enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which initWindow calls next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWindow();
        initFocusViews();
        bindListeners();
    }

    private void initWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guid_view);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void initFocusViews() {
        // Built before bindListeners so the pager's touch listener never sees a null detector.
        gestureDetector = new GestureDetector(new FlingGestureListener());
        RelativeLayout focusLayout = findViewById(R.id.guide_focus_view);
        focusGroup = focusLayout.findViewById(R.id.focusPoint);
        viewPager = focusLayout.findViewById(R.id.focusPager);
        enterButton = focusLayout.findViewById(R.id.tv_enter_app);

        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        focusButton1 = findViewById(R.id.focusPoint1);
        focusButton2 = findViewById(R.id.focusPoint2);
        focusButton3 = findViewById(R.id.focusPoint3);
        focusButton4 = findViewById(R.id.focusPoint4);

        // Remember that the guide has been shown for this version
        prefs = getSharedPreferences("hmm_guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key ends with the app version, so each version stores its own flag; commit writes
        // synchronously before the guide is drawn.
        editor.putBoolean("once_show_guide_shouye" + MApplication.appVersion, true);
        editor.commit();

        // Selecting the first point by hand is needed because onPageSelected does not fire for the
        // initial page.
        focusGroup.check(focusPointIds[0]);
        enterButton.setOnClickListener(this);
    }

    private void bindListeners() {
        // The activity receives both page selections and raw pager touches; the touches feed the
        // fling detector.
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_enter_app:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // On the last page the indicator is replaced by the enter button
        if (position == guideImages.length - 1) {
            focusGroup.setVisibility(View.GONE);
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
            focusGroup.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the indicator stays matched to the page even while it is
        // hidden on the last one.
        focusGroup.check(focusPointIds[position]);
    }

    class GuidePagerAdapter extends PagerAdapter implements OnClickListener, OnTouchListener {

        /**
         * Inflated page views keyed by position; entries are never removed, so revisiting a page
         * reuses its view instead of inflating again.
         */
        HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
        LayoutInflater inflater = LayoutInflater.from(GuidePageActivity.this);

        @SuppressLint("UseSparseArrays")
        public GuidePagerAdapter() {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (viewCache.containsKey(position)) {
                view = viewCache.get(position);
            } else {
                // attachToRoot is false because the view is attached by addView below; passing the
                // container still gives it layout params.
                view = inflater.inflate(R.layout.guidepage, container, false);
                viewCache.put(position, view);
            }
            ImageView image = view.findViewById(R.id.focusImage);
            image.setImageResource(guideImages[position]);
            TextView skipText = view.findViewById(R.id.once_into);

            // Each instantiation sets a fresh listener, replacing the one set on an earlier pass
            // over a cached view.
            skipText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            container.addView(viewCache.get(position));
            return viewCache.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in viewCache for reuse.
            container.removeView(viewCache.get(position));
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whatever the detector returns is reported to the pager as consumed or not.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session that onPause closes.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        @SuppressLint("NewApi")
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A null event leaves its x at 0, e.g. a null e1 with x2 = 300 gives a negative
            // distance and no close.
            float x1 = 0, x2 = 0;
            if (e1 != null) {
                x1 = e1.getX();
            }
            if (e2 != null) {
                x2 = e2.getX();
            }

            // A fast swipe to the left on the last page closes the guide
            if (x1 - x2 > 100 && Math.abs(velocityX) > 200) {
                // Example: x1 = 600 and x2 = 350 give 250 > 100 px; with speed above 200 px/s on
                // position 2 of 3 images, the guide finishes.
                if (viewPager.getCurrentItem() == guideImages.length - 1) {
                    finish();
                }
            }
            // Returning false lets the pager's own touch handling still run, so page snapping is
            // unaffected.
            return false;
        }

    }

}
