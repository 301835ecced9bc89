package com.obtavel.zresale.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.home.model.DiscountBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Multi-select voucher list. Preselected vouchers are matched by voucher number. The current
 * selection is reported in a map keyed by the value given to setItemId.
 */
public class VoucherAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DiscountBean.MemberVouchersBean> items;
    private List<DiscountBean.MemberVouchersBean> preselectedItems;
    private List<DiscountBean.MemberVouchersBean> selectedItems;
    private OnVoucherSelectListener listener;
    private int itemId;
    private HashMap<Integer, List<DiscountBean.MemberVouchersBean>> selectionMap;

    public VoucherAdapter(Context context) {
        this.context = context;
        selectionMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_discount_layout, parent, false);
        return new VoucherHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VoucherHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    class VoucherHolder extends RecyclerView.ViewHolder {

        private RelativeLayout parentLayout;
        private TextView valueView;
        private ImageView selectedIcon;

        public VoucherHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.rl_discount_money_parent);
            valueView = view.findViewById(R.id.tv_discount_money);
            selectedIcon = view.findViewById(R.id.iv_selected);
        }

        public void bind(int position) {
            String value = items.get(position).getFaceValue() + "元";
            valueView.setText(value);
            // One-element array so the anonymous click listener can flip the flag created in bind.
            // The row shows what selectedItems holds, so binding again changes no selection.
            final boolean selected[] = {selectedItems.contains(items.get(position))};

            Logger.info("adapter", "setData: =====size=" + (preselectedItems != null ? preselectedItems.size() : 0));

            if (selected[0]) {
                parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_unselected_bg));
                selectedIcon.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected[0] = !selected[0];
                    int position = getLayoutPosition();
                    DiscountBean.MemberVouchersBean bean = items.get(position);
                    if (selected[0]) {
                        selectedItems.add(bean);
                        parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
                        selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            // Matching uses equals, not the voucher number.
                            if (bean.equals(selectedItems.get(i))) {
                                selectedItems.remove(i);
                                parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_unselected_bg));
                                selectedIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (listener != null) {
                        // Always stores the same selectedItems object under the setItemId key,
                        // so the listener holds a live list that later clicks keep changing.
                        // Nothing is stored while no listener is set.
                        selectionMap.put(itemId, selectedItems);
                        listener.onSelectionChanged(selectionMap);
                    }
                }
            });
        }
    }

    /**
     * Replaces the data and starts the selected list with the vouchers whose numbers are
     * preselected. The preselected list is kept by reference and only read; a preselected item
     * with a null voucher number throws.
     */
    public void setVouchers(List<DiscountBean.MemberVouchersBean> allItems, List<DiscountBean.MemberVouchersBean> preselectedItems) {
        this.items = allItems;
        this.preselectedItems = preselectedItems;
        this.selectedItems = new ArrayList<>();
        for (DiscountBean.MemberVouchersBean bean : allItems) {
            for (DiscountBean.MemberVouchersBean preselected : preselectedItems) {
                if (preselected.getVoucherNum().equals(bean.getVoucherNum())) {
                    this.selectedItems.add(bean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Key under which this adapter's selection is put in the map passed to the listener.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOnSelectListener(OnVoucherSelectListener listener) {
        this.listener = listener;
    }

    public interface OnVoucherSelectListener {
        void onSelectionChanged(HashMap<Integer, List<DiscountBean.MemberVouchersBean>> vouchers);
    }

}
