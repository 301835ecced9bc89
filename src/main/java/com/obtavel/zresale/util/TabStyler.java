/*
 * Restyles a support-library TabLayout so that each tab uses a custom view with a text label and a
 * small indicator view in place of the built-in indicator. Builder collects options in which 0 or
 * false means "leave unchanged", and build() runs the whole setup at once. applyStyle posts the
 * setupTabs work to the TabLayout, adds the selection listener, and then posts the initial-colour
 * pass. Posted runnables run in order, so the colour pass finds the custom views already
 * installed. Only tabs that exist when the posted work runs get the custom view.
 */
package com.obtavel.zresale.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;

public class TabStyler {

    /**
     * These options are read by every styling pass and by the listener for as long as the
     * TabLayout lives.
     */
    private Builder builder;

    private TabStyler(Builder builder) {
        this.builder = builder;
        // All styling starts here, so the instance needs no further calls once it is built.
        applyStyle();
    }


    private void applyStyle() {
        // With no TabLayout nothing happens, not even the listener registration.
        if (builder.getTabLayout() == null) {
            return;
        }

        // 隐藏TabLayout自带的指示器，改用自定义指示器
        TabLayout tabLayout = builder.getTabLayout();
        // A height of 0 hides the stock indicator; each tab's view_indicator is shown or hidden in
        // its place.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Order matters. setupTabs and applyTabColors both post to the same view, so the custom
        // views exist before colours are applied. The listener is added at once and covers every
        // later selection.
        setupTabs(tabLayout);

        bindTabSelectionListener(tabLayout);

        applyTabColors(tabLayout);
    }

    /**
     * 设置所有Tab初始色
     *
     * @param tabLayout 目标TabLayout
     */
    private void applyTabColors(final TabLayout tabLayout) {
        // Index 0 is skipped because setupTabs already styles tab 0 as selected. This pass only
        // changes looks; tab.select() is not called.
        final int selectIndex = builder.getSelectedIndex();

        //如果选中位置是默认位置，则不做初始色设置
        if (selectIndex == 0) {
            return;
        }

        builder.getTabLayout().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child 0 of the TabLayout is its tab strip, and the strip's child count gives
                    // the number of tabs. A failed cast or a missing tv_tab lands in the catch and
                    // ends the pass.
                    LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        TabLayout.Tab child = tabLayout.getTabAt(i);
                        // A single tab without a custom view ends the whole pass, so later tabs
                        // are left unstyled.
                        if (child.getCustomView() == null) {
                            return;
                        }

                        TextView mTextView = child.getCustomView().findViewById(R.id.tv_tab);

                        // 对index相等的Tab，做选中处理
                        if (selectIndex == i) {
                            // 文本色
                            if (builder.getSelectedTextColor() != 0) {
                                mTextView.setTextColor(builder.getSelectedTextColor());
                            }
                            // 加粗效果
                            if (builder.isBoldSelected()) {
                                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }
                            // 文本背景色
                            if (builder.getSelectedBackground() != 0) {
                                mTextView.setBackgroundColor(builder.getSelectedBackground());
                            }
                            // The indicator is shown only on the tab chosen by selectedIndex;
                            // every other tab hides it.
                            child.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.VISIBLE);
                        } else { // 对非选中Tab处理
                            if (builder.getUnselectedTextColor() != 0) {
                                mTextView.setTextColor(builder.getUnselectedTextColor());
                            }
                            // Unselected tabs always lose bold, whatever boldSelected is set to.
                            mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            if (builder.getUnselectedBackground() != 0) {
                                mTextView.setBackgroundColor(builder.getUnselectedBackground());
                            }
                            child.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 增加Tab选中事件
     *
     * @param tabLayout 目标TabLayout
     */
    private void bindTabSelectionListener(final TabLayout tabLayout) {
        // Handles each later selection change with the same rules as applyTabColors. The newly
        // selected tab gets the selected options and its indicator; the tab being left gets the
        // unselected options and loses its indicator. Options left at 0 are not applied, so with
        // no selected colour a tab keeps its previous text colour.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab whose custom view is not yet installed is skipped, for example when a
                // selection happens before the setupTabs work has run.
                if (tab.getCustomView() == null) {
                    return;
                }

                TextView mTextView = tab.getCustomView().findViewById(R.id.tv_tab);
                // 文本色
                if (builder.getSelectedTextColor() != 0) {
                    mTextView.setTextColor(builder.getSelectedTextColor());
                }
                // 加粗效果
                if (builder.isBoldSelected()) {
                    mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                // 文本背景色
                if (builder.getSelectedBackground() != 0) {
                    mTextView.setBackgroundColor(builder.getSelectedBackground());
                }
                tab.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }

                TextView mTextView = tab.getCustomView().findViewById(R.id.tv_tab);
                if (builder.getUnselectedTextColor() != 0) {
                    mTextView.setTextColor(builder.getUnselectedTextColor());
                }
                // 取消加粗
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (builder.getUnselectedBackground() != 0) {
                    mTextView.setBackgroundColor(builder.getUnselectedBackground());
                }
                tab.getCustomView().findViewById(R.id.view_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 初始化所有Tab
     *
     * @param tabLayout 目标TabLayout
     */
    private void setupTabs(final TabLayout tabLayout) {
        // Deferred with post, so this work runs later on the UI thread rather than inside build().
        builder.getTabLayout().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab == null) {
                            // A null tab stops the loop, and later tabs are left untouched.
                            return;
                        }
                        // The text is read before setCustomView and then copied into tv_tab,
                        // because the custom layout replaces the stock label.
                        CharSequence mText = tab.getText();
                        tab.setCustomView(R.layout.item_tab_view);
                        if (tab.getCustomView() == null) {
                            return;
                        }
                        View mTabView = tab.getCustomView();
                        TextView mTextView = mTabView.findViewById(R.id.tv_tab);
                        mTextView.setText(mText);
                        //文本背景色
                        if (builder.getUnselectedBackground() != 0) {
                            mTextView.setBackgroundColor(builder.getUnselectedBackground());
                        }
                        View mRect = mTabView.findViewById(R.id.view_indicator);

                        //预判第一个为选中状态，然后做选中处理
                        if (i == 0) {
                            // 文本色
                            int textColor = builder.getSelectedTextColor();
                            // Tab 0 is styled as selected up front and falls back to black when no
                            // selected colour is set. Other tabs get no text colour or indicator
                            // visibility here; they keep what item_tab_view gives them until the
                            // listener or applyTabColors runs.
                            if (textColor == 0) {
                                textColor = Color.BLACK;
                            }
                            mTextView.setTextColor(textColor);
                            // 加粗效果
                            if (builder.isBoldSelected()) {
                                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }

                            //文本背景色
                            if (builder.getSelectedBackground() != 0) {
                                mTextView.setBackgroundColor(builder.getSelectedBackground());
                            }
                            mRect.setVisibility(View.VISIBLE);
                        }
                        //指示器自定义设置处理， width 宽度， height 高度  Color  颜色  Margin 左右边距 Drawable 样式图片（设置后颜色不在生效）
                        FrameLayout.LayoutParams lp_rect = (FrameLayout.LayoutParams) mRect.getLayoutParams();
                        // The indicator's params are cast to FrameLayout.LayoutParams, so its
                        // parent in item_tab_view must be a FrameLayout; otherwise the catch ends
                        // the pass. Width, height and margin are in pixels, and each is applied
                        // only when non-zero.
                        if (builder.getIndicatorWidth() != 0) {
                            lp_rect.width = builder.getIndicatorWidth();
                        }
                        if (builder.getIndicatorHeight() != 0) {
                            lp_rect.height = builder.getIndicatorHeight();
                        }
                        if (builder.getIndicatorColor() != 0) {
                            mRect.setBackgroundColor(builder.getIndicatorColor());
                        }
                        if (builder.getIndicatorMargin() != 0) {
                            lp_rect.rightMargin = builder.getIndicatorMargin();
                            lp_rect.leftMargin = builder.getIndicatorMargin();
                        }
                        // The drawable is applied after the colour, so it replaces any
                        // indicatorColor background.
                        if (builder.getIndicatorDrawable() != 0) {
                            mRect.setBackgroundResource(builder.getIndicatorDrawable());
                        }

                        //Tab自定义设置处理 内边距、左右外边距、宽度
                        mTabStrip.getChildAt(i).setPadding(builder.getTabPadding(), 0, builder.getTabPadding(), 0);
                        // The tab padding and both margins are written even when they are 0, which
                        // replaces the TabLayout's own spacing; tabPadding 0, for example, leaves
                        // the label flush with the tab edges. The width is changed only when it is
                        // set.
                        LinearLayout.LayoutParams lp_tab = (LinearLayout.LayoutParams) mTabStrip.getChildAt(i).getLayoutParams();
                        lp_tab.rightMargin = builder.getTabMarginRight();
                        lp_tab.leftMargin = builder.getTabMarginLeft();
                        if (builder.getTabWidth() != 0) {
                            lp_tab.width = builder.getTabWidth();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Holds the options for one TabLayout. Any int left at 0, and boldSelected left false, skips
     * its step, so a colour value of 0 (fully transparent) can never be applied. Only some options
     * have setters; the rest keep their defaults.
     */
    public static class Builder {
        /**
         * TabLayout
         */
        private TabLayout tabLayout;
        /**
         * 选中时文本颜色
         */
        private int selectedTextColor;
        /**
         * 未选中文本颜色
         */
        private int unselectedTextColor;
        /**
         * 指示器宽度
         */
        private int indicatorWidth;
        /**
         * 指示器高度
         */
        private int indicatorHeight;
        /**
         * 是否加粗
         */
        private boolean boldSelected;
        /**
         * 选中时文本背景颜色
         */
        private int selectedBgColor;
        /**
         * 未选中文本背景颜色
         */
        private int unselectedBgColor;
        /**
         * 指示器左右外边距
         */
        private int indicatorMargin;
        /**
         * 指示器颜色
         */
        private int indicatorColor;
        /**
         * 指示器背景图片
         */
        private int indicatorDrawable;
        /**
         * Tab左外边距
         */
        private int tabMarginLeft;
        /**
         * Tab右外边距
         */
        private int tabMarginRight;
        /**
         * Tab宽度
         */
        private int tabWidth;
        /**
         * Tab左右内边距
         */
        private int tabPadding;
        /**
         * 初始选中位置
         */
        private int selectedIndex;

        public int getTabPadding() {
            return tabPadding;
        }

        /**
         * A null TabLayout is accepted, and build() then styles nothing.
         */
        public Builder(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        private TabLayout getTabLayout() {
            return tabLayout;
        }

        private int getSelectedTextColor() {
            return selectedTextColor;
        }

        /**
         * 0 means "not set": tab 0 then falls back to black in setupTabs, and the listener leaves
         * the text colour unchanged.
         */
        public Builder setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        private int getIndicatorMargin() {
            return indicatorMargin;
        }

        private int getIndicatorDrawable() {
            return indicatorDrawable;
        }

        private int getUnselectedBackground() {
            return unselectedBgColor;
        }

        private int getUnselectedTextColor() {
            return unselectedTextColor;
        }

        public Builder setUnselectedTextColor(int unselectedTextColor) {
            this.unselectedTextColor = unselectedTextColor;
            return this;
        }

        private int getSelectedBackground() {
            return selectedBgColor;
        }

        private boolean isBoldSelected() {
            return boldSelected;
        }

        private int getIndicatorWidth() {
            return indicatorWidth;
        }

        /**
         * Pixel width for view_indicator; 0 keeps the width from the layout.
         */
        public Builder setIndicatorWidth(int indicatorWidth) {
            this.indicatorWidth = indicatorWidth;
            return this;
        }

        private int getIndicatorHeight() {
            return indicatorHeight;
        }

        private int getIndicatorColor() {
            return indicatorColor;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        private int getTabWidth() {
            return tabWidth;
        }

        private int getTabMarginRight() {
            return tabMarginRight;
        }

        private int getTabMarginLeft() {
            return tabMarginLeft;
        }

        /**
         * Styling runs inside the constructor, so call this after all setters and after the tabs
         * have been added.
         */
        public TabStyler build() {
            return new TabStyler(this);
        }

        private int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * An index into the tab strip. A value outside 0 to tabCount-1 marks no tab as selected,
         * so every tab is styled as unselected.
         */
        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

    }
}
