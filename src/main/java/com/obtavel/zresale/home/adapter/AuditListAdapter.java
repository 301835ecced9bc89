/*
 * Lists audit records, and each row shows the bill code, bill type, creator and creation time
 * through formatted string resources. A status label is derived from two numeric fields. setItems
 * supplies the rows, and taps go to OnAuditItemClickListener. A tap on the row and a tap on the
 * re-audit button both call the same onItemClick with only the row index, so the listener cannot
 * tell them apart from its arguments. When no listener is registered, taps are ignored.
 */
package com.obtavel.zresale.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.AuditActivity;
import com.obtavel.zresale.home.model.AuditBean;

import java.util.List;

public class AuditListAdapter extends RecyclerView.Adapter {

    private List<AuditBean.DataBean> items;
    private int status;
    private AuditActivity activity;
    private OnAuditItemClickListener clickListener;

    public AuditListAdapter(AuditActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_audit_list_layout, parent, false);
        return new AuditListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AuditListHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null or empty list, so the list can be shown before any data arrives.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class AuditListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView orderNumView;
        private TextView orderTypeView;
        private TextView makePersonView;
        private TextView makeTimeView;
        private TextView statusView;
        private RelativeLayout buttonParent;
        private Button reAuditButton;

        public AuditListHolder(View view) {
            super(view);
            orderNumView = view.findViewById(R.id.tv_audit_order_num);
            orderTypeView = view.findViewById(R.id.tv_audit_order_type);
            makePersonView = view.findViewById(R.id.tv_audit_make_person);
            makeTimeView = view.findViewById(R.id.tv_audit_make_time);
            statusView = view.findViewById(R.id.tv_audit_status);
            buttonParent = view.findViewById(R.id.rl_button);
            reAuditButton = view.findViewById(R.id.btn_reAudit);
            // The button is wired once here, while the row click is attached anew in bind.
            reAuditButton.setOnClickListener(this);
        }

        /**
         * The bound row.
         */
        private int position;
        private void bind(int position){
            this.position = position;
            AuditBean.DataBean bean = items.get(position);
            // The re-audit button container shows only when retrial is 1 and is hidden otherwise,
            // so a recycled row never keeps a button from its earlier data.
            if(bean.getRetrial() == 1){
                buttonParent.setVisibility(View.VISIBLE);
            } else{
                buttonParent.setVisibility(View.GONE);
            }
            // Each string resource receives the bean value as its format argument.
            orderNumView.setText(activity.getResources().getString(R.string.audit_order_num, bean.getBillCode()));
            orderTypeView.setText(activity.getResources().getString(R.string.audit_order_type, bean.getBillTypeName()));
            makePersonView.setText(activity.getResources().getString(R.string.audit_order_make_person, bean.getBillUserNameAdded()));
            makeTimeView.setText(activity.getResources().getString(R.string.audit_order_make_time, bean.getDateAdded()));
            // Status 1 means audited: opinionResult 1 gives the agree label in the main colour,
            // and any other result gives the reject label in red. Any other status gives the
            // waiting label in the main colour. For example, status 1 with result 0 shows reject
            // in red, and status 0 shows waiting whatever the result is.
            if(bean.getStatus() == 1){
                if(bean.getOpinionResult() == 1){
                    statusView.setText(activity.getResources().getString(R.string.audit_audit_agree));
                    statusView.setTextColor(activity.getResources().getColor(R.color.main_color));
                } else{
                    statusView.setText(activity.getResources().getString(R.string.audit_audit_reject));
                    statusView.setTextColor(activity.getResources().getColor(R.color.red_bright_color));
                }
            } else{
                statusView.setText(activity.getResources().getString(R.string.audit_wait));
                statusView.setTextColor(activity.getResources().getColor(R.color.main_color));
            }
            // A new listener replaces the old one on each bind. At tap time it reads the holder's
            // position field, which the latest bind set to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onItemClick(AuditListHolder.this.position);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The id check limits this handler to the re-audit button.
            if(view.getId() == R.id.btn_reAudit){
                if(clickListener != null){
                    clickListener.onItemClick(position);
                }
            }
        }
    }

    public void setItems(List<AuditBean.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setStatus(int status){
        this.status = status;
    }

    public interface OnAuditItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnAuditItemClickListener listener){
        clickListener = listener;
    }

}
