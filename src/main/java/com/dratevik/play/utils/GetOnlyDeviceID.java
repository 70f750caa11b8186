/*
 * Returns ANDROID_ID when it is non-empty. Otherwise it returns a random UUID kept in the "device"
 * preferences, created on first need so that later calls return the same value.
 */
package com.dratevik.play.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
 */
public class GetOnlyDeviceID {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.equals("")) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}
}
