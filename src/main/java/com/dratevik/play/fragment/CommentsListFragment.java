/*
 * Inflates the comment list layout and keeps a reference to its pull-to-refresh list view. Its
 * onClick turns the back button and the register text into codes BUNDLE_THREE and BUNDLE_TWO for
 * the host activity, passing no bundle.
 */
package com.dratevik.play.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratevik.play.R;

@SuppressLint("NewApi")
public class CommentsListFragment extends Fragment implements View.OnClickListener{
	
	public static final int REQUEST_DETAIL = 0x110;
	public static final int BUNDLE_ONE = 0x001;
	public static final int BUNDLE_TWO = 0x002;
	public static final int BUNDLE_THREE = 0x003;
	private View btnBackup;
	private PullToRefreshListView mPullRefreshListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching it, since the fragment manager attaches
		// the returned view itself.
		View view = inflater.inflate(R.layout.activity_commentlistview, container, false);
		mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.lv_comment_list);
			
		return view;
	}
	@Override
	public void onClick(View v) {
		// A host activity that does not implement this fragment's own FOneBtnClickListener gets no
		// callback, and the click is dropped.
		if (getActivity() instanceof FOneBtnClickListener) {
			switch (v.getId()) {
			case R.id.btnBackup:
				((FOneBtnClickListener) getActivity()).onFLoginBtnClick(BUNDLE_THREE,null);
				break;
			case R.id.tv_register:
				((FOneBtnClickListener) getActivity()).onFLoginBtnClick(BUNDLE_TWO,null);
				break;
			}
		}
	}
	public interface FOneBtnClickListener{
		public void onFLoginBtnClick(int bundleInfo,Bundle bundle);
	}
}
