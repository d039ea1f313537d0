/*
 * Shows a shopping list of three ItemDO rows created in init through AdapterForLinearLayout inside
 * a LinearLayoutForListView. Each row maps four keys to four view ids. Tapping the list opens
 * ItemDetailActivity without extras, and settlement opens OrderCheckActivity. The two baoyou image
 * views are switched so that tapping one hides it and shows the other.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.AdapterForLinearLayout;
import com.beldevo.client.uxiang.androidext.ui.linearlistivew.LinearLayoutForListView;
import com.beldevo.client.uxiang.biz.ItemDO;
import com.beldevo.client.uxiang.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingListActivity extends BaseActivity {

	private LinearLayoutForListView linearLayoutForListView;
	
	private List<ItemDO> itemDataList;
	
	private ImageView baoyou1ImageView;
	
	private ImageView baoyou2ImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);
		
		linearLayoutForListView=(LinearLayoutForListView)findViewById(R.id.shopping_list_item_list);
		
		baoyou1ImageView=(ImageView)findViewById(R.id.shopping_list_baoyou1);
		baoyou2ImageView=(ImageView)findViewById(R.id.shopping_list_baoyou2);
		
		// The Intent carries no item, unlike the search screen, which passes "itemDO".
		linearLayoutForListView.setOnclickLinstener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShoppingListActivity.this,ItemDetailActivity.class);
				startActivity(intent);
			}
		});
		
		// Runs after the click listener is set, so the rows built here are shown through a list
		// that already has it.
		init();
		
	}

	private void init(){
		itemDataList=CollectionUtil.newArrayList();
		// Three items, titled with the same text plus 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			ItemDO item=new ItemDO();
			item.setTitle("清风原木纯品系列2层200抽抽式面纸*3包"+i);
			itemDataList.add(item);
		}
		
		viewItemList();
		
	}
	
	
	private void viewItemList(){
		// Clearing first keeps repeated calls from stacking rows.
		linearLayoutForListView.removeAllViews();
		
		// An empty list leaves the layout empty and no adapter is set.
		if(!CollectionUtil.isEmpty(itemDataList)){
    		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
    		
			for(ItemDO itemDO: itemDataList){
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			// Every row gets the same image, price and count values; only the title comes from
    			// the item.
    			map.put("imageUrl","");
    			map.put("title",itemDO.getTitle());
    			map.put("newPrice","￥9.9");
    			map.put("num","2");
    			list.add(map);
    		}
    		
			
    		// The keys and ids pair by position: "imageUrl" goes to the image, "title" to the
    		// content, "newPrice" to the price and "num" to the count.
    		AdapterForLinearLayout layoutadpater = new AdapterForLinearLayout(this,list,R.layout.shopping_list_item,
    				new String[]{"imageUrl","title", "newPrice","num"},
    				new int[]{R.id.shopping_list_item_img,R.id.shopping_list_item_content,R.id.shopping_list_item_price,R.id.shopping_list_item_num});
    		
    		linearLayoutForListView.setAdapter(layoutadpater);
		}
	}
	
	
	/**
	 * Only shows an alert; the list is not changed.
	 */
	public void handleEdit(View view){
		alert("编辑");
	}
	
	public void handleSettlement(View view){
		Intent intent=new Intent(this,OrderCheckActivity.class);
		startActivity(intent);
	}
	
	/**
	 * handleBoyou1 and handleBoyou2 mirror each other, so one of the two image views is visible
	 * after either tap.
	 */
	public void handleBoyou1(View view){
		setViewGoneBySynchronization(baoyou1ImageView);
		setViewVisiableBySynchronization(baoyou2ImageView);
	}
	
	public void handleBoyou2(View view){
		setViewGoneBySynchronization(baoyou2ImageView);
		setViewVisiableBySynchronization(baoyou1ImageView);
	}
	
}
