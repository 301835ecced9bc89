/*
 * Holds four text values (real name, label, amount and title), and each getter returns "" when its
 * value is unset or null, so callers never receive null.
 */
package com.obtavel.zresale.personal.model;

public class PersonalMainBean {
    private String RealName;

    private String Label;
    /**
     * Amount is kept as text; parse it only after checking for the empty string its getter can
     * return.
     */
    private String Amount;
    private String Title;


    public String getRealName() {
        return RealName==null? "":RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getLabel() {
        return Label==null? "":Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public String getAmount() {
        return Amount==null? "":Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getTitle() {
        return Title==null ? "":Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
