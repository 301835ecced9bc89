/*
 * Builds a list of goods to lend and submits it as one request. Goods are read from MemoryCache
 * under Add_Goods_Info each time the screen resumes. Each distinct goods id becomes one
 * GoodsInfoView row in goodsContainer, and a repeated id raises that row's count. The rows
 * themselves are the state: lookups, the total on the confirm button and the submitted Details
 * array are all computed by walking goodsContainer's children, so every child must be a
 * GoodsInfoView. Submitting posts the product ids and counts with the session token and closes the
 * screen on success.
 */
package com.obtavel.zresale.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.audit.GoodsInfoView;
import com.obtavel.zresale.home.model.ImeiBean;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.MemoryCache;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.StatusBarUtils;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LendMacActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView addGoodsText;
    private LinearLayout goodsContainer;
    private Button confirmButton;
    private RelativeLayout emptyHintLayout;
    /**
     * Holds only the latest batch taken from MemoryCache. It is cleared on each addGoods call and
     * is not used to build the request.
     */
    private List<ImeiBean> goodsList;
    /**
     * Last row id handed out. It only grows, so each row keeps a distinct item id even after rows
     * are deleted, and deletion matches on that id.
     */
    private int itemIdCounter;
    /**
     * Sum of all row counts, recomputed from the rows by updateTotalCount.
     */
    private int totalCount;
    /**
     * Sent as the Status field of the lend request.
     */
    private int lendStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color),112);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lend_mac_view);

        initViews();
        initData();
    }

    private void initViews() {
        goodsContainer = findViewById(R.id.ll_goods_parent);
        emptyHintLayout = findViewById(R.id.rl_open_bill_no_goods);
        backLayout = findViewById(R.id.ll_back);
        addGoodsText = findViewById(R.id.tv_add_goods);
        confirmButton = findViewById(R.id.btn_confirm);

        backLayout.setOnClickListener(this);
        addGoodsText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The button shows a count of 0 until goods are added.
        confirmButton.setText(getResources().getString(R.string.home_open_bill_submit_num, "0"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<ImeiBean> list = (List<ImeiBean>) MemoryCache.get("Add_Goods_Info");
        // When nothing is cached there is nothing to add, and the key is left untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        addGoods(list);
        // The key is removed after adding so the same batch is not added again on the next resume.
        MemoryCache.remove("Add_Goods_Info");
    }

    private void addGoods(List<ImeiBean> list) {
        if (goodsList == null) {
            goodsList = new ArrayList<>();
        }
        // Clearing first makes goodsList mirror only this batch; rows already on screen stay in
        // goodsContainer.
        goodsList.clear();
        goodsList.addAll(list);
        for (int i = 0; i < goodsList.size(); i++) {
            ImeiBean goods = goodsList.get(i);
            int id = goods.getId();
            // The check looks at rows on screen, including rows added earlier in this same loop,
            // so duplicates within one batch also merge. For example, a batch of ids 5, 5, 7 on an
            // empty screen first makes a row for 5 with item id 1. The second 5 raises that row's
            // count once, and 7 gets a row with item id 2.
            boolean isSameItem = hasGoodsWithId(id);
            if (isSameItem) {
                incrementGoodsCount(id);
            } else {
                itemIdCounter++;
                goods.setItemId(itemIdCounter);
                addGoodsView(goods);
            }
        }
        // The empty hint is only hidden here; the delete handler is what shows it again.
        if (goodsContainer.getChildCount() > 0) {
            emptyHintLayout.setVisibility(View.GONE);
        }
        updateTotalCount();
    }

    private void incrementGoodsCount(int id) {
        // Raises the count of every row with this id. addGoods keeps one row per id, so in
        // practice that is a single row.
        for (int i = 0; i < goodsContainer.getChildCount(); i++) {
            GoodsInfoView goodsInfoView = (GoodsInfoView) goodsContainer.getChildAt(i);
            int goodsId = goodsInfoView.getGoodsInfo().getId();
            if (goodsId == id) {
                goodsInfoView.incrementCount();
            }
        }
    }

    private boolean hasGoodsWithId(int id) {
        if (goodsContainer.getChildCount() == 0) {
            return false;
        }

        for (int i = 0; i < goodsContainer.getChildCount(); i++) {
            GoodsInfoView goodsInfoView = (GoodsInfoView) goodsContainer.getChildAt(i);
            int goodsId = goodsInfoView.getGoodsInfo().getId();
            if (goodsId == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Walks every row and adds its count. For rows counting 2 and 3 the button shows 5 and takes
     * the main color; a total of 0 gives the main_color_enable background.
     */
    private void updateTotalCount() {
        totalCount = 0;
        for (int i = 0; i < goodsContainer.getChildCount(); i++) {
            GoodsInfoView goodsInfoView = (GoodsInfoView) goodsContainer.getChildAt(i);
            totalCount += goodsInfoView.getCount();
        }
        confirmButton.setText(getResources().getString(R.string.home_open_bill_submit_num, "" + totalCount));

        if (totalCount > 0) {
            confirmButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        } else {
            confirmButton.setBackgroundColor(getResources().getColor(R.color.main_color_enable));
        }
    }

    private void addGoodsView(ImeiBean goods) {
        GoodsInfoView goodsInfoView = new GoodsInfoView(this);
        // Rows here have no price input, and their count can be edited, which reports back through
        // onCountChanged.
        goodsInfoView.hidePriceInput();
        goodsInfoView.setGoodsInfo(goods);
        goodsInfoView.setGoodsCountEnable(true);
        goodsContainer.addView(goodsInfoView);
        goodsInfoView.setGoodsInfoListener(new GoodsInfoView.GoodsInfoListener() {
            @Override
            public void onDiscountCouponClick(ImeiBean goods) {
            }

            @Override
            public void onCountChanged() {
                updateTotalCount();
            }

            @Override
            public void onGoodsDelete(ImeiBean goods) {
                // Removal matches item ids rather than goods ids, because item ids are unique per
                // row.
                for (int i = 0; i < goodsContainer.getChildCount(); i++) {
                    GoodsInfoView infoView = (GoodsInfoView) goodsContainer.getChildAt(i);
                    if (infoView.getGoodsInfo().getItemId() == goods.getItemId()) {
                        goodsContainer.removeViewAt(i);
                    }
                }

                //检查是否有商品清单
                if (goodsContainer.getChildCount() == 0) {
                    // With no rows left, the button is reset to 0 and the main_color_enable
                    // background, the same state updateTotalCount gives for a total of 0.
                    confirmButton.setText(getResources().getString(R.string.home_open_bill_submit_num, "0"));
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.main_color_enable));
                    //显示空状态
                    emptyHintLayout.setVisibility(View.VISIBLE);
                } else {
                    updateTotalCount();
                }
            }
        });
        // The total is recomputed after each new row so the button reflects it at once.
        updateTotalCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_add_goods:
                Intent intent = new Intent(this, MyWebActivity.class);
                // The selection page receives the session token in its URL query.
                intent.putExtra("URL", "https://web.retail-app.example/#/choice?token=" + UserPrefs.getToken(this));
                startActivity(intent);
                break;
            case R.id.btn_confirm:
                // Confirm does nothing while there are no rows, so submitLend is never reached
                // with an empty list.
                if (goodsContainer.getChildCount() == 0) {
                    return;
                }

                submitLend();
                break;
        }
    }

    private void initData() {

    }

    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return false;
        }
        return true;
    }

    private void submitLend() {
        if (!checkNetwork()) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        JSONArray detailsArray = new JSONArray();

        try {
            // Adds one Details entry per row, in row order. For example, rows with ids 5 and 7 and
            // counts 2 and 1 give [{ProId:5,ProCount:2},{ProId:7,ProCount:1}].
            for (int i = 0; i < goodsContainer.getChildCount(); i++) {
                JSONObject goodsObj = new JSONObject();
                GoodsInfoView goodsInfoView = (GoodsInfoView) goodsContainer.getChildAt(i);
                int goodsId = goodsInfoView.getGoodsInfo().getId();
                int count = goodsInfoView.getCount();
                goodsObj.put("ProId", goodsId);
                goodsObj.put("ProCount", count);

                detailsArray.put(goodsObj);
            }

            jsonObj.put("Details", detailsArray);
            jsonObj.put("Status", lendStatus);
            jsonObj.put("token", UserPrefs.getToken(this));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token value is masked with *** in the logged body.
        Logger.debug(LendMacActivity.class.getSimpleName(), "confirmGoods ===jsonObj="
                + jsonObj.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        HttpClient.post("https://api.retail-app.example/api/RetailBorrow/Insert", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(LendMacActivity.class.getSimpleName(), "confirmGoods ===response=" + response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String dataStr) {
                        // On success the screen shows a confirmation and closes, so the submitted
                        // rows go with it.
                        ToastUtils.showToast(getString(R.string.lend_mac_confirm_hint));
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, int status) {
                        // Status 1 logs the user out before the message is shown.
                        if (status == 1) {
                            ApiUtils.logout(LendMacActivity.this);
                        }
                        ToastUtils.showToast(msg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show a generic tip and leave the screen and its rows as
                // they are.
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObj);
    }
}
