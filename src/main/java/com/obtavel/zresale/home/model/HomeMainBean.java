/*
 * Gathers in one object an Android version and update link, a VerUpdate flag, the user's id, name
 * and roles, an alarm count, one advert, and lists of menus, messages and branches. Each nested
 * list type is a small bean of its own. String getters return empty strings for null and list
 * getters return fresh empty lists, but getAdv returns the stored AdvBean as is, so it can be
 * null.
 */
package com.obtavel.zresale.home.model;

import java.util.ArrayList;
import java.util.List;

public class HomeMainBean {


    //安卓新版本号
    private String AndroidVer;
    //安卓更新链接地址
    private String AndroidUpdateUrl;
    /**
     * VerUpdate is a bare int; this class fixes no meaning for its values, so any meaning is
     * decided where it is read.
     */
    private int VerUpdate;
    /**
     * UserId is a String here, unlike the int user ids in AuditBean and MsgBean, so comparing it
     * with those needs a conversion.
     */
    private String UserId;
    private String RealName;
    private String Roles;
    private int AlarmCounter;
    private AdvBean Adv;
    private List<MenusBean> Menus;
    private List<MsgsBean> Msgs;
    private List<BranchsBean> Branchs;

    public String getAndroidVer() {
        return AndroidVer==null?"":AndroidVer;
    }

    public void setAndroidVer(String androidVer) {
        AndroidVer = androidVer;
    }

    public String getAndroidUpdateUrl() {
        return AndroidUpdateUrl==null?"":AndroidUpdateUrl;
    }

    public void setAndroidUpdateUrl(String androidUpdateUrl) {
        AndroidUpdateUrl = androidUpdateUrl;
    }

    public int getVerUpdate() {
        return VerUpdate;
    }

    public void setVerUpdate(int verUpdate) {
        VerUpdate = verUpdate;
    }

    public String getUserId() {
        return UserId==null?"":UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getRealName() {
        return RealName==null?"":RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getRoles() {
        return Roles==null?"":Roles;
    }

    public void setRoles(String roles) {
        Roles = roles;
    }

    public int getAlarmCounter() {
        return AlarmCounter;
    }

    public void setAlarmCounter(int value) {
        this.AlarmCounter = value;
    }

    /**
     * Returns null when no advert was set; unlike the list and String getters there is no empty
     * default, so callers must check before calling getUrl on it.
     */
    public AdvBean getAdv() {
        return Adv;
    }

    public void setAdv(AdvBean value) {
        this.Adv = value;
    }

    /**
     * A null list yields a new, unsaved empty ArrayList on each call, so items added to the result
     * are dropped; getMsgs and getBranchs behave the same way.
     */
    public List<MenusBean> getMenus() {
        if (Menus==null){
            return new ArrayList<>();
        }
        return Menus;
    }

    public void setMenus(List<MenusBean> value) {
        this.Menus = value;
    }

    public List<MsgsBean> getMsgs() {
        if (Msgs==null){
            return new ArrayList<>();
        }
        return Msgs;
    }

    public void setMsgs(List<MsgsBean> value) {
        this.Msgs = value;
    }

    public List<BranchsBean> getBranchs() {
        if (Branchs==null){
            return new ArrayList<>();
        }
        return Branchs;
    }

    public void setBranchs(List<BranchsBean> value) {
        this.Branchs = value;
    }

    public static class AdvBean {

        private String Url;

        public String getUrl() {
            return Url==null?"":Url;
        }

        public void setUrl(String value) {
            this.Url = value;
        }
    }

    /**
     * One menu entry with ids, a title, a URL, an icon string and a to-do count; BranchIdNeeded is
     * a plain int whose meaning is not fixed here.
     */
    public static class MenusBean {

        private int BranchIdNeeded;
        private int MenuId;
        private String Menu;
        private String Url;
        private String Icon;
        private int ToDoCounter;

        public int getBranchIdNeeded() {
            return BranchIdNeeded;
        }

        public void setBranchIdNeeded(int value) {
            this.BranchIdNeeded = value;
        }

        public int getMenuId() {
            return MenuId;
        }

        public void setMenuId(int value) {
            this.MenuId = value;
        }

        public String getMenu() {
            return Menu==null?"":Menu;
        }

        public void setMenu(String value) {
            this.Menu = value;
        }

        public String getUrl() {
            return Url==null?"":Url;
        }

        public void setUrl(String value) {
            this.Url = value;
        }

        public String getIcon() {
            return Icon==null?"":Icon;
        }

        public void setIcon(String value) {
            this.Icon = value;
        }

        public int getToDoCounter() {
            return ToDoCounter;
        }

        public void setToDoCounter(int value) {
            this.ToDoCounter = value;
        }
    }

    /**
     * One message summary; Date stays a string and HasBeenRead is an int, not a boolean, so any
     * value given is stored unchanged.
     */
    public static class MsgsBean {

        private int Id;
        private String Title;
        private String Content;
        private String Date;
        private int HasBeenRead;

        public int getId() {
            return Id;
        }

        public void setId(int value) {
            this.Id = value;
        }

        public String getTitle() {
            return Title==null?"":Title;
        }

        public void setTitle(String value) {
            this.Title = value;
        }

        public String getContent() {
            return Content==null?"":Content;
        }

        public void setContent(String value) {
            this.Content = value;
        }

        public String getDate() {
            return Date==null?"":Date;
        }

        public void setDate(String value) {
            this.Date = value;
        }

        public int getHasBeenRead() {
            return HasBeenRead;
        }

        public void setHasBeenRead(int value) {
            this.HasBeenRead = value;
        }
    }

    /**
     * One store and branch pair with names and ids; isSelected is an int marker, stored as given
     * with no limit to 0 or 1.
     */
    public static class BranchsBean {


        private int StoreId;
        private String StoreName;
        private int BranchId;
        private String BranchName;
        /**
         * Unlike the other fields, this name starts in lower case; its accessors are still
         * getIsSelected and setIsSelected.
         */
        private int isSelected;

        public int getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(int isSelected) {
            this.isSelected = isSelected;
        }

        public int getStoreId() {
            return StoreId;
        }

        public void setStoreId(int value) {
            this.StoreId = value;
        }

        public String getStoreName() {
            return StoreName==null?"":StoreName;
        }

        public void setStoreName(String value) {
            this.StoreName = value;
        }

        public int getBranchId() {
            return BranchId;
        }

        public void setBranchId(int value) {
            this.BranchId = value;
        }

        public String getBranchName() {
            return BranchName==null?"":BranchName;
        }

        public void setBranchName(String value) {
            this.BranchName = value;
        }
    }
}
