package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.BaseFragment;
import com.beldevo.client.uxiang.activities.TabShoppingCartFragment;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.androidext.ShenApplication;
import com.beldevo.client.uxiang.util.PriceUtil;

import java.util.List;
import java.util.Map;

/**
 * 用于将 listview 中进行显示
 * 使用简单的线性循环方式
 * 
 */
public class AdapterForLinearLayout extends BaseAdapter {
	
	/**
	 * Stays null when the BaseActivity constructor is used; image loading then goes through
	 * baseActivity instead.
	 */
	private Context mContext;
	
	private List<? extends Map<String, ?>> data;

	private int resource;

	private String[] from;

	private int[] to;

	/**
     * Constructor
     * @param context The context used to obtain the layout inflater
     * @param data A List of Maps. Each entry in the List corresponds to one row in the list.
     * @param resouce Resource identifier of the row layout
     * @param from The keys whose values are bound to the views in "to"
     * @param to The ids of the views that display the values of the keys in "from"
     */
    public AdapterForLinearLayout(Context context, List<? extends Map<String, ?>> data,
            int resouce, String[] from, int[] to) {
    	mContext = context;
        this.data = data;
        this.resource = resouce;
        this.data = data;
        this.from = from;
        this.to = to;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
    /**
     * Constructor
     * @param context The activity used to obtain the layout inflater and the application
     * @param data A List of Maps. Each entry in the List corresponds to one row in the list.
     * @param resouce Resource identifier of the row layout
     * @param from The keys whose values are bound to the views in "to"
     * @param to The ids of the views that display the values of the keys in "from"
     */
    public AdapterForLinearLayout(BaseActivity context, List<? extends Map<String, ?>> data,
            int resouce, String[] from, int[] to) {
        // This constructor leaves mContext and baseFragment null, so quantity and delete taps do
        // nothing.
        this.data = data;
        this.resource = resouce;
        this.data = data;
        this.from = from;
        this.to = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.baseActivity = context;
    }
    
    private BaseActivity baseActivity;
    /**
     * Constructor
     * @param baseFragment The fragment that handles quantity and delete actions
     * @param context The context used to obtain the layout inflater
     * @param data A List of Maps. Each entry in the List corresponds to one row in the list.
     * @param resouce Resource identifier of the row layout
     * @param from The keys whose values are bound to the views in "to"
     * @param to The ids of the views that display the values of the keys in "from"
     */
    public AdapterForLinearLayout(BaseFragment  baseFragment, Context context, List<? extends Map<String, ?>> data,
            int resouce, String[] from, int[] to) {
    	// Quantity and delete taps are forwarded only when this is a TabShoppingCartFragment.
    	this.baseFragment = baseFragment;
        mContext = context;
        this.data = data;
        this.resource = resouce;
        this.data = data;
        this.from = from;
        this.to = to;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * @param position 索引位置
     * @param key 列名
     * @return
     */
    public String get(int position, Object key) {
	    Map<String, ?> map = (Map)this.getItem(position);
        // A missing key or a null value throws NullPointerException here.
        return map.get(key).toString();
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private LayoutInflater mInflater;
    private BaseFragment baseFragment ;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every row starts from
        // the layout defaults and gets fresh listeners.
        View convertViewLL = mInflater.inflate(resource, null);
        Map<String, ?> d = data.get(position);
        // from and to are paired by index, so from must have at least as many entries as to.
        int count = to.length;        
        for (int i = 0; i < count; i++) {
        	View  v = convertViewLL.findViewById(to[i]);
        	if(to[i] ==  R.id.mayinterest_item_delprice){
        		// The value is compared as a formatted string, so the map must hold prices
        		// formatted by PriceUtil.showPriceNonUnit. A zero price hides the struck-through
        		// price.
        		if(d.get(from[i]).toString().equals(PriceUtil.showPriceNonUnit(0))){
        			v.setVisibility(View.GONE);
        		}else {
        			  ((TextView) v).getPaint().setFlags(((TextView) v).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        		} 
        	}
            bindView(v, d, from[i]);
            // On the order check layout only the first row shows until setShowAll(true). Other
            // rows are GONE, not removed, so getCount still counts them.
            if(resource == R.layout.order_check_list_item) {
                if(this.showAll == false) {
                    if(position > 0) {
                        convertViewLL.setVisibility(View.GONE);
                    }
                }
            }
            
            // 为商品数量增加setting操作
            if(resource != R.layout.mayinterest_list_item) {
                // Every layout except the may-interest one gets quantity and delete handling.
                // Missing views come back null and are skipped by both helpers.
                TextView numTv = (TextView)convertViewLL.findViewById(R.id.shopping_list_item_num);
                addOnclick(numTv, position);
 	           
 	            View arrowView = convertViewLL.findViewById(R.id.shopping_list_item_jiantou);
 	            Button deleteBtn = (Button)convertViewLL.findViewById(R.id.shopping_list_item_delete_btn);
 	            shoppingDeleteControl(arrowView, deleteBtn, position);
            }
            
        }
        
        convertViewLL.setTag(position);
        d.get("id");
        return convertViewLL;
    }

    private void addOnclick(final TextView numTv,final int position) {
    	// 为商品数量增加setting操作
    	if(numTv != null) {
    	    numTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(baseFragment  instanceof TabShoppingCartFragment){
                		numTv.setTag(position);
                		((TabShoppingCartFragment)baseFragment).showSetGoodsNumDialog(numTv, mContext);
                	}
                }
            });
    	}
    }
    
    // 切换箭头与删除按钮的显示，并绑定删除操作
    private void shoppingDeleteControl(View arrowView, Button deleteBtn,final int position) {
        if(arrowView != null && deleteBtn !=null){
            // Exactly one of the arrow and the delete button is visible. A change to showDelete
            // shows only after the rows are rebuilt.
            arrowView.setVisibility(this.showDelete ? View.GONE : View.VISIBLE);
            deleteBtn.setVisibility(this.showDelete ? View.VISIBLE : View.GONE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(baseFragment  instanceof TabShoppingCartFragment){
                        ((TabShoppingCartFragment)baseFragment).deleteItem(position);
                    }
                }
            });
        }
       
    }
    
	/**
     * Binds the value stored under the given key to the view: buttons get it as tag,
     * text views as text and image views load it as an image url.
     *
     * @param v view to bind
     * @param d the row data
     * @param f the key of the value
     */
	private void bindView(View v, Map<String, ?> d, String f) {
		Object data = d.get(f);
		// Button is a TextView subclass, so it must be tested first. Otherwise buttons would get
		// the value as text instead of as tag.
		if(v instanceof Button) {
		 	//Button 的id
    		v.setTag(data);
    	} else if (v instanceof TextView) {
            // 防止有人传入数字，会直接使用bind为resource,故而将其转为string
            ((TextView) v).setText(data == null ? "" : data.toString());
        } else if (v instanceof ImageView) {
        	// If neither context is an Activity, the image is left unloaded.
        	if(mContext instanceof Activity) {
        		ShenApplication app = (ShenApplication)((Activity)mContext).getApplication();
        		// The value must be a String URL. Any other type throws ClassCastException.
        		app.display((ImageView)v, (String)data);
        	} else if(baseActivity instanceof Activity) {
        		ShenApplication app = (ShenApplication)baseActivity.getApplication();
        		app.display((ImageView)v, (String)data);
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
}
