/*
 * Offers the order quantities 1 to 50 as rows of radio buttons. The hosting ListView's
 * checked-item state, rather than the buttons themselves, marks which row matches the preselected
 * quantity.
 */
package com.beldevo.client.uxiang.androidext.ui.goodsnum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class GoodsNumAdapter extends BaseAdapter {
    
    Integer currentSelected = 1;
    List<Integer> numbers = new ArrayList<Integer>();
    Context mContext;
    
    public GoodsNumAdapter(Integer selected, Context context) {
        this.currentSelected = selected;
        this.mContext = context;
        // Position p holds value p + 1, so getCount returns 50 and position 0 shows 1.
        for(int i = 1; i < 51; i++) {
            numbers.add(i);
        }
    }
    
    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Integer getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioButton v = null;
        if(convertView == null) {
            v = new RadioButton(mContext);
            // The button ignores taps and focus, so clicks reach the ListView's item handling.
            v.setClickable(false);
            v.setFocusable(false);
        } else {
            v = (RadioButton)convertView;
        }
        
        Integer num = getItem(position);
        v.setText("" + num);
        
        // The cast requires the adapter to be attached to a ListView; any other parent throws
        // ClassCastException.
        ListView listveiw = (ListView)parent;
        listveiw.setItemChecked(position, num == currentSelected ? true : false);
        
        return v;
    }

}
