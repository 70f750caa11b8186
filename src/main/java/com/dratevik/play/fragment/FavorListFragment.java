/*
 * Inflates the favor list layout, binds an account field, a password field and three clickable
 * views, and forwards each click to the host activity through its nested FOneBtnClickListener. The
 * login button sends BUNDLE_ONE with the typed credentials in a bundle, and the register text
 * sends BUNDLE_TWO with none.
 */
package com.dratevik.play.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.play.R;

@SuppressLint("NewApi")
public class FavorListFragment extends Fragment implements View.OnClickListener{
	
	public static final int REQUEST_DETAIL = 0x110;
	public static final int BUNDLE_ONE = 0x001;
	public static final int BUNDLE_TWO = 0x002;
	public static final int BUNDLE_THREE = 0x003;
	private View btnBackup;
	private EditText mEdt_userID;
	private EditText mEdt_password;
	private Button mBtn_login;
	private TextView mBtn_register;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_favorlistview, container, false);
		mEdt_userID = (EditText)view.findViewById(R.id.ed_accounts);
		mEdt_password = (EditText)view.findViewById(R.id.ed_password);
		mBtn_login = (Button)view.findViewById(R.id.bt_login);
		mBtn_register = (TextView)view.findViewById(R.id.tv_register);
		btnBackup = view.findViewById(R.id.btnBackup);
		// Listeners are bound each time the view is created, so a recreated view still reports
		// clicks.
		mBtn_login.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
		btnBackup.setOnClickListener(this);
			
		return view;
	}
	@Override
	public void onClick(View v) {
		// The nested interface is a separate type from the like-named ones in the other fragments,
		// so the host must implement this one for any click to arrive.
		if (getActivity() instanceof FOneBtnClickListener) {
			switch (v.getId()) {
			// Back goes out as BUNDLE_THREE with no bundle.
			case R.id.btnBackup:
				((FOneBtnClickListener) getActivity()).onFLoginBtnClick(BUNDLE_THREE,null);
				break;
			case R.id.tv_register:
				((FOneBtnClickListener) getActivity()).onFLoginBtnClick(BUNDLE_TWO,null);
				break;
			case R.id.bt_login:
				// Both fields go in as typed under the keys "id" and "pawd"; an empty field gives
				// an empty string, not null.
				Bundle bundle = new Bundle();
				bundle.putString("id", mEdt_userID.getText().toString());
				bundle.putString("pawd", mEdt_password.getText().toString());
				((FOneBtnClickListener) getActivity()).onFLoginBtnClick(BUNDLE_ONE,bundle);
				break;
			}
		}
	}
	public interface FOneBtnClickListener{
		public void onFLoginBtnClick(int bundleInfo,Bundle bundle);
	}
}
