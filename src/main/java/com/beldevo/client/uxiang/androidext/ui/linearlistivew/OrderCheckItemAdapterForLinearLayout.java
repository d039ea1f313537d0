package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 确认订单页面的商品列表，配合 OrderCheckItemLinearLayoutForListView 使用
 * 未展开时只显示前 SHOW_NUM 行
 */
public class OrderCheckItemAdapterForLinearLayout extends BaseAdapter {

	/** 未展开时显示的行数 */
	private static final int SHOW_NUM = 5;

	private List<? extends Map<String, ?>> data;

	private int resource;

	private String[] from;

	private int[] to;

	private LayoutInflater mInflater;

	/**
	 * Constructor
	 * @param context The context used to obtain the layout inflater
	 * @param data A List of Maps. Each entry in the List corresponds to one row in the list.
	 * @param resouce Resource identifier of the row layout
	 * @param from The keys whose values are bound to the views in "to"
	 * @param to The ids of the text views that display the values of the keys in "from"
	 */
	public OrderCheckItemAdapterForLinearLayout(Context context, List<? extends Map<String, ?>> data,
			int resouce, String[] from, int[] to) {
		this.data = data;
		this.resource = resouce;
		this.from = from;
		this.to = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都新建一行，不复用 convertView
		View convertViewLL = mInflater.inflate(resource, null);
		Map<String, ?> d = data.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = convertViewLL.findViewById(to[i]);
			if (v instanceof TextView) {
				// 数量可能是 Integer，统一转成字符串
				Object value = d.get(from[i]);
				((TextView) v).setText(value == null ? "" : value.toString());
			}
		}
		// 未展开时隐藏第 SHOW_NUM 行以后的商品
		if (!showAll && position >= SHOW_NUM) {
			convertViewLL.setVisibility(View.GONE);
		}
		convertViewLL.setTag(position);
		return convertViewLL;
	}

	private boolean showAll = false;
	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
}
