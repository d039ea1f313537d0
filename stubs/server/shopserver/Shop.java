// Stub shop server (part of the stand-in in stubs/server; see ShopServer): the shop behind it.
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub shop server's shop: the catalogue read from the seed file and the in-memory state
 * (users, addresses, invoices, coupons bound, orders, feedback, push bindings, avatars). Every
 * endpoint method takes the request parameters and returns the "data" of the reply, or throws
 * Fail for an error reply. ShopServer calls them one at a time (under its lock). Money is fen.
 */
public final class Shop {

    /** An error reply: {code, msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Request parameters (query string and form body together). */
    static final class Params {
        final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String str(String name) {
            String v = map.get(name);
            return v == null ? "" : v.trim();
        }

        long num(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int integer(String name) {
            return (int) num(name);
        }
    }

    static final int NOT_LOGIN = -30;
    private static final String[] COLOURS = {"red", "orange", "yellow", "green", "teal", "blue", "purple", "gray"};
    /** Per-item promotion tags of a cart row; an empty value reads as "no tag". */
    private static final String[] ITEM_TAGS = {"buyAppendPresentPromotionId", "buyAppendPresentPromotionInfo",
            "buyFullReductionPromotionId", "buyFullReductionPromotionInfo", "secondHalfPromotionId",
            "secondHalfPromotionInfo", "seriesFullPresentPromotionId", "seriesFullPresentPromotionInfo",
            "buyForPresentPromotionId", "buyForPresentPromotionInfo", "secondAppendPresentId", "secondAppendPresentInfo"};
    private static final int QQ = 101;
    private static final int WEIBO = 100;

    private final String base;
    private final JSONObject seed;
    private final JSONObject settings;
    private final int pageSize;
    private final long started = System.currentTimeMillis();

    private final Map<Long, JSONObject> cities = new LinkedHashMap<>();
    private final Map<Long, JSONObject> items = new LinkedHashMap<>();
    private final Map<Long, JSONObject> promotions = new LinkedHashMap<>();
    private final Map<Long, JSONObject> regions = new HashMap<>();
    private final Map<Long, Long> regionParent = new HashMap<>();
    private final Map<String, JSONObject> coupons = new LinkedHashMap<>();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> deviceUser = new HashMap<>();
    private final Map<String, Long> clientUser = new HashMap<>();
    private final Map<String, Long> clientCity = new HashMap<>();
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    /** Uploaded avatars by file name, read by the image handler outside the lock. */
    final Map<String, byte[]> faces = new ConcurrentHashMap<>();

    private long nextUserId = 1;
    private long nextAddressId = 1;
    private long nextInvoiceId = 1;
    private long nextOrderId = 1001;

    private static final class User {
        long id;
        String name;
        String psw;
        String face;
        String link;
        int faceVersion;
        final List<JSONObject> addresses = new ArrayList<>();
        final List<JSONObject> invoices = new ArrayList<>();
    }

    Shop(JSONObject seed, String base) throws JSONException {
        this.seed = seed;
        this.base = base;
        settings = seed.getJSONObject("settings");
        pageSize = settings.getInt("pageSize");
        for (JSONObject city : list(seed.getJSONArray("cities"))) {
            cities.put(city.getLong("id"), city);
        }
        for (JSONObject item : list(seed.getJSONArray("items"))) {
            items.put(item.getLong("id"), item);
        }
        for (JSONObject promotion : list(seed.getJSONArray("promotions"))) {
            promotions.put(promotion.getLong("id"), promotion);
        }
        indexRegions(seed.getJSONArray("regions"), 0);
        for (JSONObject coupon : list(seed.getJSONArray("coupons"))) {
            coupons.put(coupon.getString("code"), new JSONObject(coupon.toString()));
        }
        for (JSONObject seedUser : list(seed.getJSONArray("users"))) {
            User u = newUser(seedUser.getString("userName"), seedUser.getString("psw"), seedUser.getString("face"));
            for (JSONObject a : list(seedUser.optJSONArray("addresses"))) {
                JSONObject address = new JSONObject(a.toString());
                address.put("id", nextAddressId++);
                address.put("isDefault", u.addresses.isEmpty());
                u.addresses.add(address);
            }
        }
        for (JSONObject coupon : coupons.values()) {
            User u = byName(coupon.optString("boundTo"));
            if (u != null) {
                coupon.put("userId", u.id);
            }
        }
    }

    // ---------------------------------------------------------------- city, push, app

    Object cityList(Params p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject city : cities.values()) {
            data.put(cityView(city));
        }
        return data;
    }

    Object bindClient(Params p) {
        JSONObject city = city(p);
        if (!p.str("clientId").isEmpty()) {
            clientCity.put(p.str("clientId"), city.optLong("id"));
        }
        return null;
    }

    Object postArea(Params p) throws JSONException {
        JSONObject city = city(p);
        JSONObject data = new JSONObject();
        data.put("coopName", city.getString("coopName"));
        data.put("coopImageUrl", img(city.getString("coopImageUrl")));
        data.put("reminder", city.getString("reminder"));
        data.put("postAreaImgs", img(city.getString("postAreaImgs")));
        data.put("postArea", city.getString("postArea"));
        data.put("postInfo", city.getString("postInfo"));
        data.put("freightInfo", city.getString("freightInfo"));
        data.put("pointService", city.getString("pointService"));
        return data;
    }

    /**
     * For tests: the latest version code that checkUpdate reports instead of the seed's. Kept in a
     * system property so that a test in any Robolectric sandbox reaches the running server.
     */
    public static void setLatestVersion(int code) {
        System.setProperty("shopserver.lastAndroidVersion", String.valueOf(code));
    }

    Object checkUpdate(Params p) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("lastAndroidVersion", Integer.getInteger("shopserver.lastAndroidVersion", settings.getInt("lastAndroidVersion")));
        String url = settings.getString("downAndroidUrl");
        data.put("downAndroidUrl", url.startsWith("/") ? base + url : url);
        return data;
    }

    // ---------------------------------------------------------------- catalogue

    Object categories(Params p) throws JSONException {
        return catTree(seed.getJSONArray("categories"), 1);
    }

    Object takeoutCategories(Params p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject cat : list(seed.getJSONArray("takeoutCategories"))) {
            data.put(new JSONObject().put("id", cat.getLong("id")).put("name", cat.getString("name"))
                    .put("iconUrl", img(cat.getString("iconUrl"))));
        }
        return data;
    }

    Object index(Params p) throws JSONException {
        JSONObject city = city(p);
        JSONObject home = seed.getJSONObject("home");
        JSONObject data = new JSONObject();
        data.put("grouponList", new JSONObject().put("grouponId", home.getInt("grouponId"))
                .put("grouponImg", img(home.getString("grouponImg"))).put("postId", home.getInt("postId"))
                .put("postImg", img(home.getString("postImg"))));
        JSONArray banners = new JSONArray();
        for (JSONObject banner : list(seed.getJSONArray("banners"))) {
            if (banner.optLong("cityId", city.getLong("id")) == city.getLong("id")) {
                banners.put(banner);
            }
        }
        data.put("bannerList", tagViews(banners));
        data.put("coopInfo", new JSONObject().put("coopImageUrl", img(city.getString("coopImageUrl")))
                .put("coopInfoMsg", city.getString("coopName")));
        data.put("promotionInfoList", tagViews(seed.getJSONArray("promotionInfoList")));
        JSONArray adv = new JSONArray();
        for (int i = 0; i < home.getJSONArray("advImgs").length(); i++) {
            adv.put(new JSONObject().put("imgUrl", img(home.getJSONArray("advImgs").getString(i))));
        }
        data.put("advBeansInfo", adv);
        JSONObject flash = seed.getJSONObject("flashSale");
        JSONObject flashItem = items.get(flash.getLong("itemId"));
        data.put("promotionItem", new JSONObject().put("itemId", flashItem.getLong("id"))
                .put("imageUrl", firstImg(flashItem)).put("name", flashItem.getString("name"))
                .put("price", flash.getInt("price")).put("delPrice", flashItem.getInt("price"))
                .put("leftTime", String.valueOf(flashLeft())));
        JSONArray recommend = new JSONArray();
        for (JSONObject rec : list(seed.getJSONArray("recommendCats"))) {
            JSONArray cats = new JSONArray();
            for (JSONObject cat : list(rec.getJSONArray("cats"))) {
                cats.put(new JSONObject().put("relationImgs", img(cat.getString("img")))
                        .put("recommendCatId", cat.getLong("catId")));
            }
            JSONArray recItems = new JSONArray();
            for (int i = 0; i < rec.getJSONArray("itemIds").length(); i++) {
                JSONObject item = items.get(rec.getJSONArray("itemIds").getLong(i));
                recItems.put(new JSONObject().put("id", item.getLong("id")).put("imgs", img(item.getString("imgs")))
                        .put("name", item.getString("name")).put("price", sell(item)).put("delPrice", del(item)));
            }
            recommend.put(new JSONObject()
                    .put("mainInfo", new JSONObject().put("id", rec.getLong("id")).put("name", rec.getString("name")))
                    .put("cats", cats).put("items", recItems));
        }
        data.put("recommendCatList", recommend);
        return data;
    }

    Object bannerClick(Params p) throws JSONException {
        JSONObject tag = null;
        for (JSONObject t : concat(seed.getJSONArray("banners"), seed.getJSONArray("promotionInfoList"))) {
            if (t.getLong("id") == p.num("tagId")) {
                tag = t;
            }
        }
        if (tag == null) {
            throw fail("活动不存在");
        }
        int detailType = p.str("detailType").isEmpty() ? tag.getInt("detailType") : p.integer("detailType");
        if (detailType == 1) {
            return new JSONObject().put("content", new JSONObject().put("value", tag.optString("content")));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : shelf(false)) {
            JSONArray tags = item.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                if (tags.getLong(i) == tag.getLong("id")) {
                    found.add(item);
                }
            }
        }
        return new JSONObject().put("itemList", listPage(found, p));
    }

    Object collection(Params p) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : shelf(false)) {
            if (p.integer("type") != 2 || sale(item) > 0) {
                found.add(item);
            }
        }
        switch (p.integer("type")) {
            case 1:
                found.sort(Comparator.comparingInt((JSONObject i) -> i.optInt("sold")).reversed());
                break;
            case 2:
                break;
            case 3:
                found.sort(Comparator.comparing((JSONObject i) -> i.optString("onShelf")).reversed());
                break;
            default:
                throw fail("未知的商品集合");
        }
        return listPage(found, p);
    }

    Object itemList(Params p) throws JSONException {
        long catId = p.num("catId");
        List<JSONObject> found = new ArrayList<>();
        if (p.integer("itemType") == 1) {
            for (JSONObject item : shelf(true)) {
                if (item.optLong("takeoutCatId") == catId) {
                    found.add(item);
                }
            }
        } else {
            Set<Long> cats = new HashSet<>();
            collectCats(seed.getJSONArray("categories"), catId, false, cats);
            for (JSONObject item : shelf(false)) {
                if (cats.contains(item.getLong("catId"))) {
                    found.add(item);
                }
            }
        }
        return new JSONObject().put("itemList", listPage(found, p));
    }

    Object search(Params p) throws JSONException {
        String query = p.str("query").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : shelf(true)) {
            if (!query.isEmpty() && item.getString("name").toLowerCase().contains(query)) {
                found.add(item);
            }
        }
        return new JSONObject().put("itemList", listPage(found, p));
    }

    Object barcode(Params p) throws JSONException {
        for (JSONObject item : items.values()) {
            if (!p.str("barCode").isEmpty() && p.str("barCode").equals(item.optString("barCode"))) {
                return detail(item, city(p));
            }
        }
        return new JSONObject();
    }

    /** Item detail: ItemDetailActivity sends itemId, the favourites' price refresh the same. */
    Object itemDetail(Params p) throws JSONException {
        JSONObject item = items.get(p.num(p.map.containsKey("itemId") ? "itemId" : "id"));
        if (item == null) {
            throw fail("商品不存在");
        }
        return detail(item, city(p));
    }

    Object grouponList(Params p) throws JSONException {
        JSONObject groupon = groupon(p.num("grouponId"), p.integer("activityType"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < groupon.getJSONArray("itemIds").length(); i++) {
            found.add(items.get(groupon.getJSONArray("itemIds").getLong(i)));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject item : page(found, p)) {
            rows.put(new JSONObject().put("id", item.getLong("id")).put("name", item.getString("name"))
                    .put("imgs", img(item.getString("imgs"))).put("weight", item.getInt("weight"))
                    .put("price", sell(item)).put("delPrice", del(item)).put("buyPersonNum", item.getInt("sold")));
        }
        return new JSONObject().put("remainingTime", left(groupon.getInt("hours"))).put("itemList", rows);
    }

    Object grouponItem(Params p) throws JSONException {
        JSONObject groupon = null;
        for (JSONObject g : list(seed.getJSONArray("groupons"))) {
            if (g.getLong("id") == p.num("grouponId")) {
                groupon = g;
            }
        }
        if (groupon == null || !contains(groupon.getJSONArray("itemIds"), p.num("id"))) {
            throw fail("团购商品不存在");
        }
        JSONObject city = city(p);
        JSONObject data = new JSONObject();
        data.put("shopName", city.getString("coopName"));
        data.put("postInfo", city.getString("postInfo"));
        data.put("item", detailItem(items.get(p.num("id")), left(groupon.getInt("hours"))));
        JSONArray others = new JSONArray();
        for (int i = 0; i < groupon.getJSONArray("itemIds").length(); i++) {
            JSONObject item = items.get(groupon.getJSONArray("itemIds").getLong(i));
            if (item.getLong("id") != p.num("id")) {
                others.put(listItem(item, 1).put("grouponId", groupon.getLong("id")));
            }
        }
        data.put("grouponCurrentItemList", others);
        return data;
    }

    /** The items a promotion lets the buyer pick (gifts or redemption items), with how many. */
    Object promotionItems(Params p) throws JSONException {
        JSONObject promotion = promotions.get(p.num("promotionId"));
        if (promotion == null || !promotion.has("gifts")) {
            throw fail("该活动没有可选商品");
        }
        int times = 1;
        if ("buyGift".equals(promotion.getString("type"))) {
            times = p.integer("buyNum") / promotion.getInt("minNum");
            if (times < 1) {
                throw fail("购买满" + promotion.getInt("minNum") + "件才可领取赠品");
            }
        }
        int price = "redemption".equals(promotion.getString("type")) ? promotion.getInt("money") : 0;
        JSONArray rows = new JSONArray();
        for (JSONObject gift : list(promotion.getJSONArray("gifts"))) {
            JSONObject item = items.get(gift.getLong("itemId"));
            rows.put(listItem(item, 1).put("price", price).put("delPrice", item.getInt("price"))
                    .put("stopBuyNum", gift.getInt("num") * times));
        }
        return new JSONObject().put("itemList", rows);
    }

    // ---------------------------------------------------------------- cart and orders

    /** Prices the device's cart: one row per requested item, promotions reached or not yet. */
    Object cart(Params p) throws JSONException {
        JSONObject city = city(p);
        Calc c = calc(p);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < c.items.size(); i++) {
            JSONObject item = c.items.get(i);
            JSONObject row = listItem(item, c.nums.get(i)).put("promotionMoney", 0);
            for (String tag : ITEM_TAGS) {
                row.put(tag, "");
            }
            for (JSONObject promotion : promotions.values()) {
                if ("buyGift".equals(promotion.getString("type"))
                        && contains(promotion.getJSONArray("itemIds"), item.getLong("id"))) {
                    row.put("buyForPresentPromotionId", String.valueOf(promotion.getLong("id")));
                    row.put("buyForPresentPromotionInfo", promotion.getString("info"));
                }
            }
            rows.put(row);
        }
        JSONObject reduction = reduction(c.money);
        int reduce = reduction == null ? 0 : reduction.getInt("money");
        JSONArray wholeReduction = new JSONArray();
        if (reduction != null) {
            wholeReduction.put(new JSONObject().put("id", reduction.getLong("id"))
                    .put("info", reduction.getString("info")).put("promotionMoney", reduce));
        }
        JSONArray notConform = new JSONArray();
        JSONArray redemptions = new JSONArray();
        JSONArray fullGifts = new JSONArray();
        long fullPresentId = 0;
        JSONObject freeGift = null;
        for (JSONObject promotion : promotions.values()) {
            if (!promotion.has("condition")) {
                continue;
            }
            int condition = promotion.getInt("condition");
            if (c.money < condition) {
                notConform.put(new JSONObject().put("subMoney", condition - c.money)
                        .put("promotionInfo", promotion.getString("info")));
            } else if ("redemption".equals(promotion.getString("type"))) {
                redemptions.put(new JSONObject().put("id", promotion.getLong("id"))
                        .put("info", promotion.getString("info")).put("promotionMoney", promotion.getInt("money")));
            } else if ("fullGift".equals(promotion.getString("type"))) {
                fullGifts.put(giftGroup(promotion, promotion.getJSONArray("gifts"), 0));
                fullPresentId = fullPresentId == 0 ? promotion.getLong("id") : fullPresentId;
            } else if ("freeGift".equals(promotion.getString("type"))) {
                freeGift = promotion;
            }
        }
        // A whole-order gift reached is offered as the free items; the app claims it by sending
        // the promotion's id back as promotionId.
        JSONArray freeItems = new JSONArray();
        if (freeGift != null) {
            for (JSONObject gift : list(freeGift.getJSONArray("gifts"))) {
                freeItems.put(freeItem(gift));
            }
        }
        JSONObject data = new JSONObject();
        data.put("total", new JSONObject().put("totalNum", c.num).put("totalWeight", c.weight)
                .put("totalPrice", c.money - reduce).put("reductionPrice", reduce).put("fullPresentId", fullPresentId));
        data.put("item", rows);
        data.put("notConformPromotion", notConform);
        data.put("wholeFullReductionPromotion", wholeReduction);
        data.put("allFullRedemptionPromotionList", redemptions);
        data.put("fullPresentPomotionList", fullGifts);
        data.put("seriersFullPresentPromotions", new JSONArray());
        data.put("freeItemList", freeItems);
        data.put("userGetFreeItemFlag", freeGift != null && p.num("promotionId") == freeGift.getLong("id"));
        if (freeGift != null) {
            data.put("promotion", new JSONObject().put("id", freeGift.getLong("id")).put("name", freeGift.getString("name"))
                    .put("promotionType", promotionType(freeGift)).put("info", freeGift.getString("info")));
        }
        data.put("cityInfos", cityView(city));
        return data;
    }

    Object settlement(Params p) throws JSONException {
        User u = auth(p);
        JSONObject city = city(p);
        Checkout co = checkout(p, u, city);
        JSONObject data = new JSONObject();
        data.put("total", new JSONObject().put("freight", co.freight).put("totalNum", co.calc.num)
                .put("totalPrice", co.goods).put("excludeCashCouponPrice", co.calc.noCoupon));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < co.calc.items.size(); i++) {
            rows.put(listItem(co.calc.items.get(i), co.calc.nums.get(i)));
        }
        data.put("item", rows);
        data.put("promotionList", co.promotionList);
        data.put("fullPromotionList", co.fullPromotionList);
        data.putOpt("freeItem", co.freeItem);
        if (co.coupon != null) {
            data.put("cashCodeInfo", new JSONObject().put("code", co.coupon.getString("code")).put("money", co.couponMoney));
        }
        // The default address is offered only while the app has none chosen (no addressProviceId sent)
        for (JSONObject address : u.addresses) {
            if (address.getBoolean("isDefault") && p.str("addressProviceId").isEmpty()) {
                data.put("userDefaultAddress", addressView(address));
            }
        }
        data.put("payWayList", payWays(city));
        data.put("postWayList", postWays(city));
        JSONArray stores = new JSONArray();
        for (JSONObject store : list(city.getJSONArray("stores"))) {
            stores.put(new JSONObject().put("id", store.getInt("id")).put("name", store.getString("name")));
        }
        data.put("storeList", stores);
        JSONArray dates = new JSONArray();
        for (Map.Entry<String, String> date : takeDates().entrySet()) {
            dates.put(new JSONObject().put("keyName", date.getKey()).put("value", date.getValue()));
        }
        data.put("takeDates", dates);
        JSONArray invoices = new JSONArray();
        for (JSONObject invoice : u.invoices) {
            invoices.put(new JSONObject(invoice.toString()));
        }
        data.put("invoiceList", invoices);
        data.put("hasInvoice", city.getBoolean("invoice"));
        return data;
    }

    Object createOrder(Params p) throws JSONException {
        User u = auth(p);
        JSONObject city = city(p);
        Checkout co = checkout(p, u, city);
        JSONObject address = null;
        for (JSONObject a : u.addresses) {
            if (a.getLong("id") == p.num("addressId")) {
                address = a;
            }
        }
        if (address == null) {
            throw fail("收货地址不存在");
        }
        if (!hasKey(payWays(city), p.integer("paywayId"))) {
            throw fail("该支付方式不可用");
        }
        if (!hasKey(postWays(city), p.integer("postwayId"))) {
            throw fail("该配送方式不可用");
        }
        if (p.integer("postwayId") == 4) {
            if (!hasId(city.getJSONArray("stores"), p.num("storeId"))) {
                throw fail("请选择自提门店");
            }
            if (!takeDates().containsKey(p.str("reserveTakeTime"))) {
                throw fail("请选择自提时间");
            }
        }
        if (!p.str("cashCode").isEmpty() && co.coupon == null) {
            throw fail("该代金券不能用于本订单");
        }
        JSONObject invoice = null;
        for (JSONObject i : u.invoices) {
            if (i.getLong("id") == p.num("invoiceId")) {
                invoice = i;
            }
        }
        if (p.num("invoiceId") > 0 && invoice == null) {
            throw fail("发票不存在");
        }
        Map<Long, Integer> need = new HashMap<>();
        for (JSONObject line : co.lines) {
            need.merge(line.getLong("itemId"), line.getInt("itemNum"), Integer::sum);
        }
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            JSONObject item = items.get(e.getKey());
            if (item.getInt("storeNum") < e.getValue()) {
                throw fail(item.getString("name") + " 库存不足");
            }
        }
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            JSONObject item = items.get(e.getKey());
            item.put("storeNum", item.getInt("storeNum") - e.getValue());
            item.put("sold", item.getInt("sold") + e.getValue());
        }
        long id = nextOrderId++;
        int payway = p.integer("paywayId");
        JSONObject order = new JSONObject();
        order.put("id", id);
        order.put("code", new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + id);
        order.put("userId", u.id);
        order.put("cityId", city.getLong("id"));
        order.put("status", payway == 1 || payway == 2 ? 4 : 2);
        order.put("payway", payway);
        order.put("postway", p.integer("postwayId"));
        order.put("itemNum", co.calc.num);
        order.put("itemMoney", co.goods);
        order.put("logisticsMoney", co.freight);
        order.put("cashCouponMoney", co.couponMoney);
        order.put("totalMoney", co.goods + co.freight - co.couponMoney);
        order.put("weight", co.calc.weight);
        order.put("gmtCreate", now());
        order.put("address", addressView(address));
        order.put("invoiceId", invoice == null ? 0 : invoice.getLong("id"));
        order.put("storeId", p.num("storeId"));
        order.put("reserveTakeTime", p.str("reserveTakeTime"));
        order.put("note", p.str("note"));
        JSONArray details = new JSONArray();
        for (JSONObject line : co.lines) {
            details.put(new JSONObject(line.toString()).put("id", details.length() + 1));
        }
        order.put("details", details);
        if (co.coupon != null) {
            co.coupon.put("orderId", id);
            order.put("cashCode", co.coupon.getString("code"));
        }
        orders.put(id, order);
        return orderView(order);
    }

    Object orderList(Params p) throws JSONException {
        User u = auth(p);
        int status = p.integer("status");
        JSONArray data = new JSONArray();
        for (JSONObject order : orders.values()) {
            int s = order.getInt("status");
            boolean inTab = status == 1 ? s == 1 || s == 10 : status == 8 ? s == 8 || s == 9 : s >= 2 && s <= 7;
            if (order.getLong("userId") == u.id && order.getLong("cityId") == p.num("cityId") && inTab) {
                data.put(orderView(order));
            }
        }
        return data;
    }

    Object orderDetail(Params p) throws JSONException {
        JSONObject order = ownOrder(p);
        JSONObject view = orderView(order);
        for (String key : new String[] {"itemMoney", "logisticsMoney", "cashCouponMoney", "weight"}) {
            view.put(key, order.getInt(key));
        }
        JSONObject address = order.getJSONObject("address");
        for (java.util.Iterator<String> keys = address.keys(); keys.hasNext();) {
            String key = keys.next();
            if (!"id".equals(key)) {
                view.put(key, address.get(key));
            }
        }
        return new JSONObject().put("order", view).put("details", order.getJSONArray("details"));
    }

    Object cancelOrder(Params p) throws JSONException {
        JSONObject order = ownOrder(p);
        if (order.getInt("status") > 4 || order.getInt("status") == 1) {
            throw fail("该订单当前不能取消");
        }
        order.put("status", 1);
        for (JSONObject line : list(order.getJSONArray("details"))) {
            JSONObject item = items.get(line.getLong("itemId"));
            item.put("storeNum", item.getInt("storeNum") + line.getInt("itemNum"));
            item.put("sold", item.getInt("sold") - line.getInt("itemNum"));
        }
        JSONObject coupon = coupons.get(order.optString("cashCode"));
        if (coupon != null) {
            coupon.remove("orderId");
        }
        return null;
    }

    /** The web pay page's order, or null. */
    JSONObject orderForPay(long orderId) {
        return orders.get(orderId);
    }

    /** Marks a waiting order paid (status 3); false when it cannot be paid. */
    boolean pay(long orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        if (order == null || order.getInt("status") != 2) {
            return false;
        }
        order.put("status", 3);
        return true;
    }

    // ---------------------------------------------------------------- coupons

    Object couponList(Params p) throws JSONException {
        User u = auth(p);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject coupon : coupons.values()) {
            if (coupon.optLong("userId") == u.id && couponState(coupon) == p.integer("cashType")) {
                found.add(coupon);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject coupon : page(found, p)) {
            rows.put(new JSONObject().put("code", coupon.getString("code")).put("money", coupon.getInt("money"))
                    .put("conditionMoney", coupon.getInt("conditionMoney"))
                    .put("startTime", coupon.getString("startTime")).put("endTime", coupon.getString("endTime"))
                    .put("detailType", 0).put("orderId", coupon.optLong("orderId")));
        }
        return new JSONObject().put("cashCouponList", rows);
    }

    Object bindCoupon(Params p) throws JSONException {
        User u = userByIdOrDevice(p);
        JSONObject coupon = coupons.get(p.str("cashCode").toUpperCase());
        if (coupon == null) {
            throw fail("代金券不存在");
        }
        if (coupon.has("userId")) {
            throw fail("该代金券已被绑定");
        }
        coupon.put("userId", u.id);
        return null;
    }

    // ---------------------------------------------------------------- addresses and invoices

    Object regions(Params p) throws JSONException {
        JSONArray data = new JSONArray();
        JSONObject parent = regions.get(p.num("cityId"));
        JSONArray children = parent == null ? null : parent.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            data.put(new JSONObject().put("id", child.getLong("id")).put("name", child.getString("name")));
        }
        return data;
    }

    Object addressList(Params p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject address : auth(p).addresses) {
            data.put(addressView(address));
        }
        return data;
    }

    Object saveAddress(Params p) throws JSONException {
        User u = auth(p);
        JSONObject address = null;
        if (p.num("id") > 0) {
            address = ownAddress(u, p.num("id"));
        }
        long provice = p.num("proviceId");
        long city = p.num("cityId");
        long area = p.num("areaId");
        if (!regions.containsKey(provice) || regionParent.getOrDefault(city, -1L) != provice
                || regionParent.getOrDefault(area, -1L) != city) {
            throw fail("请选择正确的省、市、区");
        }
        if (p.str("consignee").isEmpty() || p.str("address").isEmpty() || p.str("cellphone").isEmpty()) {
            throw fail("请填写收货人、详细地址和手机号码");
        }
        if (address == null) {
            address = new JSONObject().put("id", nextAddressId++).put("isDefault", u.addresses.isEmpty());
            u.addresses.add(address);
        }
        address.put("consignee", p.str("consignee")).put("address", p.str("address"))
                .put("cellphone", p.str("cellphone")).put("proviceId", provice).put("cityId", city).put("areaId", area);
        if (p.integer("defaultValue") == 0) {
            makeDefault(u, address);
        }
        return addressView(address);
    }

    Object deleteAddress(Params p) throws JSONException {
        User u = auth(p);
        JSONObject address = ownAddress(u, p.num("addressId"));
        u.addresses.remove(address);
        if (address.getBoolean("isDefault") && !u.addresses.isEmpty()) {
            makeDefault(u, u.addresses.get(0));
        }
        return null;
    }

    Object defaultAddress(Params p) throws JSONException {
        User u = auth(p);
        makeDefault(u, ownAddress(u, p.num("addressId")));
        return null;
    }

    Object saveInvoice(Params p) throws JSONException {
        User u = userByIdOrDevice(p);
        JSONObject invoice = null;
        for (JSONObject i : u.invoices) {
            if (i.getLong("id") == p.num("id")) {
                invoice = i;
            }
        }
        if (p.num("id") > 0 && invoice == null) {
            throw fail("发票不存在");
        }
        String title = p.str("title");
        if (title.isEmpty()) {
            if (p.integer("titleType") == 1) {
                throw fail("请填写单位名称");
            }
            title = "个人";
        }
        if (invoice == null) {
            invoice = new JSONObject().put("id", nextInvoiceId++);
            u.invoices.add(invoice);
        }
        invoice.put("titleType", p.integer("titleType")).put("title", title).put("content", p.str("content"));
        return new JSONObject().put("invoiceId", invoice.getLong("id"));
    }

    // ---------------------------------------------------------------- users

    Object login(Params p) throws JSONException {
        User u = byName(p.str("userName"));
        if (u == null) {
            throw fail("用户不存在");
        }
        if (!u.psw.equalsIgnoreCase(p.str("psw"))) {
            throw fail("密码错误");
        }
        return signedIn(u, p);
    }

    Object register(Params p) throws JSONException {
        if (p.str("userName").isEmpty() || p.str("psw").isEmpty()) {
            throw fail("请输入用户名和密码");
        }
        if (byName(p.str("userName")) != null) {
            throw fail("该用户名已被注册");
        }
        return signedIn(newUser(p.str("userName"), p.str("psw"), settings.getString("defaultFace")), p);
    }

    /** Sign-in with a QQ (type 101) or Weibo (type 100) account: finds or creates the linked user. */
    Object userLink(Params p) throws JSONException {
        int type = p.integer("type");
        if ((type != QQ && type != WEIBO) || p.str("suid").isEmpty()) {
            throw fail("第三方账号信息不完整");
        }
        String link = type + ":" + p.str("suid");
        for (User u : users.values()) {
            if (link.equals(u.link)) {
                return signedIn(u, p);
            }
        }
        String name = nickname(type, p.str("suid"));
        for (int n = 2; byName(name) != null; n++) {
            name = nickname(type, p.str("suid")) + "_" + n;
        }
        User u = newUser(name, md5(UUID.randomUUID().toString()), colour(p.str("suid")));
        u.link = link;
        return signedIn(u, p);
    }

    Object logout(Params p) {
        User u = auth(p);
        clientUser.values().removeIf(id -> id == u.id);
        return null;
    }

    Object uploadFace(Params p) throws JSONException {
        User u = auth(p);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(p.str("userFaceFile").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            throw fail("头像图片无效");
        }
        String file = u.id + "_" + (++u.faceVersion) + ".jpg";
        faces.put(file, bytes);
        u.face = base + "/face/" + file;
        return new JSONObject().put("userFace", u.face);
    }

    Object feedback(Params p) throws JSONException {
        if (p.str("content").isEmpty()) {
            throw fail("请填写反馈内容");
        }
        feedbacks.add(new JSONObject().put("deviceId", p.str("deviceId")).put("userId", p.num("userId"))
                .put("content", p.str("content")).put("time", now()));
        return null;
    }

    /** QQ get_user_info stand-in: nickname and avatar for the signed-in openid (no "code" key). */
    JSONObject qqUserInfo(Params p) throws JSONException {
        // Any non-empty access_token is accepted here, unlike QQ's get_user_info, which refuses a
        // token it did not issue or that has expired. Only a missing token or openid gets the
        // error reply.
        if (p.str("access_token").isEmpty() || p.str("openid").isEmpty()) {
            return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
        }
        // The nickname and both avatar URLs are built from the openid alone, not read from a QQ
        // account as the real service does. The avatar is a colour image chosen by the openid's
        // hash, and the nickname ends in its last four characters, so the same openid always gets
        // the same answer. The reply also carries only these few fields.
        String face = img(colour(p.str("openid")));
        return new JSONObject().put("ret", 0).put("msg", "").put("nickname", nickname(QQ, p.str("openid")))
                .put("figureurl_qq_1", face).put("figureurl_qq_2", face);
    }

    /** Weibo users/show stand-in: screen name and avatar for the signed-in uid (no "code" key). */
    JSONObject weiboUserInfo(Params p) throws JSONException {
        // Only an empty access_token or uid is refused. Weibo's users/show checks that the token
        // is valid and belongs to the account, while this code answers any non-empty pair.
        if (p.str("access_token").isEmpty() || p.str("uid").isEmpty()) {
            return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
        }
        // The screen name, name and avatars come from the uid alone, the same way as for QQ,
        // rather than from a Weibo profile. The reply has only these keys and none of the other
        // profile fields that the real users/show returns.
        String face = img(colour(p.str("uid")));
        return new JSONObject().put("idstr", p.str("uid")).put("screen_name", nickname(WEIBO, p.str("uid")))
                .put("name", nickname(WEIBO, p.str("uid"))).put("profile_image_url", face).put("avatar_large", face);
    }

    // ---------------------------------------------------------------- pricing

    /** The cart lines that still exist, with counts, money, weight and the money coupons may not cover. */
    private static final class Calc {
        final List<JSONObject> items = new ArrayList<>();
        final List<Integer> nums = new ArrayList<>();
        int money;
        int num;
        int weight;
        int noCoupon;
    }

    private static final class Checkout {
        Calc calc;
        final List<JSONObject> lines = new ArrayList<>();
        final JSONArray promotionList = new JSONArray();
        final JSONArray fullPromotionList = new JSONArray();
        JSONObject coupon;
        JSONObject freeItem;
        int couponMoney;
        int goods;
        int freight;
    }

    private Calc calc(Params p) {
        Calc c = new Calc();
        String[] ids = p.str("itemIds").split(",");
        String[] nums = p.str("nums").split(",");
        for (int i = 0; i < ids.length; i++) {
            JSONObject item;
            int num;
            try {
                item = items.get(Long.parseLong(ids[i].trim()));
                num = i < nums.length ? Integer.parseInt(nums[i].trim()) : 1;
            } catch (NumberFormatException e) {
                continue;
            }
            if (item == null || item.optBoolean("hidden") || num < 1) {
                continue;
            }
            c.items.add(item);
            c.nums.add(num);
            c.money += sell(item) * num;
            c.num += num;
            c.weight += item.optInt("weight") * num;
            if (item.optBoolean("noCoupon")) {
                c.noCoupon += sell(item) * num;
            }
        }
        return c;
    }

    /** Settlement and order creation: items, reductions, chosen gifts, coupon and post fee. */
    private Checkout checkout(Params p, User u, JSONObject city) throws JSONException {
        Checkout co = new Checkout();
        Calc c = calc(p);
        co.calc = c;
        if (c.items.isEmpty()) {
            throw fail("购物车里没有商品");
        }
        for (int i = 0; i < c.items.size(); i++) {
            co.lines.add(line(c.items.get(i), c.nums.get(i), sell(c.items.get(i)) * c.nums.get(i)));
        }
        JSONObject reduction = reduction(c.money);
        int extra = 0;
        // Gifts picked for item promotions: [{pid, pItemId, pnum, itemId}]
        Map<Long, JSONArray> picked = new LinkedHashMap<>();
        for (JSONObject pick : list(array(p.str("promotionItemJson")))) {
            JSONObject promotion = promotions.get(pick.optLong("pid"));
            int bought = 0;
            for (int i = 0; i < c.items.size(); i++) {
                if (c.items.get(i).getLong("id") == pick.optLong("itemId")) {
                    bought += c.nums.get(i);
                }
            }
            if (promotion == null || !"buyGift".equals(promotion.getString("type"))
                    || !contains(promotion.getJSONArray("itemIds"), pick.optLong("itemId"))
                    || bought < promotion.getInt("minNum")) {
                continue;
            }
            for (JSONObject gift : list(promotion.getJSONArray("gifts"))) {
                if (gift.getLong("itemId") == pick.optLong("pItemId")) {
                    int num = Math.min(Math.max(pick.optInt("pnum"), 1), gift.getInt("num") * (bought / promotion.getInt("minNum")));
                    picked.computeIfAbsent(promotion.getLong("id"), k -> new JSONArray())
                            .put(new JSONObject().put("itemId", gift.getLong("itemId")).put("num", num));
                }
            }
        }
        for (Map.Entry<Long, JSONArray> e : picked.entrySet()) {
            co.promotionList.put(giftGroup(promotions.get(e.getKey()), e.getValue(), 0));
            addGiftLines(co, e.getValue(), 0);
        }
        // Whole-order gifts reached, and the redemption item picked: {pid, pItemId, pnum}
        for (JSONObject promotion : promotions.values()) {
            if ("fullGift".equals(promotion.getString("type")) && c.money >= promotion.getInt("condition")) {
                co.fullPromotionList.put(giftGroup(promotion, promotion.getJSONArray("gifts"), 0));
                addGiftLines(co, promotion.getJSONArray("gifts"), 0);
            }
        }
        // The whole-order free gift claimed in the cart (promotionInfo: its promotion's id)
        JSONObject claimed = promotions.get(p.num("promotionInfo"));
        if (claimed != null && "freeGift".equals(claimed.getString("type")) && c.money >= claimed.getInt("condition")) {
            JSONArray gifts = claimed.getJSONArray("gifts");
            co.freeItem = freeItem(gifts.getJSONObject(0));
            addGiftLines(co, new JSONArray().put(gifts.getJSONObject(0)), 0);
        }
        String full = p.str("fullPromotionItemJson");
        if (full.startsWith("{")) {
            JSONObject pick = new JSONObject(full);
            JSONObject promotion = promotions.get(pick.optLong("pid"));
            if (promotion != null && "redemption".equals(promotion.getString("type"))
                    && c.money >= promotion.getInt("condition")) {
                for (JSONObject gift : list(promotion.getJSONArray("gifts"))) {
                    if (gift.getLong("itemId") == pick.optLong("pItemId")) {
                        JSONArray one = new JSONArray().put(gift);
                        co.fullPromotionList.put(giftGroup(promotion, one, promotion.getInt("money")));
                        addGiftLines(co, one, promotion.getInt("money"));
                        extra += promotion.getInt("money");
                    }
                }
            }
        }
        co.goods = c.money - (reduction == null ? 0 : reduction.getInt("money")) + extra;
        JSONObject coupon = coupons.get(p.str("cashCode").toUpperCase());
        if (coupon != null && coupon.optLong("userId") == u.id && couponState(coupon) == 0
                && co.goods - c.noCoupon >= coupon.getInt("conditionMoney")) {
            co.coupon = coupon;
            co.couponMoney = Math.min(coupon.getInt("money"), co.goods);
        }
        co.freight = city.getInt("freight");
        for (JSONObject promotion : promotions.values()) {
            if ("freePost".equals(promotion.getString("type")) && c.money >= promotion.getInt("condition")) {
                co.freight = 0;
            }
        }
        if (p.integer("postwayId") == 4) {
            co.freight = 0;
        }
        return co;
    }

    /** A whole-order free gift as the app lists it: the item at no price. */
    private JSONObject freeItem(JSONObject gift) throws JSONException {
        return listItem(items.get(gift.getLong("itemId")), gift.getInt("num")).put("price", 0);
    }

    private void addGiftLines(Checkout co, JSONArray gifts, int price) throws JSONException {
        for (JSONObject gift : list(gifts)) {
            co.lines.add(line(items.get(gift.getLong("itemId")), gift.getInt("num"), price * gift.getInt("num")));
        }
    }

    private JSONObject line(JSONObject item, int num, int money) throws JSONException {
        return new JSONObject().put("itemId", item.getLong("id")).put("itemName", item.getString("name"))
                .put("itemNum", num).put("itemTotalMoney", money).put("imageUrl", firstImg(item));
    }

    /** {promotionId, info, itemList} with the gift items at the given unit price. */
    private JSONObject giftGroup(JSONObject promotion, JSONArray gifts, int price) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject gift : list(gifts)) {
            JSONObject item = items.get(gift.getLong("itemId"));
            rows.put(listItem(item, gift.getInt("num")).put("price", price).put("delPrice", item.getInt("price")));
        }
        return new JSONObject().put("promotionId", promotion.getLong("id")).put("info", promotion.getString("info"))
                .put("itemList", rows);
    }

    /** The largest full reduction the money reaches, or null. */
    private JSONObject reduction(int money) throws JSONException {
        JSONObject best = null;
        for (JSONObject promotion : promotions.values()) {
            if ("fullReduction".equals(promotion.getString("type")) && money >= promotion.getInt("condition")
                    && (best == null || promotion.getInt("money") > best.getInt("money"))) {
                best = promotion;
            }
        }
        return best;
    }

    private int sale(JSONObject item) {
        JSONObject flash = seed.optJSONObject("flashSale");
        if (flash != null && flash.optLong("itemId") == item.optLong("id")) {
            return flash.optInt("price");
        }
        return item.optInt("salePrice");
    }

    private int sell(JSONObject item) {
        return sale(item) > 0 ? sale(item) : item.optInt("price");
    }

    private int del(JSONObject item) {
        return sale(item) > 0 ? item.optInt("price") : 0;
    }

    private long flashLeft() throws JSONException {
        return left(seed.getJSONObject("flashSale").getInt("hours"));
    }

    /** Milliseconds left of a sale that runs for the given hours and starts again when it ends. */
    private long left(int hours) {
        long length = hours * 3600000L;
        return length - (System.currentTimeMillis() - started) % length;
    }

    /** 0 unused, 1 used, 2 expired, 3 locked. */
    private int couponState(JSONObject coupon) {
        if (coupon.optLong("orderId") > 0) {
            return 1;
        }
        if (coupon.optString("endTime").compareTo(now()) < 0) {
            return 2;
        }
        return coupon.optBoolean("locked") ? 3 : 0;
    }

    // ---------------------------------------------------------------- views

    private JSONObject cityView(JSONObject city) throws JSONException {
        return new JSONObject().put("id", city.getLong("id")).put("name", city.getString("name"))
                .put("cash", city.getInt("cash")).put("card", city.getInt("card"))
                .put("coopName", city.getString("coopName")).put("postArea", city.getString("postArea"))
                .put("postAreaImgs", img(city.getString("postAreaImgs")))
                .put("freePostImgs", img(city.getString("freePostImgs")));
    }

    /** An item as the list parsers read it: both price pairs, and buyNum as the quantity. */
    private JSONObject listItem(JSONObject item, int buyNum) throws JSONException {
        return new JSONObject().put("id", item.getLong("id")).put("name", item.getString("name"))
                .put("imgs", img(item.getString("imgs"))).put("oldPrice", item.getInt("price"))
                .put("newPrice", sale(item)).put("price", sell(item)).put("delPrice", del(item))
                .put("weight", item.getInt("weight")).put("buyNum", buyNum).put("grouponId", 0)
                .put("buyPersonNum", item.getInt("sold"));
    }

    /** data.item of the detail replies; buyNum there is the number of buyers. */
    private JSONObject detailItem(JSONObject item, long remaining) throws JSONException {
        return listItem(item, item.getInt("sold")).put("detail", item.getString("detail"))
                .put("storeNum", item.getInt("storeNum")).put("remainingTime", String.valueOf(remaining));
    }

    private JSONObject detail(JSONObject item, JSONObject city) throws JSONException {
        JSONObject flash = seed.getJSONObject("flashSale");
        long remaining = flash.getLong("itemId") == item.getLong("id") ? flashLeft() : 0;
        JSONObject data = new JSONObject();
        data.put("shopName", city.getString("coopName"));
        data.put("postInfo", city.getString("postInfo"));
        data.put("item", detailItem(item, remaining));
        JSONArray may = new JSONArray();
        for (JSONObject other : shelf(true)) {
            if (may.length() < 4 && other != item && other.optLong("catId") == item.optLong("catId")
                    && other.optLong("takeoutCatId") == item.optLong("takeoutCatId")) {
                may.put(listItem(other, 1));
            }
        }
        data.put("mayInterest", may);
        data.put("itemParams", new JSONArray(item.getJSONArray("params").toString()));
        JSONArray promotionRows = new JSONArray();
        for (JSONObject promotion : promotions.values()) {
            if (promotion.has("condition") || contains(promotion.getJSONArray("itemIds"), item.getLong("id"))) {
                promotionRows.put(new JSONObject().put("id", promotion.getLong("id"))
                        .put("name", promotion.getString("name")).put("promotionType", promotionType(promotion))
                        .put("money", promotion.optInt("money")).put("info", promotion.getString("info")));
            }
        }
        data.put("promotions", promotionRows);
        data.put("postWayList", postWays(city));
        return data;
    }

    private JSONObject orderView(JSONObject order) throws JSONException {
        StringBuilder imgs = new StringBuilder();
        JSONArray details = order.getJSONArray("details");
        for (int i = 0; i < details.length() && i < 5; i++) {
            imgs.append(i == 0 ? "" : ",").append(details.getJSONObject(i).getString("imageUrl"));
        }
        String payWayStr = "";
        for (JSONObject way : list(seed.getJSONArray("payWays"))) {
            if (way.getInt("keyName") == order.getInt("payway")) {
                payWayStr = way.getString("value");
            }
        }
        return new JSONObject().put("id", order.getLong("id")).put("code", order.getString("code"))
                .put("itemNum", order.getInt("itemNum")).put("totalMoney", order.getInt("totalMoney"))
                .put("imgs", imgs.toString()).put("status", order.getInt("status"))
                .put("payway", order.getInt("payway")).put("payWayStr", payWayStr)
                .put("gmtCreate", order.getString("gmtCreate"));
    }

    private JSONObject addressView(JSONObject address) throws JSONException {
        return new JSONObject().put("id", address.getLong("id")).put("userName", address.getString("consignee"))
                .put("telephone", "").put("cellphone", address.getString("cellphone"))
                .put("address", address.getString("address")).put("postCode", "")
                .put("proviceStr", regions.get(address.getLong("proviceId")).getString("name"))
                .put("cityStr", regions.get(address.getLong("cityId")).getString("name"))
                .put("areaStr", regions.get(address.getLong("areaId")).getString("name"))
                .put("proviceId", address.getLong("proviceId")).put("cityId", address.getLong("cityId"))
                .put("areaId", address.getLong("areaId")).put("defaultValue", address.getBoolean("isDefault") ? 0 : 1);
    }

    private JSONArray tagViews(JSONArray tags) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject tag : list(tags)) {
            rows.put(new JSONObject().put("id", tag.getLong("id")).put("name", tag.getString("name"))
                    .put("imageUrl", img(tag.getString("imageUrl"))).put("detailType", tag.getInt("detailType"))
                    .put("tagType", tag.getInt("tagType")));
        }
        return rows;
    }

    /** Categories with icon URLs; levels 1 and 2 always carry subList. */
    private JSONArray catTree(JSONArray cats, int level) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject cat : list(cats)) {
            JSONObject row = new JSONObject().put("id", cat.getLong("id")).put("name", cat.getString("name"))
                    .put("iconUrl", img(cat.getString("iconUrl")));
            if (level < 3) {
                row.put("subList", catTree(cat.optJSONArray("subList") == null ? new JSONArray() : cat.getJSONArray("subList"), level + 1));
            }
            rows.put(row);
        }
        return rows;
    }

    private JSONArray payWays(JSONObject city) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject way : list(seed.getJSONArray("payWays"))) {
            int id = way.getInt("keyName");
            if ((id != 1 || city.getInt("cash") == 1) && (id != 2 || city.getInt("card") == 1)) {
                rows.put(new JSONObject(way.toString()));
            }
        }
        return rows;
    }

    private JSONArray postWays(JSONObject city) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject way : list(seed.getJSONArray("postWays"))) {
            if (way.getInt("keyName") != 4 || city.getJSONArray("stores").length() > 0) {
                rows.put(new JSONObject(way.toString()));
            }
        }
        return rows;
    }

    /** Pick-up times from tomorrow on: "yyyy-MM-dd HH:mm-HH:mm" -> "M月d日 HH:mm-HH:mm". */
    private Map<String, String> takeDates() throws JSONException {
        Map<String, String> dates = new LinkedHashMap<>();
        Calendar day = Calendar.getInstance();
        for (int d = 0; d < settings.getInt("takeDays"); d++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < settings.getJSONArray("takeTimes").length(); i++) {
                String time = settings.getJSONArray("takeTimes").getString(i);
                dates.put(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + time,
                        new SimpleDateFormat("M月d日").format(day.getTime()) + " " + time);
            }
        }
        return dates;
    }

    private static int promotionType(JSONObject promotion) {
        switch (promotion.optString("type")) {
            case "fullReduction":
                return 1;
            case "buyGift":
                return 2;
            case "fullGift":
                return 3;
            case "redemption":
                return 4;
            default:
                return 5;
        }
    }

    // ---------------------------------------------------------------- lookups

    private JSONObject city(Params p) {
        JSONObject city = cities.get(p.num("cityId"));
        if (city == null) {
            throw fail("该城市暂未开通");
        }
        return city;
    }

    private JSONObject groupon(long id, int activityType) throws JSONException {
        for (JSONObject g : list(seed.getJSONArray("groupons"))) {
            if (g.getLong("id") == id && g.getInt("activityType") == activityType) {
                return g;
            }
        }
        throw fail("团购活动不存在");
    }

    /** Items on sale, without gift-only items; take-out items only when asked for. */
    private List<JSONObject> shelf(boolean withTakeout) {
        List<JSONObject> shelf = new ArrayList<>();
        for (JSONObject item : items.values()) {
            if (!item.optBoolean("hidden") && (withTakeout || !item.has("takeoutCatId"))) {
                shelf.add(item);
            }
        }
        return shelf;
    }

    private void collectCats(JSONArray cats, long catId, boolean inside, Set<Long> found) throws JSONException {
        for (JSONObject cat : list(cats)) {
            boolean in = inside || cat.getLong("id") == catId;
            if (in) {
                found.add(cat.getLong("id"));
            }
            if (cat.has("subList")) {
                collectCats(cat.getJSONArray("subList"), catId, in, found);
            }
        }
    }

    private void indexRegions(JSONArray nodes, long parent) throws JSONException {
        for (JSONObject node : list(nodes)) {
            regions.put(node.getLong("id"), node);
            regionParent.put(node.getLong("id"), parent);
            if (node.has("children")) {
                indexRegions(node.getJSONArray("children"), node.getLong("id"));
            }
        }
    }

    private User auth(Params p) {
        User u = byName(p.str("userName"));
        if (u == null || !u.psw.equalsIgnoreCase(p.str("psw"))) {
            throw new Fail(NOT_LOGIN, "请先登录");
        }
        return u;
    }

    /** Calls that send only userId (possibly a stale 0) and deviceId. */
    private User userByIdOrDevice(Params p) {
        User u = users.get(p.num("userId"));
        if (u == null && deviceUser.containsKey(p.str("deviceId"))) {
            u = users.get(deviceUser.get(p.str("deviceId")));
        }
        if (u == null) {
            throw new Fail(NOT_LOGIN, "请先登录");
        }
        return u;
    }

    private JSONObject ownOrder(Params p) throws JSONException {
        User u = userByIdOrDevice(p);
        JSONObject order = orders.get(p.num("orderId"));
        if (order == null) {
            throw fail("订单不存在");
        }
        if (order.getLong("userId") != u.id) {
            throw fail("该订单不属于当前用户");
        }
        return order;
    }

    private JSONObject ownAddress(User u, long id) throws JSONException {
        for (JSONObject address : u.addresses) {
            if (address.getLong("id") == id) {
                return address;
            }
        }
        throw fail("收货地址不存在");
    }

    private static void makeDefault(User u, JSONObject address) throws JSONException {
        for (JSONObject a : u.addresses) {
            a.put("isDefault", a == address);
        }
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String name, String psw, String face) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.psw = psw;
        u.face = img(face);
        users.put(u.id, u);
        return u;
    }

    private JSONObject signedIn(User u, Params p) throws JSONException {
        if (!p.str("deviceId").isEmpty()) {
            deviceUser.put(p.str("deviceId"), u.id);
        }
        if (!p.str("clientId").isEmpty()) {
            clientUser.put(p.str("clientId"), u.id);
        }
        return new JSONObject().put("userId", u.id).put("userName", u.name).put("userPsw", u.psw)
                .put("userFace", u.face);
    }

    private static String nickname(int type, String suid) {
        String tail = suid.length() > 4 ? suid.substring(suid.length() - 4) : suid;
        return (type == QQ ? "QQ用户" : "微博用户") + tail;
    }

    private static String colour(String key) {
        return COLOURS[Math.floorMod(key.hashCode(), COLOURS.length)];
    }

    // ---------------------------------------------------------------- small helpers

    private static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    /** Image names ("red,blue") to the URLs this server serves. */
    private String img(String names) {
        StringBuilder urls = new StringBuilder();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                urls.append(urls.length() == 0 ? "" : ",").append(base).append("/img/").append(name.trim()).append(".png");
            }
        }
        return urls.toString();
    }

    private String firstImg(JSONObject item) {
        return img(item.optString("imgs").split(",")[0]);
    }

    private JSONArray listPage(List<JSONObject> found, Params p) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject item : page(found, p)) {
            rows.put(listItem(item, 1));
        }
        return rows;
    }

    /** The requested page (from 1); empty past the end. */
    private List<JSONObject> page(List<JSONObject> all, Params p) {
        int from = (int) Math.max(p.num("page") - 1, 0) * pageSize;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + pageSize, all.size()));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> concat(JSONArray a, JSONArray b) throws JSONException {
        List<JSONObject> all = list(a);
        all.addAll(list(b));
        return all;
    }

    private static JSONArray array(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static boolean contains(JSONArray ids, long id) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getLong(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasKey(JSONArray ways, int key) throws JSONException {
        for (JSONObject way : list(ways)) {
            if (way.getInt("keyName") == key) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasId(JSONArray rows, long id) throws JSONException {
        for (JSONObject row : list(rows)) {
            if (row.getLong("id") == id) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
