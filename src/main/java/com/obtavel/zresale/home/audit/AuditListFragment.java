/*
 * Shows one status tab of audit records as a paged list with pull-to-refresh, load-more, and a tap
 * that opens the record's check page in a web activity. Every load goes through requestList, which
 * posts the current status, dates, bill type and page to the server. On success it hands the rows
 * to showList, which replaces the list on page 1 and appends on later pages. applyFilter,
 * switchStatus and resetFilter all return to page 1 and reload, and totalPages from the last
 * response caps load-more. The fragment whose status equals defaultStatus loads itself the first
 * time its view is created; the others wait for triggerRefresh or a filter call.
 */
package com.obtavel.zresale.home.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.AuditActivity;
import com.obtavel.zresale.home.adapter.AuditListAdapter;
import com.obtavel.zresale.home.decoration.SpacingItemDecoration;
import com.obtavel.zresale.home.model.AuditBean;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.DataStatusView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditListFragment extends Fragment implements View.OnClickListener {

    private int status = 0;

    private int defaultStatus = 0;

    /**
     * Makes the automatic first load happen once, even though onCreateView runs again whenever the
     * view is recreated.
     */
    private boolean firstLoad = true;

    private AuditActivity activity;

    private View rootView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private int tabIndex;

    private AuditListAdapter adapter;

    private List<AuditBean.DataBean> dataList;
    private DataStatusView statusView;

    /**
     * triggerRefresh posts through this handler, so resetFilter runs later on the creating
     * thread's queue. When called from onCreateView this happens after initViews has set
     * refreshLayout, which resetFilter uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetFilter();
        }
    };

    // 分页 逻辑相关参数
    private int totalPages;
    /**
     * 1-based page counter; page 1 means the next result replaces the list instead of extending
     * it.
     */
    private int pageIndex = 1;
    private String startDate = "";
    private String endDate = "";
    private int billType = 0;

    public AuditListFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public AuditListFragment(AuditActivity activity) {
        this.activity = activity;
    }

    /**
     * The host is also taken here, since the system re-creates this fragment through the empty
     * constructor.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AuditActivity) context;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public void triggerRefresh(){
        handler.obtainMessage().sendToTarget();
    }

    private void checkNetwork(){
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            // Only a first-page failure switches to the error view, so rows already shown stay
            // visible when a later page fails.
            if (pageIndex == 1) {
                statusView.setStatus(DataStatusView.Status.ERROR);
            }
            return;
        }
    }

    @Override
    public void setUserVisibleHint(boolean value) {
        super.setUserVisibleHint(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept across view recreations and returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.audit_list_layout, null);
        }

        if (firstLoad && status == defaultStatus) {
            firstLoad = false;
            triggerRefresh();
        }

        // initViews runs on every onCreateView call, so dataList starts again as a new empty list
        // and the listeners are set again on the same views.
        initViews();
        return rootView;
    }

    private void initViews() {
        dataList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rv_audit_list);
        refreshLayout = rootView.findViewById(R.id.sr_refresh_list);
        statusView = rootView.findViewById(R.id.DataStatus);
        statusView.setOnClickListener(this);

        initRefreshListeners();
    }

    private void initRefreshListeners() {

        UiUtils.initRefreshLayout(getActivity(), refreshLayout);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pull-to-refresh keeps the current filters and only returns to page 1;
                // finishRefresh is called at once, not when the response arrives.
                pageIndex = 1;
                layout.setNoMoreData(false);
                requestList();
                layout.finishRefresh();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // With totalPages 3, pageIndex 2 moves to 3 and loads, while pageIndex 3 marks the
                // end with no request.
                if (pageIndex < totalPages) {
                    pageIndex++;
                    requestList();
                    layout.finishLoadMore();
                } else {
                    layout.finishLoadMoreWithNoMoreData();
                }

            }
        });


    }

    /**
     * Unlike applyFilter, this clears dates and bill type but keeps the current status.
     */
    private void resetFilter() {
        startDate = "";
        endDate = "";
        billType = 0;
        pageIndex = 1;
        refreshLayout.setNoMoreData(false);
        requestList();
    }

    private void requestList() {
        checkNetwork();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", status);
            jsonObject.put("StartDate", startDate);
            jsonObject.put("EndDate", endDate);
            jsonObject.put("BillType", billType);
            jsonObject.put("PageIndex", pageIndex);
            // The page size is fixed at 12 rows.
            jsonObject.put("PageSize", 12);
            jsonObject.put("token", UserPrefs.getToken(activity));
            jsonObject.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 日志中隐藏token
        String requestLog = jsonObject.toString();
        String token = jsonObject.optString("token");
        // The empty check matters: replace with an empty target would insert "***" between every
        // character of the log line.
        if (!TextUtils.isEmpty(token)) {
            requestLog = requestLog.replace(token, "***");
        }
        Logger.debug("AuditBaseFragment", "requestNet ===jsonObj=" + requestLog);

        HttpClient.post("https://apiv2.shop.example/Api/User/AuditingFlowList",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("AuditBaseFragment", "requestNet ===response=" + response.toString());

                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // The data object is parsed into AuditBean; a null result falls through to
                        // the error view.
                        AuditBean auditBean = JsonUtils.parseObject(ApiUtils.getDataObject(data).toString(), AuditBean.class);
                        if (auditBean != null) {
                            totalPages = auditBean.getTotalPages();

                            // The status view is hidden first and shown again only when the
                            // returned page has no rows, so an empty load-more page also shows the
                            // no-record view.
                            statusView.setVisibility(View.GONE);
                            if (auditBean.getData() != null && auditBean.getData().size() > 0) {
                                showList(auditBean.getData());
                            } else {
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                                statusView.setNoDataText(activity.getResources().getString(R.string.audit_audit_no_record));
                            }
                        } else {
                            statusView.setStatus(DataStatusView.Status.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // Error code 1 sends the user through ApiUtils.logout instead of showing
                        // the error view; every failure still shows the server's message as a
                        // toast.
                        if (errorCode == 1) {
                            ApiUtils.logout(activity);
                        } else {
                            statusView.setStatus(DataStatusView.Status.ERROR);
                            // A failed load-more is asked for again by the next one.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                        ToastUtils.showToast(errorMsg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(activity.getResources().getString(R.string.data_error_tip));
                statusView.setStatus(DataStatusView.Status.ERROR);
                // As in onFailure, a failed load-more steps pageIndex back, so the next load-more
                // asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, jsonObject);
    }

    private void showList(List<AuditBean.DataBean> dataBeans) {
        // Page 1 replaces the rows and later pages append. The adapter, layout manager and
        // decoration are created once, and setItems always receives the same dataList.
        if (pageIndex == 1) {
            dataList.clear();
        }
        dataList.addAll(dataBeans);
        if (adapter == null) {
            adapter = new AuditListAdapter(activity);
            recyclerView.setAdapter(adapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // 设置item之间的间隔
            int spanCount = 1;
            int spacing = 20;
            boolean includeEdge = false;
            recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView.setItemViewCacheSize(100);
        }


        adapter.setStatus(status);
        adapter.setItems(dataList);

        // The listener is set again on every showList, and it reads dataList when tapped, so the
        // position maps to the list the adapter was given.
        adapter.setOnItemClickListener(new AuditListAdapter.OnAuditItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                AuditBean.DataBean dataBean = dataList.get(pos);

                // The check page receives the token and the record's bill type, status,
                // allow-check value and code as query parameters.
                String url = "https://hv2.shop.example/#/check?token=" + UserPrefs.getToken(activity) +
                        "&billtype=" + dataBean.getBillType()  +
                        "&status=" + dataBean.getStatus() +
                         "&allowchk=" + dataBean.getAllowChk()  +
                         "&code=" + dataBean.getBillCode();

                Intent intent = new Intent(activity, MyWebActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DataStatus:
                // A tap on the status view retries only from the error or no-data states, and
                // through resetFilter it also drops any date and type filters.
                if (statusView.getCurrentStatus() == DataStatusView.Status.ERROR
                        || statusView.getCurrentStatus() == DataStatusView.Status.NO_DATA) {
                    statusView.setStatus(DataStatusView.Status.LOADING);
                    pageIndex = 1;
                    resetFilter();
                }
                break;
        }
    }

    /**
     * Also replaces status, so one call can move the tab to another status and filter it at once.
     */
    public void applyFilter(String startDate, String endDate, int billType, int status) {
        this.status = status;
        this.startDate = startDate;
        this.endDate = endDate;
        this.billType = billType;
        pageIndex = 1;
        refreshLayout.setNoMoreData(false);
        requestList();
    }

    /**
     * Behaves like applyFilter with empty dates and bill type 0.
     */
    public void switchStatus(int status) {

        this.status = status;

        startDate = "";
        endDate = "";
        billType = 0;

        pageIndex = 1;
        refreshLayout.setNoMoreData(false);
        requestList();
    }
}
