/*
 * Installs a process-wide crash handler that logs one chosen exception and its stack through
 * LoggerTool, then passes the original throwable to the handler that was installed before.
 */
package com.fensanix;

import android.app.Application;

import com.fensanix.tool.LoggerTool;

public class TwApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// app isCrashing handler for log; the handler it replaces then ends the app as before
		final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				// 获取到异常
				Throwable ce = e.getCause();
				// 有原因时取原因的原因，否则用当前异常
				if (ce != null) {
					ce = ce.getCause();
				} else {
					ce = e;
				}
				// 还是null，再次获取
				if (ce == null) {
					ce = e.getCause();
				}
				// 获取异常的名称
				String exceptionClassName = ce.getClass().toString();
				// 获取详细信息
				String detailMsg = ce.getMessage();
				// By here ce is never null: cause of the cause, else the cause, else e itself. So
				// e→A→B logs B, e→A logs A, and a lone e logs e.
				String msgInfo = exceptionClassName + "\n" + detailMsg;
				StackTraceElement[] stacks = ce.getStackTrace();
				// Slot 0 holds the class name and message; each stack frame follows in its own
				// entry.
				String[] messages = new String[stacks.length + 1];
				messages[0] = msgInfo;
				for (int i = 0; i < stacks.length; i++) {
					messages[i + 1] = stacks[i].toString();
				}
				LoggerTool.WriteLine(messages);
				if (systemHandler != null)
					systemHandler.uncaughtException(thread, e);
			}
		});
	}
}
