/*
 * Serializable user record holding user id, device id, user name, password, avatar URL and coin
 * balance uBi. Every field has a plain getter and setter with no checks.
 */
package com.beldevo.client.uxiang.biz;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class UserDO implements Serializable {

    /**
     * Fixed serialVersionUID keeps serialized UserDO objects readable after compatible class
     * changes.
     */
    private static final long serialVersionUID = 3324104089371391652L;

    private long userId; // 用户id
    private String deviceId; // 设备id
    private String userName; // 用户名
    private String userPsw; // 用户密码
    private String face; // 头像url
    private int uBi; // U箱币

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPsw() {
        return userPsw;
    }

    public void setUserPsw(String userPsw) {
        this.userPsw = userPsw;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * The coin balance accessors are spelled getUBi and setUBi.
     */
    public int getUBi() {
        return uBi;
    }

    public void setUBi(int uBi) {
        this.uBi = uBi;
    }

}
