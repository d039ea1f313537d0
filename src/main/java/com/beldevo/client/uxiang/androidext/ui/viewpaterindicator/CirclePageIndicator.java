/*
 * Draws one dot per ViewPager page, with centres 3 radii apart and centred in the padded area, and
 * a filled dot that slides between pages as the pager scrolls. setViewPager makes this view the
 * pager's page change listener and adds a global layout listener that resyncs when the page count
 * differs from the count last drawn. Each page callback updates mCurrentPage and mPageOffset,
 * redraws, then forwards to the listener set through setOnPageChangeListener. onMeasure and onDraw
 * read the page count from the pager's adapter, and setCurrentItem needs a pager already set.
 */
package com.beldevo.client.uxiang.androidext.ui.viewpaterindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 用圆点表示 ViewPager 的页数和当前页。
 * 每页一个圆点（pageColor 填充，strokeColor 描边），当前页的圆点用 fillColor 画，并跟随滑动移动。
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Dot radius in pixels; it also sets the spacing, because centres are 3 * mRadius apart.
	 */
	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Page whose dot is filled; onDraw adds mPageOffset to it, so page 2 with offset 0.25 puts the
	 * fill dot a quarter of the way towards page 3.
	 */
	protected int mCurrentPage;
	private float mPageOffset;
	/**
	 * Last scroll state from the pager; onPageSelected only moves the dot when the pager is idle,
	 * so a selection during a swipe does not override the position coming from onPageScrolled.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** 上次画的页数，页数变了（adapter 刷新）时重画 */
	protected int mDrawnCount = -1;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are density-scaled: at density 2 the radius is 6 px and the stroke 2 px.
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(0xFFDDDDDD);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFF888888);
		mPaintStroke.setStrokeWidth(1 * density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF888888);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	protected int getPageCount() {
		// Returns 0 when no pager or no adapter is set, so onDraw draws nothing and onMeasure asks
		// only for padding plus 1.
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// Saved before the early return so the global layout listener compares against the count
		// actually drawn, including 0.
		mDrawnCount = count;
		if (count == 0) {
			return;
		}
		// Clamps after the adapter shrank: with current page 4 and a new count of 3 the fill dot
		// moves to page 2 and its offset is dropped.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
			mPageOffset = 0;
		}
		float distance = mRadius * 3;
		// totalWidth spans first to last centre; e.g. radius 6 and 4 pages give distance 18 and
		// totalWidth 54, so in a 200 px content width startX is paddingLeft + 73 and centres fall
		// at 73, 91, 109 and 127.
		float totalWidth = (count - 1) * distance;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float startX = getPaddingLeft() + (contentWidth - totalWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		float strokeWidth = mPaintStroke.getStrokeWidth();
		for (int i = 0; i < count; i++) {
			float cx = startX + i * distance;
			// A fully transparent page colour skips the fill pass.
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			}
			if (strokeWidth > 0) {
				// The stroke circle is shrunk by half the stroke width so the outline stays inside
				// the dot's radius.
				canvas.drawCircle(cx, cy, mRadius - strokeWidth / 2f, mPaintStroke);
			}
		}
		// Interpolates between centres: page 1 with offset 0.5 gives startX + 1.5 * distance.
		float currentX = startX + (mCurrentPage + mPageOffset) * distance;
		canvas.drawCircle(currentX, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Width is count diameters plus (count - 1) one-radius gaps, plus 1 for rounding: 4 pages
		// at radius 6 give 48 + 18 + 1 = 67 plus padding.
		int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + 1);
		int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize keeps the wanted size unless the parent's spec is exact or caps it lower.
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Returns early for the same pager so a second global layout listener is not added.
		if (mViewPager == view) {
			return;
		}
		// Detaches from the previous pager so it stops reporting pages to this view.
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		// view must be non-null here; the pager's single listener slot now holds this view, and
		// other listeners are reached through setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		// ViewPager 的 adapter 刷新后会重新布局，这时检查页数有没有变
		mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A changed page count means the adapter was refreshed, so the current page is
				// read again and the view redrawn.
				if (getPageCount() != mDrawnCount) {
					notifyDataSetChanged();
				}
			}
		});
		// Starts from the pager's own current page rather than whatever was tracked for an earlier
		// pager.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// Attaching first matters: setCurrentItem dereferences mViewPager.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager to have been called; the pager is moved and the indicator updated
		// at once without waiting for callbacks.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only one listener is kept; each page callback here updates the indicator first and then
		// forwards to it if non-null.
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		if (mViewPager != null) {
			// Only resyncs the page from the pager; the count change shows up on the next onDraw
			// and onMeasure.
			mCurrentPage = mViewPager.getCurrentItem();
		}
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left of the swipe and positionOffset the fraction towards
		// the next page, so the dot follows the finger.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While dragging or settling, onPageScrolled already places the dot, so only an idle
		// selection jumps it.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
