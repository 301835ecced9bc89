/*
 * Implements a bottom sheet that lays member labels out as chips in a MyViewGroup; the user
 * toggles chips and confirm hands the selected labels to the listener. setLabels rebuilds every
 * chip, and labels with isCheck 1 start selected and already sit in selectedLabels. Each chip
 * keeps its on/off state in a one-element array captured by its own click listener, while
 * selectedLabels is shared by all chips. Close and confirm both dismiss; only confirm notifies the
 * listener.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.model.DiscountBean;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.view.MyViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LabelChooseDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private View rootView;

    private MyViewGroup labelGroup;

    private ImageView closeIcon;

    private Button confirmButton;

    private List<DiscountBean.MemberlabelsBean> selectedLabels;

    public LabelChooseDialog(Context context) {
        this(context, 0);
    }

    public LabelChooseDialog(Context context, int themeResId) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // Outside touches do not close the sheet, so it is left through close, confirm or the back
        // key.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        selectedLabels = new ArrayList<>();
        rootView = LayoutInflater.from(context).inflate(R.layout.choose_label_layout, null);
        setContentView(rootView);
        labelGroup = findViewById(R.id.myViewGroup);
        closeIcon = findViewById(R.id.iv_close);
        confirmButton = findViewById(R.id.btn_confirm);

        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = UiUtils.dp2px(context, 348);
        window.setWindowAnimations(R.style.MyArea_Address_anim_Style);
        window.setAttributes(params);
    }

    /**
     * Held as a field because the click listeners index into it after setLabels returns.
     */
    private TextView[] labelViews;

    public void setLabels(final List<DiscountBean.MemberlabelsBean> labels) {

        // This builds the views, then styles them, then wires the clicks. selectedLabels starts
        // empty on every call, like the views.
        labelGroup.removeAllViews();
        selectedLabels.clear();
        // The three arrays run in parallel: index i in each belongs to the same label and the same
        // chip layout.
        RelativeLayout[] labelLayouts = new RelativeLayout[labels.size()];
        final ImageView[] labelIcons = new ImageView[labels.size()];
        labelViews = new TextView[labels.size()];

        for (int i = 0; i < labels.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            TextView textView = new TextView(context);
            ImageView imageView = new ImageView(context);
            labelLayouts[i] = relativeLayout;
            labelViews[i] = textView;
            labelIcons[i] = imageView;
            relativeLayout.addView(textView);
            // The icon is added after the text, so it is drawn on top of the chip.
            relativeLayout.addView(imageView);
            labelGroup.addView(labelLayouts[i]);
        }

        for (int i = 0; i < labels.size(); i++) {
            final DiscountBean.MemberlabelsBean bean = labels.get(i);
            labelViews[i].setText(bean.getMtag_name());
            labelViews[i].setTextSize(12);
            labelViews[i].setGravity(4);
            labelViews[i].setIncludeFontPadding(false);
            labelViews[i].setPadding(UiUtils.dp2px(context, 15),
                    UiUtils.dp2px(context, 14),
                    UiUtils.dp2px(context, 15),
                    UiUtils.dp2px(context, 14));
            labelViews[i].setTextColor(context.getResources().getColor(R.color.gray_dark));
            labelViews[i].setBackground(context.getResources().getDrawable(R.drawable.shape_labels_unselected_bg));

            if (bean.getIsCheck() == 1) {
                labelViews[i].setTextColor(context.getResources().getColor(R.color.main_color));
                labelViews[i].setBackground(context.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
                // Ids start at 1 because RelativeLayout treats a rule anchor of 0 as no anchor;
                // label 0 gets id 1. Each chip layout holds one text view, so the id only has to
                // be unique inside that chip.
                labelViews[i].setId(i + 1);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The icon aligns to the text's baseline and end edge, so the check mark sits at
                // the chip's trailing side.
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, (i + 1));
                layoutParams.addRule(RelativeLayout.ALIGN_END, (i + 1));
                labelIcons[i].setLayoutParams(layoutParams);
                // Touches on a disabled view do not fire its click listener, so pre-checked chips
                // cannot be toggled and stay in selectedLabels.
                labelViews[i].setEnabled(false);
                labelIcons[i].setBackground(context.getResources().getDrawable(R.mipmap.choose_price));

                selectedLabels.add(labels.get(i));
            } else {
                labelViews[i].setEnabled(true);
            }
        }

        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            // A one-element array lets the anonymous listener flip a per-chip value that a
            // captured local could not change.
            final boolean[] checked = {false};
            if (labels.get(i).getIsCheck() == 1) {
                checked[0] = true;
            }
            labelViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked[0] = !checked[0]
                            ;
                    if (checked[0]) {
                        labelViews[index].setTextColor(context.getResources().getColor(R.color.main_color));
                        labelViews[index].setBackground(context.getResources().getDrawable(R.drawable.shape_labels_selected_bg));
                        labelViews[index].setId(index + 1);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, index + 1);
                        layoutParams.addRule(RelativeLayout.ALIGN_END, index + 1);
                        labelIcons[index].setLayoutParams(layoutParams);
                        labelIcons[index].setBackground(context.getResources().getDrawable(R.mipmap.choose_price));

                        selectedLabels.add(labels.get(index));
                    } else {
                        labelViews[index].setTextColor(context.getResources().getColor(R.color.gray_dark));
                        labelViews[index].setBackground(context.getResources().getDrawable(R.drawable.shape_labels_unselected_bg));
                        // An empty ColorDrawable clears the check mark; the icon's alignment rules
                        // stay in place for the next selection.
                        labelIcons[index].setBackground(new ColorDrawable());

                        // Entries are matched by getId, not by object identity, so a matching
                        // label is removed even if it is a different object.
                        for (int j = 0; j < selectedLabels.size(); j++) {
                            if (selectedLabels.get(j).getId() == labels.get(index).getId()) {
                                selectedLabels.remove(j);
                            }
                        }
                    }
                }
            });
        }

    }

    private LabelSelectListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    // The listener receives the selectedLabels field itself, not a copy, so a
                    // later setLabels clears the list it was given.
                    listener.onConfirm(selectedLabels);
                }
                dismiss();
                break;
        }
    }

    public void setListener(LabelSelectListener listener) {
        this.listener = listener;
    }

    public interface LabelSelectListener {
        void onConfirm(List<DiscountBean.MemberlabelsBean> labels);
    }
}
