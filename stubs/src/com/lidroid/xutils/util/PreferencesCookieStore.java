/*
 * Stand-in for xUtils 2's PreferencesCookieStore: a cookie store kept in the app's preferences.
 * The app only clears it; the stand-in server sets no cookies, so nothing else is kept.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesCookieStore {

	private final SharedPreferences cookiePrefs;

	public PreferencesCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
	}

	public void clear() {
		cookiePrefs.edit().clear().commit();
	}
}
