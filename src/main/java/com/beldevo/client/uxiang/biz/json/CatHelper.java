/*
 * Parses product category responses into CatDO objects. getList builds a three-level tree: each
 * entry of "data" becomes a root, each of its "subList" entries becomes a child, and each child's
 * own "subList" entries become grandchildren, all mapped by getCatDO. getPostCat reads the same
 * "data" array as a flat list with no children.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品分类
 */
public class CatHelper {

    /**
     * 获取三级分类
     */
    public static List<CatDO> getList(JSONObject json) {
        List<CatDO> list = CollectionUtil.newArrayList();
        JSONArray data = JsonUtil.getJsonArray(json, "data");
        int length = data.length();
        for (int i = 0; i < length; i++) {
            // One try wraps a root's whole subtree, so a JSONException at any depth drops that
            // root and everything under it, while the other roots are still parsed.
            try {
                JSONObject object = data.getJSONObject(i);
                CatDO catDO = getCatDO(object);


                JSONArray subList = JsonUtil.getJsonArray(object, "subList");
                int subLength = subList.length();
                for (int k = 0; k < subLength; k++) {
                    JSONObject subObj = subList.getJSONObject(k);
                    CatDO sub = getCatDO(subObj);

                    JSONArray grandList = JsonUtil.getJsonArray(subObj, "subList");
                    int len = grandList.length();
                    for (int j = 0; j < len; j++) {
                        JSONObject grandObj = grandList.getJSONObject(j);
                        CatDO grandChild = getCatDO(grandObj);
                        sub.addChild(grandChild);

                    }
                    catDO.addChild(sub);
                }
                list.add(catDO);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    public static List<CatDO> getPostCat(JSONObject json){
        List<CatDO> cates = CollectionUtil.newArrayList();
        JSONArray data = JsonUtil.getJsonArray(json, "data");
        int length = data.length();
        for(int i = 0;i < length;i++){
            try {
                JSONObject obj = data.getJSONObject(i);
                cates.add(getCatDO(obj));
            }catch (JSONException e){
                // Unlike getList, a bad element here is logged with its stack trace rather than
                // skipped silently; either way it is left out of the list.
                e.printStackTrace();
            }
        }
        return cates;
    }

    private static CatDO getCatDO(JSONObject jsonObject) {
        CatDO catDO = new CatDO();
        catDO.setId(JsonUtil.getLong(jsonObject, "id", 0));
        catDO.setName(JsonUtil.getString(jsonObject, "name", null));
        // The icon URL from the "iconUrl" key is stored as the category's picture URL.
        catDO.setPicUrl(JsonUtil.getString(jsonObject, "iconUrl", null));
        return catDO;
    }

}
