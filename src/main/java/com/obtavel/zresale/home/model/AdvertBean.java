/*
 * Holds an advert's image as a Base64 string, its image format and a web address; each getter
 * returns an empty string instead of null, while the setters store whatever they are given, null
 * included.
 */
package com.obtavel.zresale.home.model;

public class AdvertBean {


    /**
     * base 64转化的图片
     */
    private String ImgBase64;
    private String imgFormat;
    /**
     * web网页地址
     */
    private String Url;

    public String getImgBase64() {
        return ImgBase64==null?"":ImgBase64;
    }

    public void setImgBase64(String value) {
        this.ImgBase64 = value;
    }

    public String getImgFormat() {
        return imgFormat == null ? "" : imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    public String getUrl() {
        return Url==null?"":Url;
    }

    public void setUrl(String value) {
        this.Url = value;
    }
}
