/*
 * Shows a two-level category list in which each top-level row displays a name and, when selected,
 * expands a nested ChildCategoryAdapter list of its children. Selection lives in the CategoryBean
 * objects as a selected flag of 1 or 0. A tap on a row name sets every row whose idSole matches
 * the tapped row's to 1 and all others to 0, then redraws. Each bind then reads the flags to color
 * the name, show the tick icon, and show or hide the child list; clearSelection resets both
 * levels.
 */
package com.obtavel.zresale.search.category;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.search.model.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter keeps a reference to the caller's list, so the flags it writes are seen by the
     * caller and the other way round.
     */
    private ArrayList<CategoryBean> categories;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_level_1_layout, parent, false);
        return new Level1ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Level1ViewHolder viewHolder = (Level1ViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return categories != null && categories.size() > 0 ? categories.size() : 0;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must trigger a redraw after replacing
     * the list.
     */
    public void setCategories(ArrayList<CategoryBean> categories) {
        this.categories = categories;
    }

    /**
     * Resets the flag of every top-level row and every child, then redraws, which collapses each
     * child list. A list must have been set before this is called.
     */
    public void clearSelection() {
        for (CategoryBean category : categories) {
            category.setSelected(0);
            for (CategoryBean.ChildsBeanX child : category.getChilds()){
                child.setSelected(0);
            }
        }
        notifyDataSetChanged();
    }

    class Level1ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private ImageView selectedIcon;
        private RecyclerView childList;
        private ChildCategoryAdapter childAdapter;
        /**
         * The adapter position captured at bind time, which onClick uses to find the tapped entry.
         */
        private int position;

        public Level1ViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_category_name);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            childList = itemView.findViewById(R.id.rv_level_2);

            nameView.setOnClickListener(this);

        }


        public void bind(int pos) {
            this.position = pos;
            CategoryBean categoryBean = categories.get(pos);
            String id = categoryBean.getId() + "";
            // getIds, and getChilds further down, are used without null checks, so each entry must
            // carry non-null lists.
            int childSize = categoryBean.getIds().size();
            // Recomputed on every bind. For example, id 12 at position 3 with 2 ids gives
            // "level112_3_2". onClick compares against this value, so an entry that has never been
            // bound has no idSole.
            categoryBean.setIdSole("level1" + id + "_" + pos + "_" + childSize);
            nameView.setText(categoryBean.getName());
            // Only a selected row with children shows its child list.
            childList.setVisibility(View.GONE);

            if (categoryBean.getSelected() == 1) {
                nameView.setTextColor(context.getResources().getColor(R.color.main_color));
                selectedIcon.setVisibility(View.VISIBLE);

                List<CategoryBean.ChildsBeanX> childs = categoryBean.getChilds();
                if (childs != null && childs.size() > 0) {
                    // The child adapter and its list settings are created once per holder and
                    // reused when the holder is rebound to another row.
                    if (childAdapter == null) {
                        childAdapter = new ChildCategoryAdapter(context);
                        childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                        childList.setHasFixedSize(true);
                        // With nested scrolling off, scroll gestures go to the outer list, and the
                        // cache of 100 keeps up to that many child views instead of rebinding
                        // them.
                        childList.setNestedScrollingEnabled(false);
                        childList.setItemViewCacheSize(100);
                        childList.setAdapter(childAdapter);
                    }

                    childAdapter.setItems(childs);
                    childList.setVisibility(View.VISIBLE);

                }


            } else if (categoryBean.getSelected() == 0) {
                nameView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                selectedIcon.setVisibility(View.GONE);

                // Collapsing a row resets the selection flags of all its children. If this holder
                // already has a child adapter, that adapter is redrawn as well; it may hold another
                // row's children, whose flags stay.
                for (CategoryBean.ChildsBeanX child : categoryBean.getChilds()){
                    child.setSelected(0);
                }

                if (childAdapter!=null){
                 childAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.tv_category_name:

                    CategoryBean bean = categories.get(position);
                    String idSole = bean.getIdSole();
                    for (CategoryBean categoryBean : categories) {
                        // Entries that were never bound have a null idSole, which never matches,
                        // so they are set to 0. A tap on the bound row "level112_3_2" selects only
                        // that row.
                        if (idSole.equals(categoryBean.getIdSole())) {
                            categoryBean.setSelected(1);
                            continue;
                        } else {

                            categoryBean.setSelected(0);
                        }

                    }

                    // A full redraw is needed because the previously selected row must collapse
                    // while the tapped row expands.
                    notifyDataSetChanged();

                    break;

            }
        }
    }
}
