/*
 * Lets the member change the nick: the account and current nick are read from preferences, and
 * submit posts the login ticket and the typed nick to the member update endpoint. It counts as
 * success only when the status is 200 and the body is exactly the quoted string "\"succeed\"".
 * Then the nick is saved under "nick" and returned as a RESULT_OK extra, which
 * PersonalCenterActivity reads under its MESSAGE request code. Any other outcome shows a toast and
 * leaves the screen open.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.utils.ProgressDialog;
import com.dratevik.play.utils.SharedPreferencesManager;

public class UpdatePersonalMessageAvtivity extends Activity implements View.OnClickListener{
	private ImageView btn_Backup;
	private TextView btn_submit, tv_name;
	private EditText  ed_nick;
	ProgressDialog progressDialog;
	private SharedPreferencesManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_personal_mag);
		sp = SharedPreferencesManager.getInstance(this);
		initView();
	}

	private void initView() {
		btn_Backup = (ImageView) findViewById(R.id.btn_Backup);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ed_nick = (EditText) findViewById(R.id.ed_nick);
		tv_name.setText(sp.getLoginMessage("ac"));
		ed_nick.setText(sp.getLoginMessage("nick"));

		btn_Backup.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Backup:
			finish();
			break;
		case R.id.btn_submit:
			Update();
			break;

		}
	}

	/**
	 * The nick is sent exactly as typed, with no trimming or empty check.
	 */
	private void Update() {
		SharedPreferencesManager manager = new SharedPreferencesManager(this);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.addBodyParameter("ticket", manager.getLoginMessage("tk"));
		mRequestParams.addBodyParameter("Nick", ed_nick.getText().toString());
		HttpsHelpers helpers = new HttpsHelpers(getBaseContext());
		helpers.HttpsRequestPost(
				"https://api.demo-service.example:8091/api/Member/Update",
				mRequestParams, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog is created in onStart so it exists before either callback
						// dismisses it.
						progressDialog = ProgressDialog.show(UpdatePersonalMessageAvtivity.this,
								"更新头像中...");
						progressDialog.show();
						super.onStart();
					}
					@Override
					public void onFailure(HttpException exception, String fail) {
						progressDialog.dismiss();
						Log.e("PersonalCenteron", "更新个人信息失败");
						Toast.makeText(getBaseContext(), "更新个人信息失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						progressDialog.dismiss();
						Log.e("PersonalCenteron", rif.statusCode + rif.result);
						// A 200 status is checked before the body, so a 200 with any body other
						// than "\"succeed\"" falls to the last branch and only shows a toast.
						if (rif.statusCode != 200) {
							Log.e("PersonalCenteron", "更新个人信息失败");
							Toast.makeText(getBaseContext(), "更新个人信息失败",
									Toast.LENGTH_SHORT).show();

						} else if (rif.result.equals("\"succeed\"")) {
							// The nick is read from the EditText again when the response arrives,
							// rather than taken from the value that was sent.
							sp.saveLoginState("nick",
									ed_nick.getText().toString());
							Log.d("PersonalCenteron", "更新个人信息成功");
							// setResult only carries this intent's extras back to the caller; the
							// caller reads "nick" from it.
							Intent intent = new Intent(
									UpdatePersonalMessageAvtivity.this,
									PersonalCenterActivity.class);
							intent.putExtra("nick", ed_nick.getText().toString());
							setResult(RESULT_OK, intent);
							Toast.makeText(getBaseContext(), "更新个人信息成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getBaseContext(), "更新个人信息失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

}
