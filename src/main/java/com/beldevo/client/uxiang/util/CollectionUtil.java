/*
 * Static helpers: typed factories for new empty collections, null-tolerant emptiness checks and
 * two de-duplicators. Each de-duplicator walks the list once, records what it has seen in a
 * HashSet and drops later repeats through the iterator, so the survivors keep their original
 * order.
 */
package com.beldevo.client.uxiang.util;

import com.beldevo.client.uxiang.biz.CheckPromotionItem;
import com.beldevo.client.uxiang.biz.ItemDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 集合工具类
 */
public class CollectionUtil {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> TreeMap<K, V> newTreeMap() {
        return new TreeMap<K, V>();
    }

    /**
     * null或没有元素时返回true
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 去掉重复的活动商品(CheckPromotionItem.equals相同), 保留第一个.
     * The list itself is changed and returned, so callers that index the original list while
     * looping over the result see the same entries.
     */
    public static List<CheckPromotionItem> wipeOut(List<CheckPromotionItem> list) {
        if (list == null) {
            return list;
        }
        Set<CheckPromotionItem> seen = new HashSet<CheckPromotionItem>();
        for (Iterator<CheckPromotionItem> it = list.iterator(); it.hasNext(); ) {
            // HashSet.add returns false for an element equal to one already seen, which relies on
            // CheckPromotionItem's equals and hashCode agreeing.
            if (!seen.add(it.next())) {
                // Iterator.remove avoids the ConcurrentModificationException that list.remove
                // would cause here; a fixed-size list such as Arrays.asList throws
                // UnsupportedOperationException.
                it.remove();
            }
        }
        return list;
    }

    /**
     * 去掉重复的商品(商品id和所属商品id都相同), 保留第一个; 同样就地修改并返回原列表
     */
    public static List<ItemDO> wipeOutItem(List<ItemDO> list) {
        if (list == null) {
            return list;
        }
        Set<String> seen = new HashSet<String>();
        for (Iterator<ItemDO> it = list.iterator(); it.hasNext(); ) {
            ItemDO item = it.next();
            // The separator keeps pairs apart: id 1 with mother id 23 gives "1|23", id 12 with
            // mother id 3 gives "12|3".
            String key = item.getId() + "|" + item.getMotherItemId();
            if (!seen.add(key)) {
                it.remove();
            }
        }
        return list;
    }
}
