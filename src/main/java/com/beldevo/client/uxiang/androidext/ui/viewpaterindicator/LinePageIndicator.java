/*
 * Replaces the circle drawing with one horizontal segment per page, laid end to end and centred in
 * the padded area, while keeping the parent's pager wiring, page tracking and mDrawnCount
 * bookkeeping. The selected segment is picked by index only, so it jumps between pages instead of
 * sliding. onMeasure sizes width by page count times line width and height by the selected paint's
 * stroke width.
 */
package com.beldevo.client.uxiang.androidext.ui.viewpaterindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 用一排横线表示 ViewPager 的页数，当前页的横线用选中色画。
 * 线宽由 setLineWidth 设置（首页按屏幕宽度除以页数），线之间没有间隔。
 * 与 ViewPager 的联动沿用 CirclePageIndicator，只是画法不同。
 */
public class LinePageIndicator extends CirclePageIndicator {

	private float mLineWidth;
	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Defaults are density-scaled: 12 dp per segment and a 3 dp stroke for both paints.
		mLineWidth = 12 * density;
		mPaintUnselected.setStrokeWidth(3 * density);
		mPaintUnselected.setColor(0xFFBBBBBB);
		mPaintSelected.setStrokeWidth(3 * density);
		mPaintSelected.setColor(0xFFE53935);
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 不画 CirclePageIndicator 的圆点 (View.onDraw 本身什么也不画)
		int count = getPageCount();
		mDrawnCount = count;
		if (count == 0) {
			return;
		}
		// Clamps after the adapter shrank; only the index matters here because offsets are not
		// drawn.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		// No gaps: 4 pages at 30 px make totalWidth 120, so in 200 px of content startX is
		// paddingLeft + 40 and segments start at 40, 70, 100 and 130.
		float totalWidth = count * mLineWidth;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float startX = getPaddingLeft() + (contentWidth - totalWidth) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float x = startX + i * mLineWidth;
			canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is padding plus count times line width plus 1; height uses the selected stroke
		// width since both paints default to the same width.
		int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * mLineWidth + 1);
		int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + mPaintSelected.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
	}
}
