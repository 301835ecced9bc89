/*
 * Shows a bottom-anchored dialog where the user picks vouchers for one item and toggles a member
 * discount, then reports the choice through OnConfirmListener. Callers pass in the item id, the
 * voucher list, the member discounts and the device info through setters. setVoucherData builds
 * the grid adapter and seeds voucherGroups with the preselected vouchers under selectedItemId.
 * After that, the adapter replaces voucherGroups on each selection change, and refreshUsedMoney
 * sums the face values of the current item's group into usedMoney. On confirm the total is
 * recomputed and the member discount matching the device's category is looked up; both listener
 * callbacks then fire before the dialog closes.
 */
package com.obtavel.zresale.home.audit;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.obtavel.zresale.home.adapter.VoucherAdapter;
import com.obtavel.zresale.home.decoration.SpacingItemDecoration;
import com.obtavel.zresale.home.model.DiscountBean;
import com.obtavel.zresale.home.model.ImeiBean;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscountDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private RelativeLayout memberDiscountParent;
    private TextView memberDiscountTitleA;
    private TextView memberDiscountTitleB;
    private TextView discountUsedMoney;
    private ImageView selectMemberDiscountIcon;
    private Button confirmButton;
    private RecyclerView discountList;
    private View contentView;
    private RelativeLayout discountCouponParent;
    private VoucherAdapter adapter;
    private List<DiscountBean.MemberVouchersBean> vouchers;
    /**
     * Key into voucherGroups for the item being edited; only this key's vouchers are summed into
     * usedMoney, and it is passed back in both callbacks.
     */
    private int selectedItemId;

    private OnConfirmListener listener;
    /**
     * Flipped by taps on the member discount row or icon, set by setMemberDiscountChecked, cleared
     * when the row is hidden, and reported on confirm.
     */
    private boolean memberDiscountChecked;
    /**
     * Formatted total of the current item's vouchers, recomputed by refreshUsedMoney and passed to
     * onConfirm.
     */
    private String usedMoney = "0.00";
    private List<DiscountBean.MemberVouchersBean> selectedVouchers = new ArrayList<>();
    /**
     * Map from item id to chosen vouchers; setVoucherData seeds it, and each adapter selection
     * change replaces it with the map the adapter passes in.
     */
    private HashMap<Integer, List<DiscountBean.MemberVouchersBean>> voucherGroups;
    private String discountRate = "";//会员折扣率
    private DiscountBean.MemberDicountBean selectedMemberDiscount;//选中的会员折扣
    private List<DiscountBean.MemberDicountBean> memberDiscounts;
    private ImeiBean imeiInfo;

    public DiscountDialog(Context context) {
        // The theme passed here has no effect, because the next constructor always uses
        // R.style.myDialogTheme.
        this(context, 0);
    }

    public DiscountDialog(Context context, int themeResId) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // Taps outside the window do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
        // Views are inflated in the constructor, so the setters below work before show() is
        // called.
        initViews();
    }

    @Override
    public void show() {
        // Window attributes are set after super.show(): full width, 348 dp tall, pinned to the
        // bottom, with the dialog's own animation style.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = UiUtils.dp2px(context, 348.0F);
        window.setWindowAnimations(R.style.MyArea_Address_anim_Style);
        window.setAttributes(attributes);
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.discount_layout, null);
        setContentView(contentView);
        closeButton = findViewById(R.id.iv_close);
        memberDiscountParent = findViewById(R.id.rl_member_discount_parent);
        memberDiscountTitleA = findViewById(R.id.tv_member_discount_title_a);
        memberDiscountTitleB = findViewById(R.id.tv_member_discount_title_b);
        discountUsedMoney = findViewById(R.id.tv_discount_used_money);
        selectMemberDiscountIcon = findViewById(R.id.iv_select_member_discount_icon);
        confirmButton = findViewById(R.id.tv_confirm);
        discountList = findViewById(R.id.rv_discount_list);
        discountCouponParent = findViewById(R.id.rl_discount_coupon_parent);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        memberDiscountParent.setOnClickListener(this);
        selectMemberDiscountIcon.setOnClickListener(this);

        // The label starts at "0.00" before any data arrives.
        discountUsedMoney.setText(context.getResources().getString(R.string.home_open_bill_discount_coupon_used, usedMoney));
    }

    /**
     * Sums the face values stored under selectedItemId and shows the total, formatted by
     * UiUtils.formatPrice; other keys add nothing. For example, a group with face values "5" and
     * "10.5" gives price 15.5. If there is no group for the id, the total is 0. Float.parseFloat
     * throws on a null or non-numeric face value.
     */
    private void refreshUsedMoney() {
        // Leaves the shown total untouched until setVoucherData has created the map.
        if (voucherGroups == null) {
            return;
        }
        Set<Map.Entry<Integer, List<DiscountBean.MemberVouchersBean>>> entries = voucherGroups.entrySet();
        float price = 0;
        for (Map.Entry<Integer, List<DiscountBean.MemberVouchersBean>> entry : entries) {
            Logger.log("onDiscountClick: Key = " + entry.getKey() + ", Value = " + entry.getValue());
            Logger.log("onDiscountClick: mItemId = " + selectedItemId);
            if (entry.getKey() == selectedItemId) {
                List<DiscountBean.MemberVouchersBean> value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    price += Float.parseFloat(value.get(i).getFaceValue());
                }
            } else {
                usedMoney = "0.00";
            }
        }
        usedMoney = UiUtils.formatPrice(price);
        discountUsedMoney.setText(context.getResources().getString(R.string.home_open_bill_discount_coupon_used, usedMoney));
    }

    /**
     * 设置 选择优惠券金额
     *
     * @param amount 优惠券金额
     */
    public void setUsedMoney(String amount) {
        // Null or empty amounts leave the label unchanged, and usedMoney is not updated, so a
        // later refresh overwrites this text.
        if (!TextUtils.isEmpty(amount)) {
            discountUsedMoney.setText(context.getResources().getString(R.string.home_open_bill_discount_coupon_used, amount));
        }
    }

    /**
     * 设置 会员折扣部分视图的显示与隐藏
     *
     * @param visible 是否可见
     */
    public void setMemberDiscountVisible(boolean visible) {
        if (visible) {
            memberDiscountParent.setVisibility(View.VISIBLE);
        } else {
            memberDiscountParent.setVisibility(View.GONE);
            // Hiding also clears the flag so confirm reports no member discount; the icon's
            // drawable is not changed here.
            memberDiscountChecked = false;
        }
    }

    /**
     * 设置 优惠券列表数据
     *
     * @param list     当前可用的优惠券列表
     * @param selected 储存选中的优惠券
     */
    public void setVoucherData(List<DiscountBean.MemberVouchersBean> list, final List<DiscountBean.MemberVouchersBean> selected) {
        // The caller's elements are copied into the dialog's own list, so clearing it does not
        // touch the caller's list.
        if (vouchers == null) {//判断优惠券集合是否为空
            vouchers = new ArrayList<>();
        }
        if (vouchers.size() != 0) {//若不为空则先清空原有数据后添加新数据
            vouchers.clear();
        }
        vouchers.addAll(list);
        // Layout setup runs once (a 4-column grid with a spacing decoration), so repeated calls
        // reload data without stacking decorations.
        if (adapter == null) {//若适配器为空则创建
            adapter = new VoucherAdapter(context);
            discountList.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            discountList.setLayoutManager(layoutManager);
            SpacingItemDecoration itemDecoration = new SpacingItemDecoration(4, 20, false);
            discountList.addItemDecoration(itemDecoration);
            discountList.setItemViewCacheSize(100);
        }
        // Zeroes the label; showVoucherTotal at the end then replaces it with the preselected sum.
        setUsedMoney("0.00");
        adapter.setVouchers(vouchers, selected);
        // The preselected vouchers are this item's group until a click reports the adapter's, so
        // confirming without a change reports them.
        if (voucherGroups == null) {
            voucherGroups = new HashMap<>();
        }
        // The seed is stored under the id current at this call, and a later setSelectedItemId does
        // not move it. selected must not be null, since it is copied here and iterated below.
        voucherGroups.put(selectedItemId, new ArrayList<>(selected));
        adapter.setOnSelectListener(new VoucherAdapter.OnVoucherSelectListener() {
            @Override
            public void onSelectionChanged(HashMap<Integer, List<DiscountBean.MemberVouchersBean>> voucherGroups) {
                // The adapter's map replaces the seeded one as a whole, so the seed no longer
                // counts after the first selection change.
                DiscountDialog.this.voucherGroups = voucherGroups;
                refreshUsedMoney();
            }
        });
        showVoucherTotal(selected);
    }

    //计算用券金额
    private void showVoucherTotal(List<DiscountBean.MemberVouchersBean> selected) {
        // Sums the given list, so "20" and "30" show the formatted 50, and an empty list shows the
        // formatted 0; unlike refreshUsedMoney it does not update usedMoney.
        float price = 0;
        for (DiscountBean.MemberVouchersBean voucher : selected) {
            price += Float.parseFloat(voucher.getFaceValue());
        }
        discountUsedMoney.setText(context.getResources().getString(R.string.home_open_bill_discount_coupon_used, UiUtils.formatPrice(price)));
    }

    /**
     * 设置会员宝折扣率
     *
     * @param categoryName 品类名称
     * @param discount     折扣率
     */
    public void setMemberDiscountRate(String categoryName, String discount) {
        discountRate = discount;
        // For example, categoryName "手机" and discount "9" give "手机打9折".
        String discountRateText = categoryName + "打" + discount + "折";
        if (!TextUtils.isEmpty(discountRateText)) {
            memberDiscountTitleB.setText(discountRateText);
        }
    }

    /**
     * 选中会员宝
     *
     * @param checked 是否选中
     */
    public void setMemberDiscountChecked(boolean checked) {
        // Sets the flag and the icon directly from the caller's state, matching what a tap on the
        // row would show.
        memberDiscountChecked = checked;
        if (checked) {
            selectMemberDiscountIcon.setBackground(context.getResources().getDrawable(R.mipmap.selected_icon));
        } else {
            selectMemberDiscountIcon.setBackground(context.getResources().getDrawable(R.mipmap.unselected_icon));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing discards the selection without notifying the listener.
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // Recomputes so usedMoney matches the latest adapter groups before it is
                    // reported.
                    refreshUsedMoney();
                    String discount = "";
                    DiscountBean.MemberDicountBean selectDiscount = null;
                    // discount ends as the rate of the last entry whose cateId equals the device's
                    // category id, or "" if none matches. selectDiscount is that same entry only
                    // while the box is checked, otherwise null. imeiInfo must be set when member
                    // discounts exist.
                    if (memberDiscounts != null && memberDiscounts.size() != 0) {
                        for (int i = 0; i < memberDiscounts.size(); i++) {
                            DiscountBean.MemberDicountBean memberDicountBean = memberDiscounts.get(i);
                            if (imeiInfo.getCategoryId() == memberDicountBean.getCateId()) {
                                discount = memberDicountBean.getDiscount();
                            }

                            if (imeiInfo.getCategoryId() == memberDicountBean.getCateId() && memberDiscountChecked) {
                                selectDiscount = memberDicountBean;
                            }
                        }
                    }
                    // onConfirm runs before onMemberDiscountChanged, and both receive the same
                    // item id.
                    listener.onConfirm(selectedItemId, voucherGroups, usedMoney, memberDiscountChecked, discount);
                    listener.onMemberDiscountChanged(memberDiscountChecked, selectedItemId, selectDiscount);
                }
                // The dialog is dismissed even when no listener is set.
                dismiss();
                break;

            case R.id.iv_select_member_discount_icon:
            case R.id.rl_member_discount_parent:
                // The row and the icon share this case, so a tap on either flips the same flag.
                memberDiscountChecked = !memberDiscountChecked;
                if (memberDiscountChecked) {
                    selectMemberDiscountIcon.setBackground(context.getResources().getDrawable(R.mipmap.selected_icon));
                } else {
                    selectMemberDiscountIcon.setBackground(context.getResources().getDrawable(R.mipmap.unselected_icon));
                }
                break;
        }
    }

    public void setDiscountCouponVisible(boolean visible) {
        if (visible) {
            discountCouponParent.setVisibility(View.VISIBLE);
        } else {
            discountCouponParent.setVisibility(View.GONE);
        }
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
        // Before setVoucherData has created the adapter, the id is only stored. Call
        // setVoucherData first so the adapter receives the id.
        if (adapter != null) {
            adapter.setItemId(selectedItemId);
        }
    }

    public void setSelectedMemberDiscount(DiscountBean.MemberDicountBean selectedMemberDiscount) {
        this.selectedMemberDiscount = selectedMemberDiscount;
    }

    public void setMemberDiscounts(List<DiscountBean.MemberDicountBean> memberDiscounts) {
        this.memberDiscounts = memberDiscounts;
    }

    public void setImeiInfo(ImeiBean info) {
        imeiInfo = info;
    }


    /**
     * onConfirm receives the item id, the whole voucher map, the formatted total, the checkbox
     * state and the matched rate string; onMemberDiscountChanged receives the matched entry or
     * null.
     */
    public interface OnConfirmListener {
        void onConfirm(int itemId, HashMap<Integer, List<DiscountBean.MemberVouchersBean>> voucherGroups, String usedMoney, boolean isCheck, String discount);

        void onMemberDiscountChanged(boolean isCheck, int itemId, DiscountBean.MemberDicountBean item);
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        listener = confirmListener;
    }

}
