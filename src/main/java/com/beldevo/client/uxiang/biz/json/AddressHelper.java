/*
 * Turns address responses into AddressDO lists. getList and getUserAddressList both walk the
 * top-level "data" array and build one AddressDO per element. They differ only in the per-element
 * mapper: getAddress fills just the id and a name read from the "name" key, while getAddressInfo
 * maps the full address record and reads the name from "userName". Elements that raise a
 * JSONException while being read are skipped, so a result can be shorter than the array.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressHelper {
    /**
     * 获取地址信息列表
     */
    public static List<AddressDO> getList(JSONObject json) {
        List<AddressDO> list = CollectionUtil.newArrayList();
        JSONArray data = JsonUtil.getJsonArray(json, "data");
        int length = data.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject addressJson = data.getJSONObject(i);
                AddressDO addressDO = getAddress(addressJson);
                list.add(addressDO);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    /**
     * 获取地址信息实体类信息
     */
    public static AddressDO getAddress(JSONObject addressJson) throws JSONException {
        AddressDO addressDO = new AddressDO();
        addressDO.setId(JsonUtil.getLong(addressJson, "id", 0));
        addressDO.setUserName(JsonUtil.getString(addressJson, "name", null));
        return addressDO;
    }

    /**
     * 获取用户地址列表
     */
    public static List<AddressDO> getUserAddressList(JSONObject json) {
        List<AddressDO> list = CollectionUtil.newArrayList();
        JSONArray data = JsonUtil.getJsonArray(json, "data");
        int length = data.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject addressJson = data.getJSONObject(i);
                AddressDO addressDO = getAddressInfo(addressJson);
                list.add(addressDO);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    /**
     * Unlike getAddress, this mapper declares no JSONException, so the catch in getUserAddressList
     * only covers the getJSONObject call.
     */
    public static AddressDO getAddressInfo(JSONObject json) {
        AddressDO addressDO = new AddressDO();
        addressDO.setId(JsonUtil.getLong(json, "id", 0));
        addressDO.setUserName(JsonUtil.getString(json, "userName", null));
        addressDO.setTelphone(JsonUtil.getString(json, "telephone", null));
        addressDO.setCellPhone(JsonUtil.getString(json, "cellphone", null));
        addressDO.setAddress(JsonUtil.getString(json, "address", null));
        // Province, city and area names come from the *Str keys; their numeric ids are read
        // separately below, each falling back to 0.
        addressDO.setProvice(JsonUtil.getString(json, "proviceStr", null));
        addressDO.setCity(JsonUtil.getString(json, "cityStr", null));
        addressDO.setArea(JsonUtil.getString(json, "areaStr", null));
        addressDO.setProviceId(JsonUtil.getInt(json, "proviceId", 0));
        addressDO.setCityId(JsonUtil.getInt(json, "cityId", 0));
        addressDO.setAreaId(JsonUtil.getInt(json, "areaId", 0));
        addressDO.setPostCode(JsonUtil.getString(json, "postCode", null));
        // An absent defaultValue falls back to 1, not 0 as for the ids above.
        addressDO.setDefaultValue(JsonUtil.getInt(json, "defaultValue", 1));
        return addressDO;
    }
}
