/*
 * An ImageView that works as a two-state switch: it registers itself as its own click listener,
 * and each click flips the state, swaps the on/off drawable to match and then tells the one stored
 * listener, if any.
 */
package com.obtavel.zresale.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obtavel.zresale.R;

/**
 * 开关图标：初始为关，点击切换并通知监听；setOn() 只打开，不通知。
 */
public class CustomSwitchIcon extends ImageView implements View.OnClickListener {

    private boolean isOn;
    private SwitchChangeListener listener;

    public CustomSwitchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.switch_off);
        setOnClickListener(this);
    }

    public void setOn() {
        isOn = true;
        setImageResource(R.drawable.switch_on);
    }

    @Override
    public void onClick(View v) {
        // The drawable is chosen from the flipped value, so the image and the flag stay in step,
        // and the listener below receives the new state rather than the old one.
        isOn = !isOn;
        setImageResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
        if (listener != null) {
            listener.onSwitchChanged(isOn);
        }
    }

    public void setOnSwitchChangedListener(SwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(boolean isOn);
    }
}
