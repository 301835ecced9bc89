/*
 * Shows a centred, fixed-size dialog that lists the caller's branches in a one-column RecyclerView
 * and reports confirmation through ChooseStoreListener. The caller builds it, passes the list with
 * setBranches, calls show and sets the listener. The close area and the cancel button only dismiss
 * the dialog, while confirm calls onConfirm and then dismisses. The dialog returns no selection
 * itself: the caller reads it back from the branch beans it handed in.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.StoreSelectAdapter;
import com.obtavel.zresale.home.model.HomeMainBean;
import com.obtavel.zresale.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门选择dialog
 */
public class ChooseStoreDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View rootView;
    private LinearLayout closeLayout; // 关闭按钮
    private Button cancelButton, confirmButton;
    private RecyclerView storeList;
    private StoreSelectAdapter adapter;

    private ChooseStoreListener listener;

    private ArrayList<HomeMainBean.BranchsBean> branches;

    public ChooseStoreDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ChooseStoreDialog(@NonNull Context context, int themeResId) {
        // The dialog always uses R.style.myDialogTheme. Touches outside it do not close it, so
        // only the close area, the buttons or the back key dismiss it.
        super(context, R.style.myDialogTheme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width and height are set after super.show() to a fixed 284 × 325 dp box, converted to
        // pixels for the screen density.
        lp.width = UiUtils.dp2px(context, 284);
        lp.height = UiUtils.dp2px(context, 325);
        window.setAttributes(lp);
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_store_layout, null);
        setContentView(rootView);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        closeLayout = rootView.findViewById(R.id.ll_close);
        storeList = rootView.findViewById(R.id.rv_store_list);

        closeLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 设置门店
     *
     * @param list
     */
    public void setBranches(List<HomeMainBean.BranchsBean> list) {
        // The list is created once and refilled on each call, so repeated calls replace the
        // contents rather than append to them. addAll copies references only, so the adapter works
        // on the same bean objects as the caller's list.
        if (branches == null) {
            branches = new ArrayList<>();
        }
        if (branches.size() > 0) {
            branches.clear();
        }
        branches.addAll(list);
        // The adapter, the one-column layout and the view cache are set up on the first call only.
        // Later calls just hand the new contents to the same adapter.
        if (adapter == null) {
            adapter = new StoreSelectAdapter(context);
            storeList.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
            storeList.setLayoutManager(layoutManager);
            storeList.setItemViewCacheSize(50);

        }
        adapter.setBranches(branches);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
            case R.id.btn_cancel: // 取消
                dismiss();
                break;

            case R.id.btn_confirm: // 确定
                // Without a listener the confirm button does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    public interface ChooseStoreListener {
        void onConfirm();
    }

    public void setListener(ChooseStoreListener listener) {
        this.listener = listener;
    }
}
