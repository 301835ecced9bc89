/*
 * Holds one product item's details: ids, name, color, brand, a serial code, a HaveImei flag,
 * prices, type and category codes, and a count. It implements Serializable, and since all its
 * fields are int or String, instances can be written with Java serialization. Getters for strings
 * return an empty string for null.
 */
package com.obtavel.zresale.home.model;

import java.io.Serializable;

public class ImeiBean implements Serializable{


    private int Id;
    private String Name;
    private String Color;
    private String Brand;
    private String SNCode;
    /**
     * HaveImei is an int flag, not a boolean; the class stores any value given.
     */
    private int HaveImei;
    /**
     * Both prices are Strings, so they keep the text as set and need parsing before any
     * comparison; an unset price reads as an empty string, which Double.parseDouble rejects.
     */
    private String RetailPrice;
    private String RetailFloorPrice;
    private int AccountingType;
    private int ProType;
    private int CategoryId;
    /**
     * itemId and Id are separate int fields, both 0 until set.
     */
    private int itemId;
    /**
     * ProCount reads 0 until set.
     */
    private int ProCount;

    public int getProCount() {
        return ProCount;
    }

    public void setProCount(int value) {
        this.ProCount = value;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int value) {
        this.Id = value;
    }

    public String getName() {
        return Name==null?"":Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getColor() {
        return Color==null?"":Color;
    }

    public void setColor(String value) {
        this.Color = value;
    }

    public String getBrand() {
        return Brand==null?"":Brand;
    }

    public void setBrand(String value) {
        this.Brand = value;
    }

    public String getSNCode() {
        return SNCode==null?"":SNCode;
    }

    public void setSNCode(String value) {
        this.SNCode = value;
    }

    public int getHaveImei() {
        return HaveImei;
    }

    public void setHaveImei(int value) {
        this.HaveImei = value;
    }

    public String getRetailPrice() {
        return RetailPrice==null?"":RetailPrice;
    }

    public void setRetailPrice(String value) {
        this.RetailPrice = value;
    }

    public String getRetailFloorPrice() {
        return RetailFloorPrice==null?"":RetailFloorPrice;
    }

    public void setRetailFloorPrice(String value) {
        this.RetailFloorPrice = value;
    }

    public int getAccountingType() {
        return AccountingType;
    }

    public void setAccountingType(int value) {
        this.AccountingType = value;
    }

    public int getProType() {
        return ProType;
    }

    public void setProType(int value) {
        this.ProType = value;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int value) {
        this.CategoryId = value;
    }
}
