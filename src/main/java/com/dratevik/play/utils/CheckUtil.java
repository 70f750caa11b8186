package com.dratevik.play.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class CheckUtil {

	/**
	 * At least one dot is required after "@", so "user@localhost" is rejected.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
