/*
 * Holds one page of bill records with its paging counters (page index, page size, total pages,
 * total rows) and the list of DataBean entries on that page. DataBean carries the fields of a
 * single bill, such as member, handler, checker, prices and status. Every field is a plain mutable
 * value, set and read through matching accessors. Most String getters and both list getters return
 * an empty value instead of null, so display code can use them without null checks; the
 * Object-typed fields pass null through unchanged.
 */
package com.obtavel.zresale.personal.model;

import java.util.ArrayList;
import java.util.List;

public class BillRecordBean {

    /**
     * The paging counters are primitives, so any counter that was never set reads as 0.
     */
    private int PageIndex;
    private int PageSize;
    private int TotalPages;
    private int TotalRows;
    private List<DataBean> Data;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotalPages() {
        return TotalPages;
    }

    public void setTotalPages(int totalPages) {
        TotalPages = totalPages;
    }

    public int getTotalRows() {
        return TotalRows;
    }

    public void setTotalRows(int totalRows) {
        TotalRows = totalRows;
    }

    /**
     * When no list has been set, this returns a fresh empty list on every call, so items added to
     * that returned list are not kept; use setData to store a list.
     */
    public List<DataBean> getData() {
        return Data==null ? new ArrayList<DataBean>() : Data;
    }

    /**
     * Accepts null, after which getData reports an empty list again.
     */
    public void setData(List<DataBean> data) {
        Data = data;
    }

    /**
     * One bill entry. Numeric ids, types and counters are ints that read 0 when unset; text and
     * amount fields are Strings whose getters turn null into "".
     */
    public static class DataBean {

        private String Address;
        private int BranchId;
        private int BusinessType;
        private String CardNo;
        /**
         * ChkDateTime, ChkUserName and SourceCode are typed as Object and their getters return
         * them unchanged, so they may be null and callers must check the runtime type before use.
         */
        private Object ChkDateTime;
        private int ChkUserId;
        private Object ChkUserName;
        private String Code;
        private String CompanyCode;
        private String DateAdded;
        /**
         * Money amounts such as DepositMoney, FinalPrice, RealPayPrice and TotalPrice are kept as
         * Strings, not numbers; code that parses them must handle the "" their getters return for
         * null.
         */
        private String DepositMoney;
        private String Description;
        private String FinalPrice;
        private int HandlerId;
        private String HandlerName;
        private int Id;
        private int MemberId;
        private String MemberName;
        private String MemberPhone;
        private int PayType;
        private int PrintCount;
        private String RealPayPrice;
        private int Receipt;
        private String ReceiptTitle;
        private int Source;
        private Object SourceCode;
        private int Status;
        private int StoreId;
        private String TaxNum;
        private String TotalPrice;
        private int UserBranchId;
        private int UserIdAdded;
        private String UserNameAdded;
        private String StatusName;
        /**
         * The element type is left open as List<?>, so reading an element yields Object and
         * nothing but null can be added through this type.
         */
        private List<?> PayDetails;

        public String getStatusName() {
            return StatusName==null? "":StatusName;
        }

        public void setStatusName(String statusName) {
            StatusName = statusName;
        }

        public int getMemberId() {
            return MemberId;
        }

        public void setMemberId(int memberId) {
            MemberId = memberId;
        }

        public String getMemberName() {
            return MemberName==null ? "":MemberName;
        }

        public void setMemberName(String memberName) {
            MemberName = memberName;
        }

        public String getMemberPhone() {
            return MemberPhone==null? "":MemberPhone;
        }

        public void setMemberPhone(String memberPhone) {
            MemberPhone = memberPhone;
        }

        public String getCardNo() {
            return CardNo==null ? "":CardNo;
        }

        public void setCardNo(String cardNo) {
            CardNo = cardNo;
        }

        public String getAddress() {
            return Address==null ? "":Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        /**
         * An empty result here can mean either an unset price or a price stored as "", and the
         * getter cannot tell the two apart.
         */
        public String getFinalPrice() {
            return FinalPrice==null ? "":FinalPrice;
        }

        public void setFinalPrice(String finalPrice) {
            FinalPrice = finalPrice;
        }

        public String getRealPayPrice() {
            return RealPayPrice==null ? "":RealPayPrice;
        }

        public void setRealPayPrice(String realPayPrice) {
            RealPayPrice = realPayPrice;
        }

        public String getReceiptTitle() {
            return ReceiptTitle==null ? "":ReceiptTitle;
        }

        public void setReceiptTitle(String receiptTitle) {
            ReceiptTitle = receiptTitle;
        }

        public String getTaxNum() {
            return TaxNum==null ? "":TaxNum;
        }

        public void setTaxNum(String taxNum) {
            TaxNum = taxNum;
        }

        /**
         * BusinessType, PayType, Receipt, Source and Status are raw int codes whose meanings are
         * not defined here; 0 is both the default and a possible code.
         */
        public int getBusinessType() {
            return BusinessType;
        }

        public void setBusinessType(int businessType) {
            BusinessType = businessType;
        }

        public String getDepositMoney() {
            return DepositMoney ==null ? "":DepositMoney;
        }

        public void setDepositMoney(String depositMoney) {
            DepositMoney = depositMoney;
        }

        public String getCode() {
            return Code==null ? "" : Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public String getTotalPrice() {
            return TotalPrice==null ? "":TotalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            TotalPrice = totalPrice;
        }

        public String getDescription() {
            return Description==null ?"":Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public int getSource() {
            return Source;
        }

        public void setSource(int source) {
            Source = source;
        }

        /**
         * Unlike the String getters, this passes null through unchanged.
         */
        public Object getSourceCode() {
            return SourceCode;
        }

        public void setSourceCode(Object sourceCode) {
            SourceCode = sourceCode;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public int getUserIdAdded() {
            return UserIdAdded;
        }

        public void setUserIdAdded(int userIdAdded) {
            UserIdAdded = userIdAdded;
        }

        public String getUserNameAdded() {
            return UserNameAdded==null ? "":UserNameAdded;
        }

        public void setUserNameAdded(String userNameAdded) {
            UserNameAdded = userNameAdded;
        }

        /**
         * PrintCount is only a stored number; nothing in this class increments it.
         */
        public int getPrintCount() {
            return PrintCount;
        }

        public void setPrintCount(int printCount) {
            PrintCount = printCount;
        }

        public int getStoreId() {
            return StoreId;
        }

        public void setStoreId(int storeId) {
            StoreId = storeId;
        }

        public int getBranchId() {
            return BranchId;
        }

        public void setBranchId(int branchId) {
            BranchId = branchId;
        }

        public int getHandlerId() {
            return HandlerId;
        }

        public void setHandlerId(int handlerId) {
            HandlerId = handlerId;
        }

        public String getHandlerName() {
            return HandlerName==null? "":HandlerName;
        }

        public void setHandlerName(String handlerName) {
            HandlerName = handlerName;
        }

        public int getChkUserId() {
            return ChkUserId;
        }

        public void setChkUserId(int chkUserId) {
            ChkUserId = chkUserId;
        }

        /**
         * Returned as stored, possibly null and of whatever runtime type was set, so check for
         * null before calling toString.
         */
        public Object getChkUserName() {
            return ChkUserName;
        }

        public void setChkUserName(Object chkUserName) {
            ChkUserName = chkUserName;
        }

        public Object getChkDateTime() {
            return ChkDateTime;
        }

        public void setChkDateTime(Object chkDateTime) {
            ChkDateTime = chkDateTime;
        }

        public String getCompanyCode() {
            return CompanyCode==null?"":CompanyCode;
        }

        public void setCompanyCode(String companyCode) {
            CompanyCode = companyCode;
        }

        public int getPayType() {
            return PayType;
        }

        public void setPayType(int payType) {
            PayType = payType;
        }

        public int getReceipt() {
            return Receipt;
        }

        public void setReceipt(int receipt) {
            Receipt = receipt;
        }

        public int getUserBranchId() {
            return UserBranchId;
        }

        public void setUserBranchId(int userBranchId) {
            UserBranchId = userBranchId;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        /**
         * The date is kept as raw text; no parsing or format check happens here, and null reads as
         * "".
         */
        public String getDateAdded() {
            return DateAdded==null ? "":DateAdded;
        }

        public void setDateAdded(String dateAdded) {
            DateAdded = dateAdded;
        }

        /**
         * Follows the same rule as getData: a null list yields a new empty list on each call, so
         * changes to that list are not stored.
         */
        public List<?> getPayDetails() {
            return PayDetails==null? new ArrayList<>() : PayDetails;
        }

        /**
         * Null is allowed, after which getPayDetails reports an empty list.
         */
        public void setPayDetails(List<?> payDetails) {
            PayDetails = payDetails;
        }
    }
}
