/*
 * Static getters and setters over the SharedPreferences object held in ShenApplication.mPref, one
 * key or key group per setting. Every setter saves with commit(), which writes to disk before
 * returning, so callers wait for the write. Getters return fixed defaults for keys never saved.
 * getPref reads the field on each call, so any method used before it is assigned throws
 * NullPointerException.
 */
package com.beldevo.client.uxiang.util;

import android.content.SharedPreferences;

import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.AreaDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.biz.UserDO;

/**
 * 本地设置, 保存在ShenApplication.mPref中(ShenApplication初始化时最先赋值)
 */
public class PreferenceUtil {

    private static final String DEVICE_ID = "deviceId";
    private static final String LOGIN_FLAG = "loginFlag";
    private static final String USER_ID = "userId";
    private static final String VERSION_ID = "versionId";
    private static final String CHECKED_ADDRESS = "checkedAddress";

    // 当前用户信息(setUserInfo/getUserInfo)
    private static final String USER_INFO_ID = "userInfo.userId";
    private static final String USER_INFO_NAME = "userInfo.userName";
    private static final String USER_INFO_PSW = "userInfo.userPsw";
    private static final String USER_INFO_FACE = "userInfo.face";
    private static final String USER_INFO_UBI = "userInfo.uBi";
    private static final String USER_INFO_DEVICE_ID = "userInfo.deviceId";

    // 当前城市
    private static final String CITY_ID = "city.id";
    private static final String CITY_NAME = "city.name";
    private static final String CITY_COOP_NAME = "city.coopName";

    /** 每个城市一个购物车, 键为此前缀加城市id */
    private static final String SHOPPING_LIST = "shoppingList.";

    private static SharedPreferences getPref() {
        return ShenApplication.mPref;
    }

    public static void addDeviceId(String deviceId) {
        // Replaces any stored id; only one device id is kept.
        getPref().edit().putString(DEVICE_ID, deviceId).commit();
    }

    /**
     * 没有保存时返回null
     */
    public static String getDeviceId() {
        // The null default lets callers tell an unsaved id from a saved one.
        return getPref().getString(DEVICE_ID, null);
    }

    public static void setLoginFlag(boolean flag) {
        getPref().edit().putBoolean(LOGIN_FLAG, flag).commit();
    }

    public static boolean getLoginFlag() {
        // Defaults to false, so a fresh install reads as logged out.
        return getPref().getBoolean(LOGIN_FLAG, false);
    }

    public static void setUserId(long userId) {
        getPref().edit().putLong(USER_ID, userId).commit();
    }

    /**
     * 没有保存时返回0
     */
    public static long getUserId() {
        return getPref().getLong(USER_ID, 0L);
    }

    public static void setUserInfo(UserDO userDO) {
        // All six fields go into one editor and one commit, so they are saved together. Android
        // treats putString with a null value as remove, and getUserInfo then reads that field back
        // as null.
        getPref().edit()
                .putLong(USER_INFO_ID, userDO.getUserId())
                .putString(USER_INFO_NAME, userDO.getUserName())
                .putString(USER_INFO_PSW, userDO.getUserPsw())
                .putString(USER_INFO_FACE, userDO.getFace())
                .putInt(USER_INFO_UBI, userDO.getUBi())
                .putString(USER_INFO_DEVICE_ID, userDO.getDeviceId())
                .commit();
    }

    /**
     * 返回保存的用户信息, 从未保存时各项为默认值(不返回null)
     */
    public static UserDO getUserInfo() {
        SharedPreferences pref = getPref();
        UserDO userDO = new UserDO();
        // Defaults match an unsaved user: id 0, uBi 0 and null strings.
        userDO.setUserId(pref.getLong(USER_INFO_ID, 0L));
        userDO.setUserName(pref.getString(USER_INFO_NAME, null));
        userDO.setUserPsw(pref.getString(USER_INFO_PSW, null));
        userDO.setFace(pref.getString(USER_INFO_FACE, null));
        userDO.setUBi(pref.getInt(USER_INFO_UBI, 0));
        userDO.setDeviceId(pref.getString(USER_INFO_DEVICE_ID, null));
        return userDO;
    }

    public static void updateCityInfo(String name, long cityId, String coopName) {
        getPref().edit()
                .putLong(CITY_ID, cityId)
                .putString(CITY_NAME, name)
                .putString(CITY_COOP_NAME, coopName)
                .commit();
    }

    /**
     * 当前城市, 没有选择过城市时返回null
     */
    public static AreaDO getCityInfo() {
        SharedPreferences pref = getPref();
        // Only CITY_ID is checked: updateCityInfo writes all three keys in one commit, but a null
        // name or coopName removes that key, so those may still come back null.
        if (!pref.contains(CITY_ID)) {
            return null;
        }
        AreaDO areaDO = new AreaDO();
        areaDO.setId(pref.getLong(CITY_ID, 0L));
        areaDO.setName(pref.getString(CITY_NAME, null));
        areaDO.setCoopName(pref.getString(CITY_COOP_NAME, null));
        return areaDO;
    }

    /**
     * 保存购物车(按bean的城市id), 格式见ShopBean.info()
     */
    public static void saveShppingList(ShopBean shopBean) {
        // The key joins the prefix and the city id, e.g. city 310 gives "shoppingList.310", so
        // each city keeps its own cart.
        getPref().edit().putString(SHOPPING_LIST + shopBean.getCityId(), shopBean.info()).commit();
    }

    /**
     * 指定城市的购物车, 没有或为空时返回null
     */
    public static ShopBean getShoppingList(long cityId) {
        // A city with no saved cart passes null to ShopBean.parse.
        return ShopBean.parse(getPref().getString(SHOPPING_LIST + cityId, null));
    }

    public static void clearShoppingList(long cityId) {
        // After removal getShoppingList for this city passes null to ShopBean.parse again.
        getPref().edit().remove(SHOPPING_LIST + cityId).commit();
    }

    public static void savaVersionId(int versionId) {
        getPref().edit().putInt(VERSION_ID, versionId).commit();
    }

    /**
     * 没有保存时返回0
     */
    public static int getVersionId() {
        return getPref().getInt(VERSION_ID, 0);
    }

    /**
     * 选中的地址id; 没有写入的地方, 总是返回默认值0
     */
    public static long getCheckedAddress() {
        return getPref().getLong(CHECKED_ADDRESS, 0L);
    }
}
