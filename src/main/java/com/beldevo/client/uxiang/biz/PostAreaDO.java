/*
 * Serializable set of text fields describing a store's delivery service: name, logo, delivery
 * mode, terms, area and its map link, special services and a note. It holds no logic, and each
 * getter returns exactly what its setter stored.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 物流配送说明
 */

public class PostAreaDO implements Serializable {

    private static final long serialVersionUID = 9076738317429153609L;

    /**
     * Unlike the other fields, this one starts with an upper-case letter, but its accessors are
     * still named getChaoshiName and setChaoshiName.
     */
    private String ChaoshiName; // 超市名称
    private String chaoshiLogo; // logo地址
    private String postMode; // 配送模式
    private String postTerms; // 配送条件
    /**
     * The area is held as text here and as a link in postAreaMapUrl; nothing in the class keeps
     * the two in step.
     */
    private String postAreaStr; // 配送区域
    private String postAreaMapUrl; // 配送区域url
    private String specialService; // 特色服务
    private String note;

    public String getChaoshiName() {
        return ChaoshiName;
    }

    /**
     * The parameter's name differs from the field's in case, so this plain assignment writes the
     * field without needing this.
     */
    public void setChaoshiName(String chaoshiName) {
        ChaoshiName = chaoshiName;
    }

    public String getChaoshiLogo() {
        return chaoshiLogo;
    }

    public void setChaoshiLogo(String chaoshiLogo) {
        this.chaoshiLogo = chaoshiLogo;
    }

    public String getPostMode() {
        return postMode;
    }

    public void setPostMode(String postMode) {
        this.postMode = postMode;
    }

    public String getPostTerms() {
        return postTerms;
    }

    public void setPostTerms(String postTerms) {
        this.postTerms = postTerms;
    }

    public String getPostAreaStr() {
        return postAreaStr;
    }

    public void setPostAreaStr(String postAreaStr) {
        this.postAreaStr = postAreaStr;
    }

    public String getPostAreaMapUrl() {
        return postAreaMapUrl;
    }

    public void setPostAreaMapUrl(String postAreaMapUrl) {
        this.postAreaMapUrl = postAreaMapUrl;
    }

    public String getSpecialService() {
        return specialService;
    }

    public void setSpecialService(String specialService) {
        this.specialService = specialService;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
