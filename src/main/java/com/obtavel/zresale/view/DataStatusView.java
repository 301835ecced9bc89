/*
 * A full-cover status layer that centres a spinner above one line of text and maps each Status to
 * what those two show. The spinner is visible only for LOADING. Each state takes its text from a
 * string resource, except NO_DATA, which uses a replaceable text. The constructor builds the views
 * and ends by calling setStatus, so currentStatus is never null once construction has finished.
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtavel.zresale.R;

/**
 * 数据状态视图：盖在内容上的加载中 / 无数据 / 加载失败 / 网络错误层。
 * 创建时可见且处于 LOADING，可点击（宿主在 ERROR、NO_DATA 时点击重试），背景不透明。
 */
public class DataStatusView extends FrameLayout {

    public enum Status { LOADING, NO_DATA, ERROR, NET_ERROR }

    /**
     * Remembered so that setNoDataText can tell whether the empty-state text is on screen right
     * now.
     */
    private Status currentStatus;
    private ProgressBar progressBar;
    private TextView textView;
    private String noDataText;

    public DataStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setClickable(true);
        // Default empty-state text; setNoDataText replaces it for later NO_DATA states as well as
        // for the current one.
        noDataText = context.getString(R.string.data_status_no_data);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_dark));
        box.addView(progressBar);
        box.addView(textView);
        // WRAP_CONTENT with CENTER gravity keeps the spinner and the text together as one block in
        // the middle of the layer, however large the layer is.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Must come after progressBar and textView exist, because setStatus writes to both of
        // them.
        setStatus(Status.LOADING);
    }

    public void setStatus(Status status) {
        currentStatus = status;
        progressBar.setVisibility(status == Status.LOADING ? View.VISIBLE : View.GONE);
        switch (status) {
            case LOADING:
                textView.setText(R.string.data_status_loading);
                break;
            case NO_DATA:
                textView.setText(noDataText);
                break;
            case ERROR:
                textView.setText(R.string.data_status_error);
                break;
            case NET_ERROR:
                textView.setText(R.string.data_status_net_error);
                break;
        }
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 无数据时的提示文字；宿主在 setStatus(NO_DATA) 之后调用，所以当前是 NO_DATA 时立即刷新。
     */
    public void setNoDataText(String text) {
        noDataText = text;
        // In any other state only the field changes, and the text appears at the next
        // setStatus(NO_DATA).
        if (currentStatus == Status.NO_DATA) {
            textView.setText(text);
        }
    }
}
