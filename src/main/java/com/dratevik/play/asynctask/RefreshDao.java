/*
 * A single-method callback, the same shape as MainPageDao, that receives a list of NewsInfo to
 * display.
 */
package com.dratevik.play.asynctask;

import com.dratevik.play.cache.entity.NewsInfo;

import java.util.List;

public interface RefreshDao {
	
	/**
	 * 刷新新闻列表
	 * @param result List<NewsInfo>
	 */
	public void refreshPage(List<NewsInfo> result);

}
