/*
 * Shows store branches as a single-choice list keyed by branch id, with a selected or unselected
 * icon on each row. setBranches supplies the list by reference. A tap on a row sets isSelected to
 * 1 on every branch that has the tapped id and to 0 on all the others, writing into the caller's
 * beans, and then rebinds all rows. Callers read the chosen branch back from their own list.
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
import com.obtavel.zresale.home.model.HomeMainBean;

import java.util.ArrayList;

public class StoreSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HomeMainBean.BranchsBean> branches;

    public StoreSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_select_layout, parent, false);
        return new StoreSelectHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StoreSelectHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null or empty list.
        return branches != null && branches.size() > 0 ? branches.size() : 0;
    }

    class StoreSelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RelativeLayout itemLayout;
        private ImageView selectedIcon;
        private TextView nameView;

        public StoreSelectHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rl_item);
            selectedIcon = view.findViewById(R.id.iv_selected);
            nameView = view.findViewById(R.id.tv_store_name);
            // The whole row layout takes the tap, not only the name.
            itemLayout.setOnClickListener(this);
        }

        /**
         * Set on every bind, so onClick looks up the bean for the row this holder currently shows.
         */
        private int position;
        public void bind(int position){
            this.position = position;
            HomeMainBean.BranchsBean bean = branches.get(position);
            nameView.setText(bean.getBranchName());
            // Only the value 1 counts as selected; the tick is drawn by swapping the ImageView's
            // background rather than its source.
            if(bean.getIsSelected() == 1){
                selectedIcon.setBackground(context.getResources().getDrawable(R.mipmap.selected_icon));
            } else{
                selectedIcon.setBackground(context.getResources().getDrawable(R.mipmap.unselected_icon));
            }
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.rl_item){
                // With branch ids [10,20,10], tapping row 1 gives flags [0,1,0] and tapping row 0
                // gives [1,0,1].
                int selectedId = branches.get(position).getBranchId();
                for(HomeMainBean.BranchsBean bean : branches){
                    if(selectedId == bean.getBranchId()){
                        bean.setIsSelected(1);
                    } else{
                        bean.setIsSelected(0);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setBranches(ArrayList<HomeMainBean.BranchsBean> branches) {
        this.branches = branches;
        notifyDataSetChanged();
    }

}
