/*
 * Shows a fixed-size, centred confirmation dialog with total, discount and amount-to-pay texts,
 * and reports the user's choice through OpenBillListener. The caller sets the prices and a
 * listener on the built dialog. Either button first notifies the listener, if one is set, and then
 * dismisses. The back key and outside touches cannot close it, so the user can close it only with
 * the two buttons.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.util.UiUtils;

/**
 * 开单dialog
 */
public class OpenBillDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button cancelButton, confirmButton; // 取消，确定
    private TextView totalPriceText, discountPriceText, realPriceText; // 总价，优惠，实际支付
    private OpenBillListener listener;
    private View rootView;

    public OpenBillDialog(@NonNull Context context) {
        this(context, 0);
    }

    public OpenBillDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // Both calls are needed: setCancelable(false) also blocks the back key, leaving the two
        // buttons as the user's only way out.
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_open_bill_layout, null);
        setContentView(rootView);
        // Views are looked up on the dialog after setContentView, so the search runs over the
        // inflated rootView.
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        totalPriceText = findViewById(R.id.tv_total_price);
        discountPriceText = findViewById(R.id.tv_discount_price);
        realPriceText = findViewById(R.id.tv_real_price);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window is sized after super.show() to a fixed 300 × 250 dp box, converted to pixels.
        lp.width = UiUtils.dp2px(context, 300);
        lp.height = UiUtils.dp2px(context, 250);
        window.setAttributes(lp);
    }

    /**
     * 设置价格
     *
     * @param total
     * @param discount
     * @param real
     */
    public void setPrices(float total, float discount, float real) {
        String totalPrice = UiUtils.formatPrice(total);
        String discountPrice = UiUtils.formatPrice(discount);
        String realPrice = UiUtils.formatPrice(real);
        // Each value is formatted by UiUtils.formatPrice and prefixed with the currency symbol
        // string, and the discount also gets a minus sign. A discount of 5 thus shows as "-", then
        // the symbol, then the formatted 5. An empty formatted string leaves that text view as it
        // was.
        if (!TextUtils.isEmpty(totalPrice)) {
            totalPrice = context.getResources().getString(R.string.home_open_bill_rmb_symbol) + totalPrice;
            totalPriceText.setText(totalPrice);
        }
        if (!TextUtils.isEmpty(discountPrice)) {
            discountPrice = "-" + context.getResources().getString(R.string.home_open_bill_rmb_symbol) + discountPrice;
            discountPriceText.setText(discountPrice);
        }
        if (!TextUtils.isEmpty(realPrice)) {
            realPrice = context.getResources().getString(R.string.home_open_bill_rmb_symbol) + realPrice;
            realPriceText.setText(realPrice);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel: // 取消
                // The listener is told first, and the dialog is dismissed whether or not a
                // listener was set.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;

            case R.id.btn_confirm: // 确定
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface OpenBillListener {
        void onConfirm();

        void onCancel();
    }

    public void setListener(OpenBillListener listener) {
        this.listener = listener;
    }

}
