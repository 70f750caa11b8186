/*
 * Shows a fixed grid of built-in avatar images and, when one is tapped, makes it the user's
 * avatar. The chosen name is posted to the member update endpoint in the background and saved
 * locally under "Avatar". The sliding menu is told through a handler message whose what is 3. The
 * drawable ID goes back to the caller in the result intent before the screen closes.
 */
package com.dratevik.play.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.adapter.PhotoWallAdapter;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.entity.AvatarBean;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AvatarActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	// Parallel to avatarNames: entry i here is the drawable for name i, so both arrays must keep
	// the same length and order (16 entries each).
	private static Integer[] avatarIds = { R.drawable.avatar_1, R.drawable.avatar_2,
			R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
			R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8,
			R.drawable.avatar_9, R.drawable.avatar_10, R.drawable.avatar_11,
			R.drawable.avatar_12, R.drawable.avatar_13, R.drawable.avatar_14,
			R.drawable.avatar_15, R.drawable.avatar_default };

	private static String[] avatarNames = { "avatar_1", "avatar_2", "avatar_3",
			"avatar_4", "avatar_5", "avatar_6", "avatar_7", "avatar_8",
			"avatar_9", "avatar_10", "avatar_11", "avatar_12", "avatar_13",
			"avatar_14", "avatar_15", "avatar_default"

	};
	private RelativeLayout ib_camera, ib_myAlbum;
	SharedPreferencesManager sp;
	private List<AvatarBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photowallview);
		sp = SharedPreferencesManager.getInstance(this);
		init();
	}

	private void init() {
		ib_camera = (RelativeLayout) findViewById(R.id.ib_camera);
		ib_camera.setOnClickListener(this);
		ib_myAlbum = (RelativeLayout) findViewById(R.id.ib_myAlbum);
		ib_myAlbum.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.photo_wall);
		PhotoWallAdapter adapter = new PhotoWallAdapter(getBaseContext(),
				this.getAvatars(), gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Rebuilds the list field with entries in the same order as those handed to the adapter,
		// so grid positions still index into the list that onItemClick reads.
		getAvatars();
	}

	// 生成头像列表（图片ID与名称）
	private List<AvatarBean> getAvatars() {
		list = new ArrayList<AvatarBean>();
		for (int i = 0; i < avatarIds.length; i++) {
			AvatarBean avatarBean = new AvatarBean();
			avatarBean.setImageID(avatarIds[i]);
			avatarBean.setImageName(avatarNames[i]);
			list.add(avatarBean);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position comes from the grid, whose adapter got a list built from the same arrays,
		// so it picks the matching bean.
		AvatarBean avatarBean = list.get(position);
		// The upload runs asynchronously and its outcome is only logged; the local save, menu
		// notification and finish below go ahead without waiting for it.
		Update(avatarBean.getImageName());
		sp.saveLoginState("Avatar", avatarBean.getImageName());
		// Expects a handler registered under "SlidingMenuFragment" in the shared map; the what
		// value 3 is what that handler receives.
		Handler handler = MyHandlerMap.getHandlerMap().get(
				"SlidingMenuFragment");
		Message message = new Message();
		message.what = 3;
		handler.sendMessage(message);
		Toast.makeText(getBaseContext(), "更新头像成功", Toast.LENGTH_SHORT).show();
		Intent data = new Intent(this, PersonalCenterActivity.class);
		// The caller reads the drawable resource ID from the "id" extra of this RESULT_OK intent.
		data.putExtra("id", avatarBean.getImageID());
		setResult(RESULT_OK, data);
		finish();
	}

	private void Update(String avatarPath) {
		Log.e("Update图片上传的路径", avatarPath);
		SharedPreferencesManager sp = new SharedPreferencesManager(this);
		RequestParams mRequestParams = new RequestParams();
		// The login ticket stored under "tk" authenticates the request, and the avatar is sent by
		// its name, such as "avatar_3", not by resource ID.
		mRequestParams.addBodyParameter("ticket", sp.getLoginMessage("tk"));
		mRequestParams.addBodyParameter("Avatar", avatarPath);
		HttpsHelpers helpers = new HttpsHelpers(this.getBaseContext());
		helpers.HttpsRequestPost(
				"https://api.service.example:8091/api/Member/Update",
				mRequestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String fail) {
						Log.e("Update", "更新个人头像失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						Log.e("onSuccess", rif.statusCode + rif.result);
						// Any status other than 200 is logged as a failure; the response body is
						// never inspected.
						if (rif.statusCode == 200) {
							Log.e("Update", "更新个人头像成功");
						} else {
							Log.e("Update", "更新个人头像失败");
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_myAlbum:
			finish();
			break;
		default:
			break;
		}
	}
}
