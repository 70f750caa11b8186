/*
 * Shows one news item, given as a serialized NewsInfo under the argument key "ni", as a title, a
 * summary, a date and a thumbnail that xUtils BitmapUtils loads and that is resized before
 * display. Tapping the brief area starts DetailViewActivity with the item's id and thumbnail URL,
 * using a slide-in transition. The item is saved to and read from instance state under its date
 * string as the key. bitmapUtils must be made in onCreate before onCreateView uses it.
 */
package com.dratevik.play.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dratevik.play.R;
import com.dratevik.play.activity.DetailViewActivity;
import com.dratevik.play.cache.entity.NewsInfo;
import com.dratevik.play.utils.Utility;

import java.io.UnsupportedEncodingException;

public final class MainViewFragment extends Fragment {
	
	private TextView tvTitle;
	private TextView tvSummary;
	private TextView tvDate;
	private ImageView ivReview;
	private BitmapUtils bitmapUtils;
	private NewsInfo ni;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(getActivity());
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// The key is the item's date, so a restore must ask for the same date; any exception
			// here is printed and swallowed so super is still called.
			outState.putSerializable(ni.getDate(), ni);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		ni = (NewsInfo) savedInstanceState.get(ni.getDate());
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mainview, null);
		// The fragment must be created with arguments holding "ni"; with no arguments bundle this
		// line throws.
		ni = (NewsInfo)getArguments().getSerializable("ni");
		LinearLayout brief = (LinearLayout)v.findViewById(R.id.brief);
		brief.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// SourceUrl and head_img both carry the thumbnail URL; any failure building or
					// starting the intent is printed and the tap does nothing.
					Bundle b = new Bundle();
					b.putInt("id", ni.getId());
					Log.e("id", ni.getId()+"");
					b.putString("SourceUrl", ni.getThumbnail());
					b.putString("head_img", ni.getThumbnail());
					intent.putExtras(b);
					intent.setClass(getActivity(), DetailViewActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
							R.anim.slide_out_to_left);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// With no item, the text and image views keep their layout defaults.
		if(ni!=null){
			tvTitle=(TextView) v.findViewById(R.id.tv_title);
			tvSummary=(TextView) v.findViewById(R.id.tv_Summary);
			tvDate=(TextView) v.findViewById(R.id.tv_date);
			ivReview=(ImageView) v.findViewById(R.id.iv_review);
			tvTitle.setText(ni.getTitle());
			tvSummary.setText(ni.getSummary());
			String date=ni.getDate();
			tvDate.setText(date);
			String imgUrl = ni.getThumbnail();
			try {
				// If urlAnalysis throws an encoding error, the raw thumbnail URL is used as it is.
				imgUrl = Utility.urlAnalysis(imgUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bitmapUtils.display(ivReview, imgUrl, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View v, String uri, Bitmap bm,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The downloaded bitmap goes through Utility.imageResize before it is set; on
					// a failed load the view is left unchanged.
					Bitmap bitmap = Utility.imageResize(bm);
					((ImageView)v).setImageBitmap(bitmap);
					v.invalidate();
				}
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					
				}
			});
		}
		return v;
	}
	
	
}
