/*
 * Lays out every adapter item side by side in one row and scrolls them sideways by moving the
 * children, not by scrolling the view itself. A data change from setAdapter or the adapter's
 * observer sets mDataChanged. The next onMeasure or onLayout then rebuilds all children, passing
 * old ones back as convertViews by position. mScrollX, kept within 0..mMaxScrollX by scrollToX, is
 * the scroll state shared by layout, dragging, flinging (through the Scroller and computeScroll)
 * and tap hit-testing. Touches reach the children first and then a GestureDetector.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表，可以左右拖动和快速滑动。
 * 点一下某一项时回调 OnItemSelectedListener 和 OnItemClickListener（设置了哪个就回调哪个）。
 * 每一项都会建出来（首页折扣这类短列表用），数据变化时用原来的 view 作为 convertView 重建。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 当前向左滚动的距离 */
	private int mScrollX;
	/**
	 * The largest allowed mScrollX: content width plus padding minus view width, never below 0. It
	 * is recomputed on every layout.
	 */
	private int mMaxScrollX;
	/**
	 * Set when children must be rebuilt from the adapter. Whichever of onMeasure or onLayout
	 * rebuilds first clears it.
	 */
	private boolean mDataChanged;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidation returns the scroll to the start, while onChanged keeps the current
			// offset and leaves it for onLayout to clamp.
			mScrollX = 0;
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts scrolled to the start. Children are rebuilt on the next
		// measure or layout pass, not here.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked; setSelection only scrolls.
		return null;
	}

	/**
	 * 滚动到让这一项出现在最左边
	 */
	@Override
	public void setSelection(int position) {
		// Child index equals adapter position. getLeft() + mScrollX turns the on-screen left back
		// into a content offset: left 40 while scrolled by 100 gives 140, after which that child's
		// left is 0.
		if (position >= 0 && position < getChildCount()) {
			scrollToX(getChildAt(position).getLeft() + mScrollX);
		}
	}

	/**
	 * 按 adapter 重建所有子 view，原来的子 view 按位置作为 convertView 传回 adapter
	 */
	private void rebuildChildren() {
		// Old children are collected before removal so they can be handed back as convertViews at
		// the same position. Old views beyond the new item count are dropped.
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		// The InLayout variants of add and remove do not request another layout, so they can run
		// inside measure or layout.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = i < oldViews.size() ? oldViews.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			// Children without layout params get WRAP_CONTENT both ways, and childWidthSpec relies
			// on the params being non-null.
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	private int childWidthSpec(View child) {
		// A positive fixed width is measured exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
		// negative, so both are measured unconstrained and the child takes its natural width.
		int width = child.getLayoutParams().width;
		if (width > 0) {
			return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
			mDataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int paddingV = getPaddingTop() + getPaddingBottom();
		int childHeightSpec;
		// Children get at most the available height minus vertical padding: AT_MOST 200 with
		// padding 10+10 lets children grow to 180.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingV),
					MeasureSpec.AT_MOST);
		}
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec(child), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// The height is fixed when EXACTLY. Otherwise it is the tallest child plus padding, capped
		// by an AT_MOST size. The width just follows the parent's spec because the content
		// scrolls.
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			height = maxChildHeight + paddingV;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A rebuild still pending at layout time is done here, and the new children are measured
		// against the actual height.
		if (mDataChanged) {
			rebuildChildren();
			mDataChanged = false;
			int childHeightSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec(child), childHeightSpec);
			}
		}
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed end to end from the left padding, each shifted left by mScrollX.
			int childLeft = x - mScrollX;
			child.layout(childLeft, y, childLeft + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Three 120px children with no padding in a 300px view give 360px of content and a maximum
		// scroll of 60.
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// If the content shrank, the scroll is clamped and the children are shifted to match.
		if (mScrollX > mMaxScrollX) {
			scrollToX(mMaxScrollX);
		}
	}

	/**
	 * 移动子 view 到新的滚动位置（限制在 0 到最大距离之间）
	 */
	private void scrollToX(int x) {
		if (x < 0) {
			x = 0;
		} else if (x > mMaxScrollX) {
			x = mMaxScrollX;
		}
		// Children are moved by the difference with offsetLeftAndRight instead of a new layout
		// pass.
		int delta = x - mScrollX;
		if (delta == 0) {
			return;
		}
		mScrollX = x;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-delta);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Advances an active fling by one frame. postInvalidate keeps computeScroll being called
		// until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			if (!mScroller.isFinished()) {
				postInvalidate();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the gesture detector sees every event too. The event
		// counts as handled if either one consumed it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch-down stops a running fling. Returning true lets the detector go on reporting
			// the rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外面的列表抢走事件
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is the previous x minus the current x, so moving the finger left gives a
			// positive value and scrolls the content further.
			scrollToX(mScrollX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling starts from the current offset with the velocity negated: a finger moving
			// left has negative velocityX, which becomes a positive scroll speed. It is bounded to
			// 0..mMaxScrollX horizontally and 0 vertically.
			mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Tap coordinates are in this view's space and match the child bounds, which already
			// include the scroll offset.
			int x = (int) e.getX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					// The child index is the adapter position because children were added in
					// adapter order. Only the first child hit is reported.
					long id = mAdapter.getItemId(i);
					if (getOnItemSelectedListener() != null) {
						getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, i, id);
					}
					if (getOnItemClickListener() != null) {
						performItemClick(child, i, id);
					}
					return true;
				}
			}
			return false;
		}
	}
}
