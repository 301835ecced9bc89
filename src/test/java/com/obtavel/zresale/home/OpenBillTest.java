/*
 * Robolectric end-to-end tests of the open-bill screen, each run against a stub API server that
 * setUp starts and tearDown stops. Most tests go through openSale, which signs in, taps the home
 * menu card and opens OpenBillActivity from the captured intent; the preview-order test opens it
 * with its own intent instead. Helpers such as addSerial, lookUp and submit type into views,
 * click, then idle the main looper until rows, toasts or dialogs change. The stub's in-memory
 * Orders array is read afterwards to check what was sent. open() replaces billController each
 * time, and the web and scanner tests pause and resume it by hand because the bill page is covered
 * by another activity.
 */
package com.obtavel.zresale.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.audit.DiscountDialog;
import com.obtavel.zresale.home.audit.GoodsInfoView;
import com.obtavel.zresale.home.model.DiscountBean;
import com.obtavel.zresale.home.qrcode.ui.CaptureActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.MemoryCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 开单：从首页菜单进入开单页，对着替身服务器走完商品、会员、提交、网页选货/扫码、预开单补单。
 */
@RunWith(RobolectricTestRunner.class)
public class OpenBillTest {

    /**
     * Product names used both in the JSON handed to the web bridge's addGoods and in the row texts
     * and submitted details asserted afterwards.
     */
    private static final String IPHONE = "苹果 iPhone 15 128G 黑色";
    private static final String CHARGER = "20W USB-C 快充充电器";

    /**
     * A fresh stub is started for each test; its data() JSON is live, so tests add labels to it or
     * read Orders straight from it.
     */
    private ApiServer server;
    private MainActivity main;
    /**
     * Controller of the most recently opened bill page. open() replaces it, so pause and resume
     * act on the last bill opened, which is what the scanner helpers rely on.
     */
    private ActivityController<OpenBillActivity> billController;
    /** 首页为开单发出的 intent（请求码 8） */
    private Intent saleIntent;
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back after goodsBySerial switches to German.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(null);
        // Removing both cache keys stops a scan result or web-picked goods left by an earlier test
        // from being applied when a bill page resumes.
        MemoryCache.remove("ScanText", "Add_Goods_Info");
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the default locale so the German setting cannot leak into later tests that
        // format amounts.
        Locale.setDefault(locale);
    }

    /** 商品：张三先选门店；串码成行，重复、他店串码被拒；改价、加减、长按删除时合计和件数跟着变 */
    @Test
    public void goodsBySerial() throws Exception {
        // The store name picks a row in the store dialog that openSale handles when a branch is
        // passed.
        OpenBillActivity bill = openSale("zhangsan", "123456", "西单店");
        // 金额总用小数点，与系统语言无关
        Locale.setDefault(Locale.GERMANY);
        addSerial(bill, "356789012345674");
        assertEquals(Arrays.asList("华为 Mate 60 Pro 512G 雅川青", "串号：356789012345674", "6999.00", "－", "1", "＋"),
                AppTestSupport.texts(row(bill, 0)));
        // The serial row's plus button is disabled, so its quantity cannot go above 1.
        assertFalse(row(bill, 0).findViewById(R.id.tv_plus).isEnabled());
        assertTotal(bill, "6999.00", 1);

        // The same serial a second time is refused with a toast and adds no row.
        addSerial(bill, "356789012345674");
        assertEquals("商品已添加", ShadowToast.getTextOfLatestToast());
        // 该串码在中关村店（另一分店）的库存里：服务器拒绝，提示原样显示
        addSerial(bill, "356789012345673");
        assertEquals("本店库存中没有该串码：356789012345673", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(bill).getChildCount());

        // Adds a row priced 299.00 each: 6999.00 + 299.00 = 7298.00 over 2 pieces.
        addSerial(bill, "6901234567891");
        GoodsInfoView earphones = row(bill, 1);
        assertTotal(bill, "7298.00", 2);
        // Two plus clicks bring this row to 3: 6999.00 + 3 × 299.00 = 7896.00, and 4 pieces in
        // all.
        earphones.findViewById(R.id.tv_plus).performClick();
        earphones.findViewById(R.id.tv_plus).performClick();
        assertTotal(bill, "7896.00", 4);
        // One minus: 6999.00 + 2 × 299.00 = 7597.00, 3 pieces.
        earphones.findViewById(R.id.tv_minus).performClick();
        assertTotal(bill, "7597.00", 3);
        // 输入 ".5" 的第一个键：不成数的价格按 0 计
        ((TextView) earphones.findViewById(R.id.ed_price)).setText(".");
        // A price of 0 × 2 leaves only the first row's 6999.00, while the piece count stays 3
        // because quantity is untouched.
        assertTotal(bill, "6999.00", 3);
        ((TextView) earphones.findViewById(R.id.ed_price)).setText("250");
        // 250 × 2 = 500.00, plus 6999.00 gives 7499.00.
        assertTotal(bill, "7499.00", 3);

        // Deleting the serial row leaves the two pieces at 250.00, so 500.00 over 2.
        deleteRow(row(bill, 0));
        assertEquals(1, rows(bill).getChildCount());
        assertTotal(bill, "500.00", 2);
        deleteRow(row(bill, 0));
        assertEquals(0, rows(bill).getChildCount());
        // With no rows left the total reads 0.00 with 0 pieces, and the empty-goods placeholder
        // shows again.
        assertTotal(bill, "0.00", 0);
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rl_open_bill_no_goods).getVisibility());
    }

    /**
     * 会员：手机号查会员填满资料和标签；优惠券弹窗按分类给会员折扣、代金券可多选且一行用过的不再给别行；
     * 标签、生日、预付（最多两位小数）、发票；提交后服务器按这些算出的优惠显示在结果弹窗
     */
    @Test
    public void memberCouponsAndExtras() throws Exception {
        // No branch is passed, so openSale skips the store dialog.
        OpenBillActivity bill = openSale("lisi", "654321", null);
        addSerial(bill, "356789012345671");
        addSerial(bill, "6901234567891");

        // Typing a full phone number is enough to start the member lookup; lookUp only waits for
        // the name field to fill.
        lookUp(bill, "13800138000");
        assertEquals("王芳", text(bill, R.id.ed_input_client));
        assertEquals("VIP0001", text(bill, R.id.ed_input_member_card));
        assertEquals("1990-05-20", text(bill, R.id.tv_input_birthday));
        assertEquals("喜欢华为产品", text(bill, R.id.ed_input_member_remark));
        assertEquals("高端客户，老客户", text(bill, R.id.tv_input_member_label));
        TextView iphoneCoupon = row(bill, 0).findViewById(R.id.tv_use_discount_coupon);
        TextView earphoneCoupon = row(bill, 1).findViewById(R.id.tv_use_discount_coupon);
        // Once a member is loaded, each goods row shows its coupon link.
        assertEquals(View.VISIBLE, iphoneCoupon.getVisibility());
        assertEquals("使用优惠券", earphoneCoupon.getText().toString());

        // 苹果手机：会员 9 折 + 两张代金券
        Dialog coupons = openCoupons(iphoneCoupon);
        assertEquals("苹果打9折", text(coupons, R.id.tv_member_discount_title_b));
        RecyclerView vouchers = coupons.findViewById(R.id.rv_discount_list);
        assertEquals(Arrays.asList("[50元]", "[20元]"), voucherTexts(vouchers));
        // Both vouchers and the member-discount entry are picked; the used-amount line counts only
        // the vouchers, 50 + 20 = 70.00.
        vouchers.getChildAt(0).performClick();
        vouchers.getChildAt(1).performClick();
        coupons.findViewById(R.id.rl_member_discount_parent).performClick();
        assertEquals("已选优惠：70.00元", text(coupons, R.id.tv_discount_used_money));
        coupons.findViewById(R.id.tv_confirm).performClick();
        // The link text sums up both choices made in the dialog.
        assertEquals("会员9折，代金券70.00元", iphoneCoupon.getText().toString());

        // 耳机：券已被手机用掉，只剩会员 8 折
        coupons = openCoupons(earphoneCoupon);
        assertEquals("蓝牙耳机打8折", text(coupons, R.id.tv_member_discount_title_b));
        // The voucher list is empty because both vouchers are already taken by the first row.
        assertEquals(0, ((RecyclerView) coupons.findViewById(R.id.rv_discount_list)).getChildCount());
        coupons.findViewById(R.id.rl_member_discount_parent).performClick();
        coupons.findViewById(R.id.tv_confirm).performClick();
        assertEquals("会员8折", earphoneCoupon.getText().toString());

        // The label dialog has four entries; clicking the first child of the second entry adds a
        // third label after the two filled in by the lookup.
        bill.findViewById(R.id.tv_input_member_label).performClick();
        Dialog labels = ShadowDialog.getLatestDialog();
        ViewGroup group = labels.findViewById(R.id.myViewGroup);
        assertEquals(4, group.getChildCount());
        ((ViewGroup) group.getChildAt(1)).getChildAt(0).performClick();
        labels.findViewById(R.id.btn_confirm).performClick();
        assertEquals("高端客户，老客户，学生", text(bill, R.id.tv_input_member_label));

        // 生日选择器停在已有的生日上，直接确定日期不变
        bill.findViewById(R.id.tv_input_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.tv_picker_confirm).performClick();
        assertEquals("1990-05-20", text(bill, R.id.tv_input_birthday));

        // Turning prepay on makes the bottom amount show the prepayment, which starts at 0.00.
        bill.findViewById(R.id.prepay_switch).performClick();
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rl_prepay_hint).getVisibility());
        assertEquals("预付款：", text(bill, R.id.tv_price_title));
        assertEquals("0.00", text(bill, R.id.tv_real_money));
        ((TextView) bill.findViewById(R.id.ed_input_prepay)).setText("500.456");
        // Input is cut to two decimals, not rounded: 500.456 becomes 500.45 rather than 500.46,
        // and the bottom amount follows the field.
        assertEquals("500.45", text(bill, R.id.ed_input_prepay));
        assertEquals("500.45", text(bill, R.id.tv_real_money));

        // Turning the invoice on reveals the header and tax-number fields, whose values are
        // checked in the stored order below.
        bill.findViewById(R.id.invoice_switch).performClick();
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rl_invoice_hint).getVisibility());
        ((TextView) bill.findViewById(R.id.ed_input_invoice_header)).setText("北京某科技有限公司");
        ((TextView) bill.findViewById(R.id.ed_input_invoice_people)).setText("91110108MA01234567");

        // Totals come from the server: 5999.00 + 299.00 = 6298.00; 10% of 5999.00 is 599.90 and
        // 20% of 299.00 is 59.80, so 599.90 + 70.00 + 59.80 = 729.70 off and 6298.00 − 729.70 =
        // 5568.30 to pay.
        Dialog result = submit(bill);
        // 6298 元，手机优惠 599.90 + 70，耳机优惠 59.80
        assertEquals(Arrays.asList("¥6298.00", "-¥729.70", "¥5568.30"), prices(result));
        // The stored order carries the looked-up member data, three label ids, the truncated
        // prepayment and both invoice fields.
        assertEquals(Arrays.asList("13800138000", "VIP0001", "王芳", "1990-05-20", "2", "1,3,2", "喜欢华为产品",
                "500.45", "北京某科技有限公司", "91110108MA01234567"), fields(lastOrder(), "MemberPhone", "CardNo",
                "MemberName", "BirthDay", "Gender", "MemberLabels", "Description", "DepositMoney", "ReceiptTitle", "TaxNum"));
    }

    /** 会员查询的其它入口和出错：刷新图标、卡号查、查无此人；不选券确认后改手机号清掉会员 */
    @Test
    public void memberLookupPathsAndClearing() throws Exception {
        // Thirteen extra labels, ids 10 to 22, make the label dialog long enough to need several
        // lines, which the layout check further down depends on.
        JSONArray labels = server.data().getJSONArray("Labels");
        for (int i = 0; i < 13; i++) {
            JSONObject label = new JSONObject(true);
            label.put("Id", 10 + i);
            label.put("mtag_name", "标签" + i);
            labels.add(label);
        }
        OpenBillActivity bill = openSale("lisi", "654321", null);
        addSerial(bill, "6901234567890");

        // Both refresh icons check locally first: an empty phone and an empty card number are each
        // refused with a toast.
        bill.findViewById(R.id.ll_phone_refresh_page).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        bill.findViewById(R.id.ll_card_refresh_page).performClick();
        assertEquals("请输入会员卡号", ShadowToast.getTextOfLatestToast());
        // Counting toasts before typing lets the wait below catch the not-found toast from the
        // automatic lookup.
        int toasts = ShadowToast.shownToastCount();
        ((TextView) bill.findViewById(R.id.ed_input_phone)).setText("13600000000");
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        assertEquals("未找到该会员", ShadowToast.getTextOfLatestToast());

        ((TextView) bill.findViewById(R.id.ed_input_phone)).setText("");
        ((TextView) bill.findViewById(R.id.ed_input_member_card)).setText("VIP0002");
        // The phone was cleared just before, so this lookup goes by card number alone.
        bill.findViewById(R.id.ll_card_refresh_page).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "刘洋".equals(text(bill, R.id.ed_input_client)), 5000));
        assertEquals("13912345678", text(bill, R.id.ed_input_phone));
        assertEquals("1985-11-02", text(bill, R.id.tv_input_birthday));
        // 卡号查到后填入的手机号会再查一次；标签不因再查而重复
        AppTestSupport.idleFor(1000);
        // The label dialog should list the member's labels once, as the text checked after confirm
        // shows.
        bill.findViewById(R.id.tv_input_member_label).performClick();
        AppTestSupport.idleFor(100);
        // 标签按行排开，每个都在标签区的高度之内
        ViewGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.myViewGroup);
        // Each label's bottom edge must lie within the group's height, so the many labels wrap
        // onto lines the measured group covers.
        for (int i = 0; i < group.getChildCount(); i++) {
            assertTrue(group.getChildAt(i).getBottom() <= group.getHeight());
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("学生", text(bill, R.id.tv_input_member_label));

        // 充电器不在刘洋的折扣分类里：只有代金券；不选券直接确定
        TextView coupon = row(bill, 0).findViewById(R.id.tv_use_discount_coupon);
        Dialog coupons = openCoupons(coupon);
        // For this row the member-discount entry is hidden and one voucher is offered; confirming
        // with nothing picked leaves the link text as it was.
        assertEquals(View.GONE, coupons.findViewById(R.id.rl_member_discount_parent).getVisibility());
        assertEquals(Arrays.asList("[100元]"), voucherTexts(coupons.findViewById(R.id.rv_discount_list)));
        coupons.findViewById(R.id.tv_confirm).performClick();
        assertEquals("使用优惠券", coupon.getText().toString());

        ((TextView) bill.findViewById(R.id.ed_input_phone)).setText("1391234567");
        // A ten-digit phone no longer identifies the member, so name, card and birthday are
        // cleared and the row's coupon link is hidden.
        assertEquals("", text(bill, R.id.ed_input_client));
        assertEquals("", text(bill, R.id.ed_input_member_card));
        assertEquals("", text(bill, R.id.tv_input_birthday));
        assertEquals(View.GONE, coupon.getVisibility());

        ((TextView) bill.findViewById(R.id.ed_input_phone)).setText("13912345678");
        // Typing the full number again and tapping refresh brings back the member and the coupon
        // link.
        bill.findViewById(R.id.ll_phone_refresh_page).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "刘洋".equals(text(bill, R.id.ed_input_client))
                && coupon.getVisibility() == View.VISIBLE, 5000));

        // 用了券的一行删掉后，券回到下一行的弹窗里，只给一次
        addSerial(bill, "6901234567891");
        // The voucher is picked on the first row and that row is then deleted; it must appear once
        // in the new first row's dialog, neither lost nor doubled.
        coupons = openCoupons(coupon);
        ((RecyclerView) coupons.findViewById(R.id.rv_discount_list)).getChildAt(0).performClick();
        coupons.findViewById(R.id.tv_confirm).performClick();
        deleteRow(row(bill, 0));
        coupons = openCoupons(row(bill, 0).findViewById(R.id.tv_use_discount_coupon));
        assertEquals(Arrays.asList("[100元]"), voucherTexts(coupons.findViewById(R.id.rv_discount_list)));

        // 删掉最后一行清空会员后，下一单不带上一位会员的标签
        coupons.dismiss();
        // Deleting the last row clears the member, so the next submitted order carries an empty
        // label list.
        deleteRow(row(bill, 0));
        addSerial(bill, "6901234567890");
        submit(bill);
        assertEquals("", lastOrder().getString("MemberLabels"));
    }

    /** 代金券：别的行重绘时已选的券不丢也不重复；重开时已选的照旧计入，改选后金额跟着变 */
    @Test
    public void couponPicksKeptOnRedrawAndReopen() throws Exception {
        OpenBillActivity bill = openSale("lisi", "654321", null);
        addSerial(bill, "356789012345671");
        lookUp(bill, "13800138000");
        TextView link = row(bill, 0).findViewById(R.id.tv_use_discount_coupon);

        Dialog coupons = openCoupons(link);
        RecyclerView vouchers = coupons.findViewById(R.id.rv_discount_list);
        vouchers.getChildAt(0).performClick();
        // Rebinding row 1 between the two taps must neither drop the first pick nor count it
        // twice: 50 + 20 = 70.00.
        vouchers.getAdapter().notifyItemChanged(1);
        AppTestSupport.idleFor(100);
        vouchers.getChildAt(1).performClick();
        assertEquals("已选优惠：70.00元", text(coupons, R.id.tv_discount_used_money));
        coupons.findViewById(R.id.tv_confirm).performClick();
        assertEquals("代金券70.00元", link.getText().toString());

        // Reopening shows both vouchers as picked; after a full rebind, tapping the second again
        // unselects it and leaves 50.00.
        coupons = openCoupons(link);
        vouchers = coupons.findViewById(R.id.rv_discount_list);
        vouchers.getAdapter().notifyDataSetChanged();
        AppTestSupport.idleFor(100);
        vouchers.getChildAt(1).performClick();
        assertEquals("已选优惠：50.00元", text(coupons, R.id.tv_discount_used_money));
        coupons.findViewById(R.id.tv_confirm).performClick();
        assertEquals("代金券50.00元", link.getText().toString());

        // 显示过已选券的行视图换给未选的券时不再显示选中
        coupons = openCoupons(link);
        vouchers = coupons.findViewById(R.id.rv_discount_list);
        // The holder showing the picked 50 voucher is bound to position 1, the unpicked 20, and
        // its tick must hide, so a reused view keeps no old selection.
        RecyclerView.ViewHolder picked = vouchers.getChildViewHolder(vouchers.getChildAt(0));
        vouchers.getAdapter().bindViewHolder(picked, 1);
        assertEquals(View.GONE, picked.itemView.findViewById(R.id.iv_selected).getVisibility());
        coupons.dismiss();

        // 带着已选券打开的弹窗，不改就确定，报出的是这些券
        DiscountBean.MemberVouchersBean fifty = new DiscountBean.MemberVouchersBean();
        fifty.setVoucherNum("V20240001");
        fifty.setFaceValue("50");
        DiscountDialog dialog = new DiscountDialog(bill);
        dialog.setSelectedItemId(7);
        dialog.setVoucherData(Arrays.asList(fifty), Arrays.asList(fifty));
        // Array slots let the anonymous listener hand back the used amount and the group for the
        // item id.
        Object[] reported = new Object[2];
        dialog.setOnConfirmListener(new DiscountDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int itemId, HashMap<Integer, List<DiscountBean.MemberVouchersBean>> groups, String used,
                                  boolean isCheck, String discount) {
                reported[0] = used;
                reported[1] = groups.get(itemId);
            }

            @Override
            public void onMemberDiscountChanged(boolean isCheck, int itemId, DiscountBean.MemberDicountBean item) {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("50.00", reported[0]);
        assertEquals(Arrays.asList(fifty), reported[1]);
    }

    /** 提交：无商品不提交；结果弹窗显示服务器算的金额；确定后首页开新单，取消回主界面 */
    @Test
    public void submitThenNextSaleOrHome() throws Exception {
        OpenBillActivity bill = openSale("lisi", "654321", null);
        // An empty bill: submit must add no order on the stub and open no new dialog; the 500 ms
        // idle gives a request time to arrive had one been sent.
        int orders = server.data().getJSONArray("Orders").size();
        Dialog shown = ShadowDialog.getLatestDialog();
        bill.findViewById(R.id.tv_confirm_submit).performClick();
        AppTestSupport.idleFor(500);
        assertEquals(orders, server.data().getJSONArray("Orders").size());
        assertSame(shown, ShadowDialog.getLatestDialog());

        addSerial(bill, "6901234567890");
        addSerial(bill, "356789012345677");
        // The girl button is what sets Gender 2 in the submitted order.
        bill.findViewById(R.id.ll_gender_girl).performClick();
        // 发票开了又关：抬头不提交
        bill.findViewById(R.id.invoice_switch).performClick();
        ((TextView) bill.findViewById(R.id.ed_input_invoice_header)).setText("北京某科技有限公司");
        bill.findViewById(R.id.invoice_switch).performClick();
        Dialog result = submit(bill);
        // No member is set, so there is no discount and the two items' 348.00 is both total and
        // amount due.
        assertEquals(Arrays.asList("¥348.00", "-¥0.00", "¥348.00"), prices(result));
        // Details keep the order in which rows were added: the charger first, then the serial
        // item.
        JSONArray details = lastOrder().getJSONArray("Details");
        assertEquals(CHARGER, details.getJSONObject(0).getString("ProName"));
        assertEquals("356789012345677", details.getJSONObject(1).getString("SNCode"));
        assertEquals(2, lastOrder().getIntValue("Gender"));
        assertEquals("", lastOrder().getString("ReceiptTitle"));

        // Confirm finishes the bill with result 9; giving that result back to the home page for
        // the same intent makes it start another OpenBillActivity with store 1 and branch 11.
        result.findViewById(R.id.btn_confirm).performClick();
        assertTrue(bill.isFinishing());
        assertEquals(9, shadowOf(bill).getResultCode());
        shadowOf(main).receiveResult(saleIntent, 9, null);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OpenBillActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(11, next.intent.getIntExtra("BranchId", 0));
        assertEquals(1, next.intent.getIntExtra("storeId", 0));

        // The new bill starts empty; cancel on its result dialog goes home with CLEAR_TOP, which
        // brings the existing home page to the front and clears what is above it.
        OpenBillActivity fresh = open(next.intent);
        assertEquals(0, rows(fresh).getChildCount());
        addSerial(fresh, "6901234567890");
        submit(fresh).findViewById(R.id.btn_cancel).performClick();
        Intent home = shadowOf(fresh).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(fresh.isFinishing());
        // One order was submitted from each of the two bills.
        assertEquals(orders + 2, server.data().getJSONArray("Orders").size());
    }

    /** 网页选货（addGoods）和扫码（ScanText）走同样的规则：待填串码的行被扫到的串码补上，重复的被拒 */
    @Test
    public void goodsFromWebChoiceAndScanner() throws Exception {
        OpenBillActivity bill = openSale("lisi", "654321", null);
        // The add-goods button opens the web page with a token in its URL; the bill is then paused
        // as it would be under that page.
        bill.findViewById(R.id.tv_add_goods).performClick();
        MyWebActivity web = AppTestSupport.start(shadowOf(bill).getNextStartedActivity());
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith("https://h5.shop.example/#/choice?token="));
        billController.pause();
        // Both items arrive with an empty SNCode; the first has HaveImei 1, so its row waits for a
        // serial that the scan below supplies.
        web.jsBridge.addGoods("[{\"Id\":1,\"Name\":\"" + IPHONE + "\",\"SNCode\":\"\",\"HaveImei\":1,"
                + "\"RetailPrice\":\"5999.00\",\"CategoryId\":111,\"ProType\":1,\"AccountingType\":1},"
                + "{\"Id\":4,\"Name\":\"" + CHARGER + "\",\"SNCode\":\"\",\"HaveImei\":0,"
                + "\"RetailPrice\":\"149.00\",\"CategoryId\":21,\"ProType\":2,\"AccountingType\":2}]");
        AppTestSupport.idleFor(100);
        // The web page finishes after handing over the goods, and the rows appear once the bill
        // resumes.
        assertTrue(web.isFinishing());
        billController.resume();
        assertEquals(2, rows(bill).getChildCount());
        // The first row has no serial line yet, and 5999.00 + 149.00 = 6148.00 over 2 pieces.
        assertEquals(Arrays.asList(IPHONE, "5999.00", "－", "1", "＋"), AppTestSupport.texts(row(bill, 0)));
        assertTotal(bill, "6148.00", 2);

        // 扫码：先要相机权限（授权是系统的事），扫码页逐帧识别；竖屏时横放的条码在帧里是竖的
        bill.findViewById(R.id.tv_scan_bar_code).performClick();
        // Scanning first asks for the camera permission with request code 1; the test grants it
        // and reports the grant itself.
        assertEquals(1, shadowOf(bill).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bill.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = startScanner(bill);
        // An all-zero frame holds no code, so the scanner keeps running.
        capture.onPreviewFrame(new byte[640 * 480 * 3 / 2], Camera.open());
        assertFalse(capture.isFinishing());
        // The Code 128 matrix is 400 wide and 120 high; copying (x, y) to (y, x) gives a 120 × 400
        // upright code, which at (200, 40) spans x 200–320 and y 40–440 inside the 640 × 480
        // frame.
        BitMatrix code = new MultiFormatWriter().encode("356789012345671", BarcodeFormat.CODE_128, 400, 120);
        BitMatrix upright = new BitMatrix(code.getHeight(), code.getWidth());
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    upright.set(y, x);
                }
            }
        }
        scan(bill, capture, frame(upright, 200, 40));
        // The scanned serial fills the pending row instead of adding one, so row count and totals
        // stay the same.
        assertTrue(AppTestSupport.idleUntil(() -> row(bill, 0).findViewById(R.id.tv_imei).getVisibility() == View.VISIBLE, 5000));
        assertEquals("串号：356789012345671", text(row(bill, 0), R.id.tv_imei));
        assertEquals(2, rows(bill).getChildCount());
        assertTotal(bill, "6148.00", 2);

        // 同一串码的二维码再扫一次：已添加
        int toasts = ShadowToast.shownToastCount();
        bill.findViewById(R.id.iv_scan_bar_code).performClick();
        // A 300 × 300 QR code at (170, 90) ends at (470, 390), still inside the frame.
        BitMatrix qr = new MultiFormatWriter().encode("356789012345671", BarcodeFormat.QR_CODE, 300, 300);
        scan(bill, startScanner(bill), frame(qr, 170, 90));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        assertEquals("商品已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(bill).getChildCount());

        // 扫码页按返回：什么也不带回
        bill.findViewById(R.id.iv_scan_bar_code).performClick();
        capture = startScanner(bill);
        // Back finishes the scanner without storing ScanText, so resuming the bill changes
        // nothing.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertNull(MemoryCache.get("ScanText"));
        billController.resume();
        assertEquals(2, rows(bill).getChildCount());
    }

    /**
     * Starts the scanner from the intent the bill just launched and pauses the bill, which that
     * scanner now covers; the caller must resume billController later.
     */
    private CaptureActivity startScanner(OpenBillActivity bill) throws Exception {
        CaptureActivity capture = AppTestSupport.start(shadowOf(bill).getNextStartedActivity());
        billController.pause();
        return capture;
    }

    /** 相机交给扫码页一帧预览，扫码页关闭后回到开单页 */
    private void scan(OpenBillActivity bill, CaptureActivity capture, byte[] frame) {
        // The test hands a frame straight to the preview callback; a decoded frame must finish the
        // scanner, and resuming the bill lets it take in the result while later waits poll for it.
        capture.onPreviewFrame(frame, Camera.open());
        assertTrue(capture.isFinishing());
        billController.resume();
    }

    /** 预开单补单：带 order_code 打开，Preview 填入商品、会员和发票，随后查会员；提交时带上单号 */
    @Test
    public void preOpenedOrderLoadsThroughPreview() throws Exception {
        // Only signs in: this bill is opened from its own intent rather than the home menu, so
        // saleIntent and the store dialog are not used.
        logIn("zhangsan", "123456");
        // 开单记录里“补单”按钮所带的参数
        Intent fix = new Intent(main, OpenBillActivity.class);
        fix.putExtra("order_code", "LS202405200005");
        fix.putExtra("storeId", 1);
        fix.putExtra("BranchId", 11);
        OpenBillActivity bill = open(fix);
        // With an order code the preview section stays hidden and the page loads the order by
        // itself; the member name filling in marks the load as done.
        assertEquals(View.GONE, bill.findViewById(R.id.ll_preview_parent).getVisibility());
        assertTrue(AppTestSupport.idleUntil(() -> "王芳".equals(text(bill, R.id.ed_input_client)), 5000));
        assertEquals(1, rows(bill).getChildCount());
        assertEquals(Arrays.asList("华为 Mate 60 Pro 512G 雅川青", "串号：356789012345673", "6999.00", "－", "1", "＋"),
                AppTestSupport.texts(row(bill, 0)).subList(0, 6));
        assertEquals("13800138000", text(bill, R.id.ed_input_phone));
        assertEquals("VIP0001", text(bill, R.id.ed_input_member_card));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.rl_invoice_hint).getVisibility());
        assertEquals("北京某科技有限公司", text(bill, R.id.ed_input_invoice_header));
        assertEquals("91110108MA01234567", text(bill, R.id.ed_input_invoice_people));
        assertTotal(bill, "6999.00", 1);

        assertEquals(Arrays.asList("¥6999.00", "-¥0.00", "¥6999.00"), prices(submit(bill)));
        // After submit the stub's order with this code is looked up; it must have Status 3 and
        // carry the member name.
        JSONObject order = null;
        for (Object o : server.data().getJSONArray("Orders")) {
            if ("LS202405200005".equals(((JSONObject) o).getString("Code"))) {
                order = (JSONObject) o;
            }
        }
        assertEquals(3, order.getIntValue("Status"));
        assertEquals("王芳", order.getString("MemberName"));
    }

    // ------------------------------------------------------------------ helpers

    private void logIn(String user, String pwd) throws Exception {
        // logInFromStart returns the intent the login screen starts; starting it gives the home
        // page, kept in main for openSale and for result checks.
        main = AppTestSupport.start(AppTestSupport.logInFromStart(user, pwd));
    }

    /** 启动 → 登录 → 首页 → 点“本店开单”（多门店时在弹窗里选 branch）→ 开单页 */
    private OpenBillActivity openSale(String user, String pwd, String branch) throws Exception {
        logIn(user, pwd);
        RecyclerView menus = main.findViewById(R.id.rv_home_function_card);
        // The menu cards bind asynchronously, so the loop below waits until at least one card is
        // laid out.
        assertTrue(AppTestSupport.idleUntil(() -> menus.getChildCount() > 0, 5000));
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (AppTestSupport.texts(menus.getChildAt(i)).contains("本店开单")) {
                menus.getChildAt(i).performClick();
            }
        }
        if (branch != null) {
            Dialog stores = ShadowDialog.getLatestDialog();
            // The 100 ms idle lets the store list lay out its rows before they are searched by
            // text.
            AppTestSupport.idleFor(100);
            RecyclerView list = stores.findViewById(R.id.rv_store_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppTestSupport.texts(list.getChildAt(i)).contains(branch)) {
                    list.getChildAt(i).findViewById(R.id.rl_item).performClick();
                }
            }
            stores.findViewById(R.id.btn_confirm).performClick();
        }
        // Kept so submitThenNextSaleOrHome can give the bill's result back to the home page for
        // this same intent.
        saleIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return open(saleIntent);
    }

    private OpenBillActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are ready to find.
        billController = Robolectric.buildActivity(OpenBillActivity.class, intent).setup();
        return billController.get();
    }

    private static LinearLayout rows(OpenBillActivity bill) {
        return bill.findViewById(R.id.ll_item);
    }

    private static GoodsInfoView row(OpenBillActivity bill, int i) {
        return (GoodsInfoView) rows(bill).getChildAt(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks the bottom amount and the piece count shown on the submit button, e.g. 2 pieces reads
     * 提交(2).
     */
    private static void assertTotal(OpenBillActivity bill, String total, int count) {
        assertEquals(total, text(bill, R.id.tv_real_money));
        assertEquals("提交(" + count + ")", text(bill, R.id.tv_confirm_submit));
    }

    /** 输入串码点“查询”，等到行数变化或弹出提示 */
    private static void addSerial(OpenBillActivity bill, String sn) throws Exception {
        // Counts taken before the click let the wait end on either outcome; a call that changes
        // neither times out after 5 s and fails the test.
        int rowCount = rows(bill).getChildCount();
        int toasts = ShadowToast.shownToastCount();
        ((TextView) bill.findViewById(R.id.ed_input_IMEI)).setText(sn);
        bill.findViewById(R.id.tv_confirm_search).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> rows(bill).getChildCount() != rowCount
                || ShadowToast.shownToastCount() > toasts, 5000));
    }

    /** 输入手机号，等会员资料回来 */
    private static void lookUp(OpenBillActivity bill, String phone) throws Exception {
        ((TextView) bill.findViewById(R.id.ed_input_phone)).setText(phone);
        // Waits only for a non-empty name, so it suits numbers that resolve to a member; an
        // unknown number makes it fail.
        assertTrue(AppTestSupport.idleUntil(() -> !text(bill, R.id.ed_input_client).isEmpty(), 5000));
    }

    /** 长按一行，在确认框里点确定 */
    private static void deleteRow(GoodsInfoView row) {
        // The long click goes to the row's first child, and the confirm dialog is taken as the
        // latest one shown.
        row.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private static Dialog openCoupons(TextView link) throws Exception {
        // The 100 ms idle lets the voucher list lay out its children before callers use
        // getChildAt.
        link.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppTestSupport.idleFor(100);
        return dialog;
    }

    /**
     * Each voucher row becomes its texts' List.toString(), e.g. a single text 50元 gives [50元].
     */
    private static List<String> voucherTexts(RecyclerView list) {
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = AppTestSupport.texts(list.getChildAt(i)).toString();
        }
        return Arrays.asList(out);
    }

    /** 点“提交”，等结果弹窗 */
    private static Dialog submit(OpenBillActivity bill) throws Exception {
        // Remembering the previous dialog and requiring tv_real_price skips coupon or confirm
        // dialogs, so only the result dialog ends the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        bill.findViewById(R.id.tv_confirm_submit).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_real_price) != null, 5000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Total, discount and amount due, in that order.
     */
    private static List<String> prices(Dialog result) {
        return Arrays.asList(text(result, R.id.tv_total_price), text(result, R.id.tv_discount_price),
                text(result, R.id.tv_real_price));
    }

    /**
     * Values come back in key order; a missing key yields null at its place.
     */
    private static List<String> fields(JSONObject o, String... keys) {
        String[] out = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            out[i] = o.getString(keys[i]);
        }
        return Arrays.asList(out);
    }

    /**
     * Takes the last entry of the stub's Orders, which the tests treat as the order just
     * submitted.
     */
    private JSONObject lastOrder() {
        JSONArray orders = server.data().getJSONArray("Orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    /** 一帧 640x480 的 NV21 预览：白底上在 (ox, oy) 画出条码 */
    private static byte[] frame(BitMatrix m, int ox, int oy) {
        // For 640 × 480, NV21 needs 640 · 480 · 3 / 2 = 460800 bytes: the first 307200 are
        // luminance, the rest chroma. All bytes start at 200 (light), and set modules are written
        // as 10 only into luminance at (oy + y) · 640 + ox + x. The matrix must fit inside the
        // frame from (ox, oy), or its pixels wrap onto the next row.
        int w = 640;
        int h = 480;
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 200);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    data[(oy + y) * w + ox + x] = 10;
                }
            }
        }
        return data;
    }
}
