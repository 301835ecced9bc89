/*
 * Runs the home screen. On creation it posts the user token and the app version to the home-page
 * API, then fills the name, role, message icon, advert, up to three news items and the
 * function-menu grid from the parsed HomeMainBean. Pull-to-refresh, a tap on the error view and a
 * flag left in MemoryCache all re-run the same request. Menu taps open either the bill screen or a
 * link, first asking which branch to use through ChooseStoreDialog when the menu needs one and the
 * user has several. The chosen ids stay in fields so that a result code 9 from the bill screen can
 * reopen it for the same branch.
 */
package com.obtavel.zresale.home.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.config.DeviceConfig;
import com.obtavel.zresale.home.MsgListActivity;
import com.obtavel.zresale.home.OpenBillActivity;
import com.obtavel.zresale.home.adapter.HomeFunctionAdapter;
import com.obtavel.zresale.home.model.HomeMainBean;
import com.obtavel.zresale.home.decoration.SpacingItemDecoration;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.LinkHandler;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.MemoryCache;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.DataStatusView;
import com.obtavel.zresale.view.HorizontalScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private View rootView;
    private TextView nameText, roleText; // 姓名，角色
    private ImageView msgNotifyIcon; // 消息通知按钮
    private RelativeLayout advertLayout;
    private ImageView advertImage, advertCloseIcon;
    private RecyclerView functionCardList; // 功能菜单展示
    private HomeFunctionAdapter menuAdapter;
    private ArrayList<HomeMainBean.MenusBean> menus; // 功能菜单数据
    private HorizontalScrollLayout newsScrollLayout; // 新闻信息列表
    private LinearLayout newsParentLayout; // 新闻列表容器
    private SmartRefreshLayout refreshLayout; // 下拉刷新控件
    private DataStatusView dataStatusView; // 状态视图
    /**
     * The menu handlers write these just before the bill screen or a link is opened.
     * onActivityResult reads them back to reopen the bill screen with the same branch and store.
     */
    private int selectedBranchId, selectedStoreId; // 选中的部门门店

    /**
     * Every inflate, toast and Intent in this class goes through activity. With the no-argument
     * constructor onAttach sets it.
     */
    @SuppressLint("ValidFragment")
    public HomeFragment(MainActivity activity) {
        this.activity = activity;
    }

    public HomeFragment() {
    }

    /**
     * The host is also taken here, since the system re-creates this fragment through the empty
     * constructor.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    // 不保存状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across calls, so a view already inflated by setUserVisibleHint is
        // reused. initViews and loadData still run on every call, which re-binds the listeners and
        // requests fresh data.
        if (null == rootView) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.home_layout, container, false);
        }
        menus = new ArrayList<>();
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 界面可见且尚未创建时，初始化并获取数据
        if (isVisibleToUser && rootView == null) {
            // setUserVisibleHint can arrive before onCreateView, so the view is inflated here
            // without a parent; onCreateView then returns this same view.
            rootView = LayoutInflater.from(activity).inflate(R.layout.home_layout, null);
            menus = new ArrayList<>();
            initViews();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty string under refresh_audit asks for a reload. Removing it right after means
        // a stored flag triggers one reload, not one on every resume.
        String refreshTag = (String) MemoryCache.get("refresh_audit");
        if (!TextUtils.isEmpty(refreshTag)) {
            requestHomeData();
            // 清除临时缓存
            MemoryCache.remove("refresh_audit");
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        nameText = rootView.findViewById(R.id.tv_home_name);
        roleText = rootView.findViewById(R.id.tv_home_role);
        msgNotifyIcon = rootView.findViewById(R.id.iv_home_msg_notify);
        advertLayout = rootView.findViewById(R.id.rl_home_advert);
        advertImage = rootView.findViewById(R.id.iv_home_advert);
        advertCloseIcon = rootView.findViewById(R.id.iv_home_advert_close);
        functionCardList = rootView.findViewById(R.id.rv_home_function_card);
        newsScrollLayout = rootView.findViewById(R.id.home_scroll_news);
        newsParentLayout = rootView.findViewById(R.id.ll_home_news_parent);
        refreshLayout = rootView.findViewById(R.id.sr_refresh_home);
        dataStatusView = rootView.findViewById(R.id.DataStatus);
        dataStatusView.setOnClickListener(this);
        advertLayout.setOnClickListener(this);
        msgNotifyIcon.setOnClickListener(this);
        advertCloseIcon.setOnClickListener(this);
        initRefresh();
    }

    /**
     * 设置刷新
     */
    private void initRefresh() {
        UiUtils.initRefreshLayout(activity, refreshLayout);
        // Load-more is switched off, so only the pull-down gesture fires, and that gesture re-runs
        // requestHomeData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // 刷新
                requestHomeData();
            }
        });
    }

    private void loadData() {
        requestHomeData();
    }

    /**
     * 检查网络
     */
    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return;
        }
    }

    /**
     * 获取首页数据
     */
    private void requestHomeData() {
        checkNetwork();
        // The JSON body holds the saved login token and the version string. A JSONException here
        // only prints its trace, and the request is still sent with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", UserPrefs.getToken(activity));
            // APP版本号，and表示安卓
            jsonObject.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("HomeFragment", "requestNet ===Version=" + jsonObject.optString("Version"));
        HttpClient.post("https://apiv2.shop.example/api/ZgjApp/HomePage", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("HomeFragment", "onResponse ===response=" + response.toString());
                // A reply that arrives after the fragment left its activity is dropped.
                if (!isAdded()) {
                    return;
                }
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        JSONObject dataObject = ApiUtils.getDataObject(data);
                        // A null bean stops the refresh, switches the status view to ERROR and
                        // returns here. The texts shown from an earlier load stay as they were.
                        HomeMainBean bean = JsonUtils.parseObject(dataObject.toString(), HomeMainBean.class);
                        if (bean == null) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                            }
                            dataStatusView.setVisibility(View.VISIBLE);
                            dataStatusView.setStatus(DataStatusView.Status.ERROR);
                            return;
                        }
                        String userName = bean.getRealName();
                        DeviceConfig.userName = userName;
                        // 获取用户姓名，职位，Id
                        String userRole = bean.getRoles();
                        String userId = bean.getUserId();
                        // 保存当前用户信息
                        UserPrefs.saveUserInfo(activity, userName, userRole, userId);
                        // After binding, the refresh spinner is stopped and the status view
                        // hidden, so a successful reload also clears an earlier ERROR state. The
                        // update check comes last and does nothing once
                        // DeviceConfig.isUpdateChecked is true.
                        bindData(bean);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        dataStatusView.setVisibility(View.GONE);
                        // 检查是否需要更新
                        checkAppUpdate(bean);
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // Code 1 logs the user out; any other failure shows the error state. The
                        // server message is shown as a toast in both cases.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        if (errorCode == 1) { // 未登录（token过期）
                            ApiUtils.logout(activity);
                        } else {
                            dataStatusView.setStatus(DataStatusView.Status.ERROR);
                        }
                        ToastUtils.showToast(errorMsg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the same guard as in onResponse: after detachment getResources would
                // throw, so the error is ignored.
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                dataStatusView.setStatus(DataStatusView.Status.ERROR);
            }
        }, jsonObject);
    }

    /**
     * 检查更新
     *
     * @param bean
     */
    private void checkAppUpdate(HomeMainBean bean) {
        // The check runs only while isUpdateChecked is false and sets it to true at the end, so
        // later refreshes skip it.
        if (!DeviceConfig.isUpdateChecked) {
            String appVer = bean.getAndroidVer();// 服务器端最新应用版本
            appVer = appVer.replace(".", "");// 例：1.0.4 - 104
            // The version string must hold only digits and dots, or parseInt throws
            // NumberFormatException. For example "1.0.4" becomes 104, which shows the update
            // dialog when appVersionCode is 103 or lower.
            int serverVer = Integer.parseInt(appVer);
            // 比较应用当前版本和服务器版本
            if (serverVer > MApplication.appVersionCode) { // 当前版本过低，需更新
                String updateUrl = bean.getAndroidUpdateUrl();
                int updateType = bean.getVerUpdate();
                activity.showUpdateDialog(updateUrl, updateType);
            }
            DeviceConfig.isUpdateChecked = true;
        }
    }

    /**
     * 绑定数据
     */
    private void bindData(HomeMainBean bean) {
        String userName = bean.getRealName();
        nameText.setText(userName);
        String userRole = bean.getRoles();
        roleText.setText(userRole);
        // An alarm count of exactly 0 shows the no-message icon. Any other value, including a
        // negative one, shows the has-message icon.
        if (bean.getAlarmCounter() == 0) {
            msgNotifyIcon.setBackground(getResources().getDrawable(R.mipmap.message_notify_icon_no));
        } else {
            msgNotifyIcon.setBackground(getResources().getDrawable(R.mipmap.message_notify_icon_has));
        }
        // 广告图片信息
        if (!TextUtils.isEmpty(bean.getAdv().getUrl())) {
            // This runs only when getAdv().getUrl() is non-empty; a null or empty URL hides the
            // whole advert block instead. getAdv() itself must not return null.
            advertLayout.setVisibility(View.VISIBLE);
            Glide.with(activity).load(bean.getAdv().getUrl()).into(advertImage);
        } else {
            advertLayout.setVisibility(View.GONE);
        }
        // 新闻信息
        setupNews(bean);
        // 功能菜单
        setupMenus(bean);
        handleBranches(bean);
    }

    /**
     * 处理所属门店
     */
    private void handleBranches(HomeMainBean bean) {
        // Only a single branch is saved straight away. With none or several, nothing is stored
        // here and the branch is chosen on each menu tap instead.
        List<HomeMainBean.BranchsBean> branches = bean.getBranchs();
        // 只有一个门店，不用选择直接保存
        if (branches.size() == 1) {
            HomeMainBean.BranchsBean branchesBean = branches.get(0);
            UserPrefs.saveStoreInfo(branchesBean.getStoreId(), branchesBean.getBranchId(), activity);
        }
    }

    /**
     * 配置菜单
     */
    private void setupMenus(HomeMainBean bean) {
        menus.clear();
        menus.addAll(bean.getMenus());
        // The adapter, the two-column grid and the spacing decoration are created on the first
        // bind only. Adding the decoration on every refresh would put another decoration into the
        // RecyclerView's list each time.
        if (menuAdapter == null) {
            menuAdapter = new HomeFunctionAdapter(activity, menus);
            functionCardList.setAdapter(menuAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            functionCardList.setLayoutManager(layoutManager);
            functionCardList.addItemDecoration(new SpacingItemDecoration(2, 20, false));
        }
        menuAdapter.setMenus(menus);
        // The click listener is set again on each bind, so it captures the bean from the latest
        // response. The tapped menu is read by position from the shared menus list.
        menuAdapter.setOnFunctionClickListener(new HomeFunctionAdapter.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int position) {
                HomeMainBean.MenusBean menu = HomeFragment.this.menus.get(position);
                String url = menu.getUrl();
                List<HomeMainBean.BranchsBean> branches = bean.getBranchs();
                int branchIdNeeded = menu.getBranchIdNeeded();
                // 取链接中第一个参数的值，为1时打开开单界面
                if ("1".equals(url.split("ool://")[1].split("&")[0].split("=")[1])) {
                    // Three cases follow. If the menu needs a branch and there are several, the
                    // dialog asks. If there is exactly one branch, it is used directly whatever
                    // branchIdNeeded says. Otherwise no branch ids are passed at all.
                    if (branchIdNeeded == 1 && branches.size() > 1) {
                        ChooseStoreDialog chooseStoreDialog = new ChooseStoreDialog(activity);
                        chooseStoreDialog.setBranches(branches);
                        chooseStoreDialog.show();
                        chooseStoreDialog.setListener(new ChooseStoreDialog.ChooseStoreListener() {
                            @Override
                            public void onConfirm() {
                                // The ids are reset before the scan, so a confirm with nothing
                                // selected leaves them at 0 and launches nothing. Every bean
                                // flagged as selected launches the bill screen with request code
                                // 8, and the last one's ids stay in the fields for
                                // onActivityResult.
                                selectedBranchId = 0;
                                selectedStoreId = 0;
                                for (int i = 0; i < branches.size(); i++) {
                                    HomeMainBean.BranchsBean branchsBean = branches.get(i);
                                    if (branchsBean.getIsSelected() == 1) {
                                        selectedBranchId = branches.get(i).getBranchId();
                                        selectedStoreId = branches.get(i).getStoreId();
                                        Intent openBillIntent = new Intent(activity, OpenBillActivity.class);
                                        openBillIntent.putExtra("BranchId", selectedBranchId);
                                        openBillIntent.putExtra("storeId", selectedStoreId);
                                        startActivityForResult(openBillIntent, 8);
                                    }
                                }
                            }
                        });
                        // 只有一个门店选择，直接获取门店信息
                    } else if (branches != null && branches.size() == 1) {
                        HomeMainBean.BranchsBean branchsBean = branches.get(0);
                        selectedBranchId = branchsBean.getBranchId();
                        selectedStoreId = branchsBean.getStoreId();
                        Intent openBillIntent = new Intent(activity, OpenBillActivity.class);
                        openBillIntent.putExtra("BranchId", selectedBranchId);
                        openBillIntent.putExtra("storeId", selectedStoreId);
                        startActivityForResult(openBillIntent, 8);
                        // 无需选择门店
                    } else {
                        // Request code 8 is used in all three cases, so onActivityResult handles
                        // every bill-screen launch the same way.
                        Intent openBillIntent = new Intent(activity, OpenBillActivity.class);
                        startActivityForResult(openBillIntent, 8);
                    }
                } else {
                    // 其它功能：按门店打开链接
                    if (branchIdNeeded == 1 && branches.size() > 1) {
                        // These are the same three cases as for the bill screen, but the target is
                        // the menu's own URL. It goes to LinkHandler.openLink with the chosen ids,
                        // or to handleLink when no branch is picked.
                        ChooseStoreDialog chooseStoreDialog = new ChooseStoreDialog(activity);
                        chooseStoreDialog.setBranches(branches);
                        chooseStoreDialog.show();
                        chooseStoreDialog.setListener(new ChooseStoreDialog.ChooseStoreListener() {
                            @Override
                            public void onConfirm() {
                                selectedBranchId = 0;
                                selectedStoreId = 0;
                                // As above, the ids are reset first, and each selected bean opens
                                // the link with its own branch and store.
                                for (int i = 0; i < branches.size(); i++) {
                                    HomeMainBean.BranchsBean branchsBean = branches.get(i);
                                    if (branchsBean.getIsSelected() == 1) {
                                        selectedBranchId = branches.get(i).getBranchId();
                                        selectedStoreId = branches.get(i).getStoreId();
                                        LinkHandler.openLink(selectedBranchId, selectedStoreId, activity, url);
                                    }
                                }
                            }
                        });
                        // 只有一个门店选择，直接获取门店信息
                    } else if (branches != null && branches.size() == 1) {
                        HomeMainBean.BranchsBean branchsBean = branches.get(0);
                        selectedBranchId = branchsBean.getBranchId();
                        selectedStoreId = branchsBean.getStoreId();
                        LinkHandler.openLink(selectedBranchId, selectedStoreId, activity, url);
                    } else {
                        LinkHandler.handleLink(activity, url);
                    }
                }
            }
        });
    }

    /**
     * 配置新闻信息
     */
    private void setupNews(HomeMainBean bean) {
        List<HomeMainBean.MsgsBean> news = bean.getMsgs();
        // Only the first three messages are copied into newsLimit; for example, five messages show
        // items 0 to 2. An empty list hides the whole news block.
        if (news.size() > 0) {
            newsParentLayout.setVisibility(View.VISIBLE);
            // 最多显示3条
            List<HomeMainBean.MsgsBean> newsLimit = new ArrayList<>();
            for (int i = 0; i < news.size(); i++) {
                if (i < 3) {
                    newsLimit.add(news.get(i));
                }
            }
            newsScrollLayout.setItems(new ArrayList<>(), newsLimit);

            // 新闻点击事件
            newsScrollLayout.setOnNewsClickListener(new HorizontalScrollLayout.OnNewsClickListener() {
                @Override
                public void onNewsClick(int position, String url) {
                    // The tapped position indexes newsLimit, the same list given to the scroll
                    // layout. The notice page opens in MyWebActivity with the token and the
                    // message id in its query.
                    int newsId = newsLimit.get(position).getId();
                    Intent noticeIntent = new Intent(activity, MyWebActivity.class);
                    noticeIntent.putExtra("URL", "https://hv2.shop.example/#/noticedetail?token=" + UserPrefs.getToken(activity) + "&id=" + newsId);
                    startActivity(noticeIntent);
                }
            });
        } else {
            newsParentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DataStatus:
                // A retry starts only from ERROR or NO_DATA. While LOADING or showing content,
                // taps on the status view are ignored, so repeated taps don't start extra
                // requests.
                if (dataStatusView.getCurrentStatus() == DataStatusView.Status.ERROR ||
                        dataStatusView.getCurrentStatus() == DataStatusView.Status.NO_DATA) {
                    dataStatusView.setStatus(DataStatusView.Status.LOADING);
                    requestHomeData();
                }
                break;
            case R.id.iv_home_msg_notify: // 消息
                Intent msgIntent = new Intent(activity, MsgListActivity.class);
                startActivity(msgIntent);
                break;

            case R.id.iv_home_advert_close: // 广告关闭
                advertLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 8 is the request code used for every bill-screen launch. Result 9
        // reopens that screen with the branch and store ids stored by the last launch.
        if (resultCode == 9 && requestCode == 8) {
            Intent openBillIntent = new Intent(activity, OpenBillActivity.class);
            openBillIntent.putExtra("BranchId", selectedBranchId);
            openBillIntent.putExtra("storeId", selectedStoreId);
            startActivityForResult(openBillIntent, 8);
        }
    }
}
