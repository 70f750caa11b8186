/*
 * Shows one recommended article. It reads the item id and head-image URL from the launching intent
 * and loads the head image. It takes the article from the disk cache or fetches it on a worker
 * thread, and loads page 1 of the comments on another worker thread. Background work hands results
 * to myHandler by message code (2 article, 3 comments, 4 favorite label), so views are only
 * touched on the main thread. The favorite button adds or removes the item over HTTPS POST,
 * depending on its current label. The share button posts a link to the WeChat timeline, and the
 * comment button opens CommentActivity and reloads comments when it returns.
 */
package com.dratevik.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dratevik.play.R;
import com.dratevik.play.adapter.CommentsAdapter;
import com.dratevik.play.asynctask.HttpsHelpers;
import com.dratevik.play.cache.entity.ContentInfo;
import com.dratevik.play.entity.UserComment;
import com.dratevik.play.soap.RequestWebApi;
import com.dratevik.play.utils.ACache;
import com.dratevik.play.utils.SharedPreferencesManager;
import com.dratevik.play.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DetailViewActivity extends Activity implements View.OnClickListener {
	
	private CommentsAdapter ca;
	private ListView comments;
	private BitmapUtils bitmapUtils;
	private SharedPreferencesManager sp;
	private TextView tv_collect;
	private TextView et_content;
	private View tijiao;
	private int id;
	private View weixin_share;
	private View btn_collect;
	private WebView wv;
	public ImageView iv;
	private TextView tv_detail_title;
	private IWXAPI wxApi;
	private ACache aCache;

	private String imgUrl;
	/**
	 * Resized head image set by the image-load callback and read by wechatShare as the thumbnail
	 * source.
	 */
	Bitmap matrixBitmap;
	/**
	 * Article on screen; written by the cache path in init, by getContentInfo's worker thread and
	 * by the handler, and read by wechatShare for the share title.
	 */
	private ContentInfo ci = null;
	/**
	 * Share link prefix; wechatShare appends the numeric id, e.g. id 42 gives a link ending in
	 * "?id=42".
	 */
	private String URL = "http://www.shop.example/Recommend?id=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_detailview);
		aCache = ACache.get(getApplicationContext());
		sp = SharedPreferencesManager.getInstance(this);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		bitmapUtils = new BitmapUtils(this);
		init();
	}

	private void init() {

		wv = (WebView) this.findViewById(R.id.detail_content);
		
		weixin_share = this.findViewById(R.id.weixin_share);
		
		btn_collect = this.findViewById(R.id.btn_collect);
		
		tv_collect = (TextView) this.findViewById(R.id.tv_collect);
		
		et_content = (TextView) this.findViewById(R.id.rl_comment_content);
		
		tijiao = this.findViewById(R.id.tijiao);
		
		// All three buttons route to onClick, which switches on the view id.
		tijiao.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		weixin_share.setOnClickListener(this);
		
		iv = (ImageView) this.findViewById(R.id.detail_head_img);
		tv_detail_title = (TextView) this.findViewById(R.id.detail_title);
		comments = (ListView) this.findViewById(R.id.detail_comments);
		ca = new CommentsAdapter(this, comments);
		comments.setAdapter(ca);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// A missing "id" extra yields 0 from getInt, and that value then becomes the cache key,
		// request id and share id.
		id = b.getInt("id");
		imgUrl = b.getString("head_img");
		try {

			// Any exception from here through the cache read skips the cache and fetches the
			// article from the network instead.
			String urlAnalysis = Utility.urlAnalysis(imgUrl); 
			
			bitmapUtils.display(iv, urlAnalysis, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View iv, String uri, Drawable drawable) {
					Log.e("onLoadFailed", uri);
				}

				@Override
				public void onLoadCompleted(View iv, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The resized copy, not the downloaded bitmap, is both displayed and kept in
					// matrixBitmap for the share thumbnail.
					Bitmap bp = Utility.imageResize(bitmap);
					((ImageView) iv).setImageBitmap(bp);
					matrixBitmap = bp;
					iv.invalidate();
					Log.e("onLoadCompleted", uri);
				}
			});
						
			//根据id 从缓存中 获取ContentInfo
			ContentInfo asObject = (ContentInfo) aCache.getAsObject(String.valueOf(id) + "ContentInfo");
			// The cache key is the id followed by "ContentInfo", e.g. id 42 gives "42ContentInfo",
			// the same key getContentInfo writes after a successful fetch.
			if (asObject == null) {
				new Thread(getContentInfo).start();
			} else {
				Log.w("DeTailView","获取Content缓存数据");
				ci = asObject;
							//设置活动的内容
				Message msg = new Message();
				// Even on a cache hit the article goes through myHandler, so case 2 is the single
				// place that renders it.
				msg.what = 2;
				msg.obj = ci;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Falling back to the network lets the article still load when image setup or the
			// cache read throws.
			new Thread(getContentInfo).start();
		}
		//获取对应的评论数据
		new Thread(getCommentData).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The current label decides the action: "已收藏" means already favorited, so the click
		// removes it, and any other text adds it. Both requests carry the item id and the stored
		// login ticket.
		case R.id.btn_collect:
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addBodyParameter("recommendId", id + "");
			mRequestParams.addBodyParameter("ticket",sp.getLoginMessage("tk"));
			String text = tv_collect.getText().toString();
			// Without a login no request is sent, only a toast.
			if (sp.getLoginstate()) {
				if (text.equals("已收藏")) {
					CancelCollect(mRequestParams);
				} else {
					PostCollect(mRequestParams);
				}
			} else {
				Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.weixin_share:
			Log.d("DetailViewActivity", "分享朋友圈....");
			// checkApkExist looks only for the com.tencent.mm package; without it the share is
			// skipped with a toast.
			if (checkApkExist(getBaseContext())) {
				wechatShare(1);
			}else{
				Toast.makeText(getBaseContext(), "手机上还没有安装微信", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tijiao:
			if (!sp.getLoginstate()) {
				Toast.makeText(getApplicationContext(), "请先登录好物汇!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String ticket = sp.getLoginMessage("tk");
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("uticket", ticket);
			intent.putExtras(bundle);
			intent.setClass(this, CommentActivity.class);
			// Request code 0; onActivityResult reloads comments when CommentActivity returns
			// result code 0.
			startActivityForResult(intent, 0);
			break;
		}
	}
	
	private void CancelCollect(RequestParams mRequestParams) {
		// The label flips back to "收藏" only when the server answers HTTP 200 with the body exactly
		// "succeed", including its JSON quotes. Any other answer, or a failure, only logs and
		// leaves the label unchanged.
		new HttpsHelpers(getBaseContext()).HttpsRequestPost(
				"https://api.shop.example:8091/api/Member/RemoveFavor", mRequestParams,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException exception,
									String fail) {
								Log.e("DetailView", "取消收藏:" + exception.getMessage());
							}

							@Override
							public void onSuccess(ResponseInfo<String> rif) {
								int statusCode = rif.statusCode;
								String result = rif.result.toString();
								Log.e("DetailView", "取消收藏" + statusCode
										+ result);
								if (statusCode == 200
										&& result.equals("\"succeed\"")) {
									Log.e("DetailView", "取消收藏成功");
									tv_collect.setText("收藏");
								}
							}
						});
	}

	private void PostCollect(RequestParams mRequestParams) {
		// Uses the same success rule as CancelCollect. Any other response shows its raw body in a
		// toast, while transport failures only log.
		new HttpsHelpers(getBaseContext()).HttpsRequestPost("https://api.shop.example:8091/api/Member/AddFavor",mRequestParams, new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
								}
									@Override
									public void onFailure(HttpException exception,String fail) {
										Log.e("DetailView", "收藏文章:"+ exception.getMessage());
									}

									@Override
									public void onSuccess(ResponseInfo<String> rif) {
										int statusCode = rif.statusCode;
										String result = rif.result.toString();
										Log.d("DetailView", "收藏文章" + statusCode+ result);
										if (statusCode == 200) {
											if (result.equals("\"succeed\"")) {
												Log.d("DetailView", "收藏文章成功");
												tv_collect.setText("已收藏");
												Toast.makeText(getBaseContext(), "收藏文章成功",Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(getBaseContext(), rif.result,Toast.LENGTH_SHORT).show();
											}
										}else{
											Toast.makeText(getBaseContext(), rif.result,Toast.LENGTH_SHORT).show();
										}
									}
								});
	}
	
	/**
	 * Computes the opposite favorite label ("收藏" becomes "已收藏", any other text becomes "收藏") and
	 * posts it as message 4, so the TextView is set on the main thread.
	 */
	Runnable ConversionCollect = new Runnable() {

		@Override
		public void run() {
			synchronized (this) {
				String str = tv_collect.getText().toString();
				String target;
				if (str.equals("收藏")) {
					target = "已收藏";
				} else {
					target = "收藏";
				}
				Message msg = new Message();
				msg.what = 4;
				msg.obj = target;
				myHandler.sendMessage(msg);
			}
		}
	};

	boolean checkApkExist(Context context) {
		boolean result = false;
		String packageName = "com.tencent.mm";
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// leaves result false.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// Recycling comes after compress has written every byte to the stream, so the returned
		// array is unaffected.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void wechatShare(int flag) {
		try {
			String sourceUrl = URL + id;
			Log.d("DetailViewActivity", "分享朋友圈sss...." + sourceUrl);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = sourceUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// ci is set only after an article has loaded; any exception while building or sending
			// the request is caught below and printed, and the share then does nothing.
			msg.title = ci.getTitle();

			Log.d("tag", "分享图片路径:"+imgUrl);
			// 头图没有加载成功时不带缩略图分享；显示中的头图不回收
			if (matrixBitmap != null) {
				// createScaledBitmap returns the source itself when it is already 150x150, which
				// is why recycling is requested only when a separate copy was made.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(matrixBitmap, 150, 150, true);
				msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != matrixBitmap);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "img";
			req.message = msg;
			// WXSceneTimeline posts to the user's Moments feed rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Runnable getContentInfo = new Runnable() {
		@Override
		public void run() {

			synchronized (this) {
				// Runs off the main thread; a null result leaves the page without content, and
				// nothing is cached or posted.
				ci = RequestWebApi.getInstance().GetContentById(id);

				if (ci != null) {
					Log.d("DetailViewActivity", "分享实体" + ci);
					aCache.put(String.valueOf(id) + "ContentInfo", ci);
					//设置活动的内容
					Message msg = new Message();
					msg.what = 2;
					msg.obj = ci;
					myHandler.sendMessage(msg);
				}

			}

		}
	};
	//获得评论
	Runnable getCommentData = new Runnable() {
		@Override
		public void run() {
			// Locking on this Runnable makes overlapping runs, such as a reload from
			// onActivityResult while the first load is still running, execute one after the other.
			synchronized (this) {
				// Always requests page 1 with the stored login ticket; a null reply is logged as a
				// network error and the list stays as it was.
				String json = RequestWebApi.getInstance().GetCommentsById(id,sp.getLoginMessage("tk"), 1);
				if (json == null) {
					Log.e("DetailViewActivity", "网络错误....");
				} else {
					Gson gson = new Gson();
					List<UserComment> list = gson.fromJson(json,
							new TypeToken<List<UserComment>>() {
							}.getType());
					// The adapter's data is replaced on the worker thread, and message 3 then
					// makes the main thread notify the ListView.
					ca.setData(list);
					Message msg = new Message();
					msg.what = 3;
					myHandler.sendMessage(msg);
				}
			}
		}
	};

	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:
				// SINGLE_COLUMN together with overview mode fit the article HTML to the screen
				// width.
				wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
				wv.getSettings().setLoadWithOverviewMode(true);
				
				ci = (ContentInfo) msg.obj;

				tv_detail_title.setText(ci.getTitle());
				try {
					// Every img tag gets style width:100% so images scale to the WebView width; a
					// parse or load error is printed and the title stays set.
					Document doc = Jsoup.parse(Utility.htmlEscape(ci.getContent()));
					Elements ele_Img = doc.getElementsByTag("img");
					
					if(ele_Img.size() != 0){
						for (Element element : ele_Img) {
							element.attr("style", "width:100%");
						}
					}
					String newHtmlContent = doc.toString();
					wv.loadData(newHtmlContent, "text/html;charset=utf-8",null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The share button becomes visible only once an article has been rendered here.
				weixin_share.setVisibility(View.VISIBLE);
				break;
			case 3:
				ca.notifyDataSetChanged();
				Utility.setListViewHeight(comments);
				break;
			case 4:
				String str = (String) msg.obj;
				tv_collect.setText(str);
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 0 starts a fresh comment load, and any other result code shows a failure
		// toast; requestCode is not checked.
		if (resultCode == 0) {
			new Thread(getCommentData).start();
		} else {
			Toast.makeText(this, "评论失败!", Toast.LENGTH_SHORT).show();
		}
	}

}
