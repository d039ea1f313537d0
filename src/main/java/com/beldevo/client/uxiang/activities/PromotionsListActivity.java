/*
 * Lists the free items of the ShopBean passed in the launching Intent, one row per item. Tapping a
 * row's radio button sets ShenApplication.flagForPormotion and closes the screen. onCreate sets
 * the layout and then calls init. init reads the data before it attaches the adapter, because the
 * adapter's getCount reads mFreeItems. Each row is a ViewHolder that is itself the row view, so a
 * recycled convertView is cast straight back to it.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.biz.ShopBean;

import java.util.List;

public class PromotionsListActivity extends BaseActivity {

	private ListView mListView;
	private List<ItemDO> mFreeItems;
	private ListAdapter mListAdapter;
	private ShopBean mShopBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_list);
		init();
	}

	private void init() {
		// The order matters: initViewContent attaches an adapter that reads mFreeItems and
		// mListView, so both must be set first.
		initData();
		initView();
		initViewContent();
	}

	private void initData() {
		// Precondition: the Intent must carry a ShopBean under "shopBean"; without it mShopBean is
		// null and the next line throws.
		mShopBean = (ShopBean) getIntent().getSerializableExtra("shopBean");
		mFreeItems = mShopBean.getFreeItems();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
	}

	private void initViewContent() {
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void handleBack(View view) {
		finish();
	}

	// 内部ListAdapter
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes straight from the list taken from the ShopBean, so that list must
			// not be null.
			return mFreeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row inflates its own item layout; no setTag is needed, since the holder
				// and the row are the same object.
				holder = new ViewHolder(PromotionsListActivity.this);
			}else{
				holder = (ViewHolder) convertView;
			}
			// 初始化
			shenApplication.display(holder.goodsImg, mFreeItems.get(position).getImgs());
			holder.goodsTitleTV.setText(mFreeItems.get(position).getTitle());
			holder.goodsLimitHintTV.setText("点击领取");
			
			holder.radioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every row sets the same static flag and closes the screen, whatever its
					// position.
					ShenApplication.flagForPormotion = true;
					finish();
				}
			});
			
			return holder;
		}

		// 内部ViewHolder
		private class ViewHolder extends LinearLayout {
			
			public ImageView goodsImg;

			public TextView goodsTitleTV;

			public TextView goodsLimitHintTV;

			public RadioButton radioBtn;
			
			public TextView goodsPriceTV;
			
			public ViewHolder(Context context) {
				super(context);
				// Passing this as the root attaches the item layout as children and returns this,
				// so the lookups below find the children.
				View view = LayoutInflater.from(context).inflate(R.layout.promotions_list_item, this);
				goodsImg = (ImageView) view.findViewById(R.id.goods_img);
				goodsTitleTV = (TextView) view.findViewById(R.id.goods_title);
				radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
				goodsPriceTV = (TextView) view.findViewById(R.id.goods_price);
				goodsLimitHintTV = (TextView) view.findViewById(R.id.goods_limit_hint);
			}

		}
	}

}
