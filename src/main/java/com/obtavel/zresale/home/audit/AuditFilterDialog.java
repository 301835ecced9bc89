/*
 * Implements a side filter panel with two date fields and a two-column grid of selectable filter
 * items. Each date field opens its own date picker, which writes a "yyyy-MM-dd" string back into
 * the field. The host fills the grid with setFilterList and registers a callback with setListener.
 * On confirm the panel checks the date order, picks the id of the selected item and passes start,
 * end and id to the callback before dismissing. Reset clears the dates and the grid selection and
 * notifies the callback, but leaves the panel open.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.AuditFilterAdapter;
import com.obtavel.zresale.home.decoration.SpacingItemDecoration;
import com.obtavel.zresale.home.model.AuditFilterBean;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.view.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AuditFilterDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View rootView;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button resetButton;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private AuditFilterAdapter adapter;
    private RelativeLayout warehouseLayout;
    private ArrayList<AuditFilterBean> filterList;

    private CustomDatePicker startPicker;
    private CustomDatePicker endPicker;

    private String startTimeDefault;
    private String endTimeDefault;

    private OnFilterListener listener;

    public AuditFilterDialog(Context context) {
        this(context, 0);
    }

    public AuditFilterDialog(Context context, int themeResId) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // initViews runs from the constructor, so every view and both pickers exist before show,
        // setFilterList or hideWarehouseLayout can be called.
        initViews();
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), so on every show the panel is
        // docked to the end edge, 305dp wide and full height.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.END;
        params.width = UiUtils.dp2px(context, 305);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initViews() {

        filterList = new ArrayList<>();

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_audit_filter_view, null);
        setContentView(rootView);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        resetButton = findViewById(R.id.btn_reset);
        confirmButton = findViewById(R.id.btn_confirm);
        recyclerView = findViewById(R.id.rv_warehouse_list);
        warehouseLayout = findViewById(R.id.rl_warehouse_parent);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        initStartPicker();
        initEndPicker();
    }

    public void hideWarehouseLayout() {
        warehouseLayout.setVisibility(View.GONE);
    }

    /**
     * filterList is refilled in place and the same list object is handed to the adapter each time.
     * The adapter, grid layout and spacing decoration are created only on the first call, so
     * repeated calls do not stack decorations. An empty list empties the grid; a null list would
     * throw in addAll.
     */
    public void setFilterList(List<AuditFilterBean> list) {

        if (filterList != null && filterList.size() > 0) {
            filterList.clear();
        }

        if (filterList != null) {
            filterList.addAll(list);
            if (adapter == null) {
                adapter = new AuditFilterAdapter(context);
                recyclerView.setAdapter(adapter);

                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(layoutManager);

                // 设置item之间的间隔
                int spanCount = 2;
                // The decoration writes this value straight into item offsets, so it is 20 pixels,
                // not 20dp.
                int spacing = 20;
                // With includeEdge false only inner gaps are added: in two columns the left item
                // gets right 10 and the right item gets left 10, giving a 20px gap between them.
                boolean includeEdge = false;
                recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));
                recyclerView.setItemViewCacheSize(100);
            }
            adapter.setFilters(filterList);
        }
    }

    private void initStartPicker() {
        // This is the current time when the dialog is built; only its date part is used later, as
        // the picker's starting value while the field is empty.
        startTimeDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        startTimeView.setText("");
        startPicker = new CustomDatePicker(context, new CustomDatePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                // Only the part before the space is kept, so the field holds "yyyy-MM-dd", which
                // is what the confirm branch parses.
                startTimeView.setText(time.split(" ")[0]);
            }
        }, "2016-01-01 00:00", startTimeDefault);
        startPicker.setCancelable(false);
        startPicker.setShowTime(false);
    }

    private void initEndPicker() {
        endTimeDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        endTimeView.setText("");
        endPicker = new CustomDatePicker(context, new CustomDatePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String time) {
                endTimeView.setText(time.split(" ")[0]);
            }
        }, "2016-01-01 00:00", endTimeDefault);
        endPicker.setCancelable(false);
        endPicker.setShowTime(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String start = startTimeView.getText().toString().trim();
                String end = endTimeView.getText().toString().trim();
                // 0 stands for an unset date, so the order check below only runs when both dates
                // are filled in.
                int startTime = 0;
                int endTime = 0;
                if (TextUtils.isEmpty(start)) {
                    start = "";
                } else {
                    // Stripping the dashes turns "yyyy-MM-dd" into an eight-digit yyyyMMdd
                    // integer, and numeric order then matches date order, so a plain > compares
                    // the dates.
                    startTime = Integer.parseInt(start.replace("-", ""));
                }
                if (TextUtils.isEmpty(end)) {
                    end = "";
                } else {
                    endTime = Integer.parseInt(end.replace("-", ""));
                }
                if (startTime != 0 && endTime != 0 && startTime > endTime) {
                    ToastUtils.showToast("起始时间应小于结束时间");
                    return;
                }

                // id stays 0 when no item is selected; if several items report selected 1, the
                // last one in list order wins.
                int id = 0;
                for (AuditFilterBean bean : filterList) {
                    if (bean.getSelected() == 1) {
                        id = bean.getId();
                    }
                }


                if (listener != null) {
                    listener.onConfirm(start, end, id);
                }

                // The dialog closes only after a valid confirm; the date-order toast returns early
                // and keeps it open.
                dismiss();
                break;
            case R.id.btn_reset:
                // adapter is still null until setFilterList has been called, so the grid part is
                // skipped then.
                if (adapter != null) {
                    adapter.clearSelection();
                    recyclerView.scrollToPosition(0);
                }
                startTimeView.setText("");
                endTimeView.setText("");

                if (listener != null) {
                    listener.onReset();
                }

                break;
            case R.id.tv_start_time:
                // Existing text is passed back so the picker reopens on the date already chosen;
                // an empty field falls back to today's date part.
                String startText = startTimeView.getText().toString().trim();

                if (TextUtils.isEmpty(startText)) {
                    startPicker.show(startTimeDefault.split(" ")[0]);
                } else {
                    startPicker.show(startText);
                }

                break;
            case R.id.tv_end_time:

                String endText = endTimeView.getText().toString().trim();

                if (TextUtils.isEmpty(endText)) {
                    endPicker.show(endTimeDefault.split(" ")[0]);
                } else {
                    endPicker.show(endText);
                }
                break;
        }
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }

    public interface OnFilterListener {
        void onReset();

        /**
         * start and end are empty strings when not chosen, and typeId is 0 when no grid item is
         * selected.
         */
        void onConfirm(String start, String end, int typeId);
    }
}
