package com.dratevik.play.asynctask;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 请求助手
 */
public class HttpsHelpers {
	
	/**
	 * Static, so every HttpsHelpers instance shares the one client from XutilsHttpClient.
	 */
	private static HttpUtils httpUtil = null;

	/**
	 * 初始化获取了唯一请求对象
	 * @param context 当前应用的上下文对象
	 */
	public HttpsHelpers(Context context) {
		// Each constructor call reassigns the shared field, but getInstance returns the same
		// client after the first call.
		this.httpUtil = XutilsHttpClient.getInstance(context);
	}

	/**
	 * 请求
	 * @param mUrl 请求的地址
	 * @param mRequestParams 请求的参数
	 * @param mRequestCallBack 请求结果回调
	 * @return 请求句柄
	 */
	public HttpHandler HttpsRequestPost(String mUrl, RequestParams mRequestParams, RequestCallBack<String> mRequestCallBack) {
		// The result arrives later through the callback; the returned handle belongs to this POST
		// only.
		return this.httpUtil.send(HttpRequest.HttpMethod.POST, mUrl, mRequestParams, mRequestCallBack);
	}
	
	/**
	 * 请求
	 * @param mUrl 请求的地址
	 * @param mRequestParams 请求的参数
	 * @param mRequestCallBack 请求结果回调
	 * @return 共享的 HttpUtils 请求对象
	 */
	public HttpUtils HttpsRequestGet(String mUrl, RequestParams mRequestParams, RequestCallBack<String> mRequestCallBack){
		// Unlike the POST variant, this returns the shared client rather than a per-request
		// handle.
		this.httpUtil.send(HttpRequest.HttpMethod.GET, mUrl, mRequestParams, mRequestCallBack);
		return this.httpUtil;
	}

}
