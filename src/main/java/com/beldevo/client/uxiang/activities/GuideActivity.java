/*
 * Shows three full-screen images followed by a blank page in a ViewPager. initViews builds the
 * page views once, and GuidePagerAdapter adds and removes those same views as pages are shown.
 * GuidePagerListener watches scrolling. Dragging from the last image toward the blank page opens
 * HomeActivity and closes this activity.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;
import com.beldevo.client.uxiang.androidext.ui.viewpaterindicator.CirclePageIndicator;
import com.beldevo.client.uxiang.util.CollectionUtil;

import java.util.List;

public class GuideActivity extends BaseActivity {

	private List<View> guideViews;
	private ViewPager guideViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Set once HomeActivity has been started, so scroll callbacks start it at most once.
	 */
	private boolean pageChange = false;
	private int isFirst = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_guide);

		guideViewPager = (ViewPager) findViewById(R.id.guide_pager);
		guideViews = CollectionUtil.newArrayList();
		initViews();
		guideViewPager.setAdapter(new GuidePagerAdapter());

		guideViewPager.setOnPageChangeListener(new GuidePagerListener());
		logError("guideActivity");
	}

	private void initViews() {
		int ids[] = { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3 };
		for (int i = 0; i < ids.length; i++) {
			ImageView v = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			v.setImageResource(ids[i]);
			guideViews.add(v);
		}
		// The blank trailing page gives the last image room to be dragged. The listener leaves
		// once that drag passes 30%.
		guideViews.add(new View(this));
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The position is checked against the list size before its view is removed.
			if (position < getCount()) {
				container.removeView(guideViews.get(position));
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so a data change makes the ViewPager rebuild all
			// pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views themselves, which isViewFromObject matches by identity.
			container.addView(guideViews.get(position));
			return guideViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}

	class GuidePagerListener implements ViewPager.OnPageChangeListener {
		/*
		 * 当滑动状态改变时调用
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			logError("onPageScrollStateChanged   arg0 =  " + state);
		}

		// 当前滑动到的position的位置，和滑动的距离（位置0-1），移动距离的位置
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			logError("onPageScrolled    arg0 = " + position + "  arg1 = " + positionOffset
					+ "  arg2 = " + positionOffsetPixels);
			// Page index 2 is the last image. Once it is dragged 30% toward the blank page, the
			// app opens HomeActivity and finishes the guide. pageChange keeps the later scroll
			// callbacks, before finishing takes effect, from opening it again.
			if (position == 2 && positionOffset >= 0.3 && !pageChange) {
				pageChange = true;
				// 进入到HomeActivity中
				Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}

		/*
		 * 选中的position
		 */
		@Override
		public void onPageSelected(int position) {
			logError("onPageSelected   arg0 =  " + position);
		}

	}

}
