/*
 * A ListView with a pull-to-refresh header and end-of-list paging for the home screen. The header
 * sits above the first row, hidden by negative top padding. onTouchEvent drives a DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING state machine: it reveals the header while the
 * first row shows, calls the refresh listener on release, and stays open until onRefreshComplete.
 * onScroll records the first visible row and, when the last row appears, posts loadNextRecommend.
 * That method appends the next recommended category from indexBean to recommendCatInfoBean and
 * notifies mListAdapter.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldevo.client.uxiang.biz.IndexBean;
import com.beldevo.client.uxiang.biz.RecommendCatInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页用的下拉刷新列表。
 * 列表顶部有一个隐藏的刷新头，在第一行可见时往下拉，松开后回调 OnRefreshListener，
 * 数据加载完后由调用方调用 onRefreshComplete() 收起。
 * 首页的数据（indexBean、已显示的推荐分类等）也放在这个列表上，滚到底部时从 indexBean 里
 * 再取下一个推荐分类显示，取完后 isButtom 为 true。
 */
public class MyPullListView extends ListView implements AbsListView.OnScrollListener {

	/** 首页列表的 adapter */
	public BaseAdapter mListAdapter;
	/** 首页数据 */
	public IndexBean indexBean;
	/** 已经显示的推荐分类 */
	public List<RecommendCatInfoBean> recommendCatInfoBean = new ArrayList<RecommendCatInfoBean>();
	/** 上次加载推荐分类时最后一个可见行的位置，刷新时置 0 */
	public int scrollPosition;
	/** 推荐分类之前可选行（限时抢购、折扣）的个数，由 adapter 写入 */
	public int itemCount;
	/** 推荐分类已经全部显示 */
	public boolean isButtom;

	/**
	 * Called on a release past the threshold. The caller must later call onRefreshComplete to hide
	 * the header.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** 手指移动距离和刷新头露出距离的比例 */
	private static final int RATIO = 2;

	private LinearLayout headerView;
	private ProgressBar headerProgressBar;
	private TextView headerTipTv;
	private int headerHeight;

	/**
	 * The current refresh state. Only touch handling and onRefreshComplete change it.
	 */
	private int state = DONE;
	/**
	 * True once the starting y of a pull has been taken in the current gesture. It is reset on up
	 * or cancel.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * The first visible position from the latest onScroll. 0 means the header row is at the top,
	 * so a pull may begin.
	 */
	private int firstItemIndex;

	private OnRefreshListener refreshListener;

	private final Runnable loadRecommendRunnable = new Runnable() {
		@Override
		public void run() {
			loadNextRecommend();
		}
	};

	public MyPullListView(Context context) {
		super(context);
		init(context);
	}

	public MyPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The header is 50dp tall; density 2 gives 100px. That is both the hidden offset and the
		// pull distance needed to reach RELEASE_TO_REFRESH.
		headerHeight = (int) (50 * density);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgressBar.setVisibility(View.GONE);
		content.addView(headerProgressBar);
		headerTipTv = new TextView(context);
		headerTipTv.setTextColor(0xFF666666);
		headerTipTv.setTextSize(14);
		headerTipTv.setPadding((int) (8 * density), 0, 0, 0);
		headerTipTv.setText("下拉刷新");
		content.addView(headerTipTv);
		headerView.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight));

		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// A negative top padding of the full height hides the header. changeHeaderViewByState
		// raises it as the finger pulls.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// 必须在 setAdapter 之前加入
		addHeaderView(headerView, null, false);

		// The list listens to its own scrolling by calling super directly.
		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		// Any state, REFRESHING included, returns to the hidden header.
		state = DONE;
		changeHeaderViewByState(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// 滚到最后一行时加载下一个推荐分类（不在布局过程中改数据，所以 post 出去）
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Removing before posting keeps at most one load pending, even though onScroll fires
			// again and again at the bottom.
			removeCallbacks(loadRecommendRunnable);
			post(loadRecommendRunnable);
		}
	}

	private void loadNextRecommend() {
		if (indexBean == null || mListAdapter == null) {
			return;
		}
		int lastVisible = getLastVisiblePosition();
		// Acts only when the real last row is visible and lies further down than at the previous
		// load, so one arrival at the bottom loads one category. After a load at position 12,
		// another arrival at 12 is ignored until the list grows.
		if (lastVisible < getCount() - 1 || lastVisible <= scrollPosition) {
			return;
		}
		scrollPosition = lastVisible;
		List<RecommendCatInfoBean> all = indexBean.getRecommendCatInfoBeanList();
		// The next category is the one whose index equals the number already shown.
		int next = recommendCatInfoBean.size();
		if (all != null && next < all.size()) {
			recommendCatInfoBean.add(all.get(next));
			isButtom = false;
		} else if (!isButtom) {
			isButtom = true;
		} else {
			return;
		}
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only if the gesture starts, or reaches during a move, with the
				// header row at the top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING) {
					int oldState = state;
					// Finger travel is halved: pulling 120px down gives distance 60, so a 100px
					// header needs 200px of travel to reach RELEASE_TO_REFRESH.
					int distance = (y - startY) / RATIO;
					if (state == DONE) {
						if (distance > 0) {
							state = PULL_TO_REFRESH;
						}
					} else if (state == PULL_TO_REFRESH) {
						// Holds the list at the top while the header is pulled.
						setSelection(0);
						if (distance >= headerHeight) {
							state = RELEASE_TO_REFRESH;
						} else if (distance <= 0) {
							state = DONE;
						}
					} else if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
						} else if (distance < headerHeight) {
							state = PULL_TO_REFRESH;
						}
					}
					// The header is updated only while pulling or just after leaving a pull, so
					// ordinary scrolling in DONE leaves it alone.
					if (state != DONE || oldState != DONE) {
						changeHeaderViewByState(distance);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold starts a refresh with the header fully shown; a
				// release short of it hides the header. With no listener set, even a release past
				// the threshold just resets.
				if (state == RELEASE_TO_REFRESH && refreshListener != null) {
					state = REFRESHING;
					changeHeaderViewByState(0);
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					state = DONE;
					changeHeaderViewByState(0);
				}
				isRecored = false;
				break;
		}
		// The list still receives every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态改变刷新头的文字和露出的高度
	 */
	private void changeHeaderViewByState(int distance) {
		switch (state) {
			case PULL_TO_REFRESH:
				headerProgressBar.setVisibility(View.GONE);
				headerTipTv.setText("下拉刷新");
				// The top padding is distance minus headerHeight. Distance 30 with a 100px header
				// gives -70, which exposes 30px. Past the threshold the padding turns positive and
				// leaves space above the header.
				headerView.setPadding(0, distance - headerHeight, 0, 0);
				break;
			case RELEASE_TO_REFRESH:
				headerProgressBar.setVisibility(View.GONE);
				headerTipTv.setText("松开刷新");
				headerView.setPadding(0, distance - headerHeight, 0, 0);
				break;
			case REFRESHING:
				headerProgressBar.setVisibility(View.VISIBLE);
				headerTipTv.setText("正在刷新...");
				headerView.setPadding(0, 0, 0, 0);
				break;
			default:
				headerProgressBar.setVisibility(View.GONE);
				headerTipTv.setText("下拉刷新");
				headerView.setPadding(0, -headerHeight, 0, 0);
				break;
		}
	}
}
