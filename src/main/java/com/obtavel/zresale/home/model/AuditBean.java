/*
 * Holds one page of entries: the paging counters PageIndex, PageSize, TotalPages and TotalRows,
 * plus a list of DataBean rows. All values come in through setters and are read back through
 * getters, which never return null for strings or lists. The counters are stored as given, and
 * nothing here checks that they agree with one another or with the list size.
 */
package com.obtavel.zresale.home.model;

import java.util.ArrayList;
import java.util.List;

public class AuditBean {


    private int PageIndex;
    private int PageSize;
    private int TotalPages;
    private int TotalRows;
    private List<DataBean> Data;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int value) {
        this.PageIndex = value;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int value) {
        this.PageSize = value;
    }

    public int getTotalPages() {
        return TotalPages;
    }

    public void setTotalPages(int value) {
        this.TotalPages = value;
    }

    public int getTotalRows() {
        return TotalRows;
    }

    public void setTotalRows(int value) {
        this.TotalRows = value;
    }

    /**
     * When no list was set, each call returns a new empty ArrayList that is not stored in the
     * field, so items added to that result are lost; add to a list only after setData has supplied
     * one.
     */
    public List<DataBean> getData() {
        if (Data==null){
            return new ArrayList<>();
        }
        return Data;
    }

    public void setData(List<DataBean> value) {
        this.Data = value;
    }

    /**
     * One entry in the page, holding codes, user details, step and status numbers and dates
     * exactly as they were set; every String getter maps null to an empty string, and int fields
     * read 0 when never set.
     */
    public static class DataBean {

        private int BillType;
        private String BillCode;
        private String BillUserNameAdded;
        private int CurrentStep;
        private int UserId;
        private String UserName;
        private int Status;
        private int AllowChk;
        private int OpinionResult;
        /**
         * Typed as Object, unlike the other text fields, and its getter passes null straight
         * through, so callers must check for null and for the value's actual type before using it.
         */
        private Object OpinionDesc;
        /**
         * Dates are kept as plain strings with no parsing or format check here.
         */
        private String OpinionDate;
        private String CompanyCode;
        private int Id;
        private String DateAdded;
        private int Retrial;

        private String BillTypeName;

        public String getBillTypeName() {
            return BillTypeName==null?"":BillTypeName;
        }

        public void setBillTypeName(String value) {
            this.BillTypeName = value;
        }

        /**
         * Retrial is a plain int with no range fixed here; it reads 0 until setRetrial is called.
         */
        public int getRetrial() {
            return Retrial;
        }

        public void setRetrial(int value) {
            this.Retrial = value;
        }

        public int getBillType() {
            return BillType;
        }

        public void setBillType(int value) {
            this.BillType = value;
        }

        public String getBillCode() {
            return BillCode==null?"":BillCode;
        }

        public void setBillCode(String value) {
            this.BillCode = value;
        }

        public String getBillUserNameAdded() {
            return BillUserNameAdded==null?"":BillUserNameAdded;
        }

        public void setBillUserNameAdded(String value) {
            this.BillUserNameAdded = value;
        }

        public int getCurrentStep() {
            return CurrentStep;
        }

        public void setCurrentStep(int value) {
            this.CurrentStep = value;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int value) {
            this.UserId = value;
        }

        public String getUserName() {
            return UserName==null?"":UserName;
        }

        public void setUserName(String value) {
            this.UserName = value;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int value) {
            this.Status = value;
        }

        public int getAllowChk() {
            return AllowChk;
        }

        public void setAllowChk(int value) {
            this.AllowChk = value;
        }

        public int getOpinionResult() {
            return OpinionResult;
        }

        public void setOpinionResult(int value) {
            this.OpinionResult = value;
        }

        public Object getOpinionDesc() {
            return OpinionDesc;
        }

        public void setOpinionDesc(Object value) {
            this.OpinionDesc = value;
        }

        public String getOpinionDate() {
            return OpinionDate==null?"":OpinionDate;
        }

        public void setOpinionDate(String value) {
            this.OpinionDate = value;
        }

        public String getCompanyCode() {
            return CompanyCode==null?"":CompanyCode;
        }

        public void setCompanyCode(String value) {
            this.CompanyCode = value;
        }

        public int getId() {
            return Id;
        }

        public void setId(int value) {
            this.Id = value;
        }

        public String getDateAdded() {
            return DateAdded==null?"":DateAdded;
        }

        public void setDateAdded(String value) {
            this.DateAdded = value;
        }
    }
}
