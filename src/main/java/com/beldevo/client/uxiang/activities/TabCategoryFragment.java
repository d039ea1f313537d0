/*
 * Fragment that browses product categories on three levels, loaded from a remote list request
 * scoped to the current city. onCreateView and the refresh button both reset the state to the top
 * level, show a progress bar and send the request through shenApplication. The result comes back
 * in onPostExecute, which switches to the UI thread and then appends the categories or shows the
 * refresh button. The level field decides what the views show. At 0 the main list shows the top
 * categories. At 1 the same list shows the children of firstCat. At 2 a side panel lists
 * firstCat's children on the left and secondCat's children on the right. Back clicks step the
 * level down, and tabResume reloads when the city has changed since the last request.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.ThreadAid;
import com.beldevo.client.uxiang.activities.common.ThreadListener;
import com.beldevo.client.uxiang.biz.CatDO;
import com.beldevo.client.uxiang.biz.json.CatHelper;
import com.beldevo.client.uxiang.config.Config;
import com.beldevo.client.uxiang.remote.RemoteManager;
import com.beldevo.client.uxiang.remote.Request;
import com.beldevo.client.uxiang.remote.Response;
import com.beldevo.client.uxiang.util.CollectionUtil;
import com.beldevo.client.uxiang.util.JsonUtil;
import com.beldevo.client.uxiang.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class TabCategoryFragment extends BaseFragment implements ThreadListener {
    /** 主布局 **/
    private View wrapView;
    /** 头 **/
    private View backLayout;
    ImageView backBtn;
    private TextView titleView;
    /** 内容 **/
    //三级分类布局
    private View secondCatsLayout,thirdCatLayout;
    private ListView catListView;
    private ListView secondCatListView;
    private ListView thirdCatListView;
    private Button largeRefButton;
    private FrameLayout frameLayout;
    private ProgressBar largeProgressBar;
    /** 数据 **/
    private List<CatDO> dataList;
    private CatListAdapter catListAdapter;
    //层级 0 一级分类 1 二级分类 2 三级分类
    public int level;
    private CatDO firstCat;
    private CatDO secondCat;
    private LeftSecondCatListAdapter secondCatListAdapter;
    private ThirdCatListAdapter thirdCatListAdapter;

    private boolean isGoodNetWork;
    private FragmentActivity mContext;

    /**
     * Holds the city id sent with the last request, and tabResume compares it with the current
     * area.
     */
    private long cityId;

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		wrapView = inflater.inflate(R.layout.tab_category, container, false);
		backLayout = wrapView.findViewById(R.id.app_back_layout);
		backBtn=(ImageView) wrapView.findViewById(R.id.app_back_btn);
		titleView = (TextView) wrapView.findViewById(R.id.category_title);
		secondCatsLayout = wrapView.findViewById(R.id.second_cat_layout);
		thirdCatLayout = wrapView.findViewById(R.id.third_cat_list_view_layout);
		catListView = (ListView) wrapView.findViewById(R.id.cat_list_view);
		secondCatListView = (ListView) wrapView.findViewById(R.id.second_cat_list_view);
		thirdCatListView = (ListView) wrapView.findViewById(R.id.third_cat_list_view);
		frameLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
    	largeProgressBar = (ProgressBar) wrapView.findViewById(R.id.largeloadbar);
    	largeRefButton = (Button) wrapView.findViewById(R.id.largeloadref);
	    
       	// The listener acts only when the clicked view's id is largeloadref.
       	largeRefButton.setOnClickListener(new ClearClickLister());
       	backLayout.setOnClickListener(new BackClickLister());
       	
       	// The reset must come before the request, because it creates the fresh dataList that the
       	// response is appended to.
       	reflush();
		return wrapView;
	}
	
	private void reflush(){
		initDataAndView();
		request();
	}
	
	
	
	/**
	 * 标签恢复显示
	 */
	public void tabResume(){
		// Records an analytics event each time the tab is shown again.
		StatService.onEvent(mContext, "cat", "一级类目");
		if(shenApplication != null){
			// Reloads only after a request has stored a positive city id and the current area
			// differs. For example, cityId 5 with the area now 7 reloads, while an unchanged 5
			// keeps the loaded list.
			if (cityId > 0 && shenApplication.getAreaDO().getId()!=cityId) {
				reflush();
			}
		}
	}
    
	
	  /**
     * 数据请求
     */
    private void request(){
    	LogUtil.logTagE("网络交互了");
    	// The city is stored before sending, so tabResume compares against the city actually
    	// requested.
    	cityId = shenApplication.getAreaDO().getId();
        RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();
        Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty(
                "uxiang.cat.list.url"));
        request.addParameter("cityId",cityId);
        // ThreadAid is given this fragment as its listener, so the response arrives in
        // onPostExecute.
        shenApplication.asyInvoke(new ThreadAid(this, request));
    }

	
	 /**
     * 初始化数据
     */
    private void initDataAndView(){
    	// Each reset creates a new list and adapter. Because onPostExecute uses addAll, a refresh
    	// therefore replaces the earlier categories rather than adding them twice.
    	level = 0;
    	initTitleView("分类浏览",false);
    	secondCatsLayout.setVisibility(View.GONE);
    	isGoodNetWork = shenApplication.isGoodNetWork();
        dataList = CollectionUtil.newArrayList();
        catListAdapter = new CatListAdapter();
        catListView.setAdapter(catListAdapter);
        catListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// At level 0 the same list switches to the tapped category's children, and the
				// title shows its name with the back control.
				if(level == 0){
		        	CatDO cat = dataList.get(position);
		        	StatService.onEvent(mContext, "cat", "clickFirst:"+cat.getName());
		        	firstCat = cat;
					initTitleView(firstCat.getName(),true);
					level=1;
					catListAdapter.notifyDataSetChanged();
				}else if(level == 1){
		        	CatDO cat = firstCat.getChildrenList().get(position);
		        	StatService.onEvent(mContext, "cat", "clickSecond:"+cat.getName());
		        	// A child whose id equals its parent's id opens the item list directly instead
		        	// of the third-level panel. For example, firstCat id 3 with a child of id 3
		        	// starts ItemListActivity with type 1 and that child.
		        	if(cat.getId()!=firstCat.getId()){
		        		secondCat = cat;
		        		level = 2;
						showThirdCats();
					}else{
						Intent intent = new Intent(mContext, ItemListActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("catDO", cat);
						startActivity(intent);
					}
				}
			}
        });
        // The list and the refresh button stay hidden, and the frame with the progress bar stays
        // shown, until a response arrives.
        setViewGoneBySynchronization(catListView, largeRefButton);
        setViewVisiableBySynchronization(frameLayout, largeProgressBar);
    }
    
    private void showThirdCats(){
    	secondCatsLayout.setVisibility(View.VISIBLE); 
    	// The adapters and listeners are created only on the first call. The listeners read
    	// firstCat and secondCat when clicked, so later calls need only rebind.
    	if( (secondCatListAdapter == null) && (thirdCatListAdapter == null) ){
    		secondCatListAdapter = new LeftSecondCatListAdapter();
    		thirdCatListAdapter = new ThirdCatListAdapter();
    		secondCatListView.setAdapter(secondCatListAdapter);
    		thirdCatListView.setAdapter(thirdCatListAdapter);
    		
    		secondCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Picking a left-hand entry moves the cursor in the left list and reloads the
    				// right list with the new entry's children.
    				secondCat = firstCat.getChildrenList().get(position);
					secondCatListAdapter.notifyDataSetChanged();
					thirdCatListAdapter.notifyDataSetChanged();
    			}});
    		thirdCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				Intent intent = new Intent(mContext, ItemListActivity.class);
    				intent.putExtra("type", 1);
    				intent.putExtra("catDO", secondCat.getChildrenList().get(position));
    				startActivity(intent);
    			}});
			
		}
    	// Also true just after creation, so every call refreshes both panels against the current
    	// firstCat and secondCat.
    	if( (secondCatListAdapter != null) && (thirdCatListAdapter != null) ){
			secondCatListAdapter.notifyDataSetChanged();
			thirdCatListAdapter.notifyDataSetChanged();
		}
    	// The entry animation is set on every call, so the panel animates in each time level 2 is
    	// entered.
    	Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.cat_ani);
    	secondCatsLayout.setAnimation(mAnimation); 
    }
    
    private void initTitleView(String title,boolean showBack){
    	titleView.setText(title);
    	backLayout.setVisibility(showBack?View.VISIBLE:View.GONE);
    }
    
    /**
     * Level 1 returns the main list to the top categories. Level 2 drops back to level 1 by hiding
     * the panel with the exit animation, leaving the main list on firstCat's children. At level 0
     * nothing happens.
     */
    public void handleBack(View v){
    	if(level==1){
    		initTitleView("分类浏览",false);
    		level = 0;
    		catListAdapter.notifyDataSetChanged();
    	}else if (level == 2) {
    		level = 1;
    		Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.cat_ani_out);
        	secondCatsLayout.setAnimation(mAnimation); 
        	catListView.setVisibility(View.VISIBLE);
        	secondCatsLayout.setVisibility(View.GONE);
		}
    }

	@Override
	public void onPostExecute(Response response) {
        // A null or unsuccessful response swaps the progress bar for the refresh button and shows
        // a toast asking the user to refresh.
        if (response == null || !response.isSuccess()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	setViewGoneBySynchronization(largeProgressBar);
            		setViewVisiableBySynchronization(largeRefButton);
                    toastShort("网络请求失败，请重新刷新");
                }
            });
            
        } else {
        	// The JSON is parsed on the calling thread. The list is appended on the UI thread,
        	// because the adapter reads dataList while binding.
        	JSONObject json = JsonUtil.getJsonObject(response.getModel());
        	final List<CatDO> list = CatHelper.getList(json);
    		mContext.runOnUiThread(new Runnable(){
    			@Override
                public void run() {
                	dataList.addAll(list);
                	setViewGoneBySynchronization(frameLayout);
                	setViewVisiableBySynchronization(catListView);
                	catListAdapter.notifyDataSetChanged();
                }
            });
        }
	}

    private class CatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Level 0 counts the top categories and level 1 counts firstCat's children. Any other
            // level gives 0.
            if(level == 0){
	            return dataList.size();
	        }else if(level == 1){
	        	return firstCat.getChildrenList().size() ;
	        }
	        return 0;
        }

        @Override
        public Object getItem(int position) {
        	// An out-of-range position returns null, and getView then leaves the row unbound.
        	if(level == 0){
	        	if (position < dataList.size()) {
	                return dataList.get(position);
	            }
	        }else if(level == 1){
	        	if(position < firstCat.getChildrenList().size()){
	        		return firstCat.getChildrenList().get(position);
	        	}
	        }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CatListViewHolder holder;
            // The holder is itself the row view, so a recycled row is cast back directly instead
            // of being read from a tag.
            if (view == null) {
            	holder = new CatListViewHolder(mContext);
            } else {
            	holder = (CatListViewHolder)view;
            }
            CatDO catDO = (CatDO)getItem(position);
            if( catDO != null ){
	            holder.contentTv.setText(catDO.getName());
	            // Level 0 shows the children summary as it is, with the cursor arrow. Level 1
	            // wraps it in parentheses and hides the arrow, so a summary "A B" shows as "(A
	            // B)".
	            if(level == 0){
	            	holder.infoTv.setText(catDO.getChildrenStr());
	            	holder.cursorImageView.setVisibility(View.VISIBLE);
	            }else if(level == 1){
	            	holder.infoTv.setText("("+catDO.getChildrenStr()+")");
	            	holder.cursorImageView.setVisibility(View.GONE);
	            }
        	}
            return holder;
        }
    }
    
    private class LeftSecondCatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until a first-level category has been chosen.
            return firstCat == null ? 0 : firstCat.getChildrenList().size();
        }

        @Override
        public Object getItem(int position) {
                return firstCat == null ? null : firstCat.getChildrenList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
        	LeftSecondCatListViewHolder holder;
            if (view == null) {
            	holder = new LeftSecondCatListViewHolder(mContext);
            } else {
            	holder = (LeftSecondCatListViewHolder)view;
            }
            CatDO catDO = (CatDO)getItem(position);
            if( catDO != null ){
	            holder.contentTv.setText( catDO.getName() );
            	// The cursor marks the entry whose id matches secondCat. secondCat is set before
            	// showThirdCats first builds this adapter.
            	if( catDO.getId() == secondCat.getId() ){
            		holder.cursorImageView.setVisibility(View.VISIBLE);
				}else {
					holder.cursorImageView.setVisibility(View.GONE);
				}
            }

            return holder;
        }
    }
    
    private class ThirdCatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until a second-level category has been chosen.
            return secondCat == null ? 0 : secondCat.getChildrenList().size();
        }

        @Override
        public Object getItem(int position) {
            return secondCat == null ? null : secondCat.getChildrenList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
        	ThirdCatListViewHolder holder;
            if (view == null) {
            	holder = new ThirdCatListViewHolder(mContext);
            } else {
            	holder = (ThirdCatListViewHolder)view;
            }
            CatDO catDO = (CatDO)getItem(position);
            if( catDO != null ){
	            holder.contentTv.setText(catDO.getName());
            }
            return holder;
        }
    }
    
    /**
     * The row layout is inflated into this LinearLayout, so the instance is the row view and keeps
     * references to its child views.
     */
    private class CatListViewHolder extends LinearLayout {
    	public ImageView cursorImageView;
        public TextView contentTv;
        public TextView infoTv;

        public CatListViewHolder(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout itemWrap = (LinearLayout) inflater.inflate(R.layout.first_cat_list_item,
                    this);
            cursorImageView = (ImageView) itemWrap.findViewById(R.id.first_cat_cursor_iv);
            contentTv = (TextView) itemWrap.findViewById(R.id.cat_list_item_content);
            infoTv = (TextView) itemWrap.findViewById(R.id.cat_list_item_info);
        }

    }
    
    private class LeftSecondCatListViewHolder extends LinearLayout {
    	public ImageView cursorImageView;
        public TextView contentTv;

        public LeftSecondCatListViewHolder(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout itemWrap = (LinearLayout) inflater.inflate(R.layout.left_second_cat_list_item,
                    this);
            cursorImageView = (ImageView) itemWrap.findViewById(R.id.second_cat_cursor_iv);
            contentTv = (TextView) itemWrap.findViewById(R.id.second_cat_name_tv);
        }

    }
    
    private class ThirdCatListViewHolder extends LinearLayout {
        public TextView contentTv;

        public ThirdCatListViewHolder(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout itemWrap = (LinearLayout) inflater.inflate(R.layout.right_third_cat_list_item,
                    this);
            contentTv = (TextView) itemWrap.findViewById(R.id.third_cat_name_tv);
        }

    }

	class ClearClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.largeloadref:
				reflush();
				break;
			}
		}

	}
	
	class BackClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// handleBack does not read its argument, so null is passed.
			handleBack(null);
		}

	}
	
}
