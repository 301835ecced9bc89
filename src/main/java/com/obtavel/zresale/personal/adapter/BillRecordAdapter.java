/*
 * Binds a list of bill records into RecyclerView rows and reports row actions through
 * OrderActionListener. setBills swaps the list and redraws the rows. Each ViewHolder stores the
 * position of the bill it shows, so its cancel and fix buttons and the row click reach the right
 * record. The bill's status and business type decide which buttons, deposit line and label appear.
 * No callback fires while no listener is set.
 */
package com.obtavel.zresale.personal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.personal.BillRecordActivity;
import com.obtavel.zresale.personal.model.BillRecordBean;

import java.util.List;

public class BillRecordAdapter extends RecyclerView.Adapter {
    /**
     * Null until setBills is called; getItemCount then reports 0, so bind is not reached without a
     * list.
     */
    private List<BillRecordBean.DataBean> bills;
    /**
     * Context for inflating rows and reading strings, colors and drawables.
     */
    private BillRecordActivity activity;
    private OrderActionListener listener;
    private int tabType;

    public BillRecordAdapter(BillRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_bill_record_list_layout, parent, false);
        return new BillRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BillRecordViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return bills != null && bills.size() > 0 ? bills.size() : 0;
    }

    public void setBills(List<BillRecordBean.DataBean> bills) {
        // The list is kept by reference, and notifyDataSetChanged rebinds every visible row.
        this.bills = bills;
        notifyDataSetChanged();
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    class BillRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView orderNumText;
        private TextView auditStatusText;
        private TextView orderPriceText;
        private TextView depositPriceText;
        private TextView addedTimeText;
        private TextView labelText;
        private RelativeLayout buttonLayout;
        private Button cancelButton;
        private Button fixButton;
        /**
         * Refreshed on every bind because holders are recycled; onClick reads it to find the bill.
         */
        private int position;

        public BillRecordViewHolder(View itemView) {
            super(itemView);
            orderNumText = itemView.findViewById(R.id.tv_record_order_num);
            auditStatusText = itemView.findViewById(R.id.tv_audit_status);
            orderPriceText = itemView.findViewById(R.id.tv_record_order_price);
            depositPriceText = itemView.findViewById(R.id.tv_record_deposit_price);
            addedTimeText = itemView.findViewById(R.id.tv_record_added_time);
            labelText = itemView.findViewById(R.id.tv_record_label);
            buttonLayout = itemView.findViewById(R.id.rl_button);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
            fixButton = itemView.findViewById(R.id.btn_fix_order);
            // The holder handles both button clicks itself, switching on the view id.
            cancelButton.setOnClickListener(this);
            fixButton.setOnClickListener(this);
        }

        private void bind(final int pos) {
            this.position = pos;
            BillRecordBean.DataBean bill = bills.get(position);
            // Text rows are filled from format strings with the bill's date, code and final price.
            auditStatusText.setText(bill.getStatusName());
            addedTimeText.setText(activity.getResources().getString(R.string.open_bill_added_time,bill.getDateAdded()));
            orderNumText.setText(activity.getResources().getString(R.string.open_bill_order_resale_num,bill.getCode()));
            orderPriceText.setText(activity.getResources().getString(R.string.open_bill_order_price,bill.getFinalPrice()));
            // Status 3 shows only the cancel button; status 16 with business type -1 shows only
            // the fix button and the deposit line; any other case hides the button row and the
            // deposit line, and the buttons inside keep whatever visibility an earlier bind gave
            // them.
            if (bill.getStatus() == 3) {
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                fixButton.setVisibility(View.GONE);
                depositPriceText.setVisibility(View.GONE);
            } else if(bill.getStatus() == 16  && bill.getBusinessType() == -1){
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                fixButton.setVisibility(View.VISIBLE);
                depositPriceText.setVisibility(View.VISIBLE);
                depositPriceText.setText(activity.getResources().getString(R.string.open_bill_order_deposit_price,bill.getDepositMoney()));
            }else{
                buttonLayout.setVisibility(View.GONE);
                depositPriceText.setVisibility(View.GONE);
            }

            // A business type of -1 gets the pre-sold label, white text on the label icon; other
            // values hide the label.
            if (bill.getBusinessType() == -1) {
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(activity.getResources().getString(R.string.open_bill_pre_sold));
                labelText.setTextColor(activity.getResources().getColor(R.color.white));
                labelText.setBackground(activity.getResources().getDrawable(R.mipmap.open_bill_record_label_icon));
            } else if(bill.getBusinessType() == -1){
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(activity.getResources().getString(R.string.open_bill_add_service));
                labelText.setTextColor(activity.getResources().getColor(R.color.main_color));
                labelText.setBackground(activity.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
            }else {
                labelText.setVisibility(View.GONE);
            }

            // A fresh row listener is set on each bind and captures pos, so a row click sends that
            // bill's code to onPreSoldClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPreSoldClick(bills.get(pos).getCode());
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    if (listener != null) {
                        // Cancel sends only the bill's code.
                        listener.onCancel(bills.get(position).getCode());
                    }
                    break;
                case R.id.btn_fix_order:
                    if (listener != null) {
                        // Fix sends the code together with the bill's store and branch ids.
                        BillRecordBean.DataBean bill = bills.get(position);
                        listener.onFixOrder(bill.getCode(), bill.getStoreId(), bill.getBranchId());
                    }
                    break;
            }
        }
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the code of the bill in the clicked row.
     */
    public interface OrderActionListener {
        void onCancel(String orderNum);

        void onFixOrder(String orderNum, int storeId, int branchId);

        void onPreSoldClick(String orderNum);
    }


}
