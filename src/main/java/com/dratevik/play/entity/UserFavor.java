/*
 * Read-only favourite-article row with getters only. Its values can arrive only through reflection
 * or deserialization.
 */
package com.dratevik.play.entity;

/**
 * 用户收藏
 */
public class UserFavor {

	private int Id; // 收藏文章主键
	private String Title; // 文章标题
	private String Date; // 时间
	private String Thumbnail; // 缩略图

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getDate() {
		return Date;
	}

	public String getThumbnail() {
		return Thumbnail;
	}
}
