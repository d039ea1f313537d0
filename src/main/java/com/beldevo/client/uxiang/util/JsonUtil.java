/*
 * Converts loosely typed content into org.json objects and reads typed fields from them. It
 * returns null or a caller default instead of throwing when input is null, blank, absent or
 * malformed. The two converters pass existing JSON instances through and parse strings. The field
 * getters check for a null object, a null key and a missing key before reading. Two builders turn
 * CheckPromotionItem values, one item or a list, into JSON text.
 */
package com.beldevo.client.uxiang.util;

import android.text.TextUtils;

import com.beldevo.client.uxiang.biz.CheckPromotionItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 将一个内容转换为JSONObject, 只有在内容不为空并可以被转换为JSONObject时才不为空
     *
     * @param content
     * @return
     */
    public static JSONObject getJsonObject(Object content) {
        JSONObject result = null;
        if (content == null) {
            return result;
        }
        if (content instanceof JSONObject) {
            return (JSONObject) content;
        }
        // Content that is neither null, a JSONObject nor a String throws ClassCastException here
        // instead of returning null.
        String jsonText = (String) content;
        if (StringUtil.isBlank(jsonText)) {
            return result;
        }
        try {
            // Malformed text, or text holding a JSON array rather than an object, makes the
            // constructor throw, and the empty catch leaves result null.
            result = new JSONObject(jsonText);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 将一个内容转换为JSONArray, 只有在内容不为空并可以被转换为JSONArray时才不为空
     *
     * @param content
     * @return
     */
    public static JSONArray getJsonArray(Object content) {
        JSONArray result = null;
        if (content == null) {
            return result;
        }
        if (content instanceof JSONArray) {
            return (JSONArray) content;
        }
        // The same rules apply as for objects: a value of any other type fails the cast, and a
        // string holding a JSON object fails to parse and yields null.
        String jsonString = (String) content;
        if (StringUtil.isBlank(jsonString)) {
            return result;
        }
        try {
            result = new JSONArray(jsonString);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 从JSON中取得JSONArray对象，如果不存在，返回为null
     *
     * @param jo
     * @param key
     * @return
     */
    public static JSONArray getJsonArray(JSONObject jo, String key) {
        JSONArray ret = null;
        try {
            // getJSONArray also throws when the key holds a value that is not an array, so a key
            // of the wrong type returns null as well.
            if (jo != null && key != null && jo.has(key))
                ret = jo.getJSONArray(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 从JSON中取得JSONObject对象，如果不存在返回为null.
     *
     * @param
     * @return
     */
    public static JSONObject getJSONObject(JSONObject jo, String key) {
        JSONObject result = null;
        try {
            if (jo != null && key != null && jo.has(key))
                result = jo.getJSONObject(key);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 从JSON中取得String对象,不存在、为空或解析错时返回默认值
     *
     * @param jo
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(JSONObject jo, String key, String defaultValue) {
        String ret = defaultValue;
        try {
            // An empty key returns the default at once, a check the other getters do not make.
            if (jo == null || key == null || key.equals("")) {
                return defaultValue;
            }
            // A missing key makes getString throw, and the catch keeps the default. A present but
            // empty value also keeps it, so {"a":""} with key a returns defaultValue.
            if (!TextUtils.isEmpty(jo.getString(key))) {
                if (jo != null && key != null && jo.has(key))
                    ret = jo.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 用于从JSON中取得整型值.
     *
     * @param jo
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(JSONObject jo, String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if (jo != null && key != null && jo.has(key))
                ret = jo.getInt(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 用于从JSON中取得长整型值.
     *
     * @param jo
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(JSONObject jo, String key, long defaultValue) {
        long ret = defaultValue;
        try {
            if (jo != null && key != null && jo.has(key))
                ret = jo.getLong(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 用于从JSON中取得双精度浮点型值.
     *
     * @param jo
     * @param key
     * @param defaultValue
     * @return
     */
    public static double getDouble(JSONObject jo, String key, double defaultValue) {
        double ret = defaultValue;
        try {
            if (jo != null && key != null && jo.has(key))
                ret = jo.getDouble(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 用于从JSON中取得布尔型值.
     *
     * @param jo
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(JSONObject jo, String key, boolean defaultValue) {
        boolean ret = defaultValue;
        try {
            if (jo != null && key != null && jo.has(key))
                ret = jo.getBoolean(key);
        } catch (JSONException e) {
        }
        return ret;
    }

    public static String fullPromotionItemJson(CheckPromotionItem item) {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null getter value makes put drop that key, so the output omits it rather than
            // holding null.
            jsonObj.put("pid", item.getPid());
            jsonObj.put("pItemId", item.getpItemId());
            jsonObj.put("pnum", item.getPnum());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * 将ArrayList数组转换为JSON数据格式(key-value)
     *
     * @return
     */
    public static String changeArrayDateToJson(List<CheckPromotionItem> itemList) {
        JSONArray itemsJsonArray = null;
        JSONObject itemsJsonObj = null;

        try {
            itemsJsonArray = new JSONArray();
            itemsJsonObj = new JSONObject();

            // A null list throws NullPointerException here, outside the JSONException catch. An
            // empty list yields "[]".
            int len = itemList.size();
            for (int i = 0; i < len; i++) {
                CheckPromotionItem item = itemList.get(i);
                String pid = item.getPid();
                String pitemId = item.getpItemId();
                String pnum = item.getPnum();
                int itemid = item.getItemId();
                // Each item becomes one object with pid, pItemId, pnum and the int itemId,
                // appended in list order.
                JSONObject jo = new JSONObject();
                jo.put("pid", pid);
                jo.put("pItemId", pitemId);
                jo.put("pnum", pnum);
                jo.put("itemId", itemid);
                itemsJsonArray.put(jo);
            }
            return itemsJsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the array raised JSONException, so callers get null rather
        // than partial JSON.
        return null;
    }


}
