/*
 * Describes one member record: profile fields, login, shop, level and order totals, plus three
 * nested lists of labels, vouchers and discounts, each with its own small bean class. Values are
 * filled through setters and read through getters. String getters turn null into an empty string
 * and list getters turn a null list into a fresh empty one, so readers need no null checks but
 * cannot tell an unset value from an empty one. Nothing here checks that fields agree with each
 * other.
 */
package com.obtavel.zresale.home.model;

import java.util.ArrayList;
import java.util.List;

public class DiscountBean {


    /**
     * Id and CardId are separate int keys; both read 0 if never set, which callers cannot tell
     * apart from a real 0.
     */
    private int Id;
    private int CardId;
    private String NickName;
    /**
     * Gender, Status and Source are bare int codes; this class fixes no meaning or allowed range
     * for them.
     */
    private int Gender;
    private int Age;
    private String City;
    private String Province;
    private String Country;
    private String AvatarUrl;
    private String RealName;
    private String Phone;
    private int Status;
    private String OpenId;
    private String LastLoginDate;
    private String LastLoginIP;
    /**
     * Points, TotalOrderMoney and TotalOrderCount are int, so they hold whole numbers only and
     * wrap silently past Integer.MAX_VALUE (2147483647); a fractional value has to be converted to
     * int by the caller before it can be set.
     */
    private int Points;
    private String UserSN_S;
    /**
     * BirthDay, LastLoginDate and DateAdded are plain strings; no date parsing or format check
     * happens here.
     */
    private String BirthDay;
    private int Source;
    private int ShopId;
    private String ShopName;
    private String AreaCode;
    private int MemLevelId;
    private String Remark;
    private int MemberRightsBagId;
    private int TotalOrderMoney;
    private int TotalOrderCount;
    private String DateAdded;
    /**
     * VIPCardNum and BindProInfo are free text, and null reads back as an empty string.
     */
    private String VIPCardNum;
    private String BindProInfo;
    /**
     * The three lists below are held by reference: setters store the given list itself and getters
     * return that same list once set, so changes made through either side show up in the bean.
     */
    private List<MemberlabelsBean> Memberlabels;
    private List<MemberVouchersBean> MemberVouchers;
    private List<MemberDicountBean> MemberDicount;

    public String getNickName() {
        return NickName==null?"":NickName;
    }

    public void setNickName(String value) {
        this.NickName = value;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int value) {
        this.Gender = value;
    }

    public String getCity() {
        return City==null?"":City;
    }

    public void setCity(String value) {
        this.City = value;
    }

    public String getProvince() {
        return Province==null?"":Province;
    }

    public void setProvince(String value) {
        this.Province = value;
    }

    public String getCountry() {
        return Country==null?"":Country;
    }

    public void setCountry(String value) {
        this.Country = value;
    }

    public String getAvatarUrl() {
        return AvatarUrl==null?"":AvatarUrl;
    }

    public void setAvatarUrl(String value) {
        this.AvatarUrl = value;
    }

    public String getRealName() {
        return RealName==null?"":RealName;
    }

    public void setRealName(String value) {
        this.RealName = value;
    }

    public String getPhone() {
        return Phone==null?"":Phone;
    }

    public void setPhone(String value) {
        this.Phone = value;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int value) {
        this.Status = value;
    }

    public String getOpenId() {
        return OpenId==null?"":OpenId;
    }

    public void setOpenId(String value) {
        this.OpenId = value;
    }

    public String getLastLoginDate() {
        return LastLoginDate==null?"":LastLoginDate;
    }

    public void setLastLoginDate(String value) {
        this.LastLoginDate = value;
    }

    public String getLastLoginIP() {
        return LastLoginIP==null?"":LastLoginIP;
    }

    public void setLastLoginIP(String value) {
        this.LastLoginIP = value;
    }

    public int getPoints() {
        return Points;
    }

    public void setPoints(int value) {
        this.Points = value;
    }

    public String getUserSN_S() {
        return UserSN_S==null?"":UserSN_S;
    }

    public void setUserSN_S(String value) {
        this.UserSN_S = value;
    }

    public String getBirthDay() {
        return BirthDay==null?"":BirthDay;
    }

    public void setBirthDay(String value) {
        this.BirthDay = value;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int value) {
        this.Source = value;
    }

    public int getShopId() {
        return ShopId;
    }

    public void setShopId(int value) {
        this.ShopId = value;
    }

    public String getShopName() {
        return ShopName==null?"":ShopName;
    }

    public void setShopName(String value) {
        this.ShopName = value;
    }

    public String getAreaCode() {
        return AreaCode==null?"":AreaCode;
    }

    public void setAreaCode(String value) {
        this.AreaCode = value;
    }

    public int getMemLevelId() {
        return MemLevelId;
    }

    public void setMemLevelId(int value) {
        this.MemLevelId = value;
    }

    public String getRemark() {
        return Remark==null?"":Remark;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int value) {
        this.Age = value;
    }
    public int getMemberRightsBagId() {
        return MemberRightsBagId;
    }

    public void setMemberRightsBagId(int value) {
        this.MemberRightsBagId = value;
    }

    public int getTotalOrderMoney() {
        return TotalOrderMoney;
    }

    public void setTotalOrderMoney(int value) {
        this.TotalOrderMoney = value;
    }

    public int getTotalOrderCount() {
        return TotalOrderCount;
    }

    public void setTotalOrderCount(int value) {
        this.TotalOrderCount = value;
    }
    public String getVIPCardNum() {
        return VIPCardNum==null?"":VIPCardNum;
    }

    public void setVIPCardNum(String value) {
        this.VIPCardNum = value;
    }

    public String getBindProInfo() {
        return BindProInfo==null?"":BindProInfo;
    }

    public void setBindProInfo(String value) {
        this.BindProInfo = value;
    }

    public int getCardId() {
        return CardId;
    }

    public void setCardId(int value) {
        this.CardId = value;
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

    /**
     * With no list set, each call builds a new empty ArrayList that is not saved back, so adding
     * to it changes nothing in the bean; getMemberVouchers and getMemberDicount behave the same
     * way.
     */
    public List<MemberlabelsBean> getMemberlabels() {
        if (Memberlabels==null){
            return new ArrayList<>();
        }
        return Memberlabels;
    }

    public void setMemberlabels(List<MemberlabelsBean> value) {
        this.Memberlabels = value;
    }

    public List<MemberVouchersBean> getMemberVouchers() {
        if (MemberVouchers==null){
            return new ArrayList<>();
        }
        return MemberVouchers;
    }

    /**
     * This assigns the field without "this.", which works because the parameter name differs in
     * case from the field name.
     */
    public void setMemberVouchers(List<MemberVouchersBean> memberVouchers) {
        MemberVouchers = memberVouchers;
    }

    public List<MemberDicountBean> getMemberDicount() {
        if (MemberDicount==null){
            return new ArrayList<>();
        }
        return MemberDicount;
    }

    public void setMemberDicount(List<MemberDicountBean> value) {
        MemberDicount = value;
    }

    /**
     * One member label with an int Id, a name, a color string and an IsCheck int flag; the class
     * does not restrict IsCheck to 0 or 1.
     */
    public static class MemberlabelsBean {

        private int Id;
        private String mtag_name;
        private String mtag_color;
        private int IsCheck;

        public int getId() {
            return Id;
        }

        public void setId(int value) {
            this.Id = value;
        }

        public String getMtag_name() {
            return mtag_name==null?"":mtag_name;
        }

        public void setMtag_name(String mtag_name) {
            this.mtag_name = mtag_name;
        }

        public String getMtag_color() {
            return mtag_color==null?"":mtag_color;
        }

        public void setMtag_color(String mtag_color) {
            this.mtag_color = mtag_color;
        }

        public int getIsCheck() {
            return IsCheck;
        }

        public void setIsCheck(int value) {
            this.IsCheck = value;
        }
    }

    /**
     * One voucher entry; FaceValue is a String, not a number, so any arithmetic on it needs
     * parsing by the caller, and Count reads 0 until set.
     */
    public static class MemberVouchersBean {
        private String VoucherNum;
        private String FaceValue;
        private int Count;

        public String getVoucherNum() {
            return VoucherNum==null?"":VoucherNum;
        }

        public void setVoucherNum(String voucherNum) {
            VoucherNum = voucherNum;
        }

        public String getFaceValue() {
            return FaceValue==null?"":FaceValue;
        }

        public void setFaceValue(String faceValue) {
            FaceValue = faceValue;
        }

        public int getCount() {
            return Count;
        }

        public void setCount(int count) {
            Count = count;
        }
    }

    /**
     * One discount rule tied to a category by CateId and CateName; Discount is stored as text with
     * no numeric check, so callers parse it themselves, and an unset value reads as an empty
     * string, which Float.parseFloat rejects with a NumberFormatException.
     */
    public static class MemberDicountBean {

        private int DiscountRuleId;
        private String Discount;
        private int CateId;
        private String CateName;

        public int getDiscountRuleId() {
            return DiscountRuleId;
        }

        public void setDiscountRuleId(int value) {
            this.DiscountRuleId = value;
        }

        public String getDiscount() {
            return Discount==null?"":Discount;
        }

        public void setDiscount(String value) {
            this.Discount = value;
        }

        public int getCateId() {
            return CateId;
        }

        public void setCateId(int value) {
            this.CateId = value;
        }

        public String getCateName() {
            return CateName==null?"":CateName;
        }

        public void setCateName(String value) {
            this.CateName = value;
        }
    }
}
