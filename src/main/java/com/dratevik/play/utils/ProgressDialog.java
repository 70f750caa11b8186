/*
 * Wraps the platform progress dialog. The static factory only sets the message, leaving the title
 * unset and display to the caller's show().
 */
package com.dratevik.play.utils;

import android.content.Context;

/**
 * 进度对话框，show(context, message)返回尚未显示的对话框
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog show(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
