/*
 * Carries the summary of an order after it has been created: identifiers, counts, money amounts,
 * payment and status codes, creation time, address and detail lines. It is Serializable, so every
 * object it holds must itself be serializable for the whole to be written out. Apart from
 * accessors, the only logic is checkDataRule, a quick test that the key identifying fields have
 * been filled in before the object is used.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 生成订单后，需要的基本数据
 */

public class OrderGenDO implements Serializable {

    /**
     * Fixed so that serialized forms stay readable across builds; changing it makes previously
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5273844008744698477L;

    private long orderId;
    private String code; // 订单code
    private int itemNum; // 商品数量
    /**
     * The money fields are plain ints with no unit conversion anywhere in this class, so every
     * caller must use the same unit.
     */
    private int totalMoney; // 总金额
    private int paywayId; // 支付方式
    private String paywayMeaning; // 支付中文
    /**
     * The getter and setter pass the same mutable Date reference, so a caller that changes the
     * returned Date also changes this field.
     */
    private Date gmtCreate; // 订单生成时间
    private String imgs; // 图片信息
    private int status; // 订单状态
    private String itemIds; // 商品id
    private boolean hasPay; // 是否支付
    private int itemMoney; // 商品金额
    private int logisticsMoney; // 物流金额
    private int cashCouponMoney; // 优惠劵金额
    private int weight; // 重量
    private AddressDO addressDO; // 收货信息
    private List<OrderDetailDO> detailList; // 订单明细

    /**
     * Returns true only when orderId, itemNum and totalMoney are each at least 1 and StringUtil
     * does not judge code blank. For example, orderId 12, itemNum 2, totalMoney 1500 and code "A1"
     * passes, while the same data with totalMoney 0 fails. Other fields, such as paywayId, status
     * or the address, are not checked.
     */
    public boolean checkDataRule() {
        return orderId >= 1 && itemNum >= 1 && totalMoney >= 1 && !StringUtil.isBlank(code);
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getPaywayId() {
        return paywayId;
    }

    public void setPaywayId(int paywayId) {
        this.paywayId = paywayId;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getItemMoney() {
        return itemMoney;
    }

    public void setItemMoney(int itemMoney) {
        this.itemMoney = itemMoney;
    }

    public int getLogisticsMoney() {
        return logisticsMoney;
    }

    public void setLogisticsMoney(int logisticsMoney) {
        this.logisticsMoney = logisticsMoney;
    }

    public AddressDO getAddressDO() {
        return addressDO;
    }

    public void setAddressDO(AddressDO addressDO) {
        this.addressDO = addressDO;
    }

    public List<OrderDetailDO> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<OrderDetailDO> detailList) {
        this.detailList = detailList;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isHasPay() {
        return hasPay;
    }

    public void setHasPay(boolean hasPay) {
        this.hasPay = hasPay;
    }

    public int getCashCouponMoney() {
        return cashCouponMoney;
    }

    public void setCashCouponMoney(int cashCouponMoney) {
        this.cashCouponMoney = cashCouponMoney;
    }

    public String getPaywayMeaning() {
        return paywayMeaning;
    }

    public void setPaywayMeaning(String paywayMeaning) {
        this.paywayMeaning = paywayMeaning;
    }

    public String getItemIds() {
        return itemIds;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    @Override
    public String toString() {
        // Prints addressDO and detailList through their own toString, so a long detail list
        // produces long output.
        return "OrderGenDO [orderId=" + orderId + ", code=" + code
                + ", itemNum=" + itemNum + ", totalMoney=" + totalMoney
                + ", paywayId=" + paywayId + ", paywayMeaning="
                + paywayMeaning + ", gmtCreate=" + gmtCreate + ", imgs="
                + imgs + ", status=" + status + ", itemIds=" + itemIds
                + ", hasPay=" + hasPay + ", itemMoney=" + itemMoney
                + ", logisticsMoney=" + logisticsMoney + ", cashCouponMoney="
                + cashCouponMoney + ", weight=" + weight + ", addressDO="
                + addressDO + ", detailList=" + detailList + "]";
    }


}
