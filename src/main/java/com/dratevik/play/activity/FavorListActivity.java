/*
 * Lists the logged-in member's favorites page by page over HTTPS GET. The first page loads on
 * create, and each pull from the list's end requests the page held in page. Page 1 replaces the
 * adapter's data, while later pages are appended to favors. After each load the count is saved
 * into the stored member data and announced to the handler registered for PersonalCenterActivity.
 * Remove buttons in the adapter call back into onRemoveBtnClick, which posts a removal and, on
 * success, drops the row and lowers the saved count.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.adapter.FavorListAdapter;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.entity.UserFavor;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.util.List;

public class FavorListActivity extends Activity implements FavorListAdapter.RemoveBtnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private FavorListAdapter ca;
	List<UserFavor> favors;
	SharedPreferencesManager sp;
	/**
	 * Next page to request; starts at FIRSTPAGE and advances only after a non-empty page arrives.
	 */
	private int page;
	private final int FIRSTPAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlistview);
		sp = SharedPreferencesManager.getInstance(this);
		init();
		page = FIRSTPAGE;
		GetByMember(String.valueOf(page));
	}

	private void init() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
		// PULL_FROM_END makes the gesture a load-more at the bottom, not a refresh at the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉时加载下一页
				Log.d("Page", "收藏列表1:" + page);
				GetByMember(String.valueOf(page));
			}
		});
		ca = new FavorListAdapter(FavorListActivity.this);
		mPullRefreshListView.setAdapter(ca);
	}

	private void GetByMember(String pageNo) {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addQueryStringParameter("pageNo", pageNo);
		mRequestParams.addQueryStringParameter("ticket",
				sp.getLoginMessage("tk"));
		new HttpsHelpers(this).HttpsRequestGet(
				"https://api.shop.example:8091/api/Member/GetFavors", mRequestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String fail) {
						Log.e("onFailure", fail);
						// Ends the refresh indicator on failure too; page is unchanged, so the
						// next pull retries the same page.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						Log.d("Page", "收藏列表" + rif.result);
						mPullRefreshListView.onRefreshComplete();
						Gson gson = new Gson();
						List<UserFavor> list = gson.fromJson(rif.result,new TypeToken<List<UserFavor>>() {
								}.getType());
						// 第一页替换列表，之后的页接在后面
						if (page == FIRSTPAGE) {
							// The list returned by setData is kept in favors; later pages and
							// removals change that list directly before notifyDataSetChanged.
							ca.cleardata();
							favors = ca.setData(list);
						} else {
							favors.addAll(list);
						}
						// The saved count is the number of rows loaded so far, not a server total.
						setMessage(favors.size());
						// An empty page leaves page unchanged: after pages 1 and 2 load, page is
						// 3, and if page 3 comes back as "[]" the next pull asks for page 3 again.
						if (!rif.result.equals("[]")) {
							page++;
						}
						ca.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Stores size as the favor count in the saved member data, then sends message 2 to the handler
	 * registered under "PersonalCenterActivity". Any exception from the lookup or send is caught
	 * and printed, and the count stays saved either way.
	 */
	private void setMessage(int size) {
		MemberInfo personData = sp.getPersonData();
		personData.setFavorCount(size);
		sp.savePersonData(personData);
		try {
			Handler handler = MyHandlerMap.getHandlerMap().get("PersonalCenterActivity");
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRemoveBtnClick(int tag, Bundle bundle) {
		switch (tag) {
		case 1:
			// The bundle's "tag" carries the row position that is removed once the server
			// confirms; tags other than 1 are ignored.
			RemoveByMember(bundle.getString("id"), bundle.getInt("tag"));
			break;
		}
	}

	/**
	 * The row is removed locally only on HTTP 200 with the exact body "succeed" (with its JSON
	 * quotes). The saved count then drops by one but never below zero, e.g. 3 becomes 2 while 0
	 * stays 0. Other statuses show the body; failures and other bodies show a delete-failed toast.
	 */
	private void RemoveByMember(String id, final int position) {
		String ticket = new SharedPreferencesManager(this)
				.getLoginMessage("tk");
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("recommendid", String.valueOf(id));
		mRequestParams.addBodyParameter("ticket", ticket);
		Log.d("id:tk", String.valueOf(id));
		new HttpsHelpers(getBaseContext()).HttpsRequestPost(
				"https://api.shop.example:8091/api/Member/RemoveFavor", mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String fail) {
						Log.e("onFailure", fail);
						Toast.makeText(getBaseContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						int statusCode = rif.statusCode;
						String result = rif.result.toString();
						if (statusCode != 200) {
							Toast.makeText(getBaseContext(), rif.result,
									Toast.LENGTH_SHORT).show();
						} else if (result.equals("\"succeed\"")) {
							// position must still index the same row in favors; removing by index
							// shifts every later row down by one.
							favors.remove(position);
							ca.notifyDataSetChanged();
							int favorCount = sp.getPersonData().getFavorCount();
							if (favorCount > 0) {
								setMessage(favorCount - 1);
							}
							Log.e("onFailure", "清除列表");
							Toast.makeText(getBaseContext(), "删除成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
