/*
 * Mutable app-wide statics: a shared IWXAPI slot, plus image paths built once at class load from
 * the external storage root.
 */
package com.dratevik.play.utils;

import android.os.Environment;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 全局常量
 */
public class Constants {

	public static IWXAPI wx_api;
	// 图片保存目录
	public static String saveDir = Environment.getExternalStorageDirectory().getPath() + "/play/images/";
	// 本地头像文件
	public static String AvatarPath = saveDir + "avatar.jpg";
}
