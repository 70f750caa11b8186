/*
 * Lists the signed-in user's own comments a page at a time, fetched with the stored ticket from
 * the comments-by-member endpoint. The first page loads on creation, and each pull from the list
 * end requests the page held in page. That counter advances after each parsed reply. After every
 * reply the loaded count is saved as CommentCount, and the handler registered as
 * "PersonalCenterActivity" gets a message whose what is 3.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.adapter.CommentsListAdapter;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.entity.UserComment;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.util.List;

public class CommentsListActivity extends Activity  {

	private final int FIRSTPAGE = 1;
	/**
	 * Next page to request, starting at 1; only a successful, parsed response advances it, so
	 * after a failed pull the next one retries the same page.
	 */
	private int page;
	private PullToRefreshListView mPullRefreshListView;
	SharedPreferencesManager sp;
	private CommentsListAdapter ca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlistview);
		sp = SharedPreferencesManager.getInstance(this);
		init();
		page = FIRSTPAGE;
		GetByMember(String.valueOf(page));// 网络请求我的点评
	}

	private void init() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
		// Only a pull from the end triggers a refresh, and each refresh loads the next page.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉时加载下一页
						GetByMember(String.valueOf(page));
					}
				});
		ca = new CommentsListAdapter(CommentsListActivity.this);
		mPullRefreshListView.setAdapter(ca);
	}

	private void GetByMember(String pageNo) {
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addQueryStringParameter("pageNo", pageNo);
		mRequestParams.addQueryStringParameter("ticket", sp.getLoginMessage("tk"));
		HttpsHelpers helpers = new HttpsHelpers(this);
		String url = "https://api.service.example:8091/api/Comments/GetByMember";
		helpers.HttpsRequestGet(url, mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String fail) {
						Log.e("onFailure", fail);
						// Ends the pull indicator so the user can pull again; page is left
						// unchanged.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						Gson gson = new Gson();
						// An empty body makes Gson return null, in which case the list and page
						// stay as they are.
						List<UserComment> comments = gson
								.fromJson(
										rif.result,
										new TypeToken<List<UserComment>>() {
										}.getType());
						if (comments != null) {
							// 评论数为已加载的全部评论
							sp.savePersonData("CommentCount", page == FIRSTPAGE ? comments.size() : ca.list.size() + comments.size());
						}
						// A handler missing from the map makes the send throw; the catch keeps the
						// list update below running.
						try {
							Handler handler = MyHandlerMap
									.getHandlerMap().get(
											"PersonalCenterActivity");
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (comments != null) {
							if (page == FIRSTPAGE) {
								// The first page replaces the adapter list rather than appending
								// to it.
								ca.list = comments;
							} else {
								if (comments.size() > 0) {
									ca.list.addAll(comments);
								}
							}
							// Advances even when the page came back empty, so the next pull asks
							// for the page after it.
							page++;

						}
						ca.notifyDataSetChanged();
						// Always stops the refresh animation once the response has been handled.
						mPullRefreshListView.onRefreshComplete();
						Log.e("Page", page + "");
					}
				});
	}
}
