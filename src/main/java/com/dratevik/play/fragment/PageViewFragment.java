/*
 * Shows news lists as pages of a pull-to-refresh ViewPager, one page per date, under a header that
 * reads either today or the page's day, month and weekday. When the view is made, the date fields
 * are set to today, the last cached list is shown, and a worker thread fetches that date's list,
 * caches the JSON and posts the parsed NewsInfo list to a handler. The handler updates the header
 * and hands the list to the adapter through RefreshDao. Pulling on page 0 fetches today again; on
 * any other page it fetches the day before that page's title date.
 */
package com.dratevik.play.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.dratevik.play.R;
import com.dratevik.play.adapter.MainPageAdapter;
import com.dratevik.play.asynctask.RefreshDao;
import com.dratevik.play.cache.entity.NewsInfo;
import com.dratevik.play.soap.RequestWebApi;
import com.dratevik.play.utils.ACache;
import com.dratevik.play.widget.PullToRefreshViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PageViewFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ViewPager>, ViewPager.OnPageChangeListener{
	
	/**
	 * year, month and day name the date the next fetch will ask for; month is 1-based, and all
	 * three are written on the UI thread.
	 */
	private int year;            //年
	private int month;           //月
	private int day;             //日
	private ACache mACache;
	private TextView tv_today,tv_day,tv_month,tv_week;
	private LinearLayout ll_today,ll_datetime;
	private LinearLayout  ibShowMenu;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	private ViewPager mPager;
	private MainPageAdapter mAdapter;
	/**
	 * Dates already fetched, as year-month-day strings without zero padding, so each date is
	 * requested at most once per fragment instance.
	 */
	private ArrayList<String> newsStatus;
	private RefreshDao rd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mACache = ACache.get(getActivity().getApplicationContext());
		newsStatus = new ArrayList<String>();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pageview, null);
		initHeadView(view);
		mAdapter = new MainPageAdapter(getFragmentManager());
		// rd is the adapter itself, seen through RefreshDao, which the handler uses to pass new
		// lists in.
		rd = mAdapter;
		mPullToRefreshViewPager = (PullToRefreshViewPager)view.findViewById(R.id.pager);
		mPullToRefreshViewPager.setOnRefreshListener(this);
		mPager = mPullToRefreshViewPager.getRefreshableView();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		Log.e("PageViewFragment", "onCreateView");
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			// Today's date in China (GMT+8); month is made 1-based, e.g. time.month 0 becomes 1
			// for January.
			Time time = new Time("Asia/Shanghai");
			time.setToNow();
			year = time.year;
			month = time.month+1;
			day = time.monthDay;
		try { 
			String json = mACache.getAsString("PageListDate");
			// The cached list is shown first so the pager has pages before the network answer; the
			// fetch below runs either way.
			if(json!=null&&json!=""){
				Log.w("PageListDate", "获取PageListDate缓存"+json);
					setJson(json);
			}
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("PageViewFragment", "onViewCreated");
	}
	
	private void initHeadView(View v) {

		ll_today = (LinearLayout) v.findViewById(R.id.ll_today);
		ll_datetime = (LinearLayout) v.findViewById(R.id.ll_datetime);
		tv_today = (TextView) v.findViewById(R.id.tv_today);
		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_month = (TextView) v.findViewById(R.id.tv_month);
		tv_week = (TextView) v.findViewById(R.id.tv_week);
		ibShowMenu = (LinearLayout) v.findViewById(R.id.ib_ShowMenu);
		ibShowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity)v.getContext()).toggle();
			}
		});
	}
	
	/**
	 * Parses a JSON array of NewsInfo with Gson and posts it with what 0; a null or empty list
	 * posts nothing. It runs on the UI thread for cached JSON and on the worker thread for fetched
	 * JSON, and the handler moves both onto its own looper.
	 */
	private void setJson(String json) {
		Gson g = new Gson();
		List<NewsInfo> list = g.fromJson(json,
				new TypeToken<List<NewsInfo>>() {
				}.getType());
		if(list != null&&list.size()>0){
			Message msg = new Message();
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// On page 0 a pull resets the date to today and fetches again, which the newsStatus check
		// skips if today was already fetched.
		int page = mPager.getCurrentItem();
		if (page == 0)
		{
			Time time = new Time("Asia/Shanghai");
			time.setToNow();
			year = time.year;
			month = time.month+1;
			day = time.monthDay;
			Log.e("Calendar", year+":"+month+":"+day);
			new Thread(runnable).start();
		}
		else
		{
			// The current page's title must read year-month-day; for example, month 3 day 1 of a
			// non-leap year goes back one day to month 2 day 28, and day 1 of month 1 also moves
			// the year back by one.
			String date = mAdapter.getPageTitle(mAdapter.currentItem).toString();
			Log.e("Calendar", date);
			String[] d = date.split("-");
			year = Integer.valueOf(d[0]);
			month	= Integer.valueOf(d[1]);
			day	= Integer.valueOf(d[2]);
			Calendar calendar = Calendar.getInstance();  
			calendar.set(Calendar.YEAR,year);  
			// Calendar counts months from 0, hence the -1 here and the +1 when reading the month
			// back.
			calendar.set(Calendar.MONTH,month - 1);   
			calendar.set(Calendar.DAY_OF_MONTH,day);  
			calendar.add(Calendar.DATE, -1);//取当前日期的前一天.  
			year = calendar.get(Calendar.YEAR);  
			month = calendar.get(Calendar.MONTH) + 1;  
			day = calendar.get(Calendar.DAY_OF_MONTH); //得到前一天  
			Log.e("Calendar", year+":"+month+":"+day);
			new Thread(runnable).start();
		}
		// The spinner is stopped at once; the fetch goes on in the background and its result
		// arrives through the handler.
		refreshView.onRefreshComplete();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {	
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the adapter's currentItem in step so onRefresh reads the right title, then posts
		// the title as what 1.
		mAdapter.currentItem = position;
		String date = mAdapter.getPageTitle(position).toString();
		Message msg = new Message();  
		msg.obj = date;  
		msg.what = 1;
		handler.sendMessage(msg); 
	}
	
	// Loads the article list for the current date once and caches it
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The date is taken as the thread starts, so a later pull that sets another date
			// can't change it while this thread waits for the lock or fetches.
			int year = PageViewFragment.this.year, month = PageViewFragment.this.month, day = PageViewFragment.this.day;
			// Every thread started here runs this same Runnable, so locking on it makes fetches
			// run one at a time and keeps the check-then-add on newsStatus from racing.
			synchronized (this) { 
				if(!newsStatus.contains(year+"-"+month+"-"+day)){
						RequestWebApi rwa = RequestWebApi.getInstance();
						// A null answer leaves the date unrecorded, so a later pull can retry it.
						String json = rwa.GetDataByDate(year, month, day, 5);
						Log.w("pah", "获取文章列表成功....." + json);
						if (json != null) {
							newsStatus.add(year+"-"+month+"-"+day);
							// The cache keeps only the latest fetched JSON, whatever its date, and
							// onViewCreated shows that JSON next time.
							mACache.put("PageListDate", json);
							setJson(json);
						}
					}
			}
		}
	};
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds the fragment; what 0
	 * carries a NewsInfo list and what 1 carries a page title.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	         switch (msg.what) {
	         case 0:
	        	List<NewsInfo> list = (List<NewsInfo>)msg.obj;
	     		if(list!=null){
					setTitle(list.get(0).getDate());
	     			rd.refreshPage(list);
	     		}
	        	 break;
	         case 1:
	        	 setTitle(msg.obj.toString());
	        	break;
	         default:
	                break;
	         }
		};
	};
	

	/**
	 * Expects a year-month-day string; the parts are compared as integers, so zero padding does
	 * not matter.
	 */
	private void setTitle(String title) {
		String[] date = title.split("-");
		// The title is today's date (GMT+8) when its parts equal today's year, month and day.
		Time today = new Time("Asia/Shanghai");
		today.setToNow();
		if (Integer.parseInt(date[0]) == today.year && Integer.parseInt(date[1]) == today.month + 1
				&& Integer.parseInt(date[2]) == today.monthDay) {
			ll_datetime.setVisibility(View.GONE);
			ll_today.setVisibility(View.VISIBLE);
		} else {
			// Other dates show the day, the month followed by 月, and a short weekday; Time.set
			// takes a 0-based month.
			Time time = new Time();
			int year = Integer.parseInt(date[0]);
			int month = Integer.parseInt(date[1]) - 1;
			int day = Integer.parseInt(date[2]);
			time.set(day, month, year);

			tv_day.setText(date[2]);
			tv_month.setText(date[1] + "月");

			// The weekday name depends on the device locale; English and Chinese names are mapped
			// to short Chinese forms, and any other name is shown as formatted.
			String weekDay = DateUtils.formatDateTime(getActivity(),
					time.toMillis(true), DateUtils.FORMAT_SHOW_WEEKDAY);
			if (weekDay.equals("Monday") || weekDay.equals("星期一")) {
				weekDay = "周一";
			} else if (weekDay.equals("Tuesday") || weekDay.equals("星期二")) {
				weekDay = "周二";
			} else if (weekDay.equals("Wednesday") || weekDay.equals("星期三")) {
				weekDay = "周三";
			} else if (weekDay.equals("Thursday") || weekDay.equals("星期四")) {
				weekDay = "周四";
			} else if (weekDay.equals("Friday") || weekDay.equals("星期五")) {
				weekDay = "周五";
			} else if (weekDay.equals("Saturday") || weekDay.equals("星期六")) {
				weekDay = "周六";
			} else if (weekDay.equals("Sunday") || weekDay.equals("星期日")) {
				weekDay = "周日";
			}

			tv_week.setText(weekDay);
			ll_today.setVisibility(View.GONE);
			ll_datetime.setVisibility(View.VISIBLE);
		}
	}
}
