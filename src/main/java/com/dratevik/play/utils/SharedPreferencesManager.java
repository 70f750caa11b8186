/*
 * Wraps the private "play" preferences file. getInstance builds a new wrapper each time, but all
 * of them read and write the same file. Flags and strings live under fixed or caller-given keys. A
 * MemberInfo is flattened field by field: memberFields collects its instance fields once at class
 * load, and savePersonData and getPersonData walk that same list to write and rebuild a member.
 * Every write uses commit, so it reaches disk before the call returns.
 */
package com.dratevik.play.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratevik.play.cache.entity.MemberInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态、登录信息和会员信息都保存在同一个sp文件中，会员信息按MemberInfo的字段名逐个保存
 */
public class SharedPreferencesManager {

	// MemberInfo的字段，会员信息按字段名逐个保存
	private static final List<Field> MEMBER_FIELDS = memberFields();
	private final SharedPreferences sp;

	public SharedPreferencesManager(Context context) {
		sp = context.getSharedPreferences("play", Context.MODE_PRIVATE);
	}

	public static SharedPreferencesManager getInstance(Context context) {
		return new SharedPreferencesManager(context);
	}

	public void saveLoginstate(boolean state) {
		sp.edit().putBoolean("Loginstate", state).commit();
	}

	public boolean getLoginstate() {
		return sp.getBoolean("Loginstate", false);
	}

	// 是否自动登录
	public void saveLoginioc(boolean ioc) {
		sp.edit().putBoolean("Loginioc", ioc).commit();
	}

	public boolean getLoginioc() {
		return sp.getBoolean("Loginioc", false);
	}

	// 是否保存过自动登录的选择
	public boolean getisLoginioc() {
		// contains tells a setting never saved apart from one saved as false, which getLoginioc
		// cannot do, since both read as false.
		return sp.contains("Loginioc");
	}

	public void saveLoginState(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getLoginMessage(String key) {
		// A missing key reads as an empty string.
		return sp.getString(key, "");
	}

	public void savePersonData(String field, int value) {
		sp.edit().putInt(field, value).commit();
	}

	public void savePersonData(MemberInfo member) {
		SharedPreferences.Editor editor = sp.edit();
		try {
			for (Field f : MEMBER_FIELDS) {
				// MemberInfo fields must be int or String: int fields go through putInt, and every
				// other field is cast to String.
				if (f.getType() == int.class) {
					editor.putInt(f.getName(), f.getInt(member));
				} else {
					editor.putString(f.getName(), (String) f.get(member));
				}
			}
		} catch (IllegalAccessException e) {
			// memberFields already made each field accessible, so this is rethrown as an unchecked
			// error rather than handled.
			throw new IllegalStateException(e);
		}
		editor.commit();
	}

	public MemberInfo getPersonData() {
		MemberInfo member = new MemberInfo();
		try {
			for (Field f : MEMBER_FIELDS) {
				if (f.getType() == int.class) {
					// Missing keys restore as 0 for ints and null for strings, so reading before
					// any save gives a member with only default values.
					f.setInt(member, sp.getInt(f.getName(), 0));
				} else {
					f.set(member, sp.getString(f.getName(), null));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return member;
	}

	private static List<Field> memberFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : MemberInfo.class.getDeclaredFields()) {
			// Static and synthetic fields are skipped, leaving per-instance data. setAccessible
			// lets the private fields be read and written.
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
