/*
 * Turns server JSON responses into ItemDO models for banners, item lists, group-buy lists,
 * recommendations and item detail pages. Each list method walks a JSON array and hands every
 * element to one of the single-item parsers: getItem, getGroupItem, getRecItem or getFreeItem. The
 * detail methods fill an ItemDO that the caller supplies, in place, and reuse the two-argument
 * getItem for the shared base fields. Fields read through JsonUtil take the default passed on each
 * call, such as 0, 1, null or "", so a parsed item can carry those defaults instead of real
 * values. No instance state is kept.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ItemParamBean;
import com.beldevo.client.uxiang.biz.PostWayBean;
import com.beldevo.client.uxiang.biz.PromotionDO;
import com.beldevo.client.uxiang.biz.PromotionItemDO;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so it is used without an instance and shares nothing between calls.
 */
public class ItemHelper {
	
	/**
	 * 轮转图
	 * */
	public static String getBanner(JSONObject jsonObject) {
		// The banner value is nested under "data", not read from the top-level object.
		JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");
		return JsonUtil.getString(data, "banner", null);
	}
	
	/**
	 * 团购列表
	 * */
	public static List<ItemDO> getGroupList(JSONObject jsonObject) {
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		// Group lists read "itemList" straight from the top-level object, while getList and
		// getFreeList read it from inside "data".
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "itemList");

		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			// A JSONException on one element skips only that element, so the returned list can be
			// shorter than the array, but it keeps the array's order.
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				ItemDO item = getGroupItem(obj);
				resultList.add(item);
			} catch (JSONException e) {
			}
		}
		return resultList;
	}
	
	/**
	 * 商品列表
	 * */
	public static List<ItemDO> getList(JSONObject jsonObject) {
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		// The array sits at data.itemList, and each element is parsed by the one-argument getItem,
		// which also reads promotion data.
		JSONArray jsonArray = JsonUtil.getJsonArray(
				JsonUtil.getJSONObject(jsonObject, "data"),
				"itemList");

		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				ItemDO item = getItem(obj);
				resultList.add(item);
			} catch (JSONException e) {
			}
		}
		return resultList;
	}
	
	/**
	 * 免费商品列表
	 * */
	public static List<ItemDO> getFreeList(JSONObject jsonObject) {
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		JSONArray jsonArray = JsonUtil.getJsonArray(
				JsonUtil.getJSONObject(jsonObject, "data"),
				"itemList");

		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				// getFreeItem reads "stopBuyNum" rather than "buyNum" into choiceNum, which is
				// what separates this list from getList.
				ItemDO item = getFreeItem(obj);
				resultList.add(item);
			} catch (JSONException e) {
			}
		}
		return resultList;
	}

	/**
	 * 从数组获取商品列表
	 */
	public static List<ItemDO> getListFromArray(JSONArray jsonArray) {
		// The caller supplies the array directly, so no "data" or "itemList" lookup happens here.
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				ItemDO item = getItem(obj);
				resultList.add(item);
			} catch (JSONException e) {
			}
		}

		return resultList;
	}

	/**
	 * 获取搜索页搜索
	 */
	public static List<ItemDO> getSearchList(JSONObject jsonObject) {
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		// For search results, "data" is itself the array of items, not an object that wraps one.
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject,
				"data");
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				ItemDO item = getItem(obj);
				resultList.add(item);
			} catch (JSONException e) {

			}
		}

		return resultList;
	}

	/**
	 * 获取商品ITEM
	 */
	public static ItemDO getItem(JSONObject jsonObject, ItemDO item)
			throws JSONException {
		// A null item gets a new ItemDO; otherwise the caller's object is updated in place and
		// returned, which is how the detail methods layer these base fields onto their own.
		if (item == null) {
			item = new ItemDO();
		}
		item.setId(JsonUtil.getLong(jsonObject, "id",
				0));
		item.setOldPrice(JsonUtil.getInt(jsonObject,
				"oldPrice", 0));

		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		// For "a.jpg,b.jpg", imgArray becomes {"a.jpg","b.jpg"} and picUrl becomes "a.jpg". A
		// blank value leaves all three image fields as they were, so values already set on a
		// passed-in item are kept.
		if (!StringUtil.isBlank(imgs)) {
			item.setImgs(imgs);
			item.setImgArray(imgs.split(","));
			item.setPicUrl(imgs.split(",")[0]);
		}
		item.setWeight(JsonUtil.getInt(jsonObject, "weight", 0));
		item.setNewPrice(JsonUtil.getInt(jsonObject,
				"newPrice", 0));
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		// Unlike the other parsers, this one reads the remaining time and the store count as well.
		item.setLeftTime(JsonUtil.getString(jsonObject,
				"remainingTime", null));
		int storeNum = JsonUtil.getInt(jsonObject, "storeNum",
				0);
		item.setStoreNum(storeNum);
		// Here "buyNum" defaults to 1 and is stored as buyPersonNum, while the one-argument
		// getItem stores the same key in choiceNum and takes buyPersonNum from "buyPersonNum".
		int buyPersonNum = JsonUtil.getInt(jsonObject,
				"buyNum", 1);
		item.setBuyPersonNum(buyPersonNum);
		return item;

	}

	/***
	 * 获取商品推荐的ITEM
	 * */
	public static List<ItemDO> getRecItemList(JSONObject jsonObject) {
		List<ItemDO> resultList = CollectionUtil.newArrayList();
		// Recommendations are read from the "items" key of the object passed in, and each one is
		// built by getRecItem.
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject,
				"items");
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				ItemDO item = getRecItem(obj);
				resultList.add(item);
			} catch (JSONException e) {

			}
		}

		return resultList;
	}
	
	/***
	 * 获取团购的item
	 * */
	public static ItemDO getGroupItem(JSONObject jsonObject) {
		// Group items use price and delPrice rather than oldPrice and newPrice, and they read no
		// promotion.
		ItemDO item = new ItemDO();
		item.setId(JsonUtil.getLong(jsonObject, "id", 0));
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		if (!StringUtil.isBlank(imgs)) {
			item.setImgs(imgs);
			item.setImgArray(imgs.split(","));
			item.setPicUrl(imgs.split(",")[0]);
		}
		item.setWeight(JsonUtil.getInt(jsonObject, "weight", 0));
		item.setPrice(JsonUtil.getInt(jsonObject, "price", 0));
		item.setDelPrice(JsonUtil.getInt(jsonObject, "delPrice",
				0));
		// The default here is 0, unlike the two-argument getItem, whose buyNum-based count
		// defaults to 1.
		item.setBuyPersonNum(JsonUtil.getInt(jsonObject, "buyPersonNum",
				0));
		return item;
	}

	/***
	 * 获取商品推荐的单个ITEM
	 * */
	public static ItemDO getRecItem(JSONObject jsonObject) {
		ItemDO item = new ItemDO();
		// Recommended items carry only id, images, title and the two prices.
		item.setId(JsonUtil.getLong(jsonObject, "id", 0));

		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		if (!StringUtil.isBlank(imgs)) {
			item.setImgs(imgs);
			item.setImgArray(imgs.split(","));
			item.setPicUrl(imgs.split(",")[0]);
		}
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		item.setPrice(JsonUtil.getInt(jsonObject, "price", 0));
		item.setDelPrice(JsonUtil.getInt(jsonObject, "delPrice",
				0));
		return item;
	}

	/** 取得商品 */
	public static ItemDO getItem(JSONObject jsonObject) throws JSONException {
		// Always builds a new ItemDO. A JSONException from a malformed promotion entry is thrown
		// to the caller, so the list methods then drop the whole item.
		ItemDO item = new ItemDO();
		item.setId(JsonUtil.getLong(jsonObject, "id",
				0));

		item.setOldPrice(JsonUtil.getInt(jsonObject,
				"oldPrice", 0));

		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		// Only the first image is kept as picUrl, and imgs and imgArray stay unset here.
		if (!StringUtil.isBlank(imgs))
			item.setPicUrl(imgs.split(",")[0]);
		item.setWeight(JsonUtil.getInt(jsonObject, "weight", 0));
		item.setNewPrice(JsonUtil.getInt(jsonObject,
				"newPrice", 0));
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		item.setPrice(JsonUtil.getInt(jsonObject, "price",
				0));
		item.setDelPrice(JsonUtil.getInt(jsonObject, "delPrice", 0));
		// choiceNum defaults to 1, so an item without "buyNum" counts as one chosen unit.
		item.setChoiceNum(JsonUtil.getInt(jsonObject, "buyNum",
				1));
		item.setGroupId(JsonUtil.getInt(jsonObject, "grouponId",0));
		int buyPersonNum = JsonUtil.getInt(jsonObject, "buyPersonNum",
				0);
		item.setBuyPersonNum(buyPersonNum);
		// The promotion object is built before the array check, but it is attached only after at
		// least one promotion item has been parsed.
		PromotionDO promotion = new PromotionDO();

		// The id, name and info are read from this nested object. The getters are given whatever
		// getJSONObject returned for "promotion", even when the key is absent.
		JSONObject promotionJson = JsonUtil.getJSONObject(jsonObject,
				"promotion");
		promotion.setId(JsonUtil.getInt(promotionJson,
				"promotionId", 0));
		promotion.setName(JsonUtil.getString(promotionJson, "name", null));
		promotion.setInfo(JsonUtil.getString(promotionJson,
				"info", null));
		JSONArray promotionItems = JsonUtil.getJsonArray(promotionJson,
				"promotionItems");
		// When getJsonArray yields null or an empty array, the item is returned with no promotion
		// set, and the header fields read above are discarded.
		if (promotionItems == null || promotionItems.length() < 1) {
			return item;
		}

		List<PromotionItemDO> promotionItemDos = CollectionUtil.newArrayList();
		// Each promotion entry becomes a small ItemDO with id, first image, title and quantity,
		// wrapped in a PromotionItemDO. The order of the array is kept.
		for (int i = 0; i < promotionItems.length(); i++) {
			ItemDO itemDo = new ItemDO();
			JSONObject json = promotionItems.getJSONObject(i);
			itemDo.setId(JsonUtil.getLong(json, "id", 0));
			String img = JsonUtil.getString(json, "imgs", null);
			if (!StringUtil.isBlank(img))
				itemDo.setPicUrl(img.split(",")[0]);
			itemDo.setTitle(JsonUtil.getString(json, "name", null));
			// The quantity of each promotion entry comes from "num" with a default of 0, not from
			// "buyNum".
			itemDo.setChoiceNum(JsonUtil.getInt(json, "num", 0));

			PromotionItemDO promotionItemDO = new PromotionItemDO();
			promotionItemDO.setItemDO(itemDo);
			promotionItemDos.add(promotionItemDO);

		}
		promotion.setPromotionItemsList(promotionItemDos);
		item.setPromotion(promotion);

		return item;
	}
	/** 取得商品,适用于免费商品*/
	public static ItemDO getFreeItem(JSONObject jsonObject) throws JSONException {
		// This repeats getItem field by field, except that choiceNum comes from "stopBuyNum" and
		// no groupId or buyPersonNum is read.
		ItemDO item = new ItemDO();
		item.setId(JsonUtil.getLong(jsonObject, "id",
				0));

		item.setOldPrice(JsonUtil.getInt(jsonObject,
				"oldPrice", 0));

		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		if (!StringUtil.isBlank(imgs))
			item.setPicUrl(imgs.split(",")[0]);
		item.setWeight(JsonUtil.getInt(jsonObject, "weight", 0));
		item.setNewPrice(JsonUtil.getInt(jsonObject,
				"newPrice", 0));
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		item.setPrice(JsonUtil.getInt(jsonObject, "price",
				0));
		item.setDelPrice(JsonUtil.getInt(jsonObject, "delPrice", 0));
		item.setChoiceNum(JsonUtil.getInt(jsonObject, "stopBuyNum",
				1));
		// The same rule as in getItem applies: the promotion is attached only when
		// "promotionItems" has entries.
		PromotionDO promotion = new PromotionDO();

		JSONObject promotionJson = JsonUtil.getJSONObject(jsonObject,
				"promotion");
		promotion.setId(JsonUtil.getInt(promotionJson,
				"promotionId", 0));
		promotion.setName(JsonUtil.getString(promotionJson, "name", null));
		promotion.setInfo(JsonUtil.getString(promotionJson,
				"info", null));
		JSONArray promotionItems = JsonUtil.getJsonArray(promotionJson,
				"promotionItems");
		if (promotionItems == null || promotionItems.length() < 1) {
			return item;
		}

		List<PromotionItemDO> promotionItemDos = CollectionUtil.newArrayList();
		for (int i = 0; i < promotionItems.length(); i++) {
			ItemDO itemDo = new ItemDO();
			JSONObject json = promotionItems.getJSONObject(i);
			itemDo.setId(JsonUtil.getLong(json, "id", 0));
			String img = JsonUtil.getString(json, "imgs", null);
			if (!StringUtil.isBlank(img))
				itemDo.setPicUrl(img.split(",")[0]);
			itemDo.setTitle(JsonUtil.getString(json, "name", null));
			itemDo.setChoiceNum(JsonUtil.getInt(json, "num", 0));

			PromotionItemDO promotionItemDO = new PromotionItemDO();
			promotionItemDO.setItemDO(itemDo);
			promotionItemDos.add(promotionItemDO);

		}
		promotion.setPromotionItemsList(promotionItemDos);
		item.setPromotion(promotion);

		return item;
	}
	
	public static ItemDO getShopBeanItem(JSONObject jsonObject) throws JSONException {
		// Used for shopping-bag style entries. On top of the getItem base fields it reads
		// promotionMoney and an id/info string pair for each of the six promotion kinds named by
		// the keys below.
		ItemDO item = new ItemDO();
		item.setId(JsonUtil.getLong(jsonObject, "id",
				0));

		item.setOldPrice(JsonUtil.getInt(jsonObject,
				"oldPrice", 0));

		String imgs = JsonUtil.getString(jsonObject, "imgs",
				null);
		if (!StringUtil.isBlank(imgs))
			item.setPicUrl(imgs.split(",")[0]);
		item.setWeight(JsonUtil.getInt(jsonObject, "weight", 0));
		item.setNewPrice(JsonUtil.getInt(jsonObject,
				"newPrice", 0));
		item.setTitle(JsonUtil.getString(jsonObject, "name",
				null));
		item.setPrice(JsonUtil.getInt(jsonObject, "price",
				0));
		item.setDelPrice(JsonUtil.getInt(jsonObject, "delPrice", 0));
		item.setChoiceNum(JsonUtil.getInt(jsonObject, "buyNum",
				1));
		// promotionMoney is an int with a default of 0, while the promotion ids here are kept as
		// strings with a default of null.
		item.setPromotionMoney(JsonUtil.getInt(jsonObject, "promotionMoney", 0));
		item.setBuyAppendPresentPromotionId(JsonUtil.getString(jsonObject,
				"buyAppendPresentPromotionId",null));
		item.setBuyAppendPresentPromotionInfo(JsonUtil.getString(jsonObject,
				"buyAppendPresentPromotionInfo",null));
		item.setBuyFullReductionPromotionId(JsonUtil.getString(jsonObject,
				"buyFullReductionPromotionId",null));
		item.setBuyFullReductionPromotionInfo(JsonUtil.getString(jsonObject,
				"buyFullReductionPromotionInfo",null));
		item.setSecondHalfPromotionId(JsonUtil.getString(jsonObject, "secondHalfPromotionId",null));
		item.setSecondHalfPromotionInfo(JsonUtil.getString(jsonObject, "secondHalfPromotionInfo", null));
		item.setSeriesFullPresentPromotionId(JsonUtil.getString(jsonObject, "seriesFullPresentPromotionId", null));
		item.setSeriesFullPresentPromotionInfo(JsonUtil.getString(jsonObject, "seriesFullPresentPromotionInfo", null));
		item.setBuyForPresentPromotionId(JsonUtil.getString(jsonObject, "buyForPresentPromotionId", null));
		item.setBuyForPresentPromotionInfo(JsonUtil.getString(jsonObject, "buyForPresentPromotionInfo", null));
		item.setSecondAppendPresentId(JsonUtil.getString(jsonObject,"secondAppendPresentId", null));
		item.setSecondAppendPresentInfo(JsonUtil.getString(jsonObject, "secondAppendPresentInfo", null));
		// The nested "promotion" is handled as in getItem: built, then attached only when its item
		// array is non-empty.
		PromotionDO promotion = new PromotionDO();

		JSONObject promotionJson = JsonUtil.getJSONObject(jsonObject,
				"promotion");
		promotion.setId(JsonUtil.getInt(promotionJson,
				"promotionId", 0));
		promotion.setName(JsonUtil.getString(promotionJson, "name", null));
		promotion.setInfo(JsonUtil.getString(promotionJson,
				"info", null));
		JSONArray promotionItems = JsonUtil.getJsonArray(promotionJson,
				"promotionItems");
		if (promotionItems == null || promotionItems.length() < 1) {
			return item;
		}

		List<PromotionItemDO> promotionItemDos = CollectionUtil.newArrayList();
		for (int i = 0; i < promotionItems.length(); i++) {
			ItemDO itemDo = new ItemDO();
			JSONObject json = promotionItems.getJSONObject(i);
			itemDo.setId(JsonUtil.getLong(json, "id", 0));
			String img = JsonUtil.getString(json, "imgs", null);
			if (!StringUtil.isBlank(img))
				itemDo.setPicUrl(img.split(",")[0]);
			itemDo.setTitle(JsonUtil.getString(json, "name", null));
			itemDo.setChoiceNum(JsonUtil.getInt(json, "num", 0));

			PromotionItemDO promotionItemDO = new PromotionItemDO();
			promotionItemDO.setItemDO(itemDo);
			promotionItemDos.add(promotionItemDO);

		}
		promotion.setPromotionItemsList(promotionItemDos);
		item.setPromotion(promotion);

		return item;
	}

	public static void getDetail(JSONObject jsonObject, ItemDO item) {
		// Fills the caller's item in place from data.item, then adds shop, postage, promotion,
		// free item and related item data from "data".
		JSONObject data = JsonUtil.getJSONObject(jsonObject,
				"data");
		JSONObject itemJson = JsonUtil.getJSONObject(data,
				"item");
		// detail and imgs default to "", so these two setters run even when the keys are absent.
		item.setDetail(JsonUtil.getString(itemJson, "detail", ""));

		String imgs = JsonUtil.getString(itemJson, "imgs", "");
		item.setImgs(imgs);
		item.setImgArray(imgs.split(","));
		
		try {
			// The base fields are applied after imgs is set, so a non-blank "imgs" is written
			// again by getItem(itemJson, item). A JSONException is ignored, and any fields already
			// set stay on the item.
			getItem(itemJson, item);
		} catch (JSONException e) {
		}
		// shopName and postInfo come from "data", not from the nested "item" object.
		item.setChaoshiName(JsonUtil.getString(data, "shopName", ""));
		item.setPostInfo(JsonUtil.getString(data,
				"postInfo", ""));
		
		JSONObject promotion = JsonUtil.getJSONObject(data, "promotion");
		JSONObject freeItem = JsonUtil.getJSONObject(data, "freeItemList");
		JSONObject freePromotion = JsonUtil.getJSONObject(data, "freePostPromotion");
		
		
		// The single promotion keeps only id, name and type, and it replaces any promotion already
		// set on the item.
		if (promotion != null) {
			PromotionDO promotionDO = new PromotionDO();
			promotionDO.setId(JsonUtil.getLong(promotion, "id", 0));
			promotionDO.setName(JsonUtil.getString(promotion, "name", null));
			promotionDO.setPromotionType(JsonUtil.getInt(promotion, "promotionType", 0));
			item.setPromotion(promotionDO);
		}
		
		// The free-postage promotion is kept apart from the main promotion and also carries money
		// and info.
		if(freePromotion != null){
			PromotionDO promotionDO = new PromotionDO();
			promotionDO.setId(JsonUtil.getLong(freePromotion, "id", 0));
			promotionDO.setName(JsonUtil.getString(freePromotion, "name", null));
			promotionDO.setPromotionType(JsonUtil.getInt(freePromotion, "promotionType", 0));
			promotionDO.setMoney(JsonUtil.getInt(freePromotion, "money", 0));
			promotionDO.setInfo(JsonUtil.getString(freePromotion, "info", ""));
			item.setFreePostPromotion(promotionDO);
		}
		
		// "freeItemList" is read as one object, not an array, and parsed by the one-argument
		// getItem. If that parse fails, freeItem is left unset.
		if (freeItem != null) {
			try {
				ItemDO freeitem = getItem(freeItem);
				item.setFreeItem(freeitem);
			} catch (JSONException e) {
			}
		}
		
		// mayInterest items are appended through addMayInterest, not assigned as a new list.
		JSONArray jsonArray = JsonUtil.getJsonArray(data, "mayInterest");
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					ItemDO mayInterestItemDO = getItem(obj);
					item.addMayInterest(mayInterestItemDO);

				} catch (JSONException e) {

				}
			}
			
			
			// The params, promotions and post-way lists below are parsed only inside the
			// mayInterest null check. When that array is null, these three item fields are left
			// untouched.
			JSONArray jsonArrayParam = JsonUtil.getJsonArray(data, "itemParams");
			List<ItemParamBean> paramBeans = CollectionUtil.newArrayList();
			length = jsonArrayParam == null ? 0 : jsonArrayParam.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = jsonArrayParam.getJSONObject(i);
					ItemParamBean bean = new ItemParamBean();
					bean.setKey(JsonUtil.getString(obj, "key", ""));
					bean.setValue(JsonUtil.getString(obj, "value", ""));
					// A parameter is kept only when both key and value are non-blank, so
					// {"key":"size","value":""} is dropped.
					if(!StringUtil.isBlank(bean.getKey()) && !StringUtil.isBlank(bean.getValue()))
						paramBeans.add(bean);

				} catch (JSONException e) {

				}
			}
			item.setParamBeanList(paramBeans);
			
			// Each promotion entry in "promotions" gets id, name, type, money and info, and the
			// list replaces the item's promotionList.
			JSONArray jsonArrayPromotion = JsonUtil.getJsonArray(data, "promotions");
			List<PromotionDO> promotionList = CollectionUtil.newArrayList();
			length = jsonArrayPromotion == null ? 0 : jsonArrayPromotion.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = jsonArrayPromotion.getJSONObject(i);
					PromotionDO promotionDO = new PromotionDO();
					promotionDO.setId(JsonUtil.getLong(obj, "id", 0));
					promotionDO.setName(JsonUtil.getString(obj, "name", null));
					promotionDO.setPromotionType(JsonUtil.getInt(obj, "promotionType", 0));
					promotionDO.setMoney(JsonUtil.getInt(obj, "money", 0));
					promotionDO.setInfo(JsonUtil.getString(obj, "info", ""));
					promotionList.add(promotionDO);
				} catch (JSONException e) {
				}
			}
			item.setPromotionList(promotionList);
			
			JSONArray jsonArrayPostWays = JsonUtil.getJsonArray(data, "postWayList");
			List<PostWayBean> postWayList = CollectionUtil.newArrayList();
			// The null check sits in the loop condition, so a missing "postWayList" still sets an
			// empty list on the item.
			for (int i = 0; jsonArrayPostWays != null && i < jsonArrayPostWays.length(); i++) {
				try {
					JSONObject jsonObj = jsonArrayPostWays.getJSONObject(i);
					PostWayBean bean = new PostWayBean(JsonUtil.getInt(jsonObj, "keyName", 0),JsonUtil.getString(jsonObj, "value", null));
					postWayList.add(bean);
				} catch (JSONException e) {
					// Post-way parse failures print a stack trace, unlike the other loops here,
					// which ignore them.
					e.printStackTrace();
				}
			}
			item.setPostWayList(postWayList);
		}
	}

	/**
	 * 获取团购详情
	 * */
	public static void getGroupDetail(JSONObject jsonObject, ItemDO item) {
		// Works like getDetail for group-buy items: base fields, shop name and postage info,
		// followed by the current group items.
		JSONObject data = JsonUtil.getJSONObject(jsonObject,
				"data");
		JSONObject itemJson = JsonUtil.getJSONObject(data,
				"item");
		item.setDetail(JsonUtil.getString(itemJson, "detail", ""));
		
		String imgs = JsonUtil.getString(itemJson, "imgs", "");
		item.setImgs(imgs);
		item.setImgArray(imgs.split(","));
		try{
			// A JSONException from the base-field parse is ignored, and the fields already set
			// here stay on the item.
			getItem(itemJson, item);
		}catch(JSONException e){
		}
		item.setChaoshiName(JsonUtil.getString(data, "shopName", ""));
		item.setPostInfo(JsonUtil.getString(data,
				"postInfo", ""));
		
		
		// The current group items come from "grouponCurrentItemList" but go into the same
		// mayInterest collection that getDetail fills.
		JSONArray jsonArray = JsonUtil.getJsonArray(data, "grouponCurrentItemList");
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					ItemDO grouponCurrentItemDO = getItem(obj);
					// Items are appended, so calling this twice on one ItemDO adds every entry
					// twice.
					item.addMayInterest(grouponCurrentItemDO);
				} catch (JSONException e) {
				}
			}
		}
	}
}
