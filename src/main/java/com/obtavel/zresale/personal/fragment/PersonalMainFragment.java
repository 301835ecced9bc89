/*
 * Shows the signed-in user's name and four sales figures from the server, with pull-to-refresh,
 * and offers menu rows that open web pages or native screens, plus logout. Figures are fetched
 * each time the fragment becomes visible to the user and on every pull, both through
 * requestPersonalData; reply item 0 to 3 fill the four value and title slots in order. Web pages
 * get the token, store and branch from UserPrefs as query parameters. Logout, after a confirm
 * dialog, sends the server request without waiting, clears stored user data and caches, moves to
 * the login screen, finishes the host, wipes WebView cookies and resets two DeviceConfig flags.
 */
package com.obtavel.zresale.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.config.DeviceConfig;
import com.obtavel.zresale.home.audit.DownloadDialog;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.CacheCleaner;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.personal.BillRecordActivity;
import com.obtavel.zresale.personal.ModifyPwdActivity;
import com.obtavel.zresale.personal.model.PersonalMainBean;
import com.obtavel.zresale.view.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMainFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private CircleImageView userAvatar;
    private TextView nameView, totalMoneyView, orderNumView, unitPriceView, returnNoView; // 姓名，营业总额，销售数量，平均单价，退货数量
    /**
     * Caption above each figure, replaced with the title of the matching reply item.
     */
    private TextView totalMoneyTitle, orderNumTitle, unitPriceTitle, returnNoTitle;
    private ImageView rankingIcon;
    private SmartRefreshLayout refreshLayout;
    /**
     * Menu rows, all routed to onClick by view id.
     */
    private RelativeLayout openBillRecordLayout, lendMacRecordLayout, mineAwardLayout, refundRecordLayout, modifyPwdLayout, loginOffLayout;
    /**
     * Host activity used for inflation, prefs, toasts and launching screens; onAttach requires it
     * to be a MainActivity.
     */
    private MainActivity activity;

    /**
     * Used when the system re-creates the fragment; onAttach then sets activity.
     */
    public PersonalMainFragment() {
    }

    /**
     * Inflation, prefs and intents all read activity; with the no-argument constructor onAttach
     * sets it.
     */
    @SuppressLint("ValidFragment")
    public PersonalMainFragment(MainActivity activity) {
        this.activity = activity;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and reused when the view is created again; initViews still runs each
        // time and rebinds the listeners.
        if (rootView == null) {
            // Inflated with the container for layout parameters but not attached, since the
            // fragment manager adds it.
            rootView = LayoutInflater.from(activity).inflate(R.layout.personal_main_layout, container, false);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Each switch to visible requests fresh figures; becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        }
    }

    private void refreshData() {
        requestPersonalData();
    }


    private void initViews() {
        nameView = rootView.findViewById(R.id.tv_name);
        userAvatar = rootView.findViewById(R.id.civ_user_pic);
        totalMoneyView = rootView.findViewById(R.id.tv_total_money);
        orderNumView = rootView.findViewById(R.id.tv_order_num);
        unitPriceView = rootView.findViewById(R.id.tv_unit_price);
        returnNoView = rootView.findViewById(R.id.tv_return_no);
        rankingIcon = rootView.findViewById(R.id.iv_ranking);
        openBillRecordLayout = rootView.findViewById(R.id.rl_open_bill_record);
        lendMacRecordLayout = rootView.findViewById(R.id.rl_lend_mac_record);
        mineAwardLayout = rootView.findViewById(R.id.rl_mine_award);
        refundRecordLayout = rootView.findViewById(R.id.rl_refund_record);
        modifyPwdLayout = rootView.findViewById(R.id.rl_modify_pwd);
        loginOffLayout = rootView.findViewById(R.id.rl_login_off);
        totalMoneyTitle = rootView.findViewById(R.id.tv_total_money_title);
        orderNumTitle = rootView.findViewById(R.id.tv_order_num_title);
        unitPriceTitle = rootView.findViewById(R.id.tv_unit_price_title);
        returnNoTitle = rootView.findViewById(R.id.tv_return_no_title);
        refreshLayout = rootView.findViewById(R.id.sr_refresh);

        // All clickable views share this fragment as listener, and onClick tells them apart by id.
        rankingIcon.setOnClickListener(this);
        openBillRecordLayout.setOnClickListener(this);
        lendMacRecordLayout.setOnClickListener(this);
        mineAwardLayout.setOnClickListener(this);
        refundRecordLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        loginOffLayout.setOnClickListener(this);

        // Shows DeviceConfig.userName when no user name is stored; a non-empty real name from the
        // server replaces it after a successful load.
        if (TextUtils.isEmpty(UserPrefs.getUserName(activity))) {
            // DeviceConfig.userName stands in while no user name is stored.
            nameView.setText(DeviceConfig.userName);
        } else {
            nameView.setText(UserPrefs.getUserName(activity));
        }
        initRefresh();

    }

    private void initRefresh() {
        // Load-more is turned off because there is one set of figures, not a list.
        UiUtils.initRefreshLayout(activity, refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) { // 刷新
                // Unlike a fixed-delay refresh, the spinner stays until a reply or error arrives
                // and calls finishRefresh.
                requestPersonalData();
            }
        });
    }

    // 日志中不输出token
    private static String withoutToken(JSONObject jsonObj) {
        // Round-tripping through text gives a separate object, so the sent body keeps its token; a
        // reparse failure logs an empty string.
        try {
            JSONObject copy = new JSONObject(jsonObj.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The body holds only the token and app version; the reply's data is an array of titled
     * amounts.
     */
    private void requestPersonalData() { // 个人中心数据
        checkNetwork();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", UserPrefs.getToken(activity));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("PersonalMainFragment", "requestNet ===jsonObj=" + withoutToken(jsonObj));
        HttpClient.post("https://api.shopdesk.example/Api/ZgjApp/PersonalCenter", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("PersonalMainFragment", "onResponse ===response=" + response.toString());
                // A reply that arrives after the fragment left its activity is dropped.
                if (!isAdded()) {
                    return;
                }
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String respObj) {
                        // Parsed as a list of PersonalMainBean; a null or empty list leaves every
                        // field as it was.
                        List<PersonalMainBean> data = JsonUtils.parseArray(ApiUtils.getDataArray(respObj).toString(), PersonalMainBean.class);
                        if (data != null && data.size() > 0) {
                            // Position decides the slot: 0 total, 1 order count, 2 unit price, 3
                            // returns; items past index 3 are ignored, and with two items only the
                            // first two slots change.
                            for (int i = 0; i < data.size(); i++) {
                                PersonalMainBean personalMainBean = data.get(i);
                                String value = personalMainBean.getAmount();
                                // A missing or empty amount shows as "0" rather than a blank.
                                if (TextUtils.isEmpty(value)) {
                                    value = "0";
                                }
                                if (i == 0) {
                                    totalMoneyView.setText(value);
                                    totalMoneyTitle.setText(personalMainBean.getTitle());
                                    // Only the first item's real name replaces the shown name, and
                                    // only when it is non-empty.
                                    if (!TextUtils.isEmpty(personalMainBean.getRealName())) {
                                        nameView.setText(personalMainBean.getRealName());
                                    }
                                } else if (i == 1) {
                                    orderNumView.setText(value);
                                    orderNumTitle.setText(personalMainBean.getTitle());
                                } else if (i == 2) {
                                    unitPriceView.setText(value);
                                    unitPriceTitle.setText(personalMainBean.getTitle());
                                } else if (i == 3) {
                                    returnNoView.setText(value);
                                    returnNoTitle.setText(personalMainBean.getTitle());
                                }
                            }
                        }
                        // Stopped on both success and failure so the spinner never stays open.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        // Code 1 is an authentication failure, which logs the user out before the
                        // message is shown.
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
                // getResources needs an attached fragment, so a late error is dropped before it is
                // reached.
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        }, jsonObj);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ranking: // 销售排名
                Intent rankingIntent = new Intent(activity, MyWebActivity.class);
                // The ranking page is scoped to the stored store and branch.
                String rankUrlStr = "https://h5.shopdesk.example/#/report/SalesmanRanking?token=" + UserPrefs.getToken(activity)
                        + "&storeid=" + UserPrefs.getStoreId(activity) + "&branchid=" + UserPrefs.getBranchId(activity);
                rankingIntent.putExtra("URL", rankUrlStr);
                startActivity(rankingIntent);
                break;
            case R.id.rl_open_bill_record: // 开单记录
                // Bill records open as a native screen; the next three rows open web pages.
                activity.startActivity(new Intent(activity, BillRecordActivity.class));
                break;
            case R.id.rl_lend_mac_record: // 借出记录
                Intent lendRecordIntent = new Intent(activity, MyWebActivity.class);
                String lendMacRecordUrlStr = "https://h5.shopdesk.example/#/BorrowRecord?"
                        + "token=" + UserPrefs.getToken(activity) + "&storeid=" + UserPrefs.getStoreId(activity)
                        + "&branchid=" + UserPrefs.getBranchId(activity);
                lendRecordIntent.putExtra("URL", lendMacRecordUrlStr);
                startActivity(lendRecordIntent);
                break;
            case R.id.rl_mine_award: // 个人奖励
                Intent awardIntent = new Intent(activity, MyWebActivity.class);
                // Unlike the other pages, the reward page also receives the stored user id as
                // handlerid.
                String mineAwardUrlStr = "https://h5.shopdesk.example/#/reward?" +
                        "token=" + UserPrefs.getToken(activity) + "&handlerid=" + UserPrefs.getUserId(activity)
                        + "&storeid=" + UserPrefs.getStoreId(activity) + "&branchid=" + UserPrefs.getBranchId(activity);
                awardIntent.putExtra("URL", mineAwardUrlStr);
                startActivity(awardIntent);
                break;
            case R.id.rl_refund_record: // 退货记录
                Intent refundIntent = new Intent(activity, MyWebActivity.class);
                String refundRecordUrlStr = "https://h5.shopdesk.example/#/return?" +
                        "token=" + UserPrefs.getToken(activity) + "&storeid=" + UserPrefs.getStoreId(activity)
                        + "&branchid=" + UserPrefs.getBranchId(activity);
                refundIntent.putExtra("URL", refundRecordUrlStr);
                startActivity(refundIntent);
                break;
            case R.id.rl_modify_pwd: // 修改密码
                startActivity(new Intent(activity, ModifyPwdActivity.class));
                break;
            case R.id.rl_login_off: // 退出登录
                // Logout happens only on confirm; cancelling the dialog leaves the session as is.
                final DownloadDialog dialog = new DownloadDialog(activity);
                dialog.setTitle(activity.getResources().getString(R.string.personal_login_off_hint));
                dialog.show();
                dialog.setListener(new DownloadDialog.DownloadConfirmListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Only shows a toast; the caller's request is still sent.
     */
    private void checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return;
        }
    }

    private void logout() {
        // 1、请求退出登录的接口
        JSONObject jsonObj = new JSONObject();
        // The token is read before clearUserInfo runs below; in the other order the logout request
        // would carry the cleared value.
        try {
            jsonObj.put("token", UserPrefs.getToken(MApplication.getInstance()));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both listeners are empty, so the local logout below goes on at once, whatever the server
        // answers.
        HttpClient.post("https://api.shopdesk.example/Api/User/LogOut", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, jsonObj);
        // 2、退出登录后，清空用户信息
        UserPrefs.clearUserInfo(activity);

        // 3、跳转到登录页面
        CacheCleaner.clearMainCache();
        // CLEAR_TOP plus finishing the host takes MainActivity off the back stack, so Back does
        // not return to it.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();


        // 4、清除webview的cookie


        CookieSyncManager.createInstance(activity);
        // CookieSyncManager.createInstance above must run before getInstance is used here, or
        // getInstance throws.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // 5、退出登录后，清空更新检查标志
        DeviceConfig.isUpdateChecked = false;
        // The online flag is also reset, so the next login starts from an offline state.
        DeviceConfig.isOnline = false;

    }
}
