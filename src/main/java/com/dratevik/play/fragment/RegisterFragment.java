/*
 * Shows a registration form with account, password and confirm-password fields, and reports clicks
 * to the host activity through FRegisterBtnClickListener. The bt_login button submits BUNDLE_ONE
 * with all three fields, the tv_register text sends BUNDLE_TWO, and the back button sends
 * BUNDLE_THREE; the last two pass a null bundle.
 */
package com.dratevik.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratevik.play.R;

public class RegisterFragment extends Fragment implements View.OnClickListener{
	
	public static final int REQUEST_DETAIL = 0x110;
	public static final int BUNDLE_ONE = 0x001;
	public static final int BUNDLE_TWO = 0x002;
	public static final int BUNDLE_THREE = 0x003;
	private View btnBackup;
	private EditText mEdt_userID;
	private EditText mEdt_password;
	private EditText mEdt_affirm_password;
	private TextView mBtn_login;
	private Button mBtn_register;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		btnBackup = view.findViewById(R.id.btnBackup);
		mEdt_userID = (EditText)view.findViewById(R.id.ed_accounts);
		mEdt_password = (EditText)view.findViewById(R.id.ed_password);
		mEdt_affirm_password = (EditText)view.findViewById(R.id.ed_affirm_password);
		// Field names are crossed with the ids: the tv_register view is held as mBtn_login and the
		// bt_login button as mBtn_register, and onClick goes by id, not by field.
		mBtn_login = (TextView)view.findViewById(R.id.tv_register);
		mBtn_register = (Button)view.findViewById(R.id.bt_login);
		btnBackup.setOnClickListener(this);
		mBtn_login.setOnClickListener(this);
		mBtn_register.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// Nothing is sent unless the host implements this fragment's FRegisterBtnClickListener.
		if (getActivity() instanceof FRegisterBtnClickListener) {
			switch (v.getId()) {
			case R.id.btnBackup:
				((FRegisterBtnClickListener) getActivity()).onFRegisterRgtClick(BUNDLE_THREE,null);
				break;
			case R.id.tv_register:
				((FRegisterBtnClickListener) getActivity()).onFRegisterRgtClick(BUNDLE_TWO,null);
				break;
			case R.id.bt_login:
				// Text goes out as typed under "id", "pawd" and "apawd"; this class does not
				// compare the two passwords or reject empty fields.
				Bundle bundle = new Bundle();
				bundle.putString("id", mEdt_userID.getText().toString());
				bundle.putString("pawd", mEdt_password.getText().toString());
				bundle.putString("apawd", mEdt_affirm_password.getText().toString());
				((FRegisterBtnClickListener) getActivity()).onFRegisterRgtClick(BUNDLE_ONE,bundle);
				break;
			}
		}
	}
	public interface FRegisterBtnClickListener{
		public void onFRegisterRgtClick(int bundleInfo,Bundle bundle);
	}
}
