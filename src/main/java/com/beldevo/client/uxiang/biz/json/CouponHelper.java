/*
 * Parses a coupon response whose "data" object holds a "cashCouponList" array, turning each
 * element into a CashCouponDO through getItem; elements that are not JSON objects are skipped.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.CashCouponDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠卷解析类
 */
public class CouponHelper {
    /**
     * 获取优惠券信息列表
     */
    public static List<CashCouponDO> getList(JSONObject json) {
        List<CashCouponDO> list = CollectionUtil.newArrayList();
        JSONObject data = JsonUtil.getJSONObject(json, "data");
        // The coupon array sits one level deeper than in the other list parsers: "data" is an
        // object here, and the array is inside it.
        JSONArray cashCouponList = JsonUtil.getJsonArray(data, "cashCouponList");
        int length = cashCouponList.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject couponJson = cashCouponList.getJSONObject(i);
                CashCouponDO couponDO = getItem(couponJson);
                list.add(couponDO);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    public static CashCouponDO getItem(JSONObject couponJson) throws JSONException {
        CashCouponDO couponDO = new CashCouponDO();
        // Money amounts are read as ints, with 0 when absent.
        couponDO.setMoney(JsonUtil.getInt(couponJson, "money", 0));
        String code = JsonUtil.getString(couponJson, "code", null);
        // A blank or absent code is not stored, so the coupon keeps whatever code CashCouponDO
        // holds when it is created.
        if(!StringUtil.isBlank(code)){
            couponDO.setCode(code);
        }
        couponDO.setConditionMoney(JsonUtil.getInt(couponJson, "conditionMoney", 0));
        // Start and end times stay as the raw strings from the response; no date parsing is done
        // here.
        couponDO.setEndTime(JsonUtil.getString(couponJson, "endTime", null));
        couponDO.setStartTime(JsonUtil.getString(couponJson, "startTime", null));
        couponDO.setDetailType(JsonUtil.getInt(couponJson, "detailType", 0));
        couponDO.setOrderId(JsonUtil.getLong(couponJson, "orderId", 0));
        return couponDO;
    }
}
