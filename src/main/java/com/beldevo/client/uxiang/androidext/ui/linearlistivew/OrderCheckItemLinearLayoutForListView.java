/*
 * Binds an OrderCheckItemAdapterForLinearLayout to this layout and leaves building the rows to the
 * addRows method it inherits from LinearLayoutForListView.
 */
package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 确认订单页面中用线性布局代替 listview 显示商品
 */
public class OrderCheckItemLinearLayoutForListView extends LinearLayoutForListView {

	/**
	 * Only this attribute-set constructor exists, so the view is meant to be inflated from XML.
	 */
	public OrderCheckItemLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按 adapter 的顺序逐行加入，隐藏的行也一并加入
	 */
	public void setAdapter(OrderCheckItemAdapterForLinearLayout adapter) {
		addRows(adapter);
	}
}
