/*
 * Holds one delivery address, and is also reused as a province, city or area list entry through
 * the (id, name) constructor, which stores the name in userName. hasProvice, hasCity and hasArea
 * test the region names with StringUtil.isBlank, getInfos joins the non-blank ones, and getPhone
 * picks the mobile number or falls back to the landline. All other members are plain accessors
 * without checks.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.StringUtil;

import java.io.Serializable;

/**
 * 收货地址实体类
 */
public class AddressDO extends BaseDO implements Serializable {

    /**
     * Fixed serialVersionUID keeps serialized AddressDO objects readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1416505136583830237L;

    private long id;
    private String userName; // 收货人 (省市区列表中为地区名称)
    private String address; // 详细地址
    private String provice; // 省
    private String city; // 市
    private String area; // 区
    private int proviceId; // 省id
    private int cityId; // 市id
    private int areaId; // 区id
    private String cellPhone; // 手机号码
    private String telphone; // 固定电话
    private String postCode; // 邮编
    /**
     * 0 marks the default address; any other value means not default.
     */
    private int defaultValue; // 是否默认地址 (0 为默认)

    public AddressDO() {
    }

    /**
     * 省市区列表使用：id 与地区名称
     */
    public AddressDO(long id, String name) {
        // For region list entries the name goes into userName; the address fields stay null.
        this.id = id;
        this.userName = name;
    }

    public boolean hasProvice() {
        return !StringUtil.isBlank(provice);
    }

    public boolean hasCity() {
        return !StringUtil.isBlank(city);
    }

    public boolean hasArea() {
        return !StringUtil.isBlank(area);
    }

    /**
     * 地区：省市区
     */
    public String getInfos() {
        // Joins the non-blank parts with no separator: provice "A", city null and area "C" give
        // "AC"; if all are blank the result is an empty string, never null.
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isBlank(provice)) {
            sb.append(provice);
        }
        if (!StringUtil.isBlank(city)) {
            sb.append(city);
        }
        if (!StringUtil.isBlank(area)) {
            sb.append(area);
        }
        return sb.toString();
    }

    /**
     * 联系电话：优先手机号码，没有时取固定电话
     */
    public String getPhone() {
        // Uses StringUtil.isEmpty here, not the isBlank used for regions; with an empty cellPhone
        // the landline is returned, which may itself be null.
        return StringUtil.isEmpty(cellPhone) ? telphone : cellPhone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvice() {
        return provice;
    }

    public void setProvice(String provice) {
        this.provice = provice;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getProviceId() {
        return proviceId;
    }

    public void setProviceId(int proviceId) {
        this.proviceId = proviceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    /**
     * postCode has a setter but no getter; in this class only toString reads it.
     */
    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "AddressDO [id=" + id + ", userName=" + userName
                + ", address=" + address + ", provice=" + provice
                + ", city=" + city + ", area=" + area + ", proviceId="
                + proviceId + ", cityId=" + cityId + ", areaId=" + areaId
                + ", cellPhone=" + cellPhone + ", telphone=" + telphone
                + ", postCode=" + postCode + ", defaultValue="
                + defaultValue + "]";
    }

}
