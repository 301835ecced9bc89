/*
 * Shows a paged list of notices fetched from the server, with pull-to-refresh and load-more.
 * pageIndex is the shared cursor. Refresh and the status view's retry reset it to 1, load-more
 * raises it while it is below totalPages, and failed requests step it back. Each successful page
 * goes to showMessages, which replaces the kept list for page 1 and appends for later pages.
 * DataStatusView shows the network, error and empty states, and tapping a notice opens its detail
 * page in MyWebActivity.
 */
package com.obtavel.zresale.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.MsgListAdapter;
import com.obtavel.zresale.home.model.MsgBean;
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

/**
 * 消息列表
 */
public class MsgListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText;
    private RecyclerView recyclerView;

    private MsgListAdapter adapter;
    /**
     * 1-based page number of the next request. The request reads it when the body is built, so it
     * must be set before requestMessages is called.
     */
    private int pageIndex = 1;
    /**
     * Number of notices asked for per request.
     */
    private int pageSize = 12;
    /**
     * Page count from the last successful response, 0 until one arrives.
     */
    private int totalPages;

    /**
     * All notices loaded so far. The same list is handed to the adapter and is used to find the id
     * of a tapped item.
     */
    private ArrayList<MsgBean.DataBean> messages;
    private DataStatusView statusView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list_view);
        initViews();
        loadMessages();
    }

    private void loadMessages() {
        requestMessages();
    }

    private void initViews() {
        backLayout = findViewById(R.id.ll_back);
        titleText = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rv_msg_list);
        statusView = findViewById(R.id.DataStatus);
        refreshLayout = findViewById(R.id.sr_refresh_msg);

        titleText.setText(getString(R.string.msg));
        backLayout.setOnClickListener(this);
        statusView.setOnClickListener(this);

        setupRefresh();
    }

    private void setupRefresh() {
        UiUtils.initRefreshLayout(this, refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageIndex = 1;
                // Load-more is re-enabled, because an earlier no-more-data state would otherwise
                // persist after the refresh.
                layout.setNoMoreData(false);
                requestMessages();
                // The refresh indicator ends as soon as the request is issued; the response
                // callbacks do not touch it.
                layout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Load-more stops once the last page reported by the server is reached, e.g. with
                // 3 pages nothing is requested after page 3, and with 0 pages nothing after page 1.
                if (pageIndex >= totalPages) {
                    layout.finishLoadMoreWithNoMoreData();
                } else {
                    pageIndex++;
                    requestMessages();
                    // As with refresh, the load-more indicator ends right after the request is
                    // issued.
                    layout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Only reports the offline state, with a toast and the NET_ERROR view. It returns nothing, so
     * requestMessages sends the request anyway.
     */
    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            statusView.setStatus(DataStatusView.Status.NET_ERROR);
        }
    }

    private void requestMessages() {
        checkNetwork();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("PageIndex", pageIndex);
            jsonObj.put("PageSize", pageSize);
            // Start and end dates are sent empty.
            jsonObj.put("StartDate", "");
            jsonObj.put("EndDate", "");
            jsonObj.put("token", UserPrefs.getToken(this));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token value is masked with *** in the logged body.
        Logger.debug(MsgListActivity.class.getSimpleName(), "requestNet ===jsonObj="
                + jsonObj.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        HttpClient.post("https://api.retail-app.example/Api/Misc/NoticeList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(MsgListActivity.class.getSimpleName(), "requestNet ===response=" + response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String dataStr) {
                        // The data object of the response is parsed into MsgBean; a null result
                        // shows the error state.
                        MsgBean messageData = JsonUtils.parseObject(ApiUtils.getDataObject(dataStr).toString(), MsgBean.class);
                        if (messageData != null) {
                            // The status view is hidden before the list is checked, and shown
                            // again only if the page holds no notices.
                            statusView.setVisibility(View.GONE);
                            // totalPages is taken from every successful response, so load-more
                            // follows the server's latest count.
                            totalPages = messageData.getTotalPages();
                            if (messageData.getData() != null && messageData.getData().size() > 0) {
                                showMessages(messageData.getData());
                            } else {
                                statusView.setVisibility(View.VISIBLE);
                                statusView.setStatus(DataStatusView.Status.NO_DATA);
                                statusView.setNoDataText(getResources().getString(R.string.msg_no_msg));
                            }
                        } else { //获取数据失败
                            statusView.setStatus(DataStatusView.Status.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int status) {
                        // Status 1 logs the user out without changing the view or the page.
                        if (status == 1) {
                            ApiUtils.logout(MsgListActivity.this);
                        } else {
                            statusView.setStatus(DataStatusView.Status.ERROR);
                            // A failed load-more is asked for again by the next one.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                        ToastUtils.showToast(msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors get the same error view and page step-back as a failed
                // response.
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
                statusView.setStatus(DataStatusView.Status.ERROR);
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, jsonObj);
    }

    public void showMessages(List<MsgBean.DataBean> messageBeans) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // Page 1 replaces the kept notices and later pages append: 12 from page 1 followed by 5
        // from page 2 give 17.
        if (pageIndex == 1) {
            messages.clear();
        }
        messages.addAll(messageBeans);

        // The adapter, its cache size and its vertical layout manager are set up once, on the
        // first non-empty page.
        if (adapter == null) {
            adapter = new MsgListAdapter(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemViewCacheSize(50);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        // The same list object is handed over each time, so the adapter always gets the
        // accumulated notices.
        adapter.setItems(messages);
        adapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener() {
            @Override
            public void onMsgClick(int position) {
                // position indexes messages, which must stay in step with the adapter's items.
                int id = messages.get(position).getId();
                Intent intent = new Intent(MsgListActivity.this, MyWebActivity.class);
                // The detail URL carries the session token and the notice id as query values.
                intent.putExtra("URL", "https://web.retail-app.example/#/noticedetail?token=" + UserPrefs.getToken(MsgListActivity.this) + "&id=" + id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.DataStatus:
                DataStatusView.Status status = statusView.getCurrentStatus();
                // A retry happens only from ERROR or NO_DATA. A tap in any other state, NET_ERROR
                // included, does nothing.
                if (status == DataStatusView.Status.ERROR || status == DataStatusView.Status.NO_DATA) {
                    statusView.setStatus(DataStatusView.Status.LOADING);
                    pageIndex = 1;
                    loadMessages();
                }
                break;
        }
    }
}
