package com.beldevo.client.uxiang.util;

/**
 * 重量处理类: 重量以克为单位, 显示为千克
 */
public class WeightUtil {

    /**
     * 克转换为千克, 带单位, 如2500显示为2.5kg
     */
    public static String show(int weight) {
        return showNoKg(weight) + "kg";
    }

    /**
     * 克转换为千克, 不带单位, 如2500显示为2.5
     */
    public static String showNoKg(int weight) {
        double gram = Double.valueOf(weight);
        return (gram / 1000) + "";
    }
}
