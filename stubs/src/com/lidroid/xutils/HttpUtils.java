/*
 * Stand-in for xUtils 2's HttpUtils (the library is not served by any registry reached here).
 * Only the calls this app makes: the configuration of XutilsHttpClient and send(), which runs the
 * request on a worker thread (see HttpHandler) and answers on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class HttpUtils {

	private int soTimeout = 15000;
	private int connectTimeout = 15000;
	private int retryCount = 0;
	private String charset = "UTF-8";
	private PreferencesCookieStore cookieStore;

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	public void configTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configRequestRetryCount(int count) {
		retryCount = count;
	}

	public void configResponseTextCharset(String charsetName) {
		charset = charsetName;
	}

	/**
	 * The store is kept but applied to no request here, unlike xUtils, which gives its HTTP client
	 * this store.
	 */
	public void configCookieStore(PreferencesCookieStore store) {
		cookieStore = store;
	}

	/**
	 * Calls callBack.onStart() at once, then onSuccess for any HTTP answer or onFailure when none
	 * came after the configured retries, both on the main thread.
	 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, connectTimeout,
				soTimeout, retryCount, charset);
		callBack.onStart();
		new Thread(handler).start();
		return handler;
	}
}
