/*
 * Lists search results. onCreateView inflates the layout, binds a SearchListAdapter to the list
 * and calls executeTask(1, …) with the "search" argument. Tapping a row reads that row view's
 * content description as a URL. It then swaps a WebBrowserFragment into the listFragment container
 * and adds it to the back stack, so Back returns to the results.
 */
package com.dratevik.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratevik.play.R;
import com.dratevik.play.adapter.SearchListAdapter;

import me.maxwin.view.XListView;

/**
 * 搜索结果列表，点击结果在同一容器中打开原文
 */
public class SearchListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private XListView mListView;
	private SearchListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_searchlist, container, false);
		mListView = (XListView) view.findViewById(R.id.lv_search);
		mAdapter = new SearchListAdapter(getActivity(), mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// The fragment must be created with arguments holding "search". Without arguments,
		// getArguments() is null and this line throws.
		mAdapter.executeTask(1, getArguments().getString("search"));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WebBrowserFragment fragment = new WebBrowserFragment();
		Bundle b = new Bundle();
		b.putString("url", view.getContentDescription().toString());
		fragment.setArguments(b);
		getFragmentManager().beginTransaction().replace(R.id.listFragment, fragment).addToBackStack(null).commit();
	}
}
