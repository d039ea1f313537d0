/*
 * Holds the choices gathered while an order is being filled in: delivery address, payment and
 * delivery modes, cart contents, freight, gift item and cash-coupon data, plus the lists those
 * choices are picked from. Most members are plain accessors. The one piece of logic, getPaywayDO,
 * resolves the stored paywayId against paywayList, so the list should be set before the selected
 * payment object is asked for.
 */
package com.beldevo.client.uxiang.biz;

import com.beldevo.client.uxiang.util.CollectionUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 生成订单时的相关数据
 */

public class OrderBean {
    private AddressDO addressDO; // 收货地址
    /**
     * Key looked up against PaywayDO.paywayId in paywayList; getPaywayDO may reset it to 0.
     */
    private int paywayId; // 支付方式
    private ShopBean shopBean; // 购物信息
    private int freight; // 运费信息
    private ItemDO freeItem; // 赠品
    private boolean showFreeItem; // 是否显示赠品
    private String cashCode; // 现金劵code
    private int cashMoney; // 现金劵金额
    private int postWay; // 配送方式
    private List<PaywayDO> paywayList; // 支付方式列表
    private List<PromotionDO> promotionList; // 现金劵列表

    /**
     * Scans paywayList in order and returns the first entry whose paywayId equals the stored one,
     * or null when none matches. For example, with entry ids [3, 4] and paywayId 4 the second
     * entry comes back, and with paywayId 5 the result is null. When CollectionUtil reports the
     * list empty, the method also sets paywayId to 0, so calling this getter can change the bean's
     * state.
     */
    public PaywayDO getPaywayDO() {
        if (CollectionUtil.isEmpty(paywayList)) {
            paywayId = 0;
            return null;
        }
        Iterator<PaywayDO> iterator = paywayList.iterator();
        while (iterator.hasNext()) {
            PaywayDO pay = iterator.next();
            if (pay.paywayId == paywayId) {
                return pay;
            }
        }
        return null;
    }

    public AddressDO getAddressDO() {
        return addressDO;
    }

    /**
     * Kept separately from promotionList and not printed by toString.
     */
    private List<PromotionDO> fullPromotionList; // 满减活动列表

    public List<PromotionDO> getFullPromotionList() {
        return fullPromotionList;
    }

    public void setFullPromotionList(List<PromotionDO> fullPromotionList) {
        this.fullPromotionList = fullPromotionList;
    }

    public List<PromotionDO> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<PromotionDO> promotionList) {
        this.promotionList = promotionList;
    }

    public void setAddressDO(AddressDO addressDO) {
        this.addressDO = addressDO;
    }

    public int getPaywayId() {
        return paywayId;
    }

    public void setPaywayId(int paywayId) {
        this.paywayId = paywayId;
    }

    public ShopBean getShopBean() {
        return shopBean;
    }

    public void setShopBean(ShopBean shopBean) {
        this.shopBean = shopBean;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public boolean isShowFreeItem() {
        return showFreeItem;
    }

    public void setShowFreeItem(boolean showFreeItem) {
        this.showFreeItem = showFreeItem;
    }

    public ItemDO getFreeItem() {
        return freeItem;
    }

    public void setFreeItem(ItemDO freeItem) {
        this.freeItem = freeItem;
    }

    public String getCashCode() {
        return cashCode;
    }

    public void setCashCode(String cashCode) {
        this.cashCode = cashCode;
    }

    public int getCashMoney() {
        return cashMoney;
    }

    public void setCashMoney(int cashMoney) {
        this.cashMoney = cashMoney;
    }

    public int getPostWay() {
        return postWay;
    }

    public void setPostWay(int postWay) {
        this.postWay = postWay;
    }

    public List<PaywayDO> getPaywayList() {
        return paywayList;
    }

    public void setPaywayList(List<PaywayDO> paywayList) {
        this.paywayList = paywayList;
    }

    @Override
    public String toString() {
        // Each contained object is printed through its own toString, so the length and depth of
        // the output depend on those classes.
        return "OrderBean [addressDO=" + addressDO + ", paywayId=" + paywayId + ", shopBean=" + shopBean
                + ", freight=" + freight + ", freeItem=" + freeItem + ", showFreeItem=" + showFreeItem
                + ", cashCode=" + cashCode + ", cashMoney=" + cashMoney + ", postWay=" + postWay + ", paywayList="
                + paywayList + ", promotionList=" + promotionList + "]";
    }
}
