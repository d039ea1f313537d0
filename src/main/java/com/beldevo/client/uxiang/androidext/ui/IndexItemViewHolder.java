/*
 * A product-row view that inflates a row layout into itself and keeps its controls in public
 * fields, so an adapter can fill them directly. The one-argument constructor uses index_item, and
 * subclasses pass another layout with the same ids. The old-price text is struck through as soon
 * as the row is built.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;

/**
 * 商品列表的一行，这个 view 本身就是列表的行（convertView）。
 * 布局 index_item：图片、标题、促销标记、现价、原价（划线）、减、数量、加、加入购物车。
 * 加入购物车按钮往上第四层父 view 就是这一行。
 */
public class IndexItemViewHolder extends LinearLayout {
	public TextView titleTv;
	public TextView cuTv;
	public TextView price1Tv;
	public TextView price2Tv;
	public ImageView imageView;
	public ImageView subtractImageView;
	public TextView numTv;
	public ImageView addImaggView;
	public View btnBuy;

	public IndexItemViewHolder(Context context) {
		this(context, R.layout.index_item);
	}

	/**
	 * 用别的行布局（id 相同，没有的控件为 null）
	 */
	protected IndexItemViewHolder(Context context, int layoutId) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views under this LinearLayout, so
		// the findViewById calls below find them.
		inflater.inflate(layoutId, this);

		imageView = (ImageView) findViewById(R.id.index_item_img);
		titleTv = (TextView) findViewById(R.id.index_item_content);
		cuTv = (TextView) findViewById(R.id.cutv);
		price1Tv = (TextView) findViewById(R.id.index_item_price);
		price2Tv = (TextView) findViewById(R.id.index_item_old_price);
		// 原价中间画线
		price2Tv.setPaintFlags(price2Tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		subtractImageView = (ImageView) findViewById(R.id.index_item_subtract);
		numTv = (TextView) findViewById(R.id.index_item_num);
		addImaggView = (ImageView) findViewById(R.id.index_item_add);
		btnBuy = findViewById(R.id.btn_buy);
	}
}
