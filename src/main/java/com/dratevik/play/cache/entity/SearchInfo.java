/*
 * Search-result variant of NewsInfo that exposes the title as the message and reports a fixed
 * 200-by-200 image size. It builds a thumbnail address from the first gallery image.
 */
package com.dratevik.play.cache.entity;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchInfo extends NewsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String albid = "";
	private int height;

	/**
	 * 获取图片的宽度
	 */
	public int getWidth() {
		return 200;
	}

	public String getAlbid() {
		return albid;
	}

	public String getMsg() {
		return super.getTitle();
	}

	/**
	 * 获取首张图片的缩略图地址（文件名追加 _292x0 后缀）
	 */
	public String getIsrc() {
		List<GalleryImage> imgs = super.getGallery();

		String imgUrl = "";

		if (imgs.size() > 0) {
			imgUrl = imgs.get(0).getUrl();
		}

		// Lookbehind matches the file name after "images/" up to the first dot. For example,
		// ".../images/abc.jpg" yields "abc", name becomes "abc_292x0", and replaceFirst returns
		// ".../images/abc_292x0.jpg". An empty gallery leaves imgUrl empty, so nothing matches and
		// "" comes back.
		Pattern pattern = Pattern.compile("(?<=images/)[^\\.]+");

		Matcher matcher = pattern.matcher(imgUrl);

		String name = "";
		while (matcher.find()) {
			name = matcher.group();

			name = name + "_292x0";
		}
		return matcher.replaceFirst(name);
	}

	/**
	 * 获取图片的高度
	 */
	public int getHeight() {
		return 200;
	}

}
