/*
 * Holds a pre-order preview: order-level ids, totals and customer and receipt text, plus a list of
 * line items in the nested DetailsBean. There is no logic beyond getters and setters; int fields
 * read 0 until set, and every String getter in both classes turns null into "", so values can go
 * straight into text views.
 */
package com.obtavel.zresale.home.model;

import java.util.List;

/**
 * 预开单信息。String 的 getter 不返回 null
 */
public class PreViewOrderBean {

    private int BranchId;
    private int StoreId;
    /**
     * Set independently of Details; nothing here keeps it equal to the list's size or to the sum
     * of its items.
     */
    private int TotalProCount;
    private String MemberPhone;
    private String CardNo;
    private String ReceiptTitle;
    private String TaxNum;
    private String TotalPrice;
    /**
     * Unlike the String fields, this list has no substitute: getDetails returns null until it is
     * set, so callers need a null check before iterating.
     */
    private List<DetailsBean> Details;

    public PreViewOrderBean() {
    }

    public int getBranchId() {
        return BranchId;
    }

    public void setBranchId(int value) {
        this.BranchId = value;
    }

    public int getStoreId() {
        return StoreId;
    }

    public void setStoreId(int value) {
        this.StoreId = value;
    }

    public int getTotalProCount() {
        return TotalProCount;
    }

    public void setTotalProCount(int value) {
        this.TotalProCount = value;
    }

    public String getMemberPhone() {
        return MemberPhone == null ? "" : MemberPhone;
    }

    public void setMemberPhone(String value) {
        this.MemberPhone = value;
    }

    public String getCardNo() {
        return CardNo == null ? "" : CardNo;
    }

    public void setCardNo(String value) {
        this.CardNo = value;
    }

    public String getReceiptTitle() {
        return ReceiptTitle == null ? "" : ReceiptTitle;
    }

    public void setReceiptTitle(String value) {
        this.ReceiptTitle = value;
    }

    public String getTaxNum() {
        return TaxNum == null ? "" : TaxNum;
    }

    public void setTaxNum(String value) {
        this.TaxNum = value;
    }

    /**
     * 必须是 String：int 会被 setText 当作资源 id
     */
    public String getTotalPrice() {
        return TotalPrice == null ? "" : TotalPrice;
    }

    public void setTotalPrice(String value) {
        this.TotalPrice = value;
    }

    /**
     * Returns the same list object that was set, not a copy, so changes made through it show up in
     * this bean.
     */
    public List<DetailsBean> getDetails() {
        return Details;
    }

    public void setDetails(List<DetailsBean> value) {
        this.Details = value;
    }

    /**
     * One line item of the preview; like the outer class, its String getters give "" for null and
     * its int fields read 0 when unset.
     */
    public static class DetailsBean {

        private int ProId;
        private int HaveImei;
        private String SNCode;
        private String ProName;
        /**
         * Kept as a String like TotalPrice, so the price can be passed to setText without being
         * read as a resource id.
         */
        private String ProPrice;
        private int ProType;
        private int AccountingType;
        private int CategoryId;

        public DetailsBean() {
        }

        public int getProId() {
            return ProId;
        }

        public void setProId(int value) {
            this.ProId = value;
        }

        public int getHaveImei() {
            return HaveImei;
        }

        public void setHaveImei(int value) {
            this.HaveImei = value;
        }

        public String getSNCode() {
            return SNCode == null ? "" : SNCode;
        }

        public void setSNCode(String value) {
            this.SNCode = value;
        }

        public String getProName() {
            return ProName == null ? "" : ProName;
        }

        public void setProName(String value) {
            this.ProName = value;
        }

        public String getProPrice() {
            return ProPrice == null ? "" : ProPrice;
        }

        public void setProPrice(String value) {
            this.ProPrice = value;
        }

        public int getProType() {
            return ProType;
        }

        public void setProType(int value) {
            this.ProType = value;
        }

        public int getAccountingType() {
            return AccountingType;
        }

        public void setAccountingType(int value) {
            this.AccountingType = value;
        }

        public int getCategoryId() {
            return CategoryId;
        }

        public void setCategoryId(int value) {
            this.CategoryId = value;
        }
    }
}
