/*
 * Maps city responses to area objects. getList runs getAreaDO over each element of "data" and
 * keeps the non-null results. getPostAreaDO reads a single "data" object that describes a pickup
 * area's store and delivery terms, and yields null when that object is missing or names no store.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.PostAreaDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市
 */
public class CityHelper {
    public static List<AreaDO> getList(JSONObject json) {
        List<AreaDO> list = CollectionUtil.newArrayList();
        JSONArray data = JsonUtil.getJsonArray(json, "data");
        int length = data.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject object = data.getJSONObject(i);
                AreaDO areaDO = getAreaDO(object);
                // getAreaDO returns null only for a null object; this check keeps such entries out
                // of the list.
                if (areaDO != null) {
                    list.add(areaDO);
                }
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    /**
     * 获取AreaDO
     */
    public static AreaDO getAreaDO(JSONObject object) {
        AreaDO areaDO = null;
        if (object != null) {
            areaDO = new AreaDO();
            areaDO.setId(JsonUtil.getLong(object, "id", 0));
            areaDO.setName(JsonUtil.getString(object, "name", null));
            // cash and card fall back to 1 when absent, while id falls back to 0.
            areaDO.setCash(JsonUtil.getInt(object, "cash", 1));
            areaDO.setCard(JsonUtil.getInt(object, "card", 1));
            areaDO.setCoopName(JsonUtil.getString(object, "coopName", null));
            areaDO.setPostArea(JsonUtil.getString(object, "postArea", null));
            areaDO.setPostAreaImgs(JsonUtil.getString(object, "postAreaImgs", null));
            areaDO.setFreePostImgs(JsonUtil.getString(object, "freePostImgs", null));
        }
        return areaDO;
    }

    /**
     * 获取据点信息
     */
    public static PostAreaDO getPostAreaDO(JSONObject object){
        PostAreaDO postAreaDO = null;
        if(object != null){
            // The store details sit under the response's "data" key, not at its top level.
            JSONObject data = JsonUtil.getJSONObject(object,"data");
            if(data != null) {
                postAreaDO = new PostAreaDO();
                postAreaDO.setChaoshiName(JsonUtil.getString(data, "coopName", null));
                postAreaDO.setChaoshiLogo(JsonUtil.getString(data, "coopImageUrl", null));
                // reminder, postInfo and freightInfo each pass a fixed Chinese text as the
                // fallback, so these three fields can carry text even when the server omits them.
                postAreaDO.setNote(JsonUtil.getString(data,"reminder","都是正品"));
                postAreaDO.setPostAreaMapUrl(JsonUtil.getString(data,"postAreaImgs",null));
                postAreaDO.setPostAreaStr(JsonUtil.getString(data,"postArea",null));
                postAreaDO.setPostMode(JsonUtil.getString(data,"postInfo","17点前当日达，17点之后次日达"));
                postAreaDO.setPostTerms(JsonUtil.getString(data,"freightInfo","17点前当日达，17点之后次日达"));
                postAreaDO.setSpecialService(JsonUtil.getString(data,"pointService",null));
                // coopName is the deciding field: without it the partly filled object is discarded
                // and the caller gets null, even if other keys were present.
                if(postAreaDO.getChaoshiName()==null){
                    postAreaDO = null;
                }
            }
        }
        return postAreaDO;
    }
}
