package com.android.app.manager.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面角标: shows the unread count on the launcher icon. MIUI reads it from the notification
 * being posted; the other launchers that show badges (Samsung, LG ...) take the
 * BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtil {

	public static void sendBadgeNotification(Notification notification, int notifyId, Context context,
			int thisNotifyCount, int count) {
		if (count < 0) {
			count = 0;
		}
		if (notification != null && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			setXiaomiBadge(notification, notifyId, context, thisNotifyCount);
		} else {
			sendBadgeBroadcast(context, count);
		}
	}

	private static void setXiaomiBadge(Notification notification, int notifyId, Context context, int thisNotifyCount) {
		try {
			Field field = notification.getClass().getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
			method.invoke(extraNotification, thisNotifyCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, notification);
	}

	private static void sendBadgeBroadcast(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
