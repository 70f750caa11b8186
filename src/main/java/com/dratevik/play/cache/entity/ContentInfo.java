/*
 * Serializable article body holding a title and HTML content. Gson fills the capitalized private
 * fields by name.
 */
package com.dratevik.play.cache.entity;

import java.io.Serializable;

/**
 * 文章内容实体类
 */
public class ContentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Title; // 标题
	private String Content; // 内容html

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}
}
