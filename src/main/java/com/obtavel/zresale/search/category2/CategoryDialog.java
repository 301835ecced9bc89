/*
 * Builds a right-hand side panel listing product categories in a RecyclerView, with reset and
 * confirm buttons. Construction inflates the layout and at once posts the category request, so
 * loading can finish before or after the dialog is shown. A successful response is parsed into
 * CategoryBean objects and handed to showCategories, which fills the shared categories list and
 * creates the adapter on first use. Failures and empty results only show toasts. Reset clears the
 * adapter's selection and does nothing until the first load has created the adapter.
 */
package com.obtavel.zresale.search.category2;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.search.category.CategoryAdapter;
import com.obtavel.zresale.search.model.CategoryBean;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for its own buttons, and initViews registers it on both.
 */
public class CategoryDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept to reach resources, inflate views and build the adapter after construction.
     */
    private Context context;
    private View rootView;
    private Button resetButton;
    private Button confirmButton;
    private RecyclerView levelOneList;
    /**
     * Single list reused across loads; the adapter is given this same instance.
     */
    private ArrayList<CategoryBean> categories;
    /**
     * Null until the first non-empty response arrives, and reset checks for that.
     */
    private CategoryAdapter adapter;

    public CategoryDialog(Context context) {
        this(context,0);
    }

    /**
     * themeResId is not passed on; the dialog always uses R.style.myDialogTheme.
     */
    public CategoryDialog(Context context, int themeResId) {
        super(context,R.style.myDialogTheme);
        this.context = context;
        // Views must exist before loadData, because the response callback writes into
        // levelOneList.
        initViews();
        loadData();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.END;

        // Example: on a screen with density 2.0 the panel is 610 px wide, pinned to the end edge
        // and as tall as the window.
        layoutParams.width = UiUtils.dp2px(context, 305);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        // Inflated with a null parent, so the layout's own root parameters are not applied, and
        // the size is set in show instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.categroy_dialog_view, null);
        setContentView(rootView);

        resetButton = rootView.findViewById(R.id.btn_category_reset);
        confirmButton = rootView.findViewById(R.id.btn_category_confirm);
        levelOneList = rootView.findViewById(R.id.rv_level_1);

        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    private void loadData() {
        requestCategories();
    }

    /**
     * Only warns; the caller goes on to send the request even when no network is found.
     */
    private void checkNetwork(){
        if(!NetworkUtil.isNetworkAvailable(context)){
            ToastUtils.showToast(context.getResources().getString(R.string.net_error));
        }
    }

    private void requestCategories(){
        checkNetwork();
        JSONObject jsonObj = new JSONObject();
        try {
            // The body sends ChildIds, the stored login token and a version string such as "and"
            // followed by MApplication.appVersion.
            jsonObj.put("ChildIds", 1);
            jsonObj.put("token", UserPrefs.getToken(context));
            jsonObj.put("Version", "and" + MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("CategoryDialog", "requestNet ===jsonObj=" + jsonObj.toString());
        // Both listeners run when the request completes, and neither one checks whether the dialog
        // is still showing.
        HttpClient.post("https://api.shop.example/API/Product/CategoryList", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("CategoryDialog", "requestNet ===response=" + response.toString());
                // ApiUtils.handleResponse decides between onSuccess and onFailure from the
                // response text.
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // The data payload's array is turned back into text and parsed into a list
                        // of top-level CategoryBean objects.
                        List<CategoryBean> categories = JsonUtils.parseArray(ApiUtils.getDataArray(data).toString(), CategoryBean.class);
                        // A null or empty parse result shows a toast instead of clearing the list,
                        // so categories shown earlier stay on screen.
                        if (categories != null && categories.size() > 0) {
                            showCategories(categories);
                        }else{
                            ToastUtils.showToast("当前无分类列表,请添加后重试");
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        // Failure code 1 also logs the user out before the message is shown.
                        if(code == 1){
                            ApiUtils.logout(context);
                        }
                        ToastUtils.showToast(errorMsg);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers transport-level Volley errors, which never reach handleResponse.
                ToastUtils.showToast(context.getResources().getString(R.string.data_error_tip));
            }
        },jsonObj);
    }

    private void showCategories(List<CategoryBean> categoryBeans){
        // Clearing and refilling, rather than assigning the new list, keeps the instance the
        // adapter already holds.
        if(categories == null){
            categories = new ArrayList<>();
        }
        if(categories.size()>0){
            categories.clear();
        }
        categories.addAll(categoryBeans);
        // The layout manager and other RecyclerView settings are applied only once, together with
        // creating the adapter.
        if(adapter == null){
            adapter = new CategoryAdapter(context);
            levelOneList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            levelOneList.setHasFixedSize(true);
            levelOneList.setNestedScrollingEnabled(false);
            // Keeps up to 100 item views alive off screen so that scrolling back does not rebind
            // them.
            levelOneList.setItemViewCacheSize(100);
            levelOneList.setAdapter(adapter);
        }
        // Called on every load, so the adapter is always given the latest contents.
        adapter.setCategories(categories);

    }

    /**
     * Only the reset button is handled here; clicks on the confirm button fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_category_reset:
                // reset all selected state
                if(adapter != null){
                    adapter.clearSelection();
                    // Returns to the top so the cleared list is seen from its first item.
                    levelOneList.scrollToPosition(0);
                }
                break;
        }
    }
}
