package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 用 LinearLayout 代替 ListView 显示购物车列表, 可以放在 ScrollView 中
 * 与 NewAdapterForLinearLayout 配合使用
 */
public class NewLinearLayoutForListView extends LinearLayoutForListView {

    public NewLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NewAdapterForLinearLayout adapter) {
        addRows(adapter);
    }

    /**
     * 行自己处理点击, 长按不会传到本布局, 所以长按监听也放到每一行上
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
}
