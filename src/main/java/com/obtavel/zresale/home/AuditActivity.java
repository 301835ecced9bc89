/*
 * Hosts an audit screen with two tabs, pending and audited, each backed by an AuditListFragment
 * inside a ViewPager. setupViewPager builds the fragments once, and reuses them from the fragment
 * manager when the screen is re-created. A fragment is refreshed when its page is selected. Every
 * tab is refreshed when another screen has left an audit result in MemoryCache before this one
 * resumes. A tap on the filter text fetches filter options from the server and, when there are
 * any, shows an AuditFilterDialog. Its confirm or reset acts only on the fragment of the tab held
 * in currentTab.
 */
package com.obtavel.zresale.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.TabFragmentAdapter;
import com.obtavel.zresale.home.audit.AuditFilterDialog;
import com.obtavel.zresale.home.audit.AuditListFragment;
import com.obtavel.zresale.home.model.AuditFilterBean;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.MemoryCache;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.TabStyler;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView filterText;

    /**
     * Tab titles. Their count sets how many fragments setupViewPager creates and how many onResume
     * refreshes, so statusValues must have at least as many entries.
     */
    String[] titles = {"待审核", "已审核"};
    /**
     * Passed to every fragment as its default status, and used as the first selected page and
     * styled tab, so it must be a valid index into titles.
     */
    private int initialTab; //默认状态
    private TabFragmentAdapter pagerAdapter;
    /**
     * Index of the tab the filter dialog acts on. It changes only in onPageSelected, so it keeps
     * its starting value until the user first switches pages.
     */
    private int currentTab;

    private AuditFilterDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit_view);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached value is cast to String, so whatever stores Audit_Result must store a String;
        // null or an empty string skips the refresh.
        if (!TextUtils.isEmpty((String) MemoryCache.get("Audit_Result"))) {
            //存在审核结果时刷新各标签页
            for (int k = 0; k < titles.length; k++) {
                AuditListFragment fragment = (AuditListFragment) pagerAdapter.getItem(k);
                fragment.triggerRefresh();
            }
            // Removing the key means each result triggers one refresh; the refresh_audit entry is
            // left in the cache for other code to read.
            MemoryCache.remove("Audit_Result");
            MemoryCache.put("refresh_audit", "refresh_audit");
        }
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        backLayout = findViewById(R.id.ll_back);
        titleText = findViewById(R.id.tv_title);
        filterText = findViewById(R.id.tv_audit_filter);

        titleText.setText(getString(R.string.audit));

        backLayout.setOnClickListener(this);
        filterText.setOnClickListener(this);

        setupViewPager();
    }

    private void setupViewPager() {
        // Tab index given to each fragment, by position: tab 0 gets 0 and tab 1 gets 1.
        int[] statusValues = new int[]{0, 1};
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // When the system re-creates this screen, the pager shows the fragments it restored
            // under its own tags, so those are the ones set up and kept.
            AuditListFragment fragment = (AuditListFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            if (fragment == null) {
                fragment = new AuditListFragment(this);
            }
            // Each fragment gets the default tab, its own position as status and the matching
            // statusValues entry before the adapter is built from them.
            fragment.setDefaultStatus(initialTab);
            fragment.setStatus(i);
            fragment.setTabIndex(statusValues[i]);
            fragments.add(fragment);
        }
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSmoothScrollingEnabled(true);
        // false moves to the first page without animating.
        viewPager.setCurrentItem(initialTab, false);

        // Colors the indicator and the tab texts, and marks initialTab as selected to match the
        // page just set.
        new TabStyler.Builder(tabLayout)
                .setIndicatorWidth(100)
                .setIndicatorColor(getResources().getColor(R.color.main_color))
                .setUnselectedTextColor(getResources().getColor(R.color.gray_light))
                .setSelectedTextColor(getResources().getColor(R.color.main_color))
                .setSelectedIndex(initialTab)
                .build();

        // Added after setCurrentItem, so the initial page choice does not trigger a refresh
        // through this listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentTab is updated before the refresh so that later filter actions go to this
                // page's fragment.
                currentTab = position;
                AuditListFragment fragment = (AuditListFragment) pagerAdapter.getItem(position);
                fragment.triggerRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_audit_filter:
                //筛选
                requestFilters();
                break;
        }
    }

    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return false;
        }
        return true;
    }

    private void requestFilters() {
        if (!checkNetwork()) {
            return;
        }
        // The request body carries only the session token and the app version prefixed with and.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", UserPrefs.getToken(this));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The regex replaces the token value with *** so the logged body never shows it.
        Logger.debug(AuditActivity.class.getSimpleName(), "requestFilter ===jsonObj="
                + jsonObj.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        HttpClient.post("https://api.retail-app.example/Api/Misc/WorkFlowType", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(AuditActivity.class.getSimpleName(), "requestFilter ===response=" + response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String dataStr) {
                        // Only the data array of the response is parsed into filter beans.
                        final List<AuditFilterBean> filterBeans = JsonUtils.parseArray(ApiUtils.getDataArray(dataStr).toString(),
                                AuditFilterBean.class);
                        // A null or empty list shows a toast instead of opening an empty dialog.
                        if (filterBeans != null && filterBeans.size() > 0) {
                            showFilterDialog(filterBeans);
                        } else {
                            ToastUtils.showToast("暂无筛选数据");
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Failure code 1 logs the user out before the message is shown; other
                        // codes only show the message.
                        if (code == 1) {
                            ApiUtils.logout(AuditActivity.this);
                        }
                        ToastUtils.showToast(msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObj);
    }

    private void showFilterDialog(List<AuditFilterBean> filterBeans) {
        // The dialog is created on first use and reused afterwards, so each later request only
        // swaps its list.
        if (filterDialog == null) {
            filterDialog = new AuditFilterDialog(this);
        }
        filterDialog.setFilterList(filterBeans);
        filterDialog.show();
        // The listener is set again on every show and replaces the previous one. It reads
        // currentTab when a button is pressed, not when the dialog opened.
        filterDialog.setListener(new AuditFilterDialog.OnFilterListener() {
            @Override
            public void onConfirm(String startTime, String endTime, int auditType) {
                AuditListFragment fragment = (AuditListFragment) pagerAdapter.getItem(currentTab);
                // Applies the chosen time range and audit type to the current tab only; the other
                // tab keeps its list as it was.
                fragment.applyFilter(startTime, endTime, auditType, currentTab);
            }

            @Override
            public void onReset() {
                AuditListFragment fragment = (AuditListFragment) pagerAdapter.getItem(currentTab);
                // Reset reloads the current tab in its own status, which drops the filter.
                fragment.switchStatus(currentTab);
            }
        });
    }
}
