/*
 * Shows search results for a query: the "search" extra pre-fills the text box and starts the first
 * search, and each press of the search button replaces the list fragment with a new
 * SearchListFragment built from the current text. The back control goes through onBackPressed.
 */
package com.dratevik.play.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dratevik.play.R;
import com.dratevik.play.fragment.SearchListFragment;

public class SearchActivity extends FragmentActivity implements View.OnClickListener {
	private Button btnSearch;
	private LinearLayout btnBackup;
	private EditText etSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchview);
		String searchText = getIntent().getStringExtra("search");
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setText(searchText);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnBackup = (LinearLayout) findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(this);
		show(searchText);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			String searchText = etSearch.getText().toString();
			show(searchText);
		} else if (v == btnBackup) {
			back(v);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void show(String searchText) {
		SearchListFragment sFragment = new SearchListFragment();
		Bundle b = new Bundle();
		// A launch without the extra gives null, which is passed on as an empty query.
		b.putString("search", searchText == null ? "" : searchText);
		sFragment.setArguments(b);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace keeps a single results fragment in the container, and because it is not added to
		// the back stack, back leaves the activity instead of stepping through old searches.
		ft.replace(R.id.listFragment, sFragment, SearchListFragment.class.getName());
		ft.commit();
	}
	private void back(View v) {
		onBackPressed();
	}
}
