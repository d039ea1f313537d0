package com.beldevo.client.uxiang.util;

/**
 * 价格处理类
 */
public class PriceUtil {
    
    /**
     * 将分为单位的价格转换为元为单位, 并且价格显示标识为英文体，后缀为"元"，如1.0元
     * @param price 要显示的价格
     * @return 显示元为单位的带单位的字符串
     */
    static public String showPrice(int price) {
    	// The price is in fen, and dividing by 100 gives yuan. For example, 16900 becomes 169.0元
    	// and 5 becomes 0.05元.
    	double fen = Double.valueOf(price);
        return (fen / 100) + "元";
    }


    /**
     * 将分为单位的价格转换为元为单位, 并且价格显示标识为英文体，没有前或后缀
     * @param price 要显示的价格
     * @return 显示元为单位的不带单位的字符串
     */
    static public String showPriceNonUnit(int price) {
        double fen = Double.valueOf(price);
        return (fen / 100) + "";
    }
    
	/**
	 * 将分为单位的价格转换为元为单位, 价格显示标识为特殊的符号，前缀为符号¥ 如¥169.0
	 * @param price
	 *            要显示的价格
	 * @return 显示元为单位的带单位的字符串
	 */
	static public String showPriceYang(int price) {
		// Same fen-to-yuan conversion with a ¥ prefix, so 16900 gives ¥169.0.
		double fen = Double.valueOf(price);
		return "¥" + fen / 100;
	}
}
