/*
 * Builds one row of a bill: title, editable price, optional serial code, a quantity stepper and a
 * voucher link, each forwarding user actions to a GoodsInfoListener. setGoodsInfo fills the row
 * from an ImeiBean; when haveImei is 1 the quantity is locked at 1 and the serial code is shown.
 * The count field and the numText label hold the quantity together, and getCount reads the label.
 * Price edits and stepper taps call onCountChanged, and the link calls onDiscountCouponClick. A
 * long press opens a DownloadDialog and calls onGoodsDelete only when it is confirmed.
 */
package com.obtavel.zresale.home.audit;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavel.zresale.R;
import com.obtavel.zresale.home.model.ImeiBean;

public class GoodsInfoView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View contentView;
    private EditText priceEdit;
    private TextView minusButton;
    private TextView plusButton;
    private TextView numText;
    /**
     * Quantity, kept at least 1 by the minus button and mirrored in numText by every method that
     * changes it.
     */
    private int count = 1;
    private TextView titleText;
    private TextView imeiText;
    private TextView discountCouponText;
    private View divideLine;
    private GoodsInfoListener listener;
    private ImeiBean goodsInfo;
    private LinearLayout goodsNumParent;

    public GoodsInfoView(Context context) {
        this(context, null);
    }

    public GoodsInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added, so the XML root's layout params apply
        // inside this RelativeLayout.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_goods_info_layout, this, false);
        addView(contentView);

        priceEdit = contentView.findViewById(R.id.ed_price);
        minusButton = contentView.findViewById(R.id.tv_minus);
        plusButton = contentView.findViewById(R.id.tv_plus);
        numText = contentView.findViewById(R.id.tv_num);
        titleText = contentView.findViewById(R.id.tv_title);
        imeiText = contentView.findViewById(R.id.tv_imei);
        discountCouponText = contentView.findViewById(R.id.tv_use_discount_coupon);
        divideLine = contentView.findViewById(R.id.view_divide_line);
        goodsNumParent = contentView.findViewById(R.id.ll_goods_num_parent);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        discountCouponText.setOnClickListener(this);
        numText.setText(count + "");

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press creates a new dialog; this view does not remove itself, deletion
                // is left to the listener.
                final DownloadDialog dialog = new DownloadDialog(context);
                dialog.show();
                dialog.setListener(new DownloadDialog.DownloadConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.onGoodsDelete(goodsInfo);
                        }
                        dialog.dismiss();
                    }
                });
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including setPrice from setGoodsInfo, calls onCountChanged,
                // so a listener set before setGoodsInfo is notified of the initial price.
                if (listener != null) {
                    listener.onCountChanged();
                }
            }
        });
    }

    public String getPrice() {
        String price = priceEdit.getText().toString().trim();
        // Empty or whitespace-only input counts as "0.00"; any other text is returned unchecked.
        if (TextUtils.isEmpty(price)) {
            price = "0.00";
        }
        return price;
    }

    public void incrementCount() {
        // Reads the label rather than count and writes both back in step; unlike the plus button,
        // it does not call onCountChanged.
        count = getCount() + 1;
        numText.setText(count + "");
    }

    /**
     * No lower bound is checked and no listener is called.
     */
    public void setCount(int num) {
        count = num;
        numText.setText(num + "");
    }

    public int getCount() {
        // Parses the label, which every method here writes from an int.
        return Integer.parseInt(numText.getText().toString().trim());
    }

    public void setDiscountCouponVisible(boolean visible) {
        if (visible) {
            discountCouponText.setVisibility(View.VISIBLE);
        } else {
            discountCouponText.setVisibility(View.GONE);
        }
    }

    public void hidePriceInput() {
        priceEdit.setVisibility(View.GONE);
        // The cast requires goodsNumParent to sit in a RelativeLayout; the stepper is then aligned
        // to its parent's end edge.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) goodsNumParent.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        goodsNumParent.setLayoutParams(layoutParams);
    }

    public void setDiscountName(String name) {
        if (!TextUtils.isEmpty(name)) {
            discountCouponText.setText(name);
        }
    }

    public void setImeiVisible(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            imeiText.setVisibility(View.VISIBLE);
            imeiText.setText(context.getResources().getString(R.string.home_open_bill_imei, imei));
        } else {
            imeiText.setVisibility(View.GONE);
        }
    }

    public void setGoodsCountEnable(boolean enable) {
        if (enable) {
            goodsNumParent.setBackground(getResources().getDrawable(R.drawable.shape_goods_item_info_usable_bg));
        } else {
            goodsNumParent.setBackground(getResources().getDrawable(R.drawable.shape_goods_item_info_disable_bg));
            // Disabling the stepper resets the quantity to 1.
            count = 1;
            numText.setText("1");
        }
        // Disabled buttons take no clicks, so the stepper cases in onClick cannot change the
        // locked count.
        minusButton.setEnabled(enable);
        plusButton.setEnabled(enable);
    }

    private void setTitle(String goodsTitle) {
        String title = "";
        if (TextUtils.isEmpty(goodsTitle)) {
            title = "";
        } else {
            title = goodsTitle;
        }
        titleText.setText(title);
    }

    private void setPrice(String price) {
        String priceText = "";
        if (TextUtils.isEmpty(price)) {
            priceText = "";
        } else {
            priceText = price;
        }
        priceEdit.setText(priceText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_minus:
                // Quantity floors at 1, and the listener is still notified when the minus tap
                // changes nothing.
                if (count > 1) {
                    count--;
                }
                numText.setText(count + "");
                if (listener != null) {
                    listener.onCountChanged();
                }
                break;
            case R.id.tv_plus:
                count++;
                numText.setText(count + "");
                if (listener != null) {
                    listener.onCountChanged();
                }
                break;
            case R.id.tv_use_discount_coupon:
                if (listener != null) {
                    listener.onDiscountCouponClick(goodsInfo);
                }
                break;
        }
    }

    /**
     * goodsInfo must not be null. Without haveImei 1, the serial label's visibility is left as it
     * was.
     */
    public void setGoodsInfo(ImeiBean goodsInfo) {
        this.goodsInfo = goodsInfo;
        setTitle(goodsInfo.getName());
        setPrice(goodsInfo.getRetailPrice());
        if (goodsInfo.getHaveImei() == 1) {
            setGoodsCountEnable(false);
            setImeiVisible(goodsInfo.getSNCode());
        } else {
            setGoodsCountEnable(true);
        }
    }

    public ImeiBean getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfoListener(GoodsInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Delete and voucher-link events carry the row's ImeiBean; onCountChanged carries nothing, so
     * the listener reads the row's getPrice and getCount itself.
     */
    public interface GoodsInfoListener {
        void onGoodsDelete(ImeiBean goodsInfo);

        void onDiscountCouponClick(ImeiBean goodsInfo);

        void onCountChanged();
    }
}
