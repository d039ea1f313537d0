package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 代替 ListView 显示列表, 可以放在 ScrollView 中
 * 与 AdapterForLinearLayout 配合使用
 */
public class LinearLayoutForListView extends LinearLayout {

    /**
     * 每一行的点击监听, 须在 setAdapter 之前设置; 为 null 时行不响应点击
     */
    private OnClickListener onClickListener = null;

    /**
     * 每一行的长按监听, 须在 setAdapter 之前设置 (NewLinearLayoutForListView)
     */
    protected OnLongClickListener onLongClickListener = null;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(AdapterForLinearLayout adapter) {
        addRows(adapter);
    }

    /**
     * 按 adapter 的顺序生成每一行并加入布局, 行的 tag 是 adapter 设的位置
     * 调用前由调用方 removeAllViews
     */
    protected void addRows(Adapter adapter) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = adapter.getView(i, null, this);
            if (onClickListener != null) {
                v.setOnClickListener(onClickListener);
            }
            if (onLongClickListener != null) {
                v.setOnLongClickListener(onLongClickListener);
            }
            addView(v);
        }
    }

    public void setOnclickLinstener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
