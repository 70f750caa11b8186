/*
 * Stand-in for XListView (not served by any registry reached here): a ListView whose pull-to-refresh
 * header and load-more footer are left out, so stopping them has nothing to reset.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}
}
