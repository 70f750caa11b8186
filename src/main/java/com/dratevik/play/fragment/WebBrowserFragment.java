/*
 * Shows the page named by the "url" argument in a WebView with JavaScript off, fitted with a wide
 * viewport and a small initial scale. A progress dialog opens in onCreate and is dismissed when
 * the page finishes loading. Link taps inside the page are swallowed rather than followed.
 */
package com.dratevik.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratevik.play.R;
import com.dratevik.play.utils.ProgressDialog;

public class WebBrowserFragment  extends  Fragment{
	private WebView webView;
	private String currentUrl;
	private ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog opens before the view exists and stays until onPageFinished runs.
		pd = ProgressDialog.show(getActivity(),"加载中...");
		pd.show();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webbrowserview, container,false);
		webView = (WebView) view.findViewById(R.id.mywebview);
		
		
		webView.getSettings().setJavaScriptEnabled(false);
		//如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebViewClient(new MyWebViewClient());

		//调整图片至适合webview的大小
		webView.setInitialScale(30);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		// The arguments must contain a "url" entry; its string form is loaded.
		currentUrl = getArguments().get("url").toString();
		if(currentUrl!=null){
			webView.loadUrl(currentUrl);
		}
		
		return view;
	}

	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//拦截页面内的链接跳转
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pd.dismiss();
		}
		
	}
 }
