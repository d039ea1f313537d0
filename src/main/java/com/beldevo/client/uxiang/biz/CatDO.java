/*
 * A product category node with id, name, icon URL and a list of child categories, forming a tree
 * built through addChild. getChildrenStr turns the direct children's names into one
 * slash-separated string.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类
 */
public class CatDO implements Serializable {

    private static final long serialVersionUID = 1169410180282790257L;

    private long id;
    private String name; // 分类名称
    private String picUrl; // 分类图标url
    /**
     * Initialised here and never replaced, since there is no setter, so the list is never null.
     */
    private List<CatDO> childrenList = new ArrayList<CatDO>(); // 子分类列表

    public CatDO() {
    }

    public CatDO(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addChild(CatDO child) {
        childrenList.add(child);
    }

    /**
     * 子分类名称，以"/"相隔
     */
    public String getChildrenStr() {
        // Children named "A", "B" and "C" give "A/B/C"; no children give an empty string; only
        // direct children are listed.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childrenList.size(); i++) {
            if (i > 0) {
                sb.append("/");
            }
            sb.append(childrenList.get(i).getName());
        }
        return sb.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the list itself, so changes made by a caller alter this category's children.
     */
    public List<CatDO> getChildrenList() {
        return childrenList;
    }

}
