/*
 * Holds one document type for the audit filter: an Id, a Title and a selected flag; getTitle
 * returns "" in place of null.
 */
package com.obtavel.zresale.home.model;

/**
 * 审核筛选的单据类型。selected 只在本地使用：1 选中，0 未选中
 */
public class AuditFilterBean {

    private int Id;
    private String Title;
    /**
     * Defaults to 0, so a new bean starts unselected.
     */
    private int selected;

    public AuditFilterBean() {
    }

    public int getId() {
        return Id;
    }

    public void setId(int value) {
        this.Id = value;
    }

    public String getTitle() {
        return Title == null ? "" : Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
