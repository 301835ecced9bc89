/*
 * Runs the screen where a retail sale order is put together and submitted. Goods rows
 * (GoodsInfoView) are added to goodsContainer in several ways: from an SN code lookup, from
 * scanner text or a goods list left in MemoryCache, or from a preview order fetched when an
 * order_code extra is present. A member lookup, started by a valid 11-digit phone or by the card
 * refresh, fills the member fields and labels and resets the discount and voucher choices that are
 * kept in maps keyed by each row's itemId. refreshTotal recomputes the amount and count whenever
 * rows change. submitOrder serializes each row with its chosen vouchers and member discount, adds
 * the form fields, and posts them; a success dialog then finishes the screen or returns to the
 * main screen.
 */
package com.obtavel.zresale.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.audit.DiscountDialog;
import com.obtavel.zresale.home.audit.GoodsInfoView;
import com.obtavel.zresale.home.audit.LabelChooseDialog;
import com.obtavel.zresale.home.audit.OpenBillDialog;
import com.obtavel.zresale.home.model.DiscountBean;
import com.obtavel.zresale.home.model.ImeiBean;
import com.obtavel.zresale.home.model.OpenBillSuccessBean;
import com.obtavel.zresale.home.model.PreViewOrderBean;
import com.obtavel.zresale.home.qrcode.ui.CaptureActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtavel.zresale.personal.callback.JsonCallback;
import com.obtavel.zresale.util.ApiUtils;
import com.obtavel.zresale.util.JsonUtils;
import com.obtavel.zresale.util.Logger;
import com.obtavel.zresale.util.MemoryCache;
import com.obtavel.zresale.util.NetworkUtil;
import com.obtavel.zresale.util.StatusBarUtils;
import com.obtavel.zresale.util.ToastUtils;
import com.obtavel.zresale.util.UiUtils;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.CustomDatePicker;
import com.obtavel.zresale.view.CustomSwitchIcon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every view that initViews registers with this listener, dispatching
 * on the view id.
 */
public class OpenBillActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout, discountLayout, goodsContainer, birthdayLayout ,memberLabelLayout;
    private LinearLayout phoneRefreshLayout, cardRefreshLayout, boyLayout , girlLayout, previewParentLayout;
    private TextView confirmSearchButton, submitButton, realMoneyView, goodsTotalMoneyView, goodsDiscountMoneyView;
    private TextView birthdayView, addGoodsText , scanBarCodeText, priceTitleView, memberLabelView;
    private CustomSwitchIcon prepaySwitch, invoiceSwitch;
    private ImageView addGoodsIcon, clearInputIcon, scanBarCodeIcon, boyGenderIcon, girlGenderIcon;
    private EditText imeiInput, phoneInput, clientNameInput, memberCardInput, prepayInput,
            invoiceHeaderInput, invoicePeopleInput, memberRemarkInput;
    private ScrollView goodsScrollView;
    private RelativeLayout  prepayHintLayout, invoiceHintLayout, noGoodsLayout;
    /**
     * Labels from the latest member lookup that returned any. The label dialog shows them and
     * showMemberLabels builds memberLabelIds from them; a lookup with no labels leaves the earlier
     * ones in place.
     */
    private List<DiscountBean.MemberlabelsBean> memberLabels = new ArrayList<>();
    /**
     * The member's vouchers exactly as the latest lookup returned them. They are handed to the
     * voucher dialog when it is first built.
     */
    private List<DiscountBean.MemberVouchersBean> vouchers = new ArrayList<>();
    /**
     * Voucher pool for the coupon dialog. On a coupon click, vouchers saved for other rows are
     * taken out and the clicked row's own vouchers are put back. Deleting a row returns that row's
     * vouchers to the pool.
     */
    private List<DiscountBean.MemberVouchersBean> allVouchers = new ArrayList<>();
    //每个商品都拥有的代金券数据
    private List<DiscountBean.MemberVouchersBean> selectedVouchers = new ArrayList<>();
    /**
     * Category discount rules for the member. A coupon click searches them for the rule whose
     * CateId equals the row's CategoryId.
     */
    private List<DiscountBean.MemberDicountBean> memberDiscounts = new ArrayList<>();
    private LabelChooseDialog memberLabelDialog;//会员标签选择弹窗
    private DiscountDialog discountDialog;//优惠券弹窗
    private CustomDatePicker datePicker;//生日选择器
    private String nowTime;//当前时间
    /**
     * itemIdCounter is incremented before each new row is created and is never decremented or
     * reset. Item ids therefore start at 1 and are unique for the life of the screen, which lets
     * every per-row map use them as keys. gender is 1 until a click or a member record sets it.
     */
    private int itemIdCounter, gender = 1;//性别 1是男 2是女
    /**
     * Comma-joined label ids, for example "3,8". It stays null until labels are loaded and becomes
     * null again when the last row is deleted.
     */
    private String memberLabelIds;//会员标签
    /**
     * discountSelectedMap and memberDiscountMap are created lazily by the dialog callback and set
     * back to null when the phone drops below 11 characters. voucherMap is created in initViews
     * and replaced by the map the dialog hands back. All three are keyed by itemId.
     */
    private  HashMap<Integer,Boolean> discountSelectedMap;//是否选择会员折扣
    private HashMap<Integer, DiscountBean.MemberDicountBean> memberDiscountMap;//选择的会员折扣
    private HashMap<Integer,List<DiscountBean.MemberVouchersBean>> voucherMap;//选择的代金券
    private String selectedDiscountAmount;//选择的折扣券金额
    /**
     * totalPrice and totalCount are rebuilt from zero on each refreshTotal.
     */
    private float totalPrice;//商品总价
    private int totalCount;//商品总数
    /**
     * While this is true, refreshTotal leaves realMoneyView alone so the screen keeps showing the
     * prepay amount.
     */
    private boolean prepayEnabled;//是否开启预付
    /**
     * storeId and branchId come from the intent with a default of 0. A preview response that
     * contains details overwrites both.
     */
    private int storeId;//所属门店
    private int branchId;//所属分店
    /**
     * When present, the preview order is loaded and the value is sent back as Code on submit.
     */
    private String orderCode;//预开单标识
    /**
     * Holds the real-money text, with spaces removed, captured when prepay is switched on. It is
     * emptied when prepay is switched off.
     */
    private String prePayTotal;//原价

    /**
     * initViews must run before readIntent, because readIntent toggles previewParentLayout and may
     * start a request whose callback touches views. The status bar colour is set before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.main_color),0x70);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_bill_layout);
        initViews();
        readIntent();
        initDatePicker();
    }

    /**
     * When order_code is non-empty, the manual-entry preview section is hidden and the saved order
     * is fetched; otherwise that section is shown.
     */
    private void readIntent() {
        orderCode = getIntent().getStringExtra("order_code");
        if (!TextUtils.isEmpty(orderCode)){
            previewParentLayout.setVisibility(View.GONE);
            requestPreview(orderCode);
        }else {
            previewParentLayout.setVisibility(View.VISIBLE);
        }
        // These intent values are read after the preview request has been sent, so a preview
        // response that carries details replaces them with the order's own branch and store.
        branchId = getIntent().getIntExtra("BranchId",0);
        storeId = getIntent().getIntExtra("storeId",0);
    }


    /**
     * Posts the order code with the token and version. On success, the data object is parsed into
     * PreViewOrderBean and turned into rows. A failure with code 1 logs the user out and then
     * shows the message; a transport error shows the generic data-error toast.
     */
    private void requestPreview(String code) {
        if (!checkNetwork()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code", code);
            jsonObject.put("token", UserPrefs.getToken(this));
            // The version field is the text "and" followed by the app version, and the same format
            // is used in every request on this screen.
            jsonObject.put("Version", "and"+MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("OpenBillActivity","requestPreView ===jsonObj="+jsonObject.toString());
        HttpClient.post("https://api.shop.example/API/Retail/Preview", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("OpenBillActivity","requestPreView ===response="+response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        PreViewOrderBean preViewOrderBean = JsonUtils.parseObject(ApiUtils.getDataObject(data)
                                .toString(), PreViewOrderBean.class);
                        if (preViewOrderBean != null){
                            // Only a preview with at least one detail replaces branch and store
                            // and builds rows; both branches switch the list into view.
                            if (preViewOrderBean.getDetails() != null && preViewOrderBean.getDetails().size()>0){
                                branchId = preViewOrderBean.getBranchId();
                                storeId = preViewOrderBean.getStoreId();
                                showPreviewOrder(preViewOrderBean);
                                noGoodsLayout.setVisibility(View.GONE);
                                goodsScrollView.setVisibility(View.VISIBLE);
                            }else{
                                noGoodsLayout.setVisibility(View.GONE);
                                goodsScrollView.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (code == 1)
                            ApiUtils.logout(OpenBillActivity.this);
                        ToastUtils.showToast(message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObject);
    }

    /**
     * Each bean goes through addGoodsItem, so duplicate SN codes are rejected and SN-only matches
     * are merged into an existing row. The list is shown only when at least one bean was supplied.
     */
    private void addImeiList(List<ImeiBean> imeiBeans) {
        for (ImeiBean bean:imeiBeans){
            addGoodsItem(bean);
        }
        if (imeiBeans.size()>0){
            noGoodsLayout.setVisibility(View.GONE);
            goodsScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * nowTime, formatted as yyyy-MM-dd HH:mm, is the picker's upper bound and the lower bound is
     * 1919-01-01 00:00. The picker hands back date and time, and only the date part is kept:
     * "1990-05-12 00:00" becomes "1990-05-12".
     */
    private void initDatePicker() {
        nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        birthdayView.setText("");
        datePicker = new CustomDatePicker(this, new CustomDatePicker.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                String newDate = date.split(" ")[0];
                birthdayView.setText(newDate);
            }
        }, "1919-01-01 00:00", nowTime);
        datePicker.setShowTime(false); // 不显示时和分
        datePicker.setScrollLoop(false); // 不允许循环滚动
    }

    /**
     * Builds one row per preview detail, giving each a new itemId and hiding its coupon entry.
     * Unlike addGoodsItem, there is no duplicate check and refreshTotal is not called, so the
     * submit count and amount come from the preview's own totals. The member and invoice fields
     * are then filled and a member lookup is made with them.
     */
    private void showPreviewOrder(PreViewOrderBean orderBean) {
        List<PreViewOrderBean.DetailsBean> details = orderBean.getDetails();
        for (int i= 0;i<details.size();i++){
            ImeiBean imeiBean = new ImeiBean();
            PreViewOrderBean.DetailsBean detailsBean = details.get(i);
            itemIdCounter++;
            imeiBean.setItemId(itemIdCounter);
            imeiBean.setId(detailsBean.getProId());
            imeiBean.setHaveImei(detailsBean.getHaveImei());
            imeiBean.setSNCode(detailsBean.getSNCode());
            imeiBean.setName(detailsBean.getProName());
            imeiBean.setRetailPrice(detailsBean.getProPrice());
            imeiBean.setProType(detailsBean.getProType());
            imeiBean.setAccountingType(detailsBean.getAccountingType());
            imeiBean.setCategoryId(detailsBean.getCategoryId());
            GoodsInfoView goodsInfoView = new GoodsInfoView(this);
            goodsInfoView.setDiscountCouponVisible(false);
            goodsInfoView.setGoodsInfo(imeiBean);
            goodsContainer.addView(goodsInfoView);
            setGoodsItemListener(goodsInfoView);
        }
        // Setting the phone text fires the phone watcher. A valid 11-digit number therefore starts
        // its own member lookup, in addition to the one made at the end of this method.
        phoneInput.setText(orderBean.getMemberPhone());
        memberCardInput.setText(orderBean.getCardNo());
        invoiceHeaderInput.setText(orderBean.getReceiptTitle());
        invoicePeopleInput.setText(orderBean.getTaxNum());
        submitButton.setText(getResources().getString(R.string.home_open_bill_submit_num,""+orderBean.getTotalProCount()));
        // The button gets the active colour only when the preview reports at least one item.
        if (orderBean.getTotalProCount()>0)
            submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
        realMoneyView.setText(orderBean.getTotalPrice());
        // Either invoice field being filled is enough to switch the invoice section on.
        if (!TextUtils.isEmpty(orderBean.getReceiptTitle()) || !TextUtils.isEmpty(orderBean.getTaxNum())){
            invoiceHintLayout.setVisibility(View.VISIBLE);
            invoiceSwitch.setOn();
        }
            requestMemberInfo();
    }

    /**
     * Picks up hand-offs left in MemoryCache by other screens. Scanned text is placed in the SN
     * input with the cursor at its end and is removed before the search, so a later resume does
     * not search it again. A non-empty goods list stored under Add_Goods_Info is added and then
     * removed for the same reason.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String scanText = (String) MemoryCache.get("ScanText");
        if (!TextUtils.isEmpty(scanText)){
            imeiInput.setText(scanText);
            imeiInput.setSelection(scanText.length());
            MemoryCache.remove("ScanText");
            searchImei();
        }
        List<ImeiBean> imeiBeans = (List<ImeiBean>) MemoryCache.get("Add_Goods_Info");
        if (imeiBeans != null && imeiBeans.size() !=0){
            addImeiList(imeiBeans);
            MemoryCache.remove("Add_Goods_Info");
        }
    }

    /**
     * Binds every view, routes clicks to onClick, and installs the input rules, watchers and
     * switches. voucherMap is created here because the phone watcher calls voucherMap.clear()
     * without a null check; nothing changes the phone text between registering the watchers and
     * this assignment.
     */
    private void initViews() {
        backLayout = findViewById(R.id.ll_open_bill_back);
        addGoodsIcon = findViewById(R.id.iv_add_goods);
        clearInputIcon = findViewById(R.id.iv_clear_input_info);
        scanBarCodeIcon = findViewById(R.id.iv_scan_bar_code);
        confirmSearchButton = findViewById(R.id.tv_confirm_search);
        imeiInput = findViewById(R.id.ed_input_IMEI);
        submitButton = findViewById(R.id.tv_confirm_submit);
        realMoneyView = findViewById(R.id.tv_real_money);
        goodsScrollView = findViewById(R.id.rl_open_bill_has_goods);
        noGoodsLayout = findViewById(R.id.rl_open_bill_no_goods);
        discountLayout = findViewById(R.id.ll_open_discount);
        previewParentLayout = findViewById(R.id.ll_preview_parent);
        goodsTotalMoneyView = findViewById(R.id.tv_goods_total_money);
        goodsDiscountMoneyView = findViewById(R.id.tv_goods_discount_money);
        addGoodsText = findViewById(R.id.tv_add_goods);
        scanBarCodeText = findViewById(R.id.tv_scan_bar_code);
        goodsContainer = findViewById(R.id.ll_item);
        phoneInput = findViewById(R.id.ed_input_phone);
        clientNameInput = findViewById(R.id.ed_input_client);
        birthdayLayout = findViewById(R.id.ll_birthday_choose);
        birthdayView = findViewById(R.id.tv_input_birthday);
        memberLabelView = findViewById(R.id.tv_input_member_label);
        memberCardInput = findViewById(R.id.ed_input_member_card);
        memberLabelLayout = findViewById(R.id.ll_member_label_choose);
        memberRemarkInput = findViewById(R.id.ed_input_member_remark);
        prepaySwitch = findViewById(R.id.prepay_switch);
        prepayHintLayout = findViewById(R.id.rl_prepay_hint);
        prepayInput = findViewById(R.id.ed_input_prepay);
        invoiceSwitch = findViewById(R.id.invoice_switch);
        invoiceHintLayout = findViewById(R.id.rl_invoice_hint);
        invoiceHeaderInput = findViewById(R.id.ed_input_invoice_header);
        invoicePeopleInput = findViewById(R.id.ed_input_invoice_people);
        phoneRefreshLayout = findViewById(R.id.ll_phone_refresh_page);
        cardRefreshLayout = findViewById(R.id.ll_card_refresh_page);
        boyLayout = findViewById(R.id.ll_gender_boy);
        girlLayout = findViewById(R.id.ll_gender_girl);
        boyGenderIcon = findViewById(R.id.iv_gender_boy);
        girlGenderIcon = findViewById(R.id.iv_gender_girl);
        priceTitleView = findViewById(R.id.tv_price_title);

        memberLabelView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        addGoodsIcon.setOnClickListener(this);
        imeiInput.setOnClickListener(this);
        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        scanBarCodeIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        confirmSearchButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearInputIcon.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cardRefreshLayout.setOnClickListener(this);
        phoneRefreshLayout.setOnClickListener(this);
        memberLabelLayout.setOnClickListener(this);
        addGoodsText.setOnClickListener(this);
        scanBarCodeText.setOnClickListener(this);

        //限制输入条码
        imeiInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The key listener lets through only ASCII digits and letters, so SN codes that contain
        // letters can be typed.
        imeiInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        initTextWatchers();

        initSwitches();

        submitButton.setText(getResources().getString(R.string.home_open_bill_submit_num,"0"));
        //不响应回车
        imeiInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        voucherMap = new HashMap<>();
    }


    /**
     * prepayEnabled is set before the views are changed so that the refreshTotal call in the off
     * branch writes the goods total. When prepay is switched on, the current amount is saved in
     * prePayTotal and the display is set to 0.00 until a prepay is typed.
     */
    private void initSwitches() {
        prepaySwitch.setOnSwitchChangedListener(new CustomSwitchIcon.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                prepayEnabled = isOn;
                if (isOn) {
                    prepayHintLayout.setVisibility(View.VISIBLE);
                    priceTitleView.setText(getResources().getString(R.string.home_open_bill_submit_total_pre));
                    prePayTotal = realMoneyView.getText().toString().replace(" ","").trim();
                    realMoneyView.setText("0.00");
                } else {
                    prepayHintLayout.setVisibility(View.GONE);
                    priceTitleView.setText(getResources().getString(R.string.home_open_bill_submit_total));
                    prePayTotal = "";
                    // Clearing the input fires the prepay watcher, which sets the display to 0.00.
                    // The refreshTotal that follows then replaces that with the goods total.
                    prepayInput.setText("");
                    refreshTotal();
                }
            }
        });

        invoiceSwitch.setOnSwitchChangedListener(new CustomSwitchIcon.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                // When invoicing is switched on, the list scrolls to the bottom so the new fields
                // are visible. When it is switched off, both fields are emptied so submit sends
                // empty strings.
                if (isOn) {
                    invoiceHintLayout.setVisibility(View.VISIBLE);
                    goodsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    goodsScrollView.scrollTo(0, invoicePeopleInput.getBottom());
                } else {
                    invoiceHintLayout.setVisibility(View.GONE);
                    invoiceHeaderInput.setText("");
                    invoicePeopleInput.setText("");
                }
            }
        });

    }

    private void initTextWatchers() {
        //输入手机号监听
        ApiUtils.limitPhoneLength(phoneInput);
        //输入串号监听
        imeiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the SN input has text.
                if (s.length() > 0) {
                    clearInputIcon.setVisibility(View.VISIBLE);
                } else {
                    clearInputIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Below 11 characters all member state is dropped: card, name, birthday, both discount
            // maps and the voucher choices. The dialog is set to null, so coupon clicks do nothing
            // until the next lookup, and every row's coupon entry is hidden. Exactly 11 characters
            // that pass isPhoneNumber start a lookup. Longer text does neither.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 11){
                    memberCardInput.setText("");
                    clientNameInput.setText("");
                    birthdayView.setText("");
                    discountSelectedMap = null;
                    memberDiscountMap = null;
                    voucherMap.clear();
                    discountDialog = null;
                    for (int i= 0;i<goodsContainer.getChildCount();i++){
                        GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                        infoView.setDiscountCouponVisible(false);
                    }
                }
                if (s.length() == 11 && UiUtils.isPhoneNumber(s.toString())) {
                    //请求折扣信息
                    requestMemberInfo();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //输入预付款监听
        prepayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The amount shown mirrors the typed prepay. Text that does not parse counts as 0;
                // for example "." shows 0.00, and "12.5" is passed to formatPrice as 12.5.
                if (!TextUtils.isEmpty(s)) {
                    float inputPay;
                    try {
                        inputPay = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        inputPay = 0F;
                    }
                    realMoneyView.setText(UiUtils.formatPrice(inputPay));
                } else {
                    realMoneyView.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cuts the text to two decimals. For "12.345" the dot is at index 2 and 6 - 1 - 2
                // = 3 > 2, so substring(0, 5) gives "12.34". The setText call re-enters this
                // watcher with the shortened text.
                if (editable.toString().contains(".")) {
                    if (editable.length() - 1 - editable.toString().indexOf(".") > 2) {//判断小数点后只允许输入两位
                        prepayInput.setText(editable.toString()
                                .subSequence(0,
                                        editable.toString().indexOf(".") + 3));
                        prepayInput.setSelection(editable.toString().trim().length() - 1);
                    }
                }
                //判断第一位输入的是否为小数点解决第一位为小数点时输入的值自动添加0
                if (editable.toString().trim().equals(".")) {
                    prepayInput.setText("0" + editable);
                    prepayInput.setSelection(2);
                }

                // A leading zero must be followed by a dot. "05" is cut back to "0" with the
                // cursor at 1, while "0.5" is kept.
                if (editable.toString().startsWith("0")
                        && editable.toString().trim().length() > 1) {
                    if (!editable.toString().substring(1, 2).equals(".")) {
                        prepayInput.setText(editable.subSequence(0, 1));
                        prepayInput.setSelection(1);
                        return;
                    }
                }

            }
        });

    }

    /*
    * 初始化优惠券弹窗
    * */
    public void initDiscountDialog() {
        if (discountDialog == null) {
            discountDialog = new DiscountDialog(this);
        }
        discountDialog.setVoucherData(vouchers,selectedVouchers);
        discountDialog.setUsedMoney("0.00");
        discountDialog.setOnConfirmListener(new DiscountDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int itemId,HashMap<Integer,List<DiscountBean.MemberVouchersBean>> selectedMap, String discountAmount, boolean isMemberUsed, String discount) {
                Log.e("OpenBillActivity","onSelected: ====" + itemId+"-"+discount);
                voucherMap = selectedMap != null ? selectedMap : new HashMap<>();
                selectedDiscountAmount = discountAmount;
                for (int i = 0;i<goodsContainer.getChildCount();i++){
                    GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                    if (infoView.getGoodsInfo().getItemId() == itemId){
                        infoView.setDiscountName(isMemberUsed&&!"0.00".equals(discountAmount) ? "会员"+discount+"折，代金券"+discountAmount+"元":isMemberUsed&&"0.00".equals(discountAmount)?"会员"+discount+"折":!isMemberUsed&&!"0.00".equals(discountAmount)?
                                    "代金券"+discountAmount+"元":getResources().getString(R.string.home_open_bill_use_discount_coupon));
                    }
                }

            }

            @Override
            public void onMemberDiscountChanged(boolean isSelected, int itemId, DiscountBean.MemberDicountBean selectedDiscount) {
                // The entry is stored whether the discount was selected or cleared. submitOrder
                // sends the rule only for itemIds whose stored flag is true.
                if (discountSelectedMap == null)
                    discountSelectedMap = new HashMap<>();
                discountSelectedMap.put(itemId,isSelected);
                if (memberDiscountMap == null)
                    memberDiscountMap = new HashMap<>();
                memberDiscountMap.put(itemId,selectedDiscount);
                Log.e("OpenBillActivity","onDiscountSelected: ====" + itemId);
            }
        });
    }

    /**
     * No result is requested from the scanner. Any text left under ScanText is picked up in
     * onResume.
     */
    private void openScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_open_bill_back:
                finish();
                break;

            case R.id.iv_add_goods:
            case R.id.tv_add_goods:
                // Opens the goods-choice web page and passes the user token as a query parameter
                // in the URL extra. Goods chosen there are picked up in onResume from MemoryCache.
                Intent intent = new Intent(this, MyWebActivity.class);
                intent.putExtra("URL", "https://h5.shop.example/#/choice?token="+UserPrefs.getToken(this));
                startActivity(intent);
                break;

            case R.id.iv_clear_input_info:
                imeiInput.setText("");
                break;

            case R.id.iv_scan_bar_code:
            case R.id.tv_scan_bar_code:
                checkCameraPermission();
                break;

            case R.id.ll_birthday_choose:
            case R.id.tv_input_birthday:
                // The picker opens on the birthday already shown, or on today's date taken from
                // nowTime when none is shown.
                String birthday = birthdayView.getText().toString().trim();
                if (TextUtils.isEmpty(birthday)){
                    String date = nowTime.split(" ")[0];
                    datePicker.show(date);
                }else{
                    datePicker.show(birthday);
                }
                break;

            case R.id.ed_input_IMEI:
                focusInput(imeiInput);
                break;

            case R.id.ed_input_phone:
                focusInput(phoneInput);
                break;

            case R.id.ed_input_member_card:
                focusInput(memberCardInput);
                break;

            case R.id.ll_card_refresh_page:
                // An empty card number shows a hint and returns early, so the keyboard stays open.
                String cardNum = memberCardInput.getText().toString().trim();
                if (TextUtils.isEmpty(cardNum)){
                    ToastUtils.showToast(getResources().getString(R.string.home_open_bill_input_right_member_hint));
                    return;
                }
                requestMemberInfo();
                UiUtils.hideKeyboard(this,memberCardInput);
                break;

            case R.id.ll_phone_refresh_page:
                String phone = phoneInput.getText().toString().trim();
                // The phone must be exactly 11 characters and pass isPhoneNumber before a lookup
                // is made; otherwise a hint is shown and the method returns early.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11 && UiUtils.isPhoneNumber(phone))
                    requestMemberInfo();
                else {
                    ToastUtils.showToast(getResources().getString(R.string.home_open_bill_input_right_phone_hint));
                    return;
                }
                UiUtils.hideKeyboard(this,phoneInput);
                break;

            case R.id.tv_confirm_search:
                searchImei();
                break;

            // Only the selected and unselected icon backgrounds change; submit sends the gender
            // value.
            case R.id.ll_gender_boy:
                gender = 1;
                boyGenderIcon.setBackground(getResources().getDrawable(R.mipmap.selected_icon));
                girlGenderIcon.setBackground(getResources().getDrawable(R.mipmap.unselected_icon));
                break;

            case R.id.ll_gender_girl:
                gender = 2;
                boyGenderIcon.setBackground(getResources().getDrawable(R.mipmap.unselected_icon));
                girlGenderIcon.setBackground(getResources().getDrawable(R.mipmap.selected_icon));
                break;

            case R.id.tv_input_member_label:
            case R.id.ll_member_label_choose:
                // The label dialog exists only after a member lookup has returned labels, so
                // before that the click does nothing.
                if (memberLabelDialog != null) {
                    memberLabelDialog.show();
                }
                break;

            case R.id.tv_confirm_submit:
                // Submit is ignored while there are no rows.
                if (goodsContainer.getChildCount() == 0)
                    return;
                submitOrder();
                break;

        }
    }

    /**
     * Builds one detail per row in container order. Each detail carries the row's vouchers from
     * voucherMap and its member discount rule, which is included only when the stored flag for
     * that itemId is true. The header fields, the details, and the token and version are then
     * added. Everything sits inside one try block, so if a put throws, the remaining keys are
     * skipped and the object built so far is still posted.
     */
    private void submitOrder() {
        if (!checkNetwork()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray details = new JSONArray();
        try {
            //遍历要开单的商品信息
            for (int i = 0 ; i<goodsContainer.getChildCount();i++){
                GoodsInfoView goodsInfoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                ImeiBean imeiBean = goodsInfoView.getGoodsInfo();
                //遍历每个商品的优惠券信息
                JSONArray voucherArray = new JSONArray();
                JSONArray discountArray = new JSONArray();
                if (voucherMap != null && voucherMap.get(imeiBean.getItemId()) != null && voucherMap.get(imeiBean.getItemId()).size() > 0){
                    List<DiscountBean.MemberVouchersBean> vouchersBeans = voucherMap.get(imeiBean.getItemId());
                    for (int j = 0 ; j<vouchersBeans.size();j++){
                        JSONObject memberVoucher = new JSONObject();
                        DiscountBean.MemberVouchersBean memberVouchersBean = vouchersBeans.get(j);
                        memberVoucher.put("VoucherNum", memberVouchersBean.getVoucherNum());
                        memberVoucher.put("FaceValue", memberVouchersBean.getFaceValue());
                        memberVoucher.put("Count", memberVouchersBean.getCount());

                        voucherArray.put(memberVoucher);
                    }
                }
                if (discountSelectedMap != null && memberDiscountMap != null){
                    for (Map.Entry<Integer,Boolean> entry : discountSelectedMap.entrySet()){
                        // The Integer key is unboxed for ==, so values are compared, not
                        // references. Each row yields at most one discount entry because map keys
                        // are unique.
                        if (entry.getValue() && entry.getKey() == imeiBean.getItemId()){
                            JSONObject memberDiscount = new JSONObject();
                            DiscountBean.MemberDicountBean memberDicountBean = memberDiscountMap.get(entry.getKey());
                            memberDiscount.put("DiscountRuleId", memberDicountBean.getDiscountRuleId());
                            memberDiscount.put("Discount", memberDicountBean.getDiscount());
                            memberDiscount.put("CateId", memberDicountBean.getCateId());
                            memberDiscount.put("CateName", memberDicountBean.getCateName());
                            discountArray.put(memberDiscount);
                        }
                    }
                }

                JSONObject item = new JSONObject();
                item.put("Id", imeiBean.getId());
                item.put("SNCode", imeiBean.getSNCode());
                // ProPrice is the price text as the row holds it, not a parsed number. ProCount is
                // the row's count.
                item.put("ProPrice", goodsInfoView.getPrice());
                item.put("ProCount", goodsInfoView.getCount());
                item.put("MemberVouchers", voucherArray);
                item.put("MemberDicount", discountArray);

                details.put(item);
            }

            jsonObject.put("BranchId", branchId);
            jsonObject.put("StoreId", storeId);
            jsonObject.put("ReceiptTitle", invoiceHeaderInput.getText().toString().trim());
            jsonObject.put("TaxNum", invoicePeopleInput.getText().toString().trim());
            // DepositMoney is the prepay text, which is empty after prepay is switched off.
            jsonObject.put("DepositMoney", prepayInput.getText().toString().trim());
            jsonObject.put("CardNo", memberCardInput.getText().toString().trim());
            jsonObject.put("MemberName", clientNameInput.getText().toString().trim());
            jsonObject.put("MemberPhone", phoneInput.getText().toString().trim());
            jsonObject.put("BirthDay", birthdayView.getText().toString().trim());
            jsonObject.put("Gender", gender);
            // org.json drops a key whose value is put as null. MemberLabels is therefore left out
            // until labels have been loaded and after the last row's delete clears the member, and
            // Code is left out when no order_code extra was given.
            jsonObject.put("MemberLabels", memberLabelIds);
            jsonObject.put("Description", memberRemarkInput.getText().toString().trim());
            jsonObject.put("Details", details);
            jsonObject.put("Code", orderCode);

            // Token and version are added last, the same way the other requests on this screen add
            // them.
            jsonObject.put("token", UserPrefs.getToken(this));
            jsonObject.put("Version", "and"+MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("OpenBillActivity","submitOrder ===jsonObj="+jsonObject.toString());
        HttpClient.post("https://api.shop.example/API/Retail/Insert", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("OpenBillActivity","requestImei ===response="+response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // A success body is parsed into OpenBillSuccessBean, and its totals feed
                        // the dialog. A null parse shows nothing.
                        OpenBillSuccessBean bean = JsonUtils.parseObject(ApiUtils.getDataObject(data).toString(), OpenBillSuccessBean.class);
                        if (bean != null)
                            showSuccessDialog(bean);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (code == 1)
                            ApiUtils.logout(OpenBillActivity.this);
                        ToastUtils.showToast(message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObject);
    }

    /**
     * The prices are set before the dialog is shown. Confirm finishes with result code 9 for the
     * caller. Cancel starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any
     * activities above an existing MainActivity in the task, and then finishes this screen.
     */
    private void showSuccessDialog(OpenBillSuccessBean bean) {
        OpenBillDialog dialog = new OpenBillDialog(this);
        dialog.setPrices(bean.getTotalPrice(),bean.getTotalDiscount(),bean.getFinalPrice());
        dialog.show();
        dialog.setListener(new OpenBillDialog.OpenBillListener() {
            @Override
            public void onConfirm() {
                setResult(9);
                finish();
            }

            @Override
            public void onCancel() {
                Intent intent = new Intent(OpenBillActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Makes the field focusable in touch mode, shows the cursor, takes focus and opens the soft
     * keyboard.
     */
    private void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        editText.requestFocus();
        UiUtils.showKeyboard(this, editText);
    }

    /*
    * 查询折扣
    * */
    private void requestMemberInfo() {
        if (!checkNetwork()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MemberPhone", phoneInput.getText().toString().trim());
            jsonObject.put("CardNo", memberCardInput.getText().toString().trim());
            jsonObject.put("token", UserPrefs.getToken(this));
            jsonObject.put("Version", "and"+MApplication.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("OpenBillActivity","requestDiscount ===jsonObj="+jsonObject.toString());
        HttpClient.post("https://api.shop.example/api/di/GetMemberInfo", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("OpenBillActivity","requestDiscount ===response="+response.toString());
                ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                    @Override
                    public void onSuccess(String data) {
                        DiscountBean bean = JsonUtils.parseObject(ApiUtils.getDataObject(data).toString(), DiscountBean.class);
                        if (bean != null) {
                            applyDiscounts(bean.getMemberDicount(), bean.getMemberVouchers());
                            fillMemberInfo(bean);
                            List<DiscountBean.MemberlabelsBean> memberlabels = bean.getMemberlabels();
                            if (memberlabels != null && memberlabels.size()>0){
                                showMemberLabels(memberlabels);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (code == 1)
                            ApiUtils.logout(OpenBillActivity.this);
                        ToastUtils.showToast(message);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
            }
        }, jsonObject);

    }

    /**
     * Phone and card are filled only when the user left them empty, so typed values are kept.
     * Name, birthday and remark are always overwritten. Gender changes only for 1 or 2 and
     * otherwise keeps its current value. The setSelection calls read each string's length, so the
     * phone, name, card and remark values used here must not be null.
     */
    private void fillMemberInfo(DiscountBean bean) {
        String phone = bean.getPhone();
        if (TextUtils.isEmpty(phoneInput.getText().toString())){
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
        String memberName = bean.getRealName();
        clientNameInput.setText(memberName);
        clientNameInput.setSelection(memberName.length());
        int sex = bean.getGender();
        if (sex == 1){
            gender = 1;
            boyGenderIcon.setBackground(getResources().getDrawable(R.mipmap.selected_icon));
            girlGenderIcon.setBackground(getResources().getDrawable(R.mipmap.unselected_icon));
        }else if(sex == 2){
            gender = 2;
            boyGenderIcon.setBackground(getResources().getDrawable(R.mipmap.unselected_icon));
            girlGenderIcon.setBackground(getResources().getDrawable(R.mipmap.selected_icon));
        }
        birthdayView.setText(bean.getBirthDay());
        String cardNo = bean.getVIPCardNum();
        if (TextUtils.isEmpty(memberCardInput.getText().toString())){
            memberCardInput.setText(cardNo);
            memberCardInput.setSelection(cardNo.length());
        }
        String remark = bean.getRemark();
        memberRemarkInput.setText(remark);
        memberRemarkInput.setSelection(remark.length());
    }

    /**
     * Replaces the stored labels, refreshes the dialog, and joins the pre-checked labels (IsCheck
     * == 1). Names are joined with a full-width comma and ids with ",". For labels with ids 3
     * (checked), 5 (unchecked) and 8 (checked), memberLabelIds becomes "3,8".
     */
    private void showMemberLabels(List<DiscountBean.MemberlabelsBean> labels) {
        if (memberLabels.size() != 0)
            memberLabels.clear();
        memberLabels.addAll(labels);
        initMemberLabelDialog();
        String memberLabelName = "";
        memberLabelIds = "";
        for (int i = 0; i<memberLabels.size();i++){
            if (memberLabels.get(i).getIsCheck() == 1){
                if (!memberLabelIds.isEmpty()){
                    memberLabelName +="，";
                    memberLabelIds += ",";
                }
                memberLabelName +=memberLabels.get(i).getMtag_name();
                memberLabelIds += memberLabels.get(i).getId();
            }

        }
        memberLabelView.setText(memberLabelName);
    }

    /*
    * 是否可用折扣
    * */
    private void applyDiscounts(List<DiscountBean.MemberDicountBean> memberDicount, List<DiscountBean.MemberVouchersBean> memberVouchers) {
        if (goodsContainer.getChildCount() == 0)
            return;
        for (int i = 0;i<goodsContainer.getChildCount();i++){
            GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
            // Every coupon label goes back to the default text because all earlier selections are
            // cleared just below.
            infoView.setDiscountName(getResources().getString(R.string.home_open_bill_use_discount_coupon));
        }
            if (vouchers.size() != 0)
                vouchers.clear();
            vouchers.addAll(memberVouchers);

            if (allVouchers.size() !=0)
                allVouchers.clear();
            allVouchers.addAll(memberVouchers);

            if (selectedVouchers != null && selectedVouchers.size()>0)
                selectedVouchers.clear();

            if (discountSelectedMap != null)
                discountSelectedMap.clear();
            if (memberDiscountMap != null)
                memberDiscountMap.clear();
            if (voucherMap != null)
                voucherMap.clear();
            selectedVouchers.clear();
            memberDiscounts.clear();
            // Nulled before initDiscountDialog so that a fresh dialog is built with the new voucher
            // lists.
            discountDialog = null;

            initDiscountDialog();
            // The dialog's voucher section is shown only when the member has at least one voucher.
            if (memberVouchers.size() == 0)
                discountDialog.setDiscountCouponVisible(false);
            else
                discountDialog.setDiscountCouponVisible(true);

            if (memberDicount.size() !=0)
                memberDiscounts.clear();
            memberDiscounts.addAll(memberDicount);
            // With no discount rules, the dialog's member-discount section is hidden. Coupon
            // clicks also set its visibility per row.
            if (memberDiscounts.size() == 0){
                if (discountDialog != null){
                    discountDialog.setMemberDiscountVisible(false);
                }
            }
            updateDiscountCouponVisibility();

            if (memberDicount.size() == 0 && memberVouchers.size() == 0)
                for (int i= 0;i<goodsContainer.getChildCount();i++){
                    GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                    infoView.setDiscountCouponVisible(false);
                }
    }

    //会员有权益就显示券
    private void updateDiscountCouponVisibility() {
        if (memberDiscounts.size() == 0&&vouchers.size() == 0){
            for (int i= 0;i<goodsContainer.getChildCount();i++){
                GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                infoView.setDiscountCouponVisible(false);
            }
        }else{
            for (int i= 0;i<goodsContainer.getChildCount();i++){
                GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                infoView.setDiscountCouponVisible(true);
            }
        }
    }

    /*
    * 初始化会员标签弹窗
    * */
    private void initMemberLabelDialog() {
        if (memberLabelDialog == null) {
            memberLabelDialog = new LabelChooseDialog(OpenBillActivity.this);
        }
        memberLabelDialog.setLabels(memberLabels);
        memberLabelDialog.setListener(new LabelChooseDialog.LabelSelectListener() {
            @Override
            public void onConfirm(List<DiscountBean.MemberlabelsBean> labels) {
                String memberLabelName = "";
                memberLabelIds = "";
                for (int i =0;i<labels.size();i++){
                    if (i!=labels.size()-1){
                        memberLabelName +=labels.get(i).getMtag_name()+"，";
                        memberLabelIds += labels.get(i).getId()+",";
                    }else{
                        memberLabelName +=labels.get(i).getMtag_name();
                        memberLabelIds += labels.get(i).getId();
                    }
                }
                memberLabelView.setText(memberLabelName);
            }
        });
    }

    /*
    * 检查网络是否可用
    * */
    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.net_error));
            return false;
        }
        return true;
    }

    /**
     * Sends the SN input text, which may be empty, with the current store and branch. A parsed
     * bean goes through addGoodsItem. When parsing yields null, the empty-state layout is shown in
     * place of the list.
     */
    private void searchImei() {
        if (!checkNetwork()) {
            return;
        }
        UiUtils.hideKeyboard(OpenBillActivity.this, imeiInput);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SNCode", imeiInput.getText().toString().trim());
                jsonObject.put("token", UserPrefs.getToken(OpenBillActivity.this));
                jsonObject.put("StoreId", storeId);
                jsonObject.put("BranchId", branchId);
                jsonObject.put("token", UserPrefs.getToken(OpenBillActivity.this));
                jsonObject.put("Version", "and"+MApplication.appVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.debug("OpenBillActivity","requestImei ===jsonObj="+jsonObject.toString());
            HttpClient.post("https://api.shop.example/api/Retail/SNCodeChecking", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.debug("OpenBillActivity","requestImei ===response="+response.toString());
                    ApiUtils.handleResponse(response.toString(), new JsonCallback() {
                        @Override
                        public void onSuccess(String data) {
                            ImeiBean bean = JsonUtils.parseObject(ApiUtils.getDataObject(data).toString(), ImeiBean.class);
                            if (bean!=null){
                                addGoodsItem(bean);
                                noGoodsLayout.setVisibility(View.GONE);
                                goodsScrollView.setVisibility(View.VISIBLE);
                            }else{
                                noGoodsLayout.setVisibility(View.VISIBLE);
                                goodsScrollView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            if (code == 1)
                                ApiUtils.logout(OpenBillActivity.this);
                            ToastUtils.showToast(message);
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.showToast(getResources().getString(R.string.data_error_tip));
                }
            }, jsonObject);
    }

    /**
     * Three cases are checked in order. First, an SN code that matches any row is rejected with a
     * toast. Second, a bean with an SN code is attached to the first row for the same product id
     * that requires an IMEI (HaveImei == 1) but has none yet. Third, anything else becomes a new
     * row. Example: a row with id 42, HaveImei 1 and an empty SN, followed by a search that
     * returns id 42 with SN "X", sets X on that row and adds no row.
     */
    private void addGoodsItem(ImeiBean bean) {
        if (goodsContainer.getChildCount()>0){
            for (int i= 0;i<goodsContainer.getChildCount();i++){
                GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                String snCode = infoView.getGoodsInfo().getSNCode();
                if (!TextUtils.isEmpty(snCode) && snCode.equals(bean.getSNCode())){
                    ToastUtils.showToast("商品已添加");
                    return;
                }
            }
        }

        if (goodsContainer.getChildCount()>0 && !TextUtils.isEmpty(bean.getSNCode())){
            for (int i= 0;i<goodsContainer.getChildCount();i++){
                GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                ImeiBean existBean = infoView.getGoodsInfo();
                if (existBean.getHaveImei() == 1 && TextUtils.isEmpty(existBean.getSNCode()) && existBean.getId()==bean.getId()){
                    existBean.setSNCode(bean.getSNCode());
                    infoView.setImeiVisible(bean.getSNCode());
                    return;
                }
            }
        }

        // A new row gets the next itemId and starts with its coupon entry hidden.
        // updateDiscountCouponVisibility then matches it to the current member's benefits, and the
        // totals are refreshed.
        itemIdCounter++;
        bean.setItemId(itemIdCounter);
        GoodsInfoView goodsInfoView = new GoodsInfoView(this);
        goodsInfoView.setDiscountCouponVisible(false);
        goodsInfoView.setGoodsInfo(bean);
        goodsContainer.addView(goodsInfoView);
        updateDiscountCouponVisibility();
        refreshTotal();
        setGoodsItemListener(goodsInfoView);
    }

    /**
     * Wires a row's coupon, delete and count-change events to the shared screen state.
     */
    private void setGoodsItemListener(GoodsInfoView goodsInfoView) {
        goodsInfoView.setGoodsInfoListener(new GoodsInfoView.GoodsInfoListener() {
            // Works only when a dialog exists, which means a lookup has run while rows were
            // present. The rules are scanned for one whose CateId equals the row's CategoryId. The
            // first match shows its rate, sets its checkbox from discountSelectedMap (false when
            // there is no entry) and stops the loop; each non-match hides the section. With rules
            // for categories 3 and 7 and a row in category 7, the first rule hides the section and
            // the second shows it.
            @Override
            public void onDiscountCouponClick(ImeiBean bean) {//点击了折扣券
                //弹窗展示数据
                if (discountDialog !=null){
                    discountDialog.setSelectedItemId(bean.getItemId());

                    for (int i = 0; i<goodsContainer.getChildCount();i++){
                        GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                        if (bean.getItemId() == infoView.getGoodsInfo().getItemId()){
                            if (memberDiscounts != null && memberDiscounts.size() != 0){
                                for (int j = 0;j<memberDiscounts.size();j++){
                                    DiscountBean.MemberDicountBean memberDicountBean = memberDiscounts.get(j);
                                    discountDialog.setMemberDiscounts(memberDiscounts);
                                    discountDialog.setImeiInfo(bean);
                                    if (memberDicountBean.getCateId() == bean.getCategoryId()){
                                        discountDialog.setMemberDiscountVisible(true);
                                        discountDialog.setMemberDiscountRate(memberDicountBean.getCateName(),memberDicountBean.getDiscount());
                                        discountDialog.setSelectedMemberDiscount(memberDicountBean);
                                        if (discountSelectedMap != null && discountSelectedMap.get(bean.getItemId())!=null){
                                            Boolean isSelected = discountSelectedMap.get(bean.getItemId());
                                            discountDialog.setMemberDiscountChecked(isSelected);
                                        }else{
                                            discountDialog.setMemberDiscountChecked(false);
                                        }
                                        break;
                                    }else{
                                        discountDialog.setMemberDiscountVisible(false);
                                    }
                                }
                            }else{
                                discountDialog.setMemberDiscountVisible(false);
                            }
                        }
                    }

                    // Rebuilds what the dialog offers for this row. selectedVouchers is refilled
                    // with the row's saved vouchers, and any of them missing from the pool are put
                    // back at index j. Vouchers saved for other rows are removed from the pool by
                    // VoucherNum. Example: pool {A, B, C} with row 1 holding B; clicking row 2
                    // offers {A, C}, and clicking row 1 puts B back if it is missing.
                    if (voucherMap != null){//先去除商品原有选中的代金券
                        for (int i= 0;i<goodsContainer.getChildCount();i++){
                            GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                            if (bean.getItemId() == infoView.getGoodsInfo().getItemId()){
                                if (selectedVouchers.size() > 0)
                                    selectedVouchers.clear();
                                for (Map.Entry<Integer,List<DiscountBean.MemberVouchersBean>> entry : voucherMap.entrySet()){
                                    List<DiscountBean.MemberVouchersBean> voucherList = entry.getValue();
                                    if (entry.getKey() == bean.getItemId()){
                                        //新建数组选中记录之前所选
                                        for (int j = 0 ; j<voucherList.size();j++){
                                            DiscountBean.MemberVouchersBean memberVouchersBean = voucherList.get(j);
                                            selectedVouchers.add(memberVouchersBean);
                                            if (!allVouchers.contains(memberVouchersBean)){
                                                allVouchers.add(j,memberVouchersBean);
                                            }
                                        }
                                    }else{
                                        for (int j = 0 ; j<voucherList.size();j++){
                                            for (int k = 0 ; k<allVouchers.size();k++){
                                                if (allVouchers.get(k).getVoucherNum().equals(voucherList.get(j).getVoucherNum()))
                                                    allVouchers.remove(k);
                                            }
                                        }
                                        selectedDiscountAmount = "0.00";
                                    }
                                }
                                Logger.debug("OpenBillActivity","onDiscountClick: ====size=" + selectedVouchers.size());
                                discountDialog.setVoucherData(allVouchers,selectedVouchers);
                            }
                        }
                    }else{
                        discountDialog.setVoucherData(vouchers,selectedVouchers);
                        discountDialog.setUsedMoney("0.00");
                    }
                    discountDialog.show();
                }
            }

            @Override
            public void onGoodsDelete(ImeiBean bean) {
                //实现删除
                for (int i = 0 ; i<goodsContainer.getChildCount();i++){
                    GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
                    if (infoView.getGoodsInfo().getItemId() == bean.getItemId()){
                        goodsContainer.removeViewAt(i);
                        //商品删除选中的代金券在allVouchers中恢复
                        if (voucherMap != null){
                            List<DiscountBean.MemberVouchersBean> voucherList = voucherMap.get(bean.getItemId());
                            if (voucherList != null && voucherList.size() > 0)
                                for (DiscountBean.MemberVouchersBean voucher : voucherList) {
                                    if (!allVouchers.contains(voucher))
                                        allVouchers.add(voucher);
                                }
                            voucherMap.remove(bean.getItemId());
                        }
                        if (goodsContainer.getChildCount() == 0){
                            noGoodsLayout.setVisibility(View.VISIBLE);
                            goodsScrollView.setVisibility(View.GONE);
                            phoneInput.setText("");
                            clientNameInput.setText("");
                            birthdayView.setText("");
                            memberLabelView.setText("");
                            // Setting this to null keeps MemberLabels out of the next submit, as
                            // noted in submitOrder.
                            memberLabelIds = null;
                            memberCardInput.setText("");
                            memberRemarkInput.setText("");
                            prepayInput.setText("");
                            invoiceHeaderInput.setText("");
                            invoicePeopleInput.setText("");
                            vouchers.clear();
                            memberDiscounts.clear();
                        }
                    }
                }
                // When rows remain, the totals are recomputed. With none, the amount shows 0.00,
                // the count shows 0 and the submit button gets the inactive colour.
                if (goodsContainer.getChildCount()>0){
                    refreshTotal();
                }else{
                    realMoneyView.setText(UiUtils.formatPrice(0F));
                    submitButton.setText(getResources().getString(R.string.home_open_bill_submit_num,"0"));
                    submitButton.setBackgroundColor(getResources().getColor(R.color.main_color_enable));
                }

                updateDiscountCouponVisibility();
            }

            @Override
            public void onCountChanged() {
                refreshTotal();
            }
        });
    }

    /**
     * Sums price × count over all rows. For example, 99.50 × 2 plus 10 × 1 gives totalPrice 209.0
     * and totalCount 3. A price that does not parse, such as ".", counts as 0.
     */
    private void refreshTotal() {
        totalPrice = 0;
        totalCount = 0;
        for (int i = 0;i<goodsContainer.getChildCount();i++){
            GoodsInfoView infoView = (GoodsInfoView)goodsContainer.getChildAt(i);
            float price;
            try {
                price = Float.parseFloat(infoView.getPrice());
            } catch (NumberFormatException e) {
                price = 0F;
            }
            totalCount+=infoView.getCount();
            totalPrice+= price*infoView.getCount();
        }
        // While prepay is on, only the item count on the button is updated here and the displayed
        // amount keeps the prepay value.
        if (!prepayEnabled)
            realMoneyView.setText(UiUtils.formatPrice(totalPrice));

        submitButton.setText(getResources().getString(R.string.home_open_bill_submit_num,""+totalCount));
        if (totalCount>0)
            submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));

    }

    /*
    * 扫码相机权限检查
    * */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ToastUtils.showToast("请开启相机授权");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            } else {
                //表示已经授权
                openScanner();
            }
        } else {
            //表示小于6.0的手机安装的时候已经授权
            openScanner();
        }
    }

    /**
     * Handles only request code 1 with a non-empty result. A grant opens the scanner. A denial for
     * which the system no longer offers a rationale means the user must enable the permission in
     * settings, so a toast says so. A denial that still has a rationale does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with no results and does nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功
                openScanner();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                    ToastUtils.showToast("相机权限已被禁止,请手动打开权限");
            }
        }
    }
}
