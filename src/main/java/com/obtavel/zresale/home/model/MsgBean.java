/*
 * Holds one page of messages: PageIndex, PageSize, TotalPages and TotalRows as set, plus a list of
 * DataBean rows. It has the same paging shape as AuditBean but its own row type. String getters
 * return an empty string for null, and getData returns a new empty list when none was set.
 */
package com.obtavel.zresale.home.model;

import java.util.ArrayList;
import java.util.List;

public class MsgBean {


    private int PageIndex;
    private int PageSize;
    private int TotalPages;
    private int TotalRows;
    /**
     * Held by reference: setData stores the given list, and getData returns it unchanged once set.
     */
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
     * The empty list built for a null field is not saved, so adding to it has no effect on this
     * bean; set a list first.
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
     * One message row with its text, author, status and dates; ModifyDate and DateAdded are plain
     * strings with no parsing.
     */
    public static class DataBean {

        private String Contents;
        private String Title;
        private String CompanyCode;
        /**
         * Status and UserIdAdded are bare ints that read 0 until set.
         */
        private int Status;
        private int UserIdAdded;
        private String UserNameAdded;
        private String ModifyDate;
        /**
         * WhoHasBeenRead is a String while HasBeenRead is an int; this class does not keep the two
         * in step, so each reads back exactly what was set.
         */
        private String WhoHasBeenRead;
        private int Id;
        private String DateAdded;
        private int HasBeenRead;

        public String getContents() {
            return Contents==null?"":Contents;
        }

        public void setContents(String value) {
            this.Contents = value;
        }

        public String getTitle() {
            return Title==null?"":Title;
        }

        public void setTitle(String value) {
            this.Title = value;
        }

        public String getCompanyCode() {
            return CompanyCode==null?"":CompanyCode;
        }

        public void setCompanyCode(String value) {
            this.CompanyCode = value;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int value) {
            this.Status = value;
        }

        public int getUserIdAdded() {
            return UserIdAdded;
        }

        public void setUserIdAdded(int value) {
            this.UserIdAdded = value;
        }

        public String getUserNameAdded() {
            return UserNameAdded==null?"":UserNameAdded;
        }

        public void setUserNameAdded(String value) {
            this.UserNameAdded = value;
        }

        public String getModifyDate() {
            return ModifyDate==null?"":ModifyDate;
        }

        public void setModifyDate(String value) {
            this.ModifyDate = value;
        }

        public String getWhoHasBeenRead() {
            return WhoHasBeenRead==null?"":WhoHasBeenRead;
        }

        public void setWhoHasBeenRead(String value) {
            this.WhoHasBeenRead = value;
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

        public int getHasBeenRead() {
            return HasBeenRead;
        }

        public void setHasBeenRead(int value) {
            this.HasBeenRead = value;
        }
    }
}
