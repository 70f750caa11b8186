/*
 * Blocking HTTP client for the article server, shared through a lazily created singleton. Every
 * GET goes through get, which returns the UTF-8 body only for status 200 and returns null for any
 * other status or an IOException. Callers either return that JSON as is or parse it with Gson, and
 * GetDataByKey turns null into an empty list. Query and form values pass through encode, which
 * sends null as an empty string. Connect and read each time out after 15 seconds.
 */
package com.dratevik.play.soap;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratevik.play.asynctask.Urls;
import com.dratevik.play.cache.entity.ContentInfo;
import com.dratevik.play.cache.entity.SearchInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步请求web api，在子线程中调用；请求失败时返回null
 */
public class RequestWebApi {

	private static RequestWebApi mInstance;

	public static synchronized RequestWebApi getInstance() {
		if (mInstance == null) {
			mInstance = new RequestWebApi();
		}
		return mInstance;
	}

	/**
	 * 某天及之前的文章列表（最新的在前，最多count篇），返回json
	 */
	public String GetDataByDate(int year, int month, int day, int count) {
		return get(Urls.GETBYDATE_URL + "?year=" + year + "&month=" + month + "&day=" + day + "&count=" + count);
	}

	/**
	 * 文章内容
	 */
	public ContentInfo GetContentById(int id) {
		String json = get(Urls.GETCONTENT_URL + "?id=" + id);
		// Gson builds the ContentInfo by matching JSON keys to its field names.
		return json == null ? null : new Gson().fromJson(json, ContentInfo.class);
	}

	/**
	 * 文章的评论列表，返回json
	 */
	public String GetCommentsById(int id, String ticket, int page) {
		// Only the ticket is URL-encoded; id and page are ints and need no escaping.
		return get(Urls.COMMENTSGET_URL + "?id=" + id + "&ticket=" + encode(ticket) + "&page=" + page);
	}

	/**
	 * 提交评论，返回http状态码，请求失败返回0
	 */
	public int EditComment(int id, String ticket, String content) {
		try {
			// The body is a UTF-8 form string. getResponseCode sends it and waits for the reply.
			// Any status comes back unchanged, so a 500 reply returns 500, and 0 means only that
			// the connection or write failed.
			HttpURLConnection conn = open(Urls.COMMENTS_URL);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("RecommendId=" + id + "&Ticket=" + encode(ticket) + "&Content=" + encode(content))
					.getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode();
		} catch (IOException e) {
			Log.e("RequestWebApi", "EditComment:" + e.getMessage());
			return 0;
		}
	}

	/**
	 * 按关键字搜索文章
	 */
	public List<SearchInfo> GetDataByKey(String key) {
		String json = get(Urls.SEARCH_URL + "?key=" + encode(key));
		// The anonymous TypeToken subclass carries List<SearchInfo> to Gson, which cannot recover
		// the element type from List.class alone.
		List<SearchInfo> list = json == null ? null
				: new Gson().<List<SearchInfo>>fromJson(json, new TypeToken<List<SearchInfo>>() {
				}.getType());
		// A failed request, or a body that Gson reads as null, becomes an empty list, so this
		// method never returns null.
		return list == null ? new ArrayList<SearchInfo>() : list;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private String get(String url) {
		try {
			HttpURLConnection conn = open(url);
			// getResponseCode fires the request. Any status other than 200, even another 2xx such
			// as 204, is logged and gives null.
			if (conn.getResponseCode() != 200) {
				Log.e("RequestWebApi", url + " 返回" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream. With this 8192-byte buffer it returns 0
			// only in that case, so the loop collects the whole body.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The bytes are decoded once, after all of them are collected, so a multi-byte UTF-8
			// character split across two reads stays intact.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("RequestWebApi", url + ":" + e.getMessage());
			return null;
		}
	}

	private static String encode(String value) {
		try {
			// A null value becomes "" so it is sent as "ticket=" rather than "ticket=null".
			// URLEncoder's form rules also turn spaces into "+".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
