/*
 * Lets a user write a comment on an item and posts it to the comments endpoint. The item ID and
 * user ticket come from the launching intent's extras under "id" and "uticket". The nick, avatar
 * and member ID come from the stored member data. Every outcome of the post finishes the activity
 * with result code 0 for success or 1 for failure, so the caller can tell whether to refresh.
 */
package com.dratevik.play.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.soap.RequestWebApi;
import com.dratevik.play.utils.ProgressDialog;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CommentActivity extends Activity {

	private EditText edText;
	/**
	 * Holds the last trimmed input; the submit click writes it and the request reads it.
	 */
	private String text = "";

	ProgressDialog progressDialog;
	SharedPreferencesManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SharedPreferencesManager.getInstance(this);
		setContentView(R.layout.fragment_comment_pageview);
		init();
	}

	private void init() {
		TextView commit = (TextView) findViewById(R.id.commit_comment);
		edText = (EditText) findViewById(R.id.edit_comment);

		ImageButton ib = (ImageButton) findViewById(R.id.cancel_comment);

		ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});

		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				text = edText.getText().toString().trim();
				// Text is trimmed before the length check, so "  abc  " becomes "abc", length 3,
				// and is rejected; at least five characters after trimming are required.
				if (text.trim().equals("") || text.length() < 5) {
					Toast.makeText(CommentActivity.this, "内容不能太短，5个字以上",
							Toast.LENGTH_SHORT).show();
				} else {
					PostEditComment();
				}
			}
		});
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Bundle bundle = CommentActivity.this.getIntent().getExtras();
			int result = RequestWebApi.getInstance().EditComment(bundle.getInt("id"),
					bundle.getString("uticket"), text);
			Log.d("CommentActivity", "评论成功的返回码：" + result + "请求评论的uticket："
					+ bundle.getString("uticket"));
			Message msg = new Message();
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 204:
				setResult(0);
				finish();
				break;
			default:
				Toast.makeText(CommentActivity.this, "评论失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	
	private void PostEditComment() {

		// Requires stored member data; its ID, nick and avatar are copied into the request.
		MemberInfo m = sp.getPersonData();

		// The timestamp sent as the Date field is formatted on the device in local time, with this
		// pattern including its spaces.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss     ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// Expects extras holding "id" and "uticket"; the same ticket authenticates the post.
		Bundle bundle = this.getIntent().getExtras();
		RequestParams requestParams = new RequestParams();
		requestParams
				.addBodyParameter("RecommendId", bundle.getInt("id") + "");
		requestParams.addBodyParameter("Content", text);
		requestParams.addBodyParameter("Ticket", bundle.getString("uticket"));
		requestParams.addBodyParameter("MemberId", (m.getId() + ""));
		requestParams.addBodyParameter("Nick", m.getNick());
		requestParams.addBodyParameter("Avatar", m.getAvatar());
		requestParams.addBodyParameter("QuoteId", 0 + "");
		requestParams.addBodyParameter("IP", "192.168.1.1");
		requestParams.addBodyParameter("Date", str);
		HttpsHelpers helpers = new HttpsHelpers(this.getBaseContext());
		String url = "https://api.service.example:8091/api/Comments/Post";
		helpers.HttpsRequestPost(url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog is created at request start and dismissed first in both
						// callbacks.
						progressDialog = ProgressDialog.show(
								CommentActivity.this, "提交中...");
						progressDialog.show();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String fail) {
						progressDialog.dismiss();
						Log.e("CommentActivity",
								"CommentError:" + exception.getMessage());
						showToast("提交失败:" + exception.getMessage());
						// A failed request also closes the screen, with result code 1.
						setResult(1);
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						progressDialog.dismiss();
						int statusCode = rif.statusCode;
						String result = rif.result;
						Log.e("CommentActivity", "CommentSucceed" + statusCode
								+ result);
						if (statusCode == 200) {
							// The body is a JSON string, so "succeed" is matched with its quotes;
							// any other body, or a status other than 200, ends with result code 1
							// and no message.
							if (result.equals("\"succeed\"")) {
								Log.e("CommentActivity", "品论成功");
								Toast.makeText(CommentActivity.this
										.getBaseContext(), "评论成功!",
										Toast.LENGTH_SHORT).show();
								setResult(0);
								finish();
							} else {
								setResult(1);
								finish();
							}
						} else {
							setResult(1);
							finish();
						}
					}
				});
	}

	public void showToast(String message) {
		Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
}
