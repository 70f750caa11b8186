/*
 * Holds one static instance as the process-wide crash hook. init stores a Context and installs
 * this handler as the default, remembering the handler it replaces. On a crash, the stack trace is
 * logged, appended to crash.log in the Context's files directory, and then passed on to the
 * remembered handler.
 */
package com.dratevik.play.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：记录崩溃日志（并写入应用files目录下的crash.log），再交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final ExceptionHandler INSTANCE = new ExceptionHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// Without this check, a second init would record this handler as its own predecessor, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e("ExceptionHandler", "程序异常 " + thread.getName() + "\n" + trace);
		try {
			// The file is opened in append mode, so each crash adds to the earlier traces. A
			// failed write is only logged, so the previous handler still runs.
			FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true);
			writer.write(trace.toString());
			writer.close();
		} catch (IOException e) {
			Log.e("ExceptionHandler", "写入崩溃日志失败", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
