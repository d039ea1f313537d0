package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;

import com.beldevo.client.uxiang.R;

/**
 * 首页商品列表的一行（布局 new_index_item：图片、标题、现价、原价、加入购物车）。
 * 继承 IndexItemViewHolder，点加入购物车时往上第四层父 view 是 IndexItemViewHolder，
 * 调用方据此找到商品图片做飞入购物车的动画。
 */
public class NewIndexItemViewHolder extends IndexItemViewHolder {

	public NewIndexItemViewHolder(Context context) {
		super(context, R.layout.new_index_item);
	}
}
