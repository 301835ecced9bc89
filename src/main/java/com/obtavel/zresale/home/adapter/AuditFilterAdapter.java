/*
 * Displays audit filter options as a list in which tapping a name marks every filter sharing that
 * option's id as selected and clears the others. The caller passes the bean list to setFilters,
 * and the adapter keeps that reference. Selection flags are written straight into the caller's
 * beans, so the caller reads the choice back from its own list. Each change ends with
 * notifyDataSetChanged, which rebinds every visible row so its background, text colour and tick
 * follow the flag.
 */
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
import com.obtavel.zresale.home.model.AuditFilterBean;

import java.util.ArrayList;

public class AuditFilterAdapter extends RecyclerView.Adapter{

    private ArrayList<AuditFilterBean> filters;
    private Context context;

    public AuditFilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audit_filter_layout, parent, false);
        return new AuditFilterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AuditFilterHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so the adapter can be attached before setFilters
        // is called.
        return filters != null && filters.size() > 0 ? filters.size() : 0;
    }

    class AuditFilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RelativeLayout parentLayout;
        private TextView nameView;
        private ImageView selectedIcon;

        public AuditFilterHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.rl_audit_filter_parent);
            nameView = view.findViewById(R.id.tv_audit_filter_name);
            selectedIcon = view.findViewById(R.id.iv_selected);
            // Only the name text takes taps; a tap elsewhere in the row changes nothing.
            nameView.setOnClickListener(this);
        }

        /**
         * Row index from the latest bind, which onClick uses to find the tapped bean; the rebinds
         * after notifyDataSetChanged refresh it.
         */
        private int position;
        public void bind(int position){
            this.position = position;
            AuditFilterBean bean = filters.get(position);
            nameView.setText(bean.getTitle());
            // Only the value 1 counts as selected; any other value draws the unselected style.
            if(bean.getSelected() == 1){
                parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
                nameView.setTextColor(context.getResources().getColor(R.color.main_color));
                selectedIcon.setVisibility(View.VISIBLE);
            } else{
                parentLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_labels_unselected_bg));
                nameView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                selectedIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.tv_audit_filter_name){
                // Matching by id rather than by position selects duplicate ids together: with ids
                // [3,5,3] and row 0 tapped, the flags become [1,0,1].
                int selectedId = filters.get(position).getId();
                for(AuditFilterBean bean : filters){
                    if(selectedId == bean.getId()){
                        bean.setSelected(1);
                    } else{
                        bean.setSelected(0);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setFilters(ArrayList<AuditFilterBean> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    /**
     * setFilters must have been called first, because the loop walks the stored list.
     */
    public void clearSelection(){
        for(AuditFilterBean bean : filters){
            bean.setSelected(0);
        }
        notifyDataSetChanged();
    }

}
