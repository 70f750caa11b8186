/*
 * A single static, unsynchronized HashMap handed out as is; callers add, look up and remove
 * entries on it directly.
 */
package com.dratevik.play.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面名称到其Handler的映射，供其他页面发消息更新界面
 */
public class MyHandlerMap {

	private static final Map<String, Handler> handlerMap = new HashMap<String, Handler>();

	public static Map<String, Handler> getHandlerMap() {
		return handlerMap;
	}
}
