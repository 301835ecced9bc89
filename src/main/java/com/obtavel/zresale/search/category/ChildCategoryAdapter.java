/*
 * Shows a flat list of second-level categories inside an expanded top-level row. Each child's
 * selected flag (1 or 0) sets its name color and tick icon on bind. A tap selects every child that
 * shares the tapped child's id, clears the rest and redraws; the parent CategoryAdapter supplies
 * the list through setItems.
 */
package com.obtavel.zresale.search.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.search.model.CategoryBean;

import java.util.List;

public class ChildCategoryAdapter extends RecyclerView.Adapter {

    private List<CategoryBean.ChildsBeanX> items;
    private Context context;

    public ChildCategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the top-level row layout, so each child row has the same name and icon views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_level_1_layout, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    /**
     * The parent row sets its children on every bind, and the list is redrawn with them.
     */
    public void setItems(List<CategoryBean.ChildsBeanX> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Items must have been set before this is called; it clears the flag of every child in the
     * current list and redraws.
     */
    public void clearSelection(){

        for (CategoryBean.ChildsBeanX child : items){
            child.setSelected(0);
        }

        notifyDataSetChanged();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView selectedIcon;
        private RecyclerView childList;
        private int position;

        public ChildViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_category_name);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            childList = itemView.findViewById(R.id.rv_level_2);

            nameView.setOnClickListener(this);

        }


        public void bind(int pos) {
            this.position = pos;
            CategoryBean.ChildsBeanX categoryBean = items.get(pos);
            String id = categoryBean.getId() + "";
            // getIds is read without a null check, so each child must carry a non-null ids list.
            int childSize = categoryBean.getIds().size();
            // Built with no separators, so id 12 at position 3 with 2 ids gives "level11232".
            // Selection in onClick matches on id, not on this value.
            categoryBean.setIdSole("level1" + id + pos + childSize);
            nameView.setText(categoryBean.getName());

            // Only flags 1 and 0 are handled; any other value leaves the name color and icon as
            // the recycled holder last had them.
            if (categoryBean.getSelected() == 1) {
                nameView.setTextColor(context.getResources().getColor(R.color.main_color));
                selectedIcon.setVisibility(View.VISIBLE);

            } else if (categoryBean.getSelected() == 0) {
                nameView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                selectedIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.tv_category_name:

                    CategoryBean.ChildsBeanX bean = items.get(position);
                    int id = bean.getId();
                    for (CategoryBean.ChildsBeanX categoryBean : items) {
                        // The comparison is by id, so every child sharing the tapped id is
                        // selected; for example, tapping id 7 in a list with ids 5, 7, 7 gives
                        // flags 0, 1, 1.
                        if (id == categoryBean.getId()) {
                            categoryBean.setSelected(1);
                            continue;
                        } else {

                            categoryBean.setSelected(0);
                        }

                    }

                    // The redraw makes the previously selected child lose its tick.
                    notifyDataSetChanged();

                    break;

            }
        }
    }
}
