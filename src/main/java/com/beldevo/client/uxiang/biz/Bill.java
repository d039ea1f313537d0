/*
 * Serializable invoice details: an id, a title type, the title text and the content, each read and
 * written through plain accessors with no checks.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 发票信息
 */
public class Bill implements Serializable {

    /**
     * Fixed serialVersionUID keeps serialized Bill objects readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = -4471118064519396476L;

    private int id;
    private int titleType; // 抬头类型 (0 个人, 1 单位)
    private String title; // 发票抬头
    private String content; // 发票内容

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
