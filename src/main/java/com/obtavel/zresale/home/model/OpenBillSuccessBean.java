/*
 * Holds three float totals for price, discount and final price, as set; nothing here computes
 * FinalPrice from the other two, and float values are binary, so amounts like 0.1 are not exact.
 */
package com.obtavel.zresale.home.model;

public class OpenBillSuccessBean {


    private float TotalPrice;
    private float TotalDiscount;
    private float FinalPrice;

    public float getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(float value) {
        this.TotalPrice = value;
    }

    public float getTotalDiscount() {
        return TotalDiscount;
    }

    public void setTotalDiscount(float value) {
        this.TotalDiscount = value;
    }

    public float getFinalPrice() {
        return FinalPrice;
    }

    public void setFinalPrice(float value) {
        this.FinalPrice = value;
    }
}
