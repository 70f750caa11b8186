/*
 * Builds the left sliding menu: a user header (avatar, account, nick), a grid of category buttons
 * that open SearchActivity with the button label as the query, a search box, and news and exit
 * entries. A Handler registered in MyHandlerMap takes integer-coded messages that update the
 * header. Code 3 reads the stored member and starts setAvatar on a new thread, which posts code 1
 * (a network URL) or 5 (a drawable id) back to the same handler. The category grid is built only
 * after the first layout pass, once the table's width is known.
 */
package com.dratevik.play.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dratevik.play.R;
import com.dratevik.play.activity.LoginActivity;
import com.dratevik.play.activity.MainActivity;
import com.dratevik.play.activity.PersonalCenterActivity;
import com.dratevik.play.activity.SearchActivity;
import com.dratevik.play.cache.entity.MemberInfo;
import com.dratevik.play.utils.Constants;
import com.dratevik.play.utils.MyHandlerMap;
import com.dratevik.play.utils.SharedPreferencesManager;
import com.dratevik.play.utils.Utility;

@SuppressLint("HandlerLeak")
public class SlidingMenuFragment extends Fragment implements OnClickListener {

	private SharedPreferencesManager sp;

	private LinearLayout ll_login;
	private LinearLayout ll_exit;
	private LinearLayout ll_news;
	private LinearLayout ll_setting;
	private ImageView avatar;
	private TextView uname;
	private TextView tv_nick;

	private LinearLayout ll_found;
	private LinearLayout ll_download;

	private View view;
	private String[] category;
	private TableLayout tl_search_category;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Twelve labels; the embedded line break puts each label on two lines inside the square
		// buttons, and the grid code below relies on this count.
		category = new String[] { "智能\n手表","智能\n手环","智能\n眼镜", "游戏\n娱乐","运动\n健身","环境\n监测","老幼\n关怀","安全\n监测","医疗\n健康","智能\n\r家居","机器\n人","奇趣\n玩品" };
		super.onCreate(savedInstanceState);
		sp = SharedPreferencesManager.getInstance(getActivity());
		// The handler field is assigned when the fragment is constructed, so it is non-null here.
		// Code holding the map can fetch it under this key and post the message codes handled
		// below.
		MyHandlerMap.getHandlerMap().put("SlidingMenuFragment", handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_left_menuview, null);
		init();
		setCategory();
		setSearchBox();
		return view;
	}

	private void init() {
		avatar = (ImageView) view.findViewById(R.id.user_avatar);
		Utility.avatarW = avatar.getWidth();
		Utility.avatarH = avatar.getHeight();

		uname = (TextView) view.findViewById(R.id.user_name);
		tv_nick = (TextView) view.findViewById(R.id.tv_nick);

		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		ll_login.setOnClickListener(loginListener);

		ll_exit = (LinearLayout) view.findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(this);

		ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
		ll_news.setOnClickListener(this);

		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);

	}

	/**
	 * 根据屏幕大小设置按钮的大小
	 */
	private void setCategory() {
		tl_search_category = (TableLayout) view.findViewById(R.id.tl_search_category);

		
		ViewTreeObserver vto = tl_search_category.getViewTreeObserver(); //VTO侦测View树
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first keeps the grid to a single build; otherwise every
				// later layout pass would append another set of rows.
				tl_search_category.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				int screenW = tl_search_category.getMeasuredWidth();
				// Four square buttons share the measured width minus 40 px; for example, a 440 px
				// table gives (440 - 40) / 4 = 100 px buttons.
				int width = (screenW - 40) / 4;
				
				
				int position = 0;
				int count =category.length;
				// With the twelve labels, 12 / 4 = 3 and 3 % 4 = 3 rows; the inner loop then
				// places 12 / 3 = 4 buttons per row, so position runs from 0 to 11.
				int line = count / 4 % 4;
				
				for(int i = 0; i < line; i++){
					TableRow tr = new TableRow(getActivity());
					TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					
					tr.setLayoutParams(trlp);
					tl_search_category.addView(tr);
					
					for(int j =0;j<count/line;j++){
						Button btn = new Button(getActivity());
						trlp.setMargins(5, 10, 5, 10);
						btn.setBackgroundResource(R.drawable.btn_category_corners);
						btn.setText(category[position++]);
						btn.setTextColor(Color.WHITE);
						btn.setWidth(width);
						btn.setHeight(width);
						// An alpha of 50 out of 255 leaves the rounded background mostly
						// see-through.
						btn.getBackground().setAlpha(50);
						btn.setLayoutParams(trlp);
						btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Both line-break characters are stripped, so "智能\n\r家居" is sent
								// as the query "智能家居".
								String text = ((Button) v).getText().toString().replaceAll("[\n\r]", "");
								Intent it = new Intent();
								it.putExtra("search", text.trim());
								it.setClass(getActivity(), SearchActivity.class);
								startActivity(it);
							}
						});

						tr.addView(btn);
					}
				}

			}
		});
	}

	/**
	 * 设置搜索框
	 */
	private void setSearchBox() {
		LinearLayout search = (LinearLayout) view.findViewById(R.id.llSearch);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens PersonalCenterActivity when the stored login state is true, or LoginActivity
	 * otherwise, each with the same slide-in animation.
	 */
	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if(sp.getLoginstate() == true){
				intent.setClass(getActivity(), PersonalCenterActivity.class);
				startActivity(intent);   //启动第二个activity 
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.slide_out_to_left);
			}else{
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);   //启动第二个activity 
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.slide_out_to_left);
			}
			
		}
	};

	/**
	 * Handles news and exit. After any click, including the settings entry, which falls to
	 * default, it toggles the menu, so the view's context must be a SlidingActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.ll_news:
			try {
				// In MainActivity the centre frame is swapped for a new PageViewFragment; any
				// other host activity is finished, returning to the one below it.
				if (getActivity().getClass().getName().equals(MainActivity.class.getName())) {
					Utility.setFragment(getActivity().getSupportFragmentManager(), R.id.center_frame, new PageViewFragment());
				} else {
					getActivity().finish();
				}

			} catch (Exception e) {e.printStackTrace();}
			break;
		
			
		case R.id.ll_exit:
			// Logout goes through handler code 4, so the header reset runs in the same place as
			// other header updates.
			if(sp.getLoginstate()==true){
				Message msg = new Message();
				msg.what=4;
				handler.sendMessage(msg);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		((SlidingActivity) v.getContext()).toggle();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * Runs on the thread that created the fragment, so all view updates happen there, including
	 * the avatar results posted from the setAvatar background thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:  //设置头像 
				// Loads the URL given in msg.obj, caching under Constants.saveDir. On success the
				// bitmap is shown with its corners rounded at radius 180; on failure only the URI
				// is logged and the current avatar stays.
				BitmapUtils bitmapUtils = new BitmapUtils(SlidingMenuFragment.this.getActivity(),Constants.saveDir);
				String url = (String)msg.obj;
				bitmapUtils.display(avatar, url, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
						((ImageView)container).setImageBitmap(Utility.getRoundedCornerBitmap(bitmap, 180));
						((ImageView)container).invalidate();
						Log.e("onLoadCompleted", uri);
					}

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						Log.e("onLoadFailed", uri);
					}
				});
				Log.d("SlidingMenuFragment", "缓存头像成功");
				break;
			case 3:    //设置昵称
				// Does nothing when logged out; otherwise it fills the account and nick from the
				// stored member and resolves the avatar off the UI thread.
				if(sp.getLoginstate()==true){
					MemberInfo member = sp.getPersonData(); 
					uname.setText(member.getAccount());
					tv_nick.setText(member.getNick());
					new Thread(setAvatar).start();
				}
				break;
			case 4:  //清除登陆信息
				// Clears both stored login flags, then resets the header to the guest text and the
				// default avatar.
				sp.saveLoginioc(false);
				sp.saveLoginstate(false);
				uname.setText("请登录");
				tv_nick.setText("千家网友");
				avatar.setImageResource(R.drawable.single_page_avatar);
				Toast.makeText(getActivity(), "已经退出登录", Toast.LENGTH_SHORT).show();
				Log.d("SlidingMenuFragment", "清除登录信息");
				break;
			case 5: //修改头像
				// Expects an Integer drawable id; setAvatar only sends this code with a non-zero
				// id.
				Integer resId  = (Integer) msg.obj;
				Log.d("更新头像",""+resId);
				avatar.setImageResource(resId);
				break;
			case 6:
				String imagePath = (String) msg.obj;
				// A null result from decoding the file path leaves the current avatar in place.
				Bitmap bitmap = Utility.bitmapFromPath(imagePath);
				if(bitmap!=null)
					avatar.setImageBitmap(bitmap);
				break;
			case 7:
				tv_nick.setText(sp.getLoginMessage("nick"));
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread started by handler code 3 and never touches views; it only posts
	 * messages. Any exception, for example missing member data, is printed and ends the run
	 * without a message.
	 */
	Runnable setAvatar = new Runnable() {

		@Override
		public void run() {
			try{
				MemberInfo member = sp.getPersonData();
				String av = member.getAvatar();
				if(av != null){
					// Values starting with "http" are treated as network images; anything else is
					// treated as the name of a drawable in the app package.
					if(av.startsWith("http")){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = av;
						handler.sendMessage(msg);
						Log.d("MainActivity", "头像是网络图片.....");
					}else{
						// getIdentifier returns 0 when no drawable has that name; the current avatar
						// is then kept.
						int id = getResources().getIdentifier(av, "drawable", "com.dratevik.play");
						Message message = new Message();
						message.what = 5;
						message.obj = id;
						if (id != 0)
							handler.sendMessage(message);
						Log.d("MainActivity", "头像是本地图片....."+id);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	};
}
