/*
 * Shows the stores passed in through the launching intent's extras as a list, and a tapped store
 * opens a dialog listing pickup dates from the same extras. Tapping a date starts
 * OrderCheckActivity with the chosen store id, the chosen date id and a callback code of 20, then
 * closes both the dialog and this screen. The activity, the dialog and both adapters share
 * storeList, dateList, storePosition and dateSelectDialog as fields of the outer instance. The
 * store tap must set storePosition before the dialog appears, because the date rows read it to
 * pick the store.
 */
package com.beldevo.client.uxiang.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.biz.Store;
import com.beldevo.client.uxiang.biz.TakeDate;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectActivity extends BaseActivity{

	private Context mContext;
	private ListView listview;
	private List<Store> storeList;
	private List<TakeDate> dateList;
	private MyDialog dateSelectDialog;
	private ImageView img_cancel;
	private int timePosition;
	/**
	 * Replaced with the tapped row's position before the dialog is shown; the date rows' click
	 * handler reads it as an index into storeList.
	 */
	private int storePosition = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_store_select);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// Each list arrives as the first element of an ArrayList stored under "storeList" or
			// "datesList", and that element is cast to the typed list.
			ArrayList tempStore = bundle.getStringArrayList("storeList");
			ArrayList tempDate = bundle.getStringArrayList("datesList");
			storeList = (List<Store>) tempStore.get(0);
			dateList = (List<TakeDate>) tempDate.get(0);
		}
		listview = (ListView)this.findViewById(R.id.listview_store);
		listview.setAdapter(new ListAdapter(getApplicationContext()));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new dialog is built on every store tap and kept in a field, so the cancel icon
				// and the date rows can close this instance.
				dateSelectDialog = new MyDialog(StoreSelectActivity.this, R.style.MyDialog,"自提时间");
				storePosition = position;
				dateSelectDialog.show();
			}
		});
	}
	

	@Override
	public void onResume(){
		super.onResume();
	}

	class ListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public ListAdapter(Context context){

			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return storeList.size();
		}
		@Override
		public Object getItem(int position) {
			return storeList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			// A recycled row already carries its Holder as its tag, so the child views are looked
			// up only when a row is first inflated.
			if(convertView==null)
			{
				holder=new Holder();
				convertView = mInflater.inflate(R.layout.layout_store_select_item,null);
				holder.store_item_title = (TextView) convertView.findViewById(R.id.store_item_title);
				holder.store_item_btn = (RelativeLayout) convertView.findViewById(R.id.store_item_btn);
				holder.color_left = (LinearLayout) convertView.findViewById(R.id.color_left);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			logError("width = " + holder.color_left.getWidth());
			holder.store_item_title.setText(storeList.get(position).getStoreName());
			// Rows alternate between light grey (#efefef) at even positions and white at odd ones,
			// so row 0 is grey and row 1 is white. Both branches set a colour because a recycled
			// row keeps the background it was last given.
			if(position % 2 == 0){
				convertView.setBackgroundColor(Color.parseColor("#efefef"));
			}else{
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
		
		final class Holder{
			private TextView store_item_title;
			private ImageView store_item_selected;
			private RelativeLayout store_item_btn;
			private LinearLayout color_left;
		}
		
		
	}
	
	class MyDialog extends Dialog {

		private Context context = null;
		private String title;
		ListView dialogListview;
		

		public MyDialog(Context context){
			super(context);
		}

		public MyDialog(Context context,int theme,String title){
			super(context,theme);
			this.context = context;
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_promotion);
			Window window = this.getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			// The dialog is sized to 80% of the display width, so a 1080-pixel-wide screen gives
			// an 864-pixel dialog.
			p.width=(int) (window.getWindowManager().getDefaultDisplay().getWidth()*0.8);
			window.setAttributes(p);
			TextView dialog_title = (TextView) this.findViewById(R.id.txt_dialog_title);
			dialogListview = (ListView) this.findViewById(R.id.dialog_promotion_listview);
			// img_cancel is a field of the activity, and it is assigned here each time a dialog is
			// created.
			img_cancel = (ImageView) this.findViewById(R.id.img_dialog_cancel);
			img_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dateSelectDialog.cancel();
				}
			});
			// Single-choice mode is set on the list, but each row also gets its own click listener
			// in DateAdapter, and that listener does the navigation.
			dialogListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			dialogListview.setItemsCanFocus(false);
			dialogListview.setAdapter(new DateAdapter(context));
			dialog_title.setText(title);
		}
	}

	private class DateAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public DateAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public String getItem(int position) {
			return dateList.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate( R.layout.layout_dialog_listview_item, null);

				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_selected = (ImageView) convertView.findViewById(R.id.item_selected);
				holder.itemView = convertView.findViewById(R.id.item_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_title.setText(dateList.get(position).getName());
			// The listener is rebuilt on every bind so it captures this call's position. Without
			// that, a recycled row would submit the date it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The store id comes from storePosition, which the store list set, and the
					// date id comes from the tapped row. The dialog is cancelled before finish()
					// so it is not left attached to a finishing activity.
					Intent intent = new Intent(StoreSelectActivity.this,OrderCheckActivity.class);
					intent.putExtra("store", storeList.get(storePosition).getStoreId());
					intent.putExtra("takeDate", dateList.get(position).getId());
					intent.putExtra("callback", 20);
					startActivity(intent);
					dateSelectDialog.cancel();
					StoreSelectActivity.this.finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * A cached row is stored on the row's tag by DateAdapter, and getView fills only item_title.
	 */
	final class ViewHolder {

		public TextView item_title;
		public ImageView item_selected;
		public View itemView;
		public boolean isSelected;
	}
}
