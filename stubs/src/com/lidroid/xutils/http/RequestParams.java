/*
 * Stand-in for xUtils 2's RequestParams: form pairs for the body, a file part (then the body is
 * sent as multipart/form-data) and query-string pairs. A pair whose value is null is left out.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private String fileName, fileFieldName;
	private InputStream fileStream;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> pairs) {
		bodyParams.addAll(pairs);
	}

	/**
	 * Only one file part is kept, so a later call replaces an earlier one, and length is ignored.
	 * xUtils 2 keeps a file part for each name and passes the length on as the part's size.
	 */
	public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
		this.fileFieldName = name;
		this.fileStream = stream;
		this.fileName = fileName;
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	String getQueryString(String charset) throws UnsupportedEncodingException {
		return encode(queryParams, charset);
	}

	void writeBody(HttpURLConnection conn, String charset) throws IOException {
		conn.setDoOutput(true);
		if (fileStream == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(encode(bodyParams, charset).getBytes(charset));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (NameValuePair p : bodyParams) {
			if (p.getValue() != null) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes(charset));
			}
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileFieldName
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(charset));
		byte[] buf = new byte[8192];
		for (int n; (n = fileStream.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
	}

	private static String encode(List<NameValuePair> pairs, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (p.getValue() != null) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), charset))
						.append('=').append(URLEncoder.encode(p.getValue(), charset));
			}
		}
		return sb.toString();
	}
}
