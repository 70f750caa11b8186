/*
 * Lets a signed-in user change their password. On submit it reads three fields, checks that they
 * are filled and that the new and confirm entries match, then posts them with the stored login
 * ticket to the member password endpoint. A progress dialog covers the request. The screen closes
 * only when the server answers 200 with a quoted "succeed" body; every other outcome shows a toast
 * and stays.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.utils.ProgressDialog;
import com.dratevik.play.utils.SharedPreferencesManager;

public class ChangePasswordActivity extends Activity implements OnClickListener {
	ProgressDialog progressDialog;
	SharedPreferencesManager sp;
	private View btnBackup;
	private Button mBtn_submit;
	private EditText mEdt_oldpassword, mEdt_newpassword, mEdt_confirmpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		sp = SharedPreferencesManager.getInstance(this);
		btnBackup = findViewById(R.id.btnBackup);
		// Despite the view ID, this field holds the old password; the next two hold the new
		// password and its confirmation.
		mEdt_oldpassword = (EditText) findViewById(R.id.ed_accounts);
		mEdt_newpassword = (EditText) findViewById(R.id.ed_password);
		mEdt_confirmpassword = (EditText) findViewById(R.id.ed_affirm_password);
		mBtn_submit = (Button) findViewById(R.id.bt_login);
		btnBackup.setOnClickListener(this);
		mBtn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackup:
			finish();
			break;
		case R.id.bt_login:
			String oldPassword = mEdt_oldpassword.getText().toString();
			String newPassword = mEdt_newpassword.getText().toString();
			String confirmPassword = mEdt_confirmpassword.getText().toString();
			// A string from toString is never null, so this checks only that the confirm and old
			// fields are non-empty. An empty new password with confirm "x" reaches the mismatch
			// branch and shows the mismatch toast.
			if (newPassword != null && !confirmPassword.equals("")
					&& !oldPassword.equals("")) {
				if (!newPassword.equals(confirmPassword)) {
					showToast("兩次密碼不一致");
				} else {
					// confirmPassword equals newPassword at this point, so either value can be
					// sent as the new password.
					UpdatePassword(oldPassword, confirmPassword);
				}
			} else {
				showToast("所有不能为空");
			}
			break;
		default:
			break;
		}
	}

	private void UpdatePassword(String oldPassword, String newPassword) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("Ticket", sp.getLoginMessage("tk"));
		requestParams.addBodyParameter("OldPassword", oldPassword);
		requestParams.addBodyParameter("NewPassword", newPassword);
		HttpsHelpers helpers = new HttpsHelpers(this.getBaseContext());
		String url = "https://api.service.example:8091/api/Member/UpdatePassword";
		helpers.HttpsRequestPost(url, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog is created when the request starts and dismissed in both
						// onFailure and onSuccess, so it closes on every outcome.
						progressDialog = ProgressDialog.show(
								ChangePasswordActivity.this, "保存中...");
						progressDialog.show();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String fail) {
						progressDialog.dismiss();
						Log.e("login", "LoginError:" + exception.getMessage());
						showToast("修改失败:" + exception.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> rif) {
						progressDialog.dismiss();
						int statusCode = rif.statusCode;
						String result = rif.result.toString();
						Log.e("login", "LoginSucceed" + statusCode + result);
						if (statusCode == 200) {
							// The body is a JSON string, so success is compared with the quotes
							// included; any other body with status 200 is shown to the user as the
							// message.
							if (result.equals("\"succeed\"")) {
								showToast("修改成功");
								// Leaves the screen only after a confirmed change.
								onBackPressed();
							} else {
								showToast(result);
							}
						} else {
							showToast("修改失败");
						}
					}
				});
	}

	public void showToast(String message) {
		Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
}
