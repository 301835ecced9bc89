/*
 * Lists messages with their time, title and content, and marks unread ones with darker text and a
 * red dot. setItems supplies the rows. A tap passes the row index to OnMsgClickListener, then
 * marks that message read in the adapter's list and rebinds all rows so the dot and colours
 * update. When no listener is set, a tap neither notifies anyone nor marks the message read.
 */
package com.obtavel.zresale.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.MsgListActivity;
import com.obtavel.zresale.home.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends RecyclerView.Adapter {

    private MsgListActivity activity;
    private List<MsgBean.DataBean> items;
    private OnMsgClickListener listener;

    public MsgListAdapter(MsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg_list, parent, false);
        return new MsgListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MsgListHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null or empty list.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class MsgListHolder extends RecyclerView.ViewHolder{

        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private ImageView redPointView;
        private View dividerView;

        public MsgListHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            dividerView = view.findViewById(R.id.view_divide);
            redPointView = view.findViewById(R.id.iv_red_point);
        }

        public void bind(final int position){
            // The first row has no divider above it, and every later row shows one.
            if(position == 0){
                dividerView.setVisibility(View.GONE);
            } else{
                dividerView.setVisibility(View.VISIBLE);
            }
            MsgBean.DataBean bean = items.get(position);
            // Only the value 1 counts as read; any other value gets the unread style with the red
            // dot.
            if(bean.getHasBeenRead() == 1){
                titleView.setTextColor(activity.getResources().getColor(R.color.gray_light));
                contentView.setTextColor(activity.getResources().getColor(R.color.gray_light));
                redPointView.setVisibility(View.GONE);
            } else{
                titleView.setTextColor(activity.getResources().getColor(R.color.gray_dark));
                contentView.setTextColor(activity.getResources().getColor(R.color.gray_bright));
                redPointView.setVisibility(View.VISIBLE);
            }
            timeView.setText(bean.getDateAdded());
            titleView.setText(bean.getTitle());
            contentView.setText(bean.getContents());
            // The click listener is replaced on each bind and captures that bind's final position,
            // so it targets the row last bound to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // The listener runs before the flag is set, so if it reads the bean it
                        // still sees the old hasBeenRead value.
                        listener.onMsgClick(position);
                        items.get(position).setHasBeenRead(1);
                        // The full rebind is what redraws the tapped row in the read style,
                        // because changing the flag alone does not redraw it.
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * The list is kept by reference, so read flags set by taps land in the caller's beans.
     */
    public void setItems(ArrayList<MsgBean.DataBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnMsgClickListener{
        void onMsgClick(int position);
    }

    public void setOnMsgClickListener(OnMsgClickListener listener){
        this.listener = listener;
    }

}
