/*
 * Parses the home-page response into one IndexBean. getIndexBean takes the "data" object and fills
 * the bean piece by piece: first the group-buy and post entries from "grouponList", then banners,
 * store info, the promotion list, ads, the featured promotion item and the recommended categories,
 * each built by the list or item mapper below. The list mappers share one pattern: they walk a
 * named array, map each object and leave out elements that fail to read. Recommended categories go
 * through two levels, getRecommendCatInfo over the array and getRecommendItem for each entry, with
 * null meaning that an entry or the whole list was dropped.
 */
package com.beldevo.client.uxiang.biz.json;

import com.beldevo.client.uxiang.biz.AdvInfoBean;
import com.beldevo.client.uxiang.biz.BannerInfoBean;
import com.beldevo.client.uxiang.biz.CoopInfoBean;
import com.beldevo.client.uxiang.biz.IndexBean;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.PromotionInfoBean;
import com.beldevo.client.uxiang.biz.RecCat;
import com.beldevo.client.uxiang.biz.RecommendCatInfoBean;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据解析
 */
public class IndexHelper {

    /**
     * Failures are handled unevenly. A missing "coopInfo" throws a JSONException out of this
     * method, because it is read with org.json's throwing getJSONObject. A failed
     * recommended-category parse only leaves that field unset, since the setter is skipped when
     * getRecommendCatInfo returns null.
     */
    public static IndexBean getIndexBean(JSONObject indexJson) throws JSONException {
        IndexBean indexBean = new IndexBean();
        JSONObject json = JsonUtil.getJSONObject(indexJson,"data");
        JSONObject grouponJson = JsonUtil.getJSONObject(json,"grouponList");
        // grouponId and postId are read as ints with 0 when absent, alongside their image URLs.
        indexBean.setGroupId(JsonUtil.getInt(grouponJson,"grouponId",0));
        indexBean.setGroupImg(JsonUtil.getString(grouponJson,"grouponImg",null));
        indexBean.setPostId(JsonUtil.getInt(grouponJson,"postId",0));
        indexBean.setPostImg(JsonUtil.getString(grouponJson,"postImg",null));
        //设置轮播Banner图
        indexBean.setBannerInfoBeanList(getBannerInfoBeanList(json));
        //设置超市本信息
        indexBean.setCoopInfoBean(getCoopInfo(json.getJSONObject("coopInfo")));
        //设置促销信息滚动类别
        indexBean.setPromotionInfoBeanList(getPromotionInfoBeanList(json));
        //设置广告信息
        indexBean.setAdvInfoBeanList(getAdvInfoBeanList(json));
        // 设置促销商品的信息
        indexBean.setPromotionItem(getPromotionItem(JsonUtil.getJSONObject(json, "promotionItem")));
        //设置推荐分类
        if(getRecommendCatInfo(json)!=null)
            indexBean.setRecommendCatInfoBeanList(getRecommendCatInfo(json));
        return indexBean;
    }

    public static void getGroupAndPostInfo(JSONObject json) throws JSONException{
        JsonUtil.getJsonObject("grouponList");
    }

    //获取超市logo，当前超市信息
    public static CoopInfoBean getCoopInfo(JSONObject coopInfoJson) throws JSONException {
        CoopInfoBean coopInfoBean = new CoopInfoBean();
        coopInfoBean.setCoopImageUrl(JsonUtil.getString(coopInfoJson, "coopImageUrl", null));
        coopInfoBean.setCoopInfoMsg(JsonUtil.getString(coopInfoJson, "coopInfoMsg", null));
        return coopInfoBean;
    }

    //获取轮播图片内容
    public static BannerInfoBean getBannerInfoBean(JSONObject bannerInfoListJson) throws JSONException {
        BannerInfoBean bannerInfoBean = new BannerInfoBean();
        bannerInfoBean.setDetailType(JsonUtil.getInt(bannerInfoListJson, "detailType", 0));
        bannerInfoBean.setTagType(JsonUtil.getInt(bannerInfoListJson,"tagType",0));
        bannerInfoBean.setId(JsonUtil.getLong(bannerInfoListJson, "id", 0));
        bannerInfoBean.setImageUrl(JsonUtil.getString(bannerInfoListJson, "imageUrl", null));
        // The banner name falls back to an empty string rather than null, unlike the other string
        // fields here.
        bannerInfoBean.setName(JsonUtil.getString(bannerInfoListJson,"name",""));
        return bannerInfoBean;
    }

    //获取轮播图列表
    public static List<BannerInfoBean> getBannerInfoBeanList(JSONObject data) {
        List<BannerInfoBean> list = CollectionUtil.newArrayList();
        JSONArray bannerList = JsonUtil.getJsonArray(data, "bannerList");
        int length = bannerList.length();
        // Banner elements that are not objects are skipped silently.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject bean = bannerList.getJSONObject(i);
                BannerInfoBean banner = getBannerInfoBean(bean);
                list.add(banner);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    //获取促销信息
    public static PromotionInfoBean getPromotionInfoBean(JSONObject promotionInfoJson) throws JSONException {
        PromotionInfoBean promotionInfoBean = new PromotionInfoBean();
        promotionInfoBean.setDetailType(JsonUtil.getInt(promotionInfoJson, "detailType", 0));
        promotionInfoBean.setTagType(JsonUtil.getInt(promotionInfoJson, "tagType", 0));
        promotionInfoBean.setId(JsonUtil.getLong(promotionInfoJson, "id", 0));
        promotionInfoBean.setName(JsonUtil.getString(promotionInfoJson, "name", null));
        // A missing imageUrl falls back to a fixed default event image URL, so a promotion without
        // its own image still gets one.
        promotionInfoBean.setImageUrl(JsonUtil.getString(promotionInfoJson,"imageUrl","http://static.uxiang.com/uxiang/img/default_event_2.png"));
        return promotionInfoBean;
    }

    //获取广告分组的信息
    public static AdvInfoBean getAdvInfoBean(JSONObject advInfoListJson) {
        AdvInfoBean advInfoBean = new AdvInfoBean();
        // The ad image comes from the "imgUrl" key, not "imageUrl" as in banners and promotions.
        advInfoBean.setImageUrl(JsonUtil.getString(advInfoListJson, "imgUrl", null));
        return advInfoBean;
    }

    /**
     * 获取促销商品的数据
     */
    public static ItemDO getPromotionItem(JSONObject promotionItemJson){
        ItemDO itemDO = new ItemDO();
        itemDO.setLeftTime(JsonUtil.getString(promotionItemJson,"leftTime",null));
        itemDO.setPicUrl(JsonUtil.getString(promotionItemJson,"imageUrl",null));
        itemDO.setTitle(JsonUtil.getString(promotionItemJson, "name", null));
        // Item id, price and delPrice are read as ints, each 0 when absent.
        itemDO.setId(JsonUtil.getInt(promotionItemJson,"itemId",0));
        itemDO.setPrice(JsonUtil.getInt(promotionItemJson,"price",0));
        itemDO.setDelPrice(JsonUtil.getInt(promotionItemJson,"delPrice",0));
        itemDO.toString();
        return itemDO;
    }

    //获取广告列表
    public static List<AdvInfoBean> getAdvInfoBeanList(JSONObject json) {
        List<AdvInfoBean> list = CollectionUtil.newArrayList();
        JSONArray advInfoBeansInfoList = JsonUtil.getJsonArray(json, "advBeansInfo");
        int length = advInfoBeansInfoList.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject advJson = advInfoBeansInfoList.getJSONObject(i);
                AdvInfoBean advInfoBean = getAdvInfoBean(advJson);
                list.add(advInfoBean);
            } catch (JSONException e) {
                // An ad element that is not an object is logged and left out; the remaining ads
                // are still read.
                e.printStackTrace();
            }
        }
        return list;
    }

    //获取促销列表
    public static List<PromotionInfoBean> getPromotionInfoBeanList(JSONObject json) {
        List<PromotionInfoBean> list = CollectionUtil.newArrayList();
        JSONArray promotionInfoBeansInfoList = JsonUtil.getJsonArray(json, "promotionInfoList");
        int length = promotionInfoBeansInfoList.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject promotionJson = promotionInfoBeansInfoList.getJSONObject(i);
                PromotionInfoBean promotionInfoBean = getPromotionInfoBean(promotionJson);
                list.add(promotionInfoBean);
            } catch (JSONException e) {
                continue;
            }
        }
        return list;
    }

    /**
     * 返回推荐分类的实体类，没有mainInfo或分类标签时返回null
     * @param json:mainInfo表示分类名字
     */
    public static RecommendCatInfoBean getRecommendItem(JSONObject json){
        RecommendCatInfoBean recommendCatInfoBean = new RecommendCatInfoBean();
        try {
            // mainInfo is looked up twice. If it yields null, the resulting NullPointerException
            // makes the whole entry return null. A JSONException from a missing name or id is only
            // printed, and parsing continues with the title left unset; if the name lookup failed,
            // the id is left unset too.
            recommendCatInfoBean.setRecTitle(JsonUtil.getJSONObject(json,"mainInfo").getString("name"));
            recommendCatInfoBean.setRecId(JsonUtil.getJSONObject(json,"mainInfo").getLong("id"));
        } catch(NullPointerException e){
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        //获得顶部分类标签图片
        JSONArray rcList = JsonUtil.getJsonArray(json, "cats");
        // An entry with no cats yields null, so getRecommendCatInfo leaves it out.
        if(rcList.length()>=1) {
            List<RecCat> rcs = CollectionUtil.newArrayList();
            int length = rcList.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject rcListJson = rcList.getJSONObject(i);
                    RecCat rc = new RecCat();
                    rc.setImgUrl(JsonUtil.getString(rcListJson, "relationImgs", null));
                    // The category id in each tag is read as an int with 0 when absent; a tag
                    // element that is not an object is printed and skipped.
                    rc.setRecCatId(JsonUtil.getInt(rcListJson, "recommendCatId", 0));
                    rcs.add(rc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            recommendCatInfoBean.setRcs(rcs);
            //获得对应分类下的所有商品
            recommendCatInfoBean.setItems(ItemHelper.getRecItemList(json));
        }else{
            return null;
        }
        return recommendCatInfoBean;
    }

    /**
     * 去除分类下为null的分类，解析出错时返回null
     */
    public static List<RecommendCatInfoBean> getRecommendCatInfo(JSONObject json){
        List<RecommendCatInfoBean> rec = CollectionUtil.newArrayList();
        JSONArray recommendCatList = JsonUtil.getJsonArray(json, "recommendCatList");
        int length = recommendCatList.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject recommendCatJson = recommendCatList.getJSONObject(i);
                RecommendCatInfoBean recommendCatInfoBean = getRecommendItem(recommendCatJson);
                // A null here means the entry had no readable mainInfo or no cats; it is skipped
                // without affecting the others.
                if(recommendCatInfoBean == null){
                    continue;
                }else{
                    rec.add(recommendCatInfoBean);
                }
            } catch (JSONException e) {
                // A single element that is not a JSON object discards all categories collected so
                // far, and the caller gets null rather than a partial list. For example, with
                // three entries where the second is a string, the method returns null even though
                // the first entry parsed.
                return null;
            }
        }
        return rec;
    }

}
