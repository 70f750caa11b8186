/*
 * Holds one gallery picture's URL. It is Serializable so a NewsInfo holding it can be serialized.
 */
package com.dratevik.play.cache.entity;

import java.io.Serializable;

/**
 * 图集中的图片
 */
public class GalleryImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Url;

	public String getUrl() {
		return Url;
	}
}
