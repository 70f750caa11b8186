/*
 * Records the app's private files directory in Utility.AppPath, then places a new PageViewFragment
 * into the center frame on every creation.
 */
package com.dratevik.play.activity;

import android.os.Bundle;

import com.dratevik.play.R;
import com.dratevik.play.fragment.PageViewFragment;
import com.dratevik.play.utils.Utility;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utility.AppPath = this.getFilesDir().getPath();
		Utility.setFragment(getSupportFragmentManager(), R.id.center_frame, new PageViewFragment());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}
}
