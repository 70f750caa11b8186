/*
 * Static helpers for fragments, URLs, bitmaps, HTML entities and list sizing. It also holds public
 * static fields, such as the screen size, that other code sets and these helpers read.
 */
package com.dratevik.play.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具类
 */
public class Utility {

	public static String AppPath;
	/**
	 * imageResize reads this value; until it is set above zero, images are returned unscaled.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int avatarW;
	public static int avatarH;
	public static boolean IsNetWork;

	/**
	 * Matches each run of characters outside ASCII, so a whole word is encoded in one step.
	 */
	private static final Pattern NON_ASCII = Pattern.compile("[^\\x00-\\x7F]+");

	/**
	 * 用fragment替换容器中的内容
	 */
	public static void setFragment(FragmentManager fm, int containerId, Fragment f) {
		// The transaction is not added to the back stack, so Back does not undo the swap. commit
		// also only schedules the change; it does not apply it at once.
		fm.beginTransaction().replace(containerId, f).commit();
	}

	/**
	 * 把url中的中文等非ASCII字符按UTF-8编码
	 */
	public static String urlAnalysis(String url) throws UnsupportedEncodingException {
		Matcher m = NON_ASCII.matcher(url);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Each non-ASCII run is replaced by its percent-encoded UTF-8 bytes, so "a中b" becomes
			// "a%E4%B8%ADb". ASCII characters, including spaces, "?", "&" and "=", are left alone.
			m.appendReplacement(sb, URLEncoder.encode(m.group(), "UTF-8"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 按屏幕宽度等比缩放图片
	 */
	public static Bitmap imageResize(Bitmap bm) {
		if (screenWidth <= 0) {
			return bm;
		}
		// Integer maths keeps the aspect ratio: a 400x300 bitmap on a 1080-wide screen becomes
		// 1080x810. Math.max keeps very flat images at least 1 pixel tall.
		int height = Math.max(1, bm.getHeight() * screenWidth / bm.getWidth());
		return Bitmap.createScaledBitmap(bm, screenWidth, height, true);
	}

	/**
	 * 还原服务器转义过的html
	 */
	public static String htmlEscape(String html) {
		// "&amp;" is replaced last, so an escaped entity such as "&amp;lt;" becomes the text
		// "&lt;" rather than "<".
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * 按所有item的高度设置ListView的高度，使其在ScrollView中完整显示
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs for both sides, so each row reports its
			// natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: three 50-pixel rows with a 2-pixel divider give 150 +
		// 2*2 = 154. An empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// The rounded mask is drawn first. SRC_IN then keeps the source bitmap's pixels only where
		// the mask is opaque, which clips the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 从文件路径读取图片，没有则返回null
	 */
	public static Bitmap bitmapFromPath(String path) {
		// A null path, a missing file or a directory returns null before decoding. decodeFile
		// itself can still return null for an unreadable image.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * n位随机数字
	 */
	public static String randomNumber(int n) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each digit is drawn from 0–9 on its own, so leading zeros can occur, which is why a
			// string is returned. An n of zero or less gives an empty string.
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
