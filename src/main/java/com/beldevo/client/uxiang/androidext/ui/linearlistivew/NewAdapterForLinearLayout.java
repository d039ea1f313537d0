package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.BaseFragment;
import com.beldevo.client.uxiang.activities.PromotionItemActivity;
import com.beldevo.client.uxiang.activities.TabShoppingCartFragment;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;
import com.beldevo.client.uxiang.util.LogUtil;
import com.beldevo.client.uxiang.util.PreferenceUtil;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.List;
import java.util.Map;

/**
 * 用于将 listview 中进行显示
 * 使用简单的线性循环方式
 * 
 */
public class NewAdapterForLinearLayout extends BaseAdapter {

	private Context mContext;

	private List<? extends Map<String, ?>> data;

	/**
	 * Indexed by the same position as data, so both lists must be in the same order. getView needs
	 * it, so only the fragment constructor yields a working adapter.
	 */
	private List<ItemDO> itemList;

	private int resource;

	private String[] from;

	private int[] to;

	/**
	 * shopBean.getItemList() is also read by row position and must line up with data.
	 */
	private ShopBean shopBean;

	private ShenApplication shenApplication;

	/**
	 * Constructor
	 * 
	 * @param context
	 *          The context used to obtain the layout inflater
	 * @param data
	 *          A List of Maps. Each entry in the List corresponds to one row in
	 *          the list.
	 * @param resouce
	 *          Resource identifier of the row layout
	 * @param from
	 *          The keys whose values are bound to the views in "to"
	 * @param to
	 *          The ids of the views that display the values of the keys in
	 *          "from"
	 */
	public NewAdapterForLinearLayout(Context context,
			List<? extends Map<String, ?>> data, int resouce, String[] from,
			int[] to) {
		mContext = context;
		this.data = data;
		this.resource = resouce;
		this.data = data;
		this.from = from;
		this.to = to;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *          The activity used to obtain the layout inflater and the
	 *          application
	 * @param data
	 *          A List of Maps. Each entry in the List corresponds to one row in
	 *          the list.
	 * @param resouce
	 *          Resource identifier of the row layout
	 * @param from
	 *          The keys whose values are bound to the views in "to"
	 * @param to
	 *          The ids of the views that display the values of the keys in
	 *          "from"
	 */
	public NewAdapterForLinearLayout(BaseActivity context,
			List<? extends Map<String, ?>> data, int resouce, String[] from,
			int[] to) {
		this.data = data;
		this.resource = resouce;
		this.data = data;
		this.from = from;
		this.to = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.baseActivity = context;
	}

	private BaseActivity baseActivity;

	/**
	 * Constructor
	 * 
	 * @param baseFragment
	 *          The fragment that handles quantity and delete actions
	 * @param context
	 *          The context used to obtain the layout inflater
	 * @param data
	 *          A List of Maps. Each entry in the List corresponds to one row in
	 *          the list.
	 * @param resouce
	 *          Resource identifier of the row layout
	 * @param from
	 *          The keys whose values are bound to the views in "to"
	 * @param to
	 *          The ids of the views that display the values of the keys in
	 *          "from"
	 */
	public NewAdapterForLinearLayout(BaseFragment baseFragment, Context context,
			List<? extends Map<String, ?>> data, int resouce, String[] from,
			int[] to,List<ItemDO> itemList,ShenApplication shen,ShopBean shopBean) {
		this.baseFragment = baseFragment;
		mContext = context;
		this.data = data;
		this.resource = resouce;
		this.data = data;
		this.from = from;
		this.to = to;
		this.itemList = itemList;
		this.shenApplication = shen;
		this.shopBean = shopBean;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * 通过列名获取值
	 * 
	 * @param position
	 *          索引位置
	 * @param key
	 *          列名
	 * @return
	 */
	public String get(int position, Object key) {
		Map<String, ?> map = (Map) this.getItem(position);
		return map.get(key).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Present types are passed on as the "type" extra of the promotion page. Click types decide
	 * colour and clickability. TYPE_BUYPRESENT and TYPE_CLICABLEPROMOTION share the value 1 but
	 * feed different parameters.
	 */
	private static final int TYPE_BUYPRESENT = 1;
	private static final int TYPE_BUYAPPENDPRESENT = 2;
	private static final int TYPE_NOMALPRESENT = 0;

	private static final int TYPE_CLICABLEPROMOTION = 1;
	private static final int TYPE_ENABLECLICKPROMOTION = 2;

	private LayoutInflater mInflater;
	private BaseFragment baseFragment;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View convertViewLL = mInflater.inflate(resource, null);

		Map<String, ?> d = data.get(position);

		int count = to.length;
		for (int i = 0; i < count; i++) {
			View v = convertViewLL.findViewById(to[i]);
			if (to[i] == R.id.shopping_list_item_delprice) {
				if (d.get(from[i]).toString()
						.equals(PriceUtil.showPriceYang(0))) {
					v.setVisibility(View.GONE);
				} else {
					((TextView) v).getPaint().setFlags(((TextView) v)
							.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}

			if (to[i] == R.id.item_promotion_layout) {
				// The row is freshly inflated, so this removes only children the layout itself
				// declares.
				if (((LinearLayout) v).getChildCount() > 0)
					((LinearLayout) v).removeAllViews();

				// 顺序依次是 加单赠 --》买满赠 --》 买满减 --》 第二件半 --》系列商品满赠 --》 第二件赠
				if (shopBean.getItemList().get(position)
						.getBuyAppendPresentPromotionInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					addTextView(
							v,
							itemDo.getBuyAppendPresentPromotionInfo(),
							Integer.valueOf(itemDo.getBuyAppendPresentPromotionId()),
							itemDo.getChoiceNum(),
							TYPE_CLICABLEPROMOTION,
							TYPE_BUYAPPENDPRESENT, itemDo,position);
				}

				if (shopBean.getItemList().get(position)
						.getBuyForPresentPromotionInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					// Only add-order and buy-for presents are clickable and carry a present type.
					// The four kinds below are shown grey and inert.
					addTextView(v,
							itemDo.getBuyForPresentPromotionInfo(),
							Integer.valueOf(itemDo.getBuyForPresentPromotionId()),
							itemDo.getChoiceNum(),
							TYPE_CLICABLEPROMOTION,
							TYPE_BUYPRESENT, itemDo,position);
				}

				if (shopBean.getItemList().get(position)
						.getBuyFullReductionPromotionInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					addTextView(v,
							itemDo.getBuyFullReductionPromotionInfo(),
							Integer.valueOf(itemDo.getBuyFullReductionPromotionId()),
							itemDo.getChoiceNum(),
							TYPE_ENABLECLICKPROMOTION,
							TYPE_NOMALPRESENT, itemDo,position);
				}

				if (shopBean.getItemList().get(position)
						.getSecondHalfPromotionInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					addTextView(v,
							itemDo.getSecondHalfPromotionInfo(),
							Integer.valueOf(itemDo.getSecondHalfPromotionId()),
							itemDo.getChoiceNum(),
							TYPE_ENABLECLICKPROMOTION,
							TYPE_NOMALPRESENT, itemDo,position);
				}

				if (shopBean.getItemList().get(position)
						.getSeriesFullPresentPromotionInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					addTextView(v,
							itemDo.getSeriesFullPresentPromotionInfo(),
							Integer.valueOf(itemDo.getSeriesFullPresentPromotionId()),
							itemDo.getChoiceNum(),
							TYPE_ENABLECLICKPROMOTION,
							TYPE_NOMALPRESENT, itemDo,position);
				}

				if (shopBean.getItemList().get(position)
						.getSecondAppendPresentInfo() != null) {
					ItemDO itemDo = shopBean.getItemList().get(
							position);
					addTextView(v,
							itemDo.getSecondAppendPresentInfo(),
							Integer.valueOf(itemDo.getSecondAppendPresentId()),
							itemDo.getChoiceNum(),
							TYPE_ENABLECLICKPROMOTION,
							TYPE_NOMALPRESENT, itemDo,position);
				}

			}

			bindView(v, d, from[i]);

			// Only the first row shows on the order check layout until setShowAll(true).
			if (resource == R.layout.order_check_list_item) {
				if (this.showAll == false) {
					if (position > 0) {
						convertViewLL.setVisibility(View.GONE);
					}
				}
			}

			// These lookups are not null-checked, so every row layout must contain these ids.
			final ImageView subtractImageView = (ImageView) convertViewLL
					.findViewById(R.id.index_shopping_subtract);
			ImageView addImageView = (ImageView) convertViewLL
					.findViewById(R.id.index_shopping_add);

			// 为商品数量增加setting操作
			final TextView numTv = (TextView) convertViewLL
					.findViewById(R.id.item_shopping_num);
			// The quantity comes from itemList's choiceNum, not from the map data.
			numTv.setText(itemList.get(position).getChoiceNum() + "");
			addOnclick(numTv, position);

			addImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatService.onEvent(mContext, "addSubOpt", "shopping:add");
					// setNewNumber must run first. request reads the number back from the text, so
					// a failed parse saves the unchanged value.
					setNewNumber(numTv, 1, itemList.get(position));
					request(numTv, position);
				}

			});

			subtractImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatService.onEvent(mContext, "addSubOpt", "shopping:sub");
					setNewNumber(numTv, -1, itemList.get(position));
					request(numTv, position);
				}
			});

			View countView = convertViewLL
					.findViewById(R.id.item_shopping_num_layout);
			View delRightView = convertViewLL.findViewById(R.id.del_btn_layout);
			View delLeftView = convertViewLL.findViewById(R.id.cart_del_layout);

			shoppingDeleteControl(countView, delRightView, delLeftView, position);
		}

		convertViewLL.setTag(position);
		d.get("id");
		return convertViewLL;
	}

	// 保存修改后的数量并刷新购物车
	private void request(TextView numTv, int position) {
		// The row position is the index into the saved nums array of the current area's list. The
		// fragment is cast without a check, so it must be a TabShoppingCartFragment.
		numTv.setTag(position);
		ShopBean shopLocalBean = PreferenceUtil
				.getShoppingList(shenApplication.getAreaDO().getId());
		// The shown text must parse as an integer.
		shopLocalBean.getNums()[(Integer) numTv.getTag()] = Integer
				.parseInt(numTv.getText().toString());
		PreferenceUtil.saveShppingList(shopLocalBean);
		((TabShoppingCartFragment) baseFragment).request();
	}

	private void addOnclick(final TextView numTv, final int position) {
		// 为商品数量增加setting操作
		if (numTv != null) {
			numTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (baseFragment instanceof TabShoppingCartFragment) {
						numTv.setTag(position);
						((TabShoppingCartFragment) baseFragment)
								.showSetGoodsNumDialog(numTv, mContext);
					}
				}
			});
		}
	}

	private void setNewNumber(TextView numEt, int changeValue,ItemDO itemDO) {
		try {
			String numEtStr = numEt.getText().toString();
			// Example: "3" with -1 gives 2, and "1" with -1 gives 0, which is raised to 1. There
			// is no upper limit. For non-numeric text the exception is swallowed and nothing
			// changes.
			int numInt = Integer.parseInt(numEtStr);
			numInt = numInt + changeValue;
			if (numInt < 1) {
				numInt = 1;
			}
			itemDO.setChoiceNum(numInt);
			numEt.setText(numInt + "");
		} catch (Exception e) {

		}
	}

	// 切换数量栏与删除按钮的显示，并绑定删除操作
	private void shoppingDeleteControl(View countView, final View delRightView,
			final View delLeftView, final int position) {
		if (countView != null && delLeftView != null && delRightView != null) {
			// With showDelete set, the quantity bar is hidden and the left delete view is shown.
			// Tapping it reveals the right view, and only the right view deletes.
			countView.setVisibility(this.showDelete ? View.GONE : View.VISIBLE);
			delLeftView
					.setVisibility(this.showDelete ? View.VISIBLE : View.GONE);
			delLeftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delLeftView.setVisibility(View.GONE);
					delRightView.setVisibility(View.VISIBLE);
				}
			});

			delRightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (baseFragment instanceof TabShoppingCartFragment) {
						((TabShoppingCartFragment) baseFragment)
								.deleteItem(position);
					}
				}

			});
		}
	}

	/**
	 * Binds the value stored under the given key to the view: buttons get it
	 * as tag, text views as text and image views load it as an image url.
	 * 
	 * @param v
	 *          view to bind
	 * @param d
	 *          the row data
	 * @param f
	 *          the key of the value
	 * 
	 */
	private void bindView(View v, Map<String, ?> d, String f) {
		Object data = d.get(f);
		// Button must be tested before TextView, its superclass.
		if (v instanceof Button) {
			// Button 的id
			v.setTag(data);
		} else if (v instanceof TextView) {
			// 防止有人传入数字，会直接使用bind为resource,故而将其转为string
			((TextView) v).setText(data == null ? "" : data.toString());
		} else if (v instanceof ImageView) {
			if (mContext instanceof Activity) {
				ShenApplication app = (ShenApplication) ((Activity) mContext)
						.getApplication();
				app.display((ImageView) v, (String) data);
			} else if (baseActivity instanceof Activity) {
				ShenApplication app = (ShenApplication) baseActivity
						.getApplication();
				app.display((ImageView) v, (String) data);
			}
		}
	}

	// 显示商品删除按钮
	private boolean showDelete = false;

	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	private boolean showAll = false;

	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public void addTextView(View v, String promotionInfo, int promotionId,
			int buyNum, int type, int selectType, ItemDO item,int position) {
		// Each call appends a 10 by 35 pixel spacer and then a 120 by 35 pixel label. Labels
		// therefore accumulate in the order of the calls in getView.
		TextView txt = new TextView(mContext);

		int index_price_color = mContext.getResources().getColor(
				R.color.index_price_color);
		txt.setBackgroundResource(R.drawable.bg_promotion_name);

		if (type == TYPE_CLICABLEPROMOTION) {
			txt.setTextColor(index_price_color);
		} else {
			txt.setTextColor(Color.GRAY);
		}

		// The size is in sp.
		txt.setTextSize(14);

		LogUtil.logTagE(promotionInfo);
		txt.setText(promotionInfo);

		// 设置视图信息
		txt.setLayoutParams(new ViewGroup.LayoutParams(120, 35));
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(0, 0, 2, 0);

		txt.setMaxEms(8);

		View spacer = new View(mContext);
		spacer.setLayoutParams(new ViewGroup.LayoutParams(10, 35));

		if (type == TYPE_CLICABLEPROMOTION) {
			txt.setOnClickListener(new PromotionClickListener(promotionId,
					buyNum, selectType, item,position));
		}

		((LinearLayout) v).addView(spacer);
		((LinearLayout) v).addView(txt);
	}

	/**
	 * buyNum is captured when the row is built. A quantity changed with plus or minus reaches this
	 * listener only after getView runs again.
	 */
	private class PromotionClickListener implements View.OnClickListener {

		private int promotionId;
		private int buyNum;
		private int type;
		private ItemDO item;
		private int position;

		public PromotionClickListener(int promotionId, int buyNum, int type,
				ItemDO item,int position) {
			this.promotionId = promotionId;
			this.buyNum = buyNum;
			this.type = type;
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 列表的进入详情页
			Intent intent = new Intent(mContext, PromotionItemActivity.class);
			// These static fields are set before the promotion page starts. itemIds is added to on
			// every click, never replaced here.
			ShenApplication.isFullPromotion=false;
			ShenApplication.pId=promotionId;
			ShenApplication.itemIds.add((int) item.getId());
			intent.putExtra("promotionId", promotionId);
			intent.putExtra("buyNum", buyNum);
			intent.putExtra("type", type);
			intent.putExtra("id", (int) item.getId());
			// The row position is passed as "index".
			intent.putExtra("index", position);
			LogUtil.logTagE("itemId = " + item.getId());
			mContext.startActivity(intent);
		}

	}

}
