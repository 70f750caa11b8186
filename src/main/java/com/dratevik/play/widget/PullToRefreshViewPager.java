/*
 * Plugs a ViewPager into the pull-to-refresh base as a horizontal refreshable view. The base asks
 * isReadyForPullStart and isReadyForPullEnd whether a drag may begin a pull, and both answer from
 * the pager's current page.
 */
package com.dratevik.play.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dratevik.play.R;

/**
 * 可以左右拉动刷新的ViewPager：在第一页可从头拉，在最后一页可从尾拉
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		ViewPager viewPager = new ViewPager(context);
		// A fixed id lets the framework save and restore the pager's state when the view is
		// recreated.
		viewPager.setId(R.id.viewpager);
		return viewPager;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		// Without an adapter, the end pull is refused. With a single page, both pulls are allowed,
		// since page 0 is also the last page.
		return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
	}
}
