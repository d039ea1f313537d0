/*
 * A gift chosen when submitting an order, identified by activity id, gift id, gift quantity and
 * parent item id. equals and hashCode both use all four fields, handling nulls, so equal
 * selections collapse to one in a HashSet or as a map key.
 */
package com.beldevo.client.uxiang.biz;

/**
 * 提交订单时选中的赠品
 */
public class CheckPromotionItem {

    private String pid; // 活动id
    private String pItemId; // 赠品id
    private String pnum; // 赠品数量
    private int itemId; // 母商品id

    public CheckPromotionItem(String pid, String pItemId, String pnum) {
        this.pid = pid;
        this.pItemId = pItemId;
        this.pnum = pnum;
    }

    /**
     * The three-argument constructor leaves itemId at 0.
     */
    public CheckPromotionItem(String pid, String pItemId, String pnum, int itemId) {
        this(pid, pItemId, pnum);
        this.itemId = itemId;
    }

    public String getPid() {
        return pid;
    }

    public String getpItemId() {
        return pItemId;
    }

    public String getPnum() {
        return pnum;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Standard 31-multiplier hash; a null field adds 0, matching equals treating two nulls as
        // equal.
        result = 31 * result + ((pid == null) ? 0 : pid.hashCode());
        result = 31 * result + ((pItemId == null) ? 0 : pItemId.hashCode());
        result = 31 * result + ((pnum == null) ? 0 : pnum.hashCode());
        result = 31 * result + itemId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckPromotionItem)) {
            return false;
        }
        CheckPromotionItem other = (CheckPromotionItem) obj;
        // itemId is compared first as a cheap int check before the string comparisons.
        return itemId == other.itemId && equal(pid, other.pid)
                && equal(pItemId, other.pItemId) && equal(pnum, other.pnum);
    }

    /**
     * Null-safe comparison: two nulls are equal, null and non-null are not.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

}
