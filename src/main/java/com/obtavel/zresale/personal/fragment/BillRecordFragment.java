/*
 * Loads one tab's paged list of bill records from the server and shows it in a RecyclerView with
 * pull-to-refresh, load-more and a status view for loading, empty, error and offline states. The
 * host sets tabType, selectedTab and status before the view is created. Only the tab whose type
 * equals selectedTab loads by itself; the others load when sendLoadMessage, applyFilter or
 * resetFilter is called. Every request goes through requestList, whose reply reaches showList,
 * which replaces or appends rows and wires the row actions. pageIndex is shared by all paths: set
 * to 1 on reload, raised on load-more and lowered when that page fails.
 */
package com.obtavel.zresale.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.home.OpenBillActivity;
import com.obtavel.zresale.personal.BillRecordActivity;
import com.obtavel.zresale.personal.adapter.BillRecordAdapter;
import com.obtavel.zresale.personal.model.BillRecordBean;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.DataStatusView;
import com.obtavel.zresale.home.audit.DownloadDialog;
import com.obtavel.zresale.home.decoration.SpacingItemDecoration;
import com.obtavel.zresale.personal.callback.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillRecordFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private DataStatusView statusView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Compared with selectedTab in onCreateView; a first load happens only when the two are equal.
     */
    private int tabType = 0; // 用于判断是哪个Tab下的内容
    private int selectedTab = 0; // 用于判断默认选中的Tab
    private boolean firstLoad = true; // 只在首次创建视图时自动加载
    /**
     * Rows gathered across pages, handed whole to the adapter; emptied when a page-1 reply
     * arrives.
     */
    private ArrayList<BillRecordBean.DataBean> billList;
    private BillRecordAdapter adapter;
    private BillRecordActivity activity;
    /**
     * 1-based page number sent as PageIndex and read again in the reply handlers to decide between
     * replace and append.
     */
    private int pageIndex = 1;
    /**
     * Taken from the last successful reply; it is 0 before any reply, so a load-more at that point
     * finds 1 >= 0 and reports no more data.
     */
    private int totalPages;
    /**
     * Sent as StartDate and EndDate exactly as stored; applyFilter sets both and resetFilter puts
     * back the empty strings.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Stays null until setStatus or a filter call; Android's JSONObject.put with a null value
     * removes the key, so Status is then left out of the body.
     */
    private String status;
    /**
     * Rows asked for per page; totalPages from the server is counted in pages of this size.
     */
    private int pageSize = 12;
    /**
     * Stored when a row's fix action starts, so onActivityResult can reopen the same store and
     * branch.
     */
    private int selectedBranchId, selectedStoreId; // 补单的部门门店
    /**
     * Any message, whatever its contents, reloads from page 1; because it is handled later on the
     * looper, the reload runs after initViews has found refreshLayout and statusView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reloadList();
        }
    };


    /**
     * With this constructor, activity is set in onAttach; the token, resource and intent calls
     * below all read it.
     */
    public BillRecordFragment() {
    }

    /**
     * Keeps the given host; onAttach overwrites it with the attaching context, which must be a
     * BillRecordActivity or the cast fails.
     */
    @SuppressLint("ValidFragment")
    public BillRecordFragment(BillRecordActivity activity) {
        this.activity = activity;
    }

    /**
     * The host is also taken here, since the system re-creates this fragment through the empty
     * constructor.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BillRecordActivity) context;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Public entry for the host to force a reload of this tab from page 1.
     */
    public void sendLoadMessage() {
        Message msg = handler.obtainMessage();
        msg.sendToTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, but initViews still
        // runs each time and starts billList empty.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.audit_list_layout, null);
        }
        // firstLoad is cleared here so later view re-creations do not reload automatically.
        if (firstLoad && tabType == selectedTab) {
            firstLoad = false;
            // Posted rather than called directly, because reloadList touches refreshLayout, which
            // initViews on the next line has not yet looked up.
            sendLoadMessage();
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        billList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rv_audit_list);
        refreshLayout = rootView.findViewById(R.id.sr_refresh_list);
        statusView = rootView.findViewById(R.id.DataStatus);
        // A click on the status view retries the load; see onClick for which states allow it.
        statusView.setOnClickListener(this);
        initRefresh();
    }

    private void initRefresh() {
        UiUtils.initRefreshLayout(getActivity(), refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) { // 刷新
                // A pull always restarts at page 1 and clears any earlier no-more-data mark; the
                // spinner is stopped right after the request is sent, not when its reply arrives.
                pageIndex = 1;
                refreshLayout.setNoMoreData(false);
                requestList();
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { // 加载
            @Override
            public void onLoadMore(RefreshLayout refreshContent) {
                // With totalPages 3: at page 3 the footer shows no more data; at page 2 it moves
                // to 3 and requests it.
                if (pageIndex >= totalPages) {
                    refreshContent.finishLoadMoreWithNoMoreData();
                } else {
                    pageIndex++;
                    requestList();
                    refreshContent.finishLoadMore();
                }
            }
        });

    }

    /**
     * Only reports the missing network: a toast, plus the NET_ERROR view when on page 1 so an
     * already shown list is not covered; the caller goes on either way.
     */
    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            if (pageIndex == 1) {
                statusView.setStatus(DataStatusView.Status.NET_ERROR);
            }
            return;
        }
    }

    /**
     * Shared by the handler, the status-view retry and a successful cancel.
     */
    private void reloadList() {
        pageIndex = 1;
        refreshLayout.setNoMoreData(false);
        requestList();
    }

    // 日志中不输出token
    private static String withoutToken(JSONObject jsonObj) {
        // Round-tripping through text gives a separate object, so removing the token leaves the
        // request body intact; if reparsing fails, an empty string is logged.
        try {
            JSONObject copy = new JSONObject(jsonObj.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Reads the filters and pageIndex at call time; the reply arrives later on the listeners
     * below.
     */
    private void requestList() {
        checkNetwork();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Status", status);
            jsonObj.put("Me", 1);
            jsonObj.put("StartDate", startDate);
            jsonObj.put("EndDate", endDate);
            jsonObj.put("PageIndex", pageIndex);
            jsonObj.put("PageSize", pageSize);
            jsonObj.put("token", UserPrefs.getToken(activity));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("BillRecordBaseFragment", "requestNet ===jsonObj=" + withoutToken(jsonObj));
        HttpClient.post("https://api.shopdesk.example/API/Retail/List", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("BillRecordBaseFragment", "requestNet ===response=" + response.toString());
                // handleResponse decides between onSuccess and onFailure; code 1 means
                // authentication failed, per JsonCallback.
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String respObj) {
                        // Only the data object is parsed; a null result falls to the ERROR view.
                        BillRecordBean billRecordBean = JsonUtils.parseObject(ApiUtils.getDataObject(respObj).toString(), BillRecordBean.class);
                        if (billRecordBean != null) {
                            statusView.setVisibility(View.GONE);
                            // Stored before checking the rows, so even an empty page updates the
                            // limit used by load-more.
                            totalPages = billRecordBean.getTotalPages();
                            // An empty page shows the no-data view even past page 1, while rows
                            // already in billList stay there.
                            if (billRecordBean.getData() != null && billRecordBean.getData().size() > 0) {
                                showList(billRecordBean.getData());
                            } else {
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                                statusView.setNoDataText(activity.getResources().getString(R.string.open_bill_record_no_record));
                            }
                        } else {
                            statusView.setStatus(DataStatusView.Status.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // On an authentication failure the user is logged out and pageIndex is
                        // left as is.
                        if (code == 1) {
                            ApiUtils.logout(activity);
                        } else {
                            statusView.setStatus(DataStatusView.Status.ERROR);
                            // A failed load-more is asked for again by the next one.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                        ToastUtils.showToast(message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(activity.getResources().getString(R.string.data_error_tip));
                statusView.setStatus(DataStatusView.Status.ERROR);
                // Same rollback as in onFailure: a load-more from 2 to 3 that fails goes back to
                // 2, and the next load-more asks for 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, jsonObj);
    }

    /**
     * Page 1 replaces the rows; any later page appends its rows to them.
     */
    private void showList(List<BillRecordBean.DataBean> data) {
        if (pageIndex == 1) {
            billList.clear();
        }
        billList.addAll(data);
        // Adapter, layout manager and spacing are set up once, on the first non-empty page, so
        // later pages do not stack extra decorations.
        if (adapter == null) {
            adapter = new BillRecordAdapter(activity);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new SpacingItemDecoration(1, 20, false));
            recyclerView.setItemViewCacheSize(100); // 设置缓存
        }
        // The tab type and listener are reapplied on every page so the adapter always sees the
        // current tab and the full list.
        adapter.setTabType(tabType);
        adapter.setBills(billList);
        adapter.setListener(new BillRecordAdapter.OrderActionListener() {
            @Override
            public void onFixOrder(String code, int storeId, int branchId) {
                Intent intent = new Intent(activity, OpenBillActivity.class);
                intent.putExtra("order_code", code);
                intent.putExtra("storeId", storeId);
                intent.putExtra("BranchId", branchId);
                selectedStoreId = storeId;
                selectedBranchId = branchId;
                startActivityForResult(intent, 8);
            }

            @Override
            public void onPreSoldClick(String code) {
                // Token and order code travel as query parameters to the web page opened in
                // MyWebActivity.
                String urlStr = "https://h5.shopdesk.example/#/orderDetail?token=" + UserPrefs.getToken(activity) + "&code=" + code;
                Intent intent = new Intent(activity, MyWebActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
            }

            @Override
            public void onCancel(String code) { // 取消订单
                // Only the confirm button cancels; the dialog is closed right after the cancel
                // request is sent.
                final DownloadDialog dialog = new DownloadDialog(activity);
                dialog.setTitle(activity.getResources().getString(R.string.open_bill_cancel_order_hint));
                dialog.show();
                dialog.setListener(new DownloadDialog.DownloadConfirmListener() {
                    @Override
                    public void onConfirm() {
                        cancelOrder(code);
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Closes a single order; Code is an array holding just this code. On success the list is
     * reloaded from page 1.
     */
    private void cancelOrder(String code) {
        checkNetwork();
        JSONObject jsonObj = new JSONObject();
        JSONArray codeArray = new JSONArray();
        try {
            codeArray.put(code);
            jsonObj.put("Code", codeArray);
            jsonObj.put("token", UserPrefs.getToken(activity));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("BillRecordBaseFragment", "cancelOrder ===jsonObj=" + withoutToken(jsonObj));
        HttpClient.post("https://api.shopdesk.example/Api/Retail/Close", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("BillRecordBaseFragment", "cancelOrder ===response=" + response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String respObj) {
                        ToastUtils.showToast(activity.getResources().getString(R.string.open_bill_cancel_order_success));
                        reloadList();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Other failures only show the server message; the list is left unchanged.
                        if (code == 1) {
                            ApiUtils.logout(activity);
                        }
                        ToastUtils.showToast(message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error only shows a toast; no reload follows.
                ToastUtils.showToast(activity.getResources().getString(R.string.data_error_tip));
            }
        }, jsonObj);
    }

    @Override
    public void onClick(View v) {
        // Retries only from ERROR or NO_DATA; clicks while loading or in NET_ERROR do nothing.
        if (v.getId() == R.id.DataStatus) {
            if (statusView.getCurrentStatus() == DataStatusView.Status.ERROR
                    || statusView.getCurrentStatus() == DataStatusView.Status.NO_DATA) {
                statusView.setStatus(DataStatusView.Status.LOADING);
                pageIndex = 1;
                reloadList();
            }
        }
    }

    /**
     * Replaces all three filters and asks for page 1; the current rows are replaced when that
     * reply arrives.
     */
    public void applyFilter(String startDate, String endDate, String status) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        pageIndex = 1;
        requestList();
    }

    /**
     * Clears both dates but keeps the given status as the only filter.
     */
    public void resetFilter(String status) {
        this.startDate = "";
        this.endDate = "";
        this.status = status;
        pageIndex = 1;
        requestList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 9 from the screen launched with request 8 opens a fresh OpenBillActivity in the
        // same store and branch, again under request 8, so the same handling repeats.
        if (resultCode == 9 && requestCode == 8) {
            Intent intent = new Intent(activity, OpenBillActivity.class);
            intent.putExtra("BranchId", selectedBranchId);
            intent.putExtra("storeId", selectedStoreId);
            startActivityForResult(intent, 8);
        }
    }
}
