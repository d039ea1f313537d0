package com.beldevo.client.uxiang.androidext.ui.linearlistivew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 代替 ListView 显示购物车列表, 可以放在 ScrollView 中
 * 与 NewAdapterForLinearLayout 配合使用
 */
public class NewLinearLayoutForListView extends LinearLayout {

    private NewAdapterForLinearLayout adapter;

    /**
     * 每一行的点击监听, 须在 setAdapter 之前设置
     */
    private OnClickListener onClickListener = null;

    /**
     * 每一行的长按监听, 须在 setAdapter 之前设置
     */
    private OnLongClickListener onLongClickListener = null;

    public NewLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 按 adapter 的顺序生成每一行并加入布局, 行的 tag 是 adapter 设的位置
     * 调用前由调用方 removeAllViews
     */
    public void setAdapter(NewAdapterForLinearLayout adapter) {
        this.adapter = adapter;
        bindLinearLayout();
    }

    private void bindLinearLayout() {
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

    /**
     * 行自己处理点击, 长按不会传到本布局, 所以长按监听也放到每一行上
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
}
