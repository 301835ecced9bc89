/*
 * Shows the bill records screen as four tabs, each backed by a BillRecordFragment, paged by a
 * ViewPager with a TabLayout bound to it. initTabs pairs tab i with statusFilters[i] and gives
 * each fragment its tab index and status string. A page change records currentTab and asks that
 * page's fragment to load. The filter dialog, opened from the header, applies its time range to
 * the fragment of currentTab, always with that tab's status string, and the back button finishes
 * the activity.
 */
package com.obtavel.zresale.personal;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.TabFragmentAdapter;
import com.obtavel.zresale.home.audit.AuditFilterDialog;
import com.obtavel.zresale.personal.fragment.BillRecordFragment;
import com.obtavel.zresale.util.TabStyler;

import java.util.ArrayList;
import java.util.List;

/**
 * 开单记录
 */
public class BillRecordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout filterLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Read by initTabs for the start page, for each fragment's selected tab and for the styler's
     * selected index; it keeps its default of 0 unless assigned.
     */
    private int initialTab;//初始显示的tab
    private LinearLayout backLayout;
    private TextView titleView;
    private AuditFilterDialog filterDialog;
    /**
     * Index of the page last selected, used by the filter dialog callbacks to pick both the
     * fragment and its status string; only onPageSelected updates it.
     */
    private int currentTab;
    /**
     * Status string per tab, by tab index, so it must keep the same length and order as the tab
     * titles built in initTabs.
     */
    String[] statusFilters = {
            "",//全部
            "3",//待支付
            "6",//已支付
            "-1"//已取消
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.bill_record_view);
        initViews();
    }

    private void initViews() {

        filterLayout = findViewById(R.id.ll_record_filter);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        backLayout = findViewById(R.id.ll_back);
        titleView = findViewById(R.id.tv_title);

        titleView.setText(getResources().getString(R.string.open_bill_record));

        backLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        // Tabs are set up last, once the pager and tab views have been found.
        initTabs();
    }

    private void initTabs() {
        String[] tabs = new String[]{
                getString(R.string.open_bill_record_all),
                getString(R.string.open_bill_record_wait_pay),
                getString(R.string.open_bill_record_already_pay),
                getString(R.string.open_bill_record_cancel)
        };
        List<Fragment> pagerList = new ArrayList<>();

        for (int i = 0; i < tabs.length; i++) {
            // When the system re-creates this screen, the pager shows the fragments it restored
            // under its own tags, so those are the ones set up and kept.
            BillRecordFragment fragment = (BillRecordFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            if (fragment == null) {
                fragment = new BillRecordFragment(this);
            }
            fragment.setSelectedTab(initialTab);
            fragment.setTabType(i);
            fragment.setStatus(statusFilters[i]);
            pagerList.add(fragment);
        }

        // The titles array goes in with the fragments, so page i gets title i.
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), pagerList, tabs);
        viewPager.setAdapter(pagerAdapter);
        // Binding after the adapter is set lets the TabLayout build one tab per adapter page.
        tabLayout.setupWithViewPager( viewPager);
        tabLayout.setSmoothScrollingEnabled(true);
        // Passing false jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(initialTab, false);

        new TabStyler.Builder(tabLayout)
                .setIndicatorWidth(100)
                .setIndicatorColor(getResources().getColor(R.color.main_color))
                .setUnselectedTextColor(getResources().getColor(R.color.gray_light))
                .setSelectedTextColor(getResources().getColor(R.color.main_color))
                .setSelectedIndex(initialTab)
                .build();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // Each page change asks the newly shown fragment to load; the page shown at
                // startup is set before this listener is added, so it does not pass through here.
                BillRecordFragment fragment = (BillRecordFragment) pagerAdapter.getItem(position);
                fragment. sendLoadMessage();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back://返回按钮
                finish();
                break;
            case R.id.ll_record_filter:
                showFilterDialog();
                break;
        }
    }

    private void showFilterDialog() {
        // One dialog is created on the first click and reused on later clicks.
        if(filterDialog==null){
            filterDialog = new AuditFilterDialog(this);
        }
        // The warehouse part of the shared audit filter dialog is hidden on every opening, before
        // it is shown.
        filterDialog.hideWarehouseLayout();
        filterDialog.show();
        // A new listener replaces the previous one each time the dialog opens.
        filterDialog.setListener(new AuditFilterDialog.OnFilterListener() {
            @Override
            public void onConfirm(String startTime, String endTime, int status) {
                BillRecordFragment fragment = (BillRecordFragment) pagerAdapter.getItem(currentTab);
                // The dialog's status argument is not forwarded; the status always comes from
                // statusFilters for the current tab, so on the paid tab (index 2) the fragment
                // gets "6".
                fragment.applyFilter(startTime, endTime, statusFilters[currentTab]);
            }

            @Override
            public void onReset() {
                BillRecordFragment fragment = (BillRecordFragment) pagerAdapter.getItem(currentTab);
                // Reset clears the filter but keeps the current tab's status string.
                fragment.resetFilter(statusFilters[currentTab]);

            }
        });
    }
}
