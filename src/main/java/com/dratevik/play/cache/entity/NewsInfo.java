/*
 * Read-only article record with private fields and getters only, so its values can arrive only
 * through reflection or deserialization. Its gallery elements are Serializable as well, so a whole
 * record can be written out with Java serialization.
 */
package com.dratevik.play.cache.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章实体类
 */
public class NewsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Id;
	private String Title; // 标题
	private String Summary; // 摘要
	private String Date; // 日期 yyyy-M-d
	private String Thumbnail; // 缩略图
	private List<GalleryImage> Gallery; // 图集
	private String SourceUrl; // 原文地址

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getSummary() {
		return Summary;
	}

	public String getDate() {
		return Date;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public List<GalleryImage> getGallery() {
		return Gallery;
	}

	public String getSourceUrl() {
		return SourceUrl;
	}
}
