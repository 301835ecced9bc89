/*
 * Shows the home screen's function menu entries, each with an icon loaded through Glide, a title
 * and a to-do badge. Cell and icon sizes are computed once per holder from
 * DeviceConfig.screenHeight, so a screenHeight of 0 would give zero-sized cells. Menus come from
 * the constructor or from setMenus, and taps reach OnFunctionClickListener as the adapter
 * position.
 */
package com.obtavel.zresale.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtavel.zresale.R;
import com.obtavel.zresale.config.DeviceConfig;
import com.obtavel.zresale.home.model.HomeMainBean;
import com.obtavel.zresale.main.MainActivity;

import java.util.ArrayList;

public class HomeFunctionAdapter extends RecyclerView.Adapter{

    private ArrayList<HomeMainBean.MenusBean> menus;
    private MainActivity activity;
    private OnFunctionClickListener listener;

    public HomeFunctionAdapter(MainActivity activity, ArrayList<HomeMainBean.MenusBean> menus) {
        this.menus = menus;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_home_function_layout, parent, false);
        return new HomeFunctionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HomeFunctionHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        if(menus != null && menus.size() > 0){
            return menus.size();
        }
        return 0;
    }

    class HomeFunctionHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private RelativeLayout parentLayout;
        private TextView titleView;
        private TextView badgeView;

        public HomeFunctionHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.rl_function_parent);
            iconView = view.findViewById(R.id.iv_function_img);
            titleView = view.findViewById(R.id.tv_function_title);
            badgeView = view.findViewById(R.id.tv_msg_count);
            // 根据屏幕大小得出单个菜单项对应宽高
            ViewGroup.LayoutParams parentParams = parentLayout.getLayoutParams();
            // Integer arithmetic multiplies before it divides: with screenHeight 720, the height
            // is 720*88/360 = 176 and the width is 720*160/360 = 320 pixels, both taken from the
            // height.
            parentParams.height = DeviceConfig.screenHeight * 88 / 360;
            parentParams.width = DeviceConfig.screenHeight * 160 / 360;
            parentLayout.setLayoutParams(parentParams);
            ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            // The icon is square: with screenHeight 720, each side is 720*28/360 = 56 pixels.
            iconParams.height = DeviceConfig.screenHeight * 28 / 360;
            iconParams.width = DeviceConfig.screenHeight * 28 / 360;
            iconView.setLayoutParams(iconParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(listener != null){
                        // getAdapterPosition is read at tap time, so it follows the holder's
                        // current data. RecyclerView returns NO_POSITION (-1) when the holder has
                        // no valid position, for instance while a data change waits for layout.
                        listener.onFunctionClick(getAdapterPosition());
                    }
                }
            });
        }

        private void bind(int position){
            HomeMainBean.MenusBean bean = menus.get(position);
            String imgUrl = bean.getIcon();
            String title = bean.getMenu();
            // A zero count hides the badge; any other count chooses both the badge text and its
            // background.
            if(bean.getToDoCounter() == 0){
                badgeView.setVisibility(View.GONE);
            } else{
                badgeView.setVisibility(View.VISIBLE);
                int num = bean.getToDoCounter();
                // For example, 7 shows "7" on the red_point image, 42 shows "42" on
                // home_main_point, and 150 shows "99+" on home_main_point. A negative count also
                // falls into this first branch.
                if(num < 10){
                    badgeView.setText(num + "");
                    badgeView.setBackground(activity.getResources().getDrawable(R.mipmap.red_point));
                } else if(num <= 99){
                    badgeView.setText(num + "");
                    badgeView.setBackground(activity.getResources().getDrawable(R.drawable.home_main_point));
                } else{
                    badgeView.setText("99+");
                    badgeView.setBackground(activity.getResources().getDrawable(R.drawable.home_main_point));
                }
            }
            // A null or empty URL skips the Glide load.
            if(!TextUtils.isEmpty(imgUrl)){
                Glide.with(activity).load(imgUrl).into(iconView);
            }
            titleView.setText(title);

        }
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setMenus(ArrayList<HomeMainBean.MenusBean> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener){
        this.listener = listener;
    }

    public interface OnFunctionClickListener{
        void onFunctionClick(int position);
    }
}
