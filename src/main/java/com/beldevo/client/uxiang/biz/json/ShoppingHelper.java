/*
 * Builds a cart ShopBean from a response's "data" object. getTotalAndItems pulls each section out
 * first, then hands each one to a private parser that writes its result into the same ShopBean.
 * Promotion lists go through two item mappers that read different keys, plain item lists go
 * through ItemHelper, and parsePayway separately turns "payWayList" into payment options. Elements
 * that fail to read as JSON objects are skipped, with some parsers printing the stack trace and
 * others staying silent.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.NotConformPromotionDO;
import com.beldevo.client.uxiang.biz.PaywayDO;
import com.beldevo.client.uxiang.biz.PromotionDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.TotalShopBean;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingHelper {

	public static ShopBean getTotalAndItems(JSONObject json) {
		JSONObject jsonItems = JsonUtil.getJSONObject(json, "data");
		ShopBean shopBean = new ShopBean();
		JSONObject total = JsonUtil.getJSONObject(jsonItems, "total");
		JSONArray items = JsonUtil.getJsonArray(jsonItems, "item");
		JSONObject promotion = JsonUtil.getJSONObject(jsonItems, "promotion");
		JSONArray freeItems = JsonUtil.getJsonArray(jsonItems, "freeItemList");
		JSONObject cityInfos = JsonUtil.getJSONObject(jsonItems, "cityInfos");
		JSONArray notConformPromotions = JsonUtil.getJsonArray(jsonItems, "notConformPromotion");
		JSONArray fullPresentItemPromotions = JsonUtil.getJsonArray(jsonItems, "fullPresentPomotionList");
		JSONArray allFullRedemptionPromotionList = JsonUtil.getJsonArray(jsonItems,
				"allFullRedemptionPromotionList");
		JSONArray seriersFullPresentPromotions = JsonUtil.getJsonArray(jsonItems,
				"seriersFullPresentPromotions");
		JSONArray wholeFullReductionPromotion = JsonUtil
				.getJsonArray(jsonItems, "wholeFullReductionPromotion");

		// The not-conforming promotions, totals, items and city info are parsed unconditionally.
		// The optional sections below are applied only when their key yields a non-null value;
		// otherwise those bean fields keep whatever defaults ShopBean has.
		parseNotConformPromotions(notConformPromotions, shopBean);
		parseTotal(total, shopBean);
		parseItems(items, shopBean);
		parseCityInfos(cityInfos, shopBean);
		if (promotion != null) {
			parsePromotion(promotion, shopBean);
		}
		if (freeItems != null) {
			parseFreeItenList(freeItems, shopBean);
		}
		if (wholeFullReductionPromotion != null) {
			// Whole-order reductions and the all-full redemption list share
			// parseAllFullPromotions, which reads id, info and promotionMoney for each entry.
			shopBean.setWholeFullReductionPromotion(parseAllFullPromotions(wholeFullReductionPromotion));
			LogUtil.logTagE(shopBean.getWholeFullReductionPromotion().toString());
		}
		if (fullPresentItemPromotions != null) {
			// Both full-present lists go through parseSeriePromotions, which reads promotionId,
			// info and a nested itemList instead of a money amount.
			shopBean.setFullPresentItemPromotions(parseSeriePromotions(fullPresentItemPromotions));
		}

		if (allFullRedemptionPromotionList != null) {
			shopBean.setAllFullRedemptionPromotionList(parseAllFullPromotions(allFullRedemptionPromotionList));
		}

		if (seriersFullPresentPromotions != null) {
			shopBean.setSeriersFullPresentPromotions(parseSeriePromotions(seriersFullPresentPromotions));
		}

		shopBean.setUserGetFreeItemFlag(JsonUtil.getBoolean(jsonItems, "userGetFreeItemFlag", false));

		// Called last, after the item list and every other section have been set on the bean.
		shopBean.initPropertyFromItemList();
		return shopBean;
	}

	/**
	 * Reads the id from "promotionId", not "id", and maps the nested itemList through getItems.
	 */
	private static PromotionDO parsePromotionItem(JSONObject promotion) {
		PromotionDO promotionDO = new PromotionDO();
		promotionDO.setId(JsonUtil.getLong(promotion, "promotionId", 0L));
		promotionDO.setInfo(JsonUtil.getString(promotion, "info", null));
		JSONArray jItem = JsonUtil.getJsonArray(promotion, "itemList");
		promotionDO.setItems(getItems(jItem));
		return promotionDO;
	}

	/**
	 * Reads the id from "id" and the amount from "promotionMoney"; no item list is read, so items
	 * stay unset.
	 */
	private static PromotionDO parseAllFullPromotionItem(JSONObject promotion) {
		PromotionDO promotionDO = new PromotionDO();
		promotionDO.setId(JsonUtil.getLong(promotion, "id", 0L));
		promotionDO.setInfo(JsonUtil.getString(promotion, "info", null));
		promotionDO.setMoney(JsonUtil.getInt(promotion, "promotionMoney", 0));
		return promotionDO;
	}

	public static List<PromotionDO> parseSeriePromotions(JSONArray promotions) {
		List<PromotionDO> promotionsList = CollectionUtil.newArrayList();

		// A bad element prints its stack trace and is skipped, so the result can be shorter than
		// the input array.
		for (int i = 0; i < promotions.length(); i++) {
			try {
				JSONObject obj = promotions.getJSONObject(i);

				PromotionDO item = parsePromotionItem(obj);
				promotionsList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return promotionsList;
	}

	private static List<PromotionDO> parseAllFullPromotions(JSONArray promotions) {
		List<PromotionDO> promotionsList = CollectionUtil.newArrayList();

		for (int i = 0; i < promotions.length(); i++) {
			try {
				JSONObject obj = promotions.getJSONObject(i);
				PromotionDO item = parseAllFullPromotionItem(obj);
				promotionsList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return promotionsList;
	}

	/**
	 * Free items are mapped with ItemHelper.getItem. The bean's free item list is set only when at
	 * least one element parsed, so an empty array leaves it unset.
	 */
	private static void parseFreeItenList(JSONArray items, ShopBean shopBean) {
		List<ItemDO> list = CollectionUtil.newArrayList();
		int size = items.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = items.getJSONObject(i);
				ItemDO item = ItemHelper.getItem(jsonObject);
				list.add(item);
			} catch (JSONException e) {

			}
		}
		if (list != null && list.size() > 0) {
			shopBean.setFreeItems(list);
		}
	}

	private static void parseCityInfos(JSONObject cityInfos, ShopBean shopBean) {
		shopBean.setCityInfos(CityHelper.getAreaDO(cityInfos));
	}

	/**
	 * Builds the single order-level promotion and stores it only when isRule() on the result
	 * returns true; otherwise the bean keeps no promotion from this response.
	 */
	private static void parsePromotion(JSONObject promotionJson, ShopBean shopBean) {
		PromotionDO promotionDO = new PromotionDO();
		promotionDO.setId(JsonUtil.getLong(promotionJson, "id", 0L));
		promotionDO.setName(JsonUtil.getString(promotionJson, "name", null));
		promotionDO.setPromotionType(JsonUtil.getInt(promotionJson, "promotionType", 0));
		promotionDO.setInfo(JsonUtil.getString(promotionJson, "info", null));
		if (promotionDO.isRule()) {
			shopBean.setPromotionDO(promotionDO);
		}
	}

	private static List<ItemDO> getItems(JSONArray items) {
		List<ItemDO> list = CollectionUtil.newArrayList();
		int size = items.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = items.getJSONObject(i);
				ItemDO item = ItemHelper.getItem(jsonObject);
				list.add(item);
			} catch (JSONException e) {

			}
		}
		return list;
	}

	/**
	 * Cart items use ItemHelper.getShopBeanItem rather than getItem. Unlike the free item list,
	 * this list is set even when empty.
	 */
	private static void parseItems(JSONArray items, ShopBean shopBean) {
		List<ItemDO> list = CollectionUtil.newArrayList();
		int size = items.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = items.getJSONObject(i);
				ItemDO item = ItemHelper.getShopBeanItem(jsonObject);
				list.add(item);
			} catch (JSONException e) {

			}
		}
		shopBean.setItemList(list);
	}

	/**
	 * Each entry keeps only subMoney and promotionInfo, which default to 0 and null.
	 */
	private static void parseNotConformPromotions(JSONArray items, ShopBean shopBean) {
		List<NotConformPromotionDO> list = CollectionUtil.newArrayList();
		int size = items.length();
		for (int i = 0; i < size; i++) {
			try {
				JSONObject jsonObject = items.getJSONObject(i);
				NotConformPromotionDO notConformPromotionDO = new NotConformPromotionDO();
				notConformPromotionDO.setSubMoney(JsonUtil.getInt(jsonObject, "subMoney", 0));
				notConformPromotionDO.setPromotionInfo(JsonUtil.getString(jsonObject, "promotionInfo", null));
				list.add(notConformPromotionDO);
			} catch (JSONException e) {

			}
		}
		shopBean.setNotConformPromotionDOList(list);
	}

	/**
	 * Copies five totals into a new TotalShopBean, each defaulting to 0 when its key is missing.
	 */
	private static void parseTotal(JSONObject totalJson, ShopBean shopBean) {
		TotalShopBean totalShopBean = new TotalShopBean();
		int totalNum = JsonUtil.getInt(totalJson, "totalNum", 0);
		int totalWeight = JsonUtil.getInt(totalJson, "totalWeight", 0);
		int reductionPrice = JsonUtil.getInt(totalJson, "reductionPrice", 0);
		int totalPrice = JsonUtil.getInt(totalJson, "totalPrice", 0);
		long fullPresentId = JsonUtil.getLong(totalJson, "fullPresentId", 0l);
		totalShopBean.setTotalNum(totalNum);
		totalShopBean.setTotalWeight(totalWeight);
		totalShopBean.setReductionPrice(reductionPrice);
		totalShopBean.setTotalPrice(totalPrice);
		totalShopBean.setFullPresentId(fullPresentId);
		shopBean.setTotalShopBean(totalShopBean);
	}

	/**
	 * Each entry maps keyName to paywayId and value to name. Entries with a paywayId of 0 or less,
	 * or a blank name, are dropped: "keyName":0 with "value":"x" is skipped, while "keyName":2
	 * with "value":"x" is kept.
	 */
	public static List<PaywayDO> parsePayway(JSONObject jsonObject) {
		JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "payWayList");
		List<PaywayDO> list = CollectionUtil.newArrayList();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			try {
				PaywayDO payway = new PaywayDO();
				JSONObject object = jsonArray.getJSONObject(i);
				payway.paywayId = JsonUtil.getInt(object, "keyName", 0);
				payway.name = JsonUtil.getString(object, "value", null);
				if (payway.paywayId > 0 && !StringUtil.isBlank(payway.name)) {
					list.add(payway);
				}
			} catch (JSONException e) {
			}
		}
		return list;
	}
}
