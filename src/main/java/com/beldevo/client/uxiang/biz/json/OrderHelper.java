/*
 * Turns order responses into OrderGenDO objects. getData and getList read the "data" member as one
 * object or as an array, and map each entry through the shared getItem. parseOrderDetail reads the
 * richer "data.order" object together with its sibling "data.details" array and its address.
 * getFreeItem and getOrderDetail are public single-object mappers, and every method is static with
 * no shared state, so calls need no particular order.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.AddressDO;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.OrderDetailDO;
import com.beldevo.client.uxiang.biz.OrderGenDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.DateUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHelper {

	public static OrderGenDO getData(JSONObject json){
		JSONObject jsonItem = JsonUtil.getJSONObject(json, "data");
		return getItem(jsonItem);
	}
	
	/**
	 * Maps the summary fields of one order, with missing keys falling back to 0 or null; imgs and
	 * payWayStr are read here but not by parseOrderDetail.
	 */
	private static OrderGenDO getItem(JSONObject jsonItem){
		OrderGenDO orderGenDO = new OrderGenDO();
		orderGenDO.setOrderId(JsonUtil.getLong(jsonItem, "id", 0L));
		orderGenDO.setCode(JsonUtil.getString(jsonItem, "code", null));
		orderGenDO.setItemNum(JsonUtil.getInt(jsonItem, "itemNum", 0));
		orderGenDO.setTotalMoney(JsonUtil.getInt(jsonItem, "totalMoney", 0));
		orderGenDO.setImgs(JsonUtil.getString(jsonItem, "imgs", null));
		orderGenDO.setStatus(JsonUtil.getInt(jsonItem, "status", 0));
		orderGenDO.setPaywayId(JsonUtil.getInt(jsonItem, "payway", 0));
		orderGenDO.setPaywayMeaning(JsonUtil.getString(jsonItem, "payWayStr", null));
		String dateStr = JsonUtil.getString(jsonItem, "gmtCreate", null);
		// A missing or blank gmtCreate leaves the creation date unset instead of passing an empty
		// string to the date parser.
		if (!StringUtil.isBlank(dateStr)) {
			orderGenDO.setGmtCreate(DateUtil.parseNoException(dateStr));
		}
		return orderGenDO;
	}
	
	public static List<OrderGenDO> getList(JSONObject json){
		JSONArray jsonArray = JsonUtil.getJsonArray(json, "data");
		List<OrderGenDO> list = CollectionUtil.newArrayList();
		int size = jsonArray.length();
		// An element that is not a JSON object throws JSONException, which is swallowed, so that
		// element is skipped and the rest are still mapped.
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				OrderGenDO item = getItem(jsonObject);
				list.add(item);
			} catch (JSONException e) {

			}
		}
		return list;
	}
	
	/**
	 * Returns the "freeItem" object only when it parses to an item with a positive id; any
	 * exception from parsing, or an id of 0 or less, yields null.
	 */
	public static ItemDO getFreeItem(JSONObject json){
		JSONObject freeItem = JsonUtil.getJSONObject(json, "freeItem");
		try {
			ItemDO freeItemDO = ItemHelper.getItem(freeItem);
			if(freeItemDO != null && freeItemDO.getId() > 0){
				return freeItemDO;
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	/**
	 * Order fields come from data.order while detail rows come from the sibling data.details
	 * array; the address is read from the same order object through AddressHelper.
	 */
	public static OrderGenDO parseOrderDetail(JSONObject json){
		JSONObject jsonData = JsonUtil.getJSONObject(json, "data");
		JSONObject jsonOrder = JsonUtil.getJSONObject(jsonData, "order");
		OrderGenDO orderGenDO = new OrderGenDO();
		orderGenDO.setOrderId(JsonUtil.getLong(jsonOrder, "id", 0L));
		orderGenDO.setCode(JsonUtil.getString(jsonOrder, "code", null));
		orderGenDO.setItemNum(JsonUtil.getInt(jsonOrder, "itemNum", 0));
		orderGenDO.setStatus(JsonUtil.getInt(jsonOrder, "status", 0));
		orderGenDO.setItemMoney(JsonUtil.getInt(jsonOrder, "itemMoney", 0));
		orderGenDO.setLogisticsMoney(JsonUtil.getInt(jsonOrder, "logisticsMoney", 0));
		orderGenDO.setTotalMoney(JsonUtil.getInt(jsonOrder, "totalMoney", 0));
		orderGenDO.setCashCouponMoney(JsonUtil.getInt(jsonOrder, "cashCouponMoney", 0));
		orderGenDO.setWeight(JsonUtil.getInt(jsonOrder, "weight", 0));
		orderGenDO.setPaywayId(JsonUtil.getInt(jsonOrder, "payway", 0));
		String dateStr = JsonUtil.getString(jsonOrder, "gmtCreate", null);
		if (!StringUtil.isBlank(dateStr)) {
			orderGenDO.setGmtCreate(DateUtil.parseNoException(dateStr));
		}
		AddressDO addressDO = AddressHelper.getAddressInfo(jsonOrder);
		orderGenDO.setAddressDO(addressDO);
		List<OrderDetailDO> orderDetailList = CollectionUtil.newArrayList();
		JSONArray detailsArray = JsonUtil.getJsonArray(jsonData, "details");
		int size = detailsArray.length();
		// As in getList, a details element that is not an object is dropped, and the detail list
		// is set on the order even when it ends up empty.
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = detailsArray.getJSONObject(i);
				OrderDetailDO detailDO = getOrderDetail(jsonObject);
				if(detailDO != null){
					orderDetailList.add(detailDO);
				}
			} catch (JSONException e) {

			}
		}
		orderGenDO.setDetailList(orderDetailList);
		return orderGenDO;
	}
	
	/**
	 * Maps one detail row under renamed keys: itemNum becomes num, itemName becomes name,
	 * itemTotalMoney becomes totalMoney and imageUrl becomes picUrl; absent numbers default to 0.
	 */
	public static OrderDetailDO getOrderDetail(JSONObject json){
		OrderDetailDO detail = new OrderDetailDO();
		detail.setId(JsonUtil.getLong(json, "id", 0L));
		detail.setNum(JsonUtil.getInt(json, "itemNum", 0));
		detail.setName(JsonUtil.getString(json, "itemName", null));
		detail.setTotalMoney(JsonUtil.getInt(json, "itemTotalMoney", 0));
		detail.setItemId(JsonUtil.getLong(json, "itemId", 0L));
		detail.setPicUrl(JsonUtil.getString(json, "imageUrl", null));
		return detail;
	}
	
	
}
