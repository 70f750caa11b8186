/*
 * Stand-in for xUtils 2's HttpHandler: one request, run with java.net.HttpURLConnection on the
 * thread that HttpUtils.send starts; its answer goes to the callback on the main thread.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final int connectTimeout, readTimeout, retryCount;
	private final String charset;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack, int connectTimeout, int readTimeout, int retryCount, String charset) {
		this.method = method;
		this.url = url;
		this.params = params == null ? new RequestParams() : params;
		this.callBack = callBack;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.retryCount = retryCount;
		this.charset = charset;
	}

	@Override
	public void run() {
		ResponseInfo<T> info = null;
		IOException error = null;
		for (int i = 0; i <= retryCount && info == null; i++) {
			try {
				info = request();
			} catch (IOException e) {
				error = e;
			}
		}
		final ResponseInfo<T> answer = info;
		final IOException failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Any answer ends in onSuccess here, 4xx and 5xx statuses included, with the error
				// stream's text as the result. xUtils 2 reports a status of 300 or more (redirects
				// aside) to onFailure as an HttpException.
				if (answer != null) {
					callBack.onSuccess(answer);
				} else {
					callBack.onFailure(new HttpException(failure), String.valueOf(failure));
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private ResponseInfo<T> request() throws IOException {
		String query = params.getQueryString(charset);
		String target = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				params.writeBody(conn, charset);
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				body = in.readAllBytes();
				in.close();
			}
			return new ResponseInfo<T>(status, (T) new String(body, charset));
		} finally {
			conn.disconnect();
		}
	}
}
