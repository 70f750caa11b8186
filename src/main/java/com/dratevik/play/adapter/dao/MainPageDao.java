/*
 * Callback contract through which a freshly loaded list of NewsInfo items is handed over.
 */
package com.dratevik.play.adapter.dao;

import com.dratevik.play.cache.entity.NewsInfo;

import java.util.List;

public interface MainPageDao {
	
	/**
	 * 刷新新闻列表
	 * @param result List<NewsInfo>
	 */
	public void refreshPage(List<NewsInfo> result);
}
