package com.android.app.manager.xmpp;

import java.lang.reflect.Field;

public class XMPPUtil {

	public static void print(String s) {
		String name = Thread.currentThread().getName();
		System.out.println("xmpp=== > " + name + "  " + s);
	}

	public static void printTrace() {
		Thread th = Thread.currentThread();
		StackTraceElement[] sts = th.getStackTrace();
		System.out.println("xmpp=== > " + "Call StackTrace: ");
		for (int i = 0; i < sts.length; i++) {
			System.out.println("xmpp=== > " + sts[i]);
		}
	}

	public static void printTrace(Throwable e) {
		String name = Thread.currentThread().getName();
		if (e != null) {
			StackTraceElement[] sts = e.getStackTrace();
			System.out.println("xmpp=== > " + name + "  " + "Exception StackTrace: " + e.getMessage());
			for (int i = 0; i < sts.length; i++) {
				System.out.println("xmpp=== > " + name + "  " + sts[i]);
			}
		} else {
			System.out.println("xmpp=== > " + name + "  " + "Exception:" + e);
		}
	}

	public static void invokePrintField(Object o, String fieldToAccess) {
		if (o == null || fieldToAccess == null) {
			return;
		}
		for (Class<?> superClass = o.getClass();superClass != null && superClass != Object.class;superClass = superClass.getSuperclass()) {
			try {
				Field field = superClass.getDeclaredField(fieldToAccess);
				boolean wasAccessible = field.isAccessible();
				field.setAccessible(true);
				Object object = field.get(o);
				field.setAccessible(wasAccessible);
				System.out.println("xmpp=== > " + "class: " + superClass.getName() + " " + fieldToAccess + " : " + object);
			} catch (Exception e) {
			}
		}
	}
}
