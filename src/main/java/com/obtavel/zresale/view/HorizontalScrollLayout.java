/*
 * A ViewFlipper that cycles through one inflated row per news item, flipping every 3 seconds with
 * the news_scroll in and out animations. setItems builds a row for each item, appends the rows to
 * the given view list, adds every view in that list as a child and starts flipping. Clicking a row
 * reports its position and title to the listener.
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.model.HomeMainBean;

import java.util.List;

public class HorizontalScrollLayout extends ViewFlipper {
	private Context context;
	private OnNewsClickListener newsClickListener;
	private List<View> views;
	private List<HomeMainBean.MsgsBean> newsItems;

	public HorizontalScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public HorizontalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setFlipInterval(3000);
		setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.news_scroll_in));
		setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.news_scroll_out));
	}
	
	/**
	 * The rows are appended to the caller's list, so any views already in it are shown too. If the
	 * list ends up empty, the current children and flipping are left unchanged.
	 */
	public void setItems(List<View> views,List<HomeMainBean.MsgsBean> newsItems){
		this.newsItems=newsItems;
		this.views=views;
		buildViews();
		if(views==null||views.size()==0){
			return;
		}
		this.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			this.addView(views.get(i));
		}
		this.startFlipping();
	}

	private void buildViews() {
		for (int i = 0; i < newsItems.size(); i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.custom_scroll_news_view, null);
			TextView titleView=layout.findViewById(R.id.tv_2);
			RelativeLayout itemLayout=layout.findViewById(R.id.rl_first_layout);
			titleView.setText(newsItems.get(i).getTitle());
			// The position is captured per row, but the title is looked up in newsItems only when
			// the click happens.
			final int position=i;
			itemLayout.setTag(position);
			itemLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(newsClickListener!=null){
						newsClickListener.onNewsClick(position,newsItems.get(position).getTitle());
					}
				}
			});
			
			views.add(layout);
		}
	}
	
	/**
	 * 设置新闻点击监听事件
	 * @param listener
	 */
	public void setOnNewsClickListener(OnNewsClickListener listener){
		this.newsClickListener=listener;
	}

	public interface OnNewsClickListener{
		void onNewsClick(int position,String title);
	}
	
}
