/*
 * Implements a centered 300x175dp modal around a download, with a title, a cancel/confirm pair and
 * a progress bar. Cancel dismisses it, while confirm only notifies the listener and leaves the
 * dialog open for the caller. The caller moves it through states. showStartState hides cancel and
 * blocks back and outside dismissal. setProgress swaps the button row and title for the progress
 * bar. showRetryState makes the dialog cancelable again and restores the texts, but does not
 * change visibility, so views hidden by setProgress stay hidden.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.util.UiUtils;

public class DownloadDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View rootView;
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private ProgressBar progressBar;

    private LinearLayout normalLayout;
    private RelativeLayout progressLayout;

    private DownloadConfirmListener listener;

    public DownloadDialog(Context context) {
        this(context, 0);
    }

    public DownloadDialog(Context context, int themeResId) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // Outside touches never close the dialog; the back key still does until showStartState
        // turns cancelable off.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_item_layout, null);
        setContentView(rootView);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.down_progress);

        normalLayout = findViewById(R.id.ll_1);
        progressLayout = findViewById(R.id.rl_1);


        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = UiUtils.dp2px(context, 300);
        params.height = UiUtils.dp2px(context, 175);
        // As in the other dialogs, the size is applied after super.show() so it holds each time
        // the dialog is shown.
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    // No dismiss here: the caller keeps the dialog open to show progress or the
                    // retry state.
                    listener.onConfirm();
                }
                break;
        }
    }

    public void showStartState() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // With cancel gone, confirm is the only button left, so the dialog can only be left by the
        // caller once cancelable is off.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_left_right_bottom_blue_bg));
        confirmButton.setText(context.getResources().getString(R.string.download_apk));
        titleView.setText(context.getResources().getString(R.string.download_apk_hint));
    }

    public void showRetryState() {
        setCancelable(true);
        confirmButton.setText(context.getResources().getString(R.string.download_apk));
        titleView.setText(context.getResources().getString(R.string.download_apk_hint));
    }

    /**
     * Null or empty titles are ignored and the previous text stays.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Every call repeats the layout switch before setting the value. The bar's own range limits
     * the value, and a null Integer would throw when unboxed.
     */
    public void setProgress(Integer progress) {

        normalLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        titleView.setBackgroundColor(context.getResources().getColor(R.color.translate_color));

        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void setListener(DownloadConfirmListener listener) {
        this.listener = listener;
    }

    public interface DownloadConfirmListener {
        void onConfirm();
    }
}
