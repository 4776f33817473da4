package com.android.app.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.jalravel.umsapp.aphone.appid113.R;

/**
 * 下载进度通知: an ongoing notification with a custom layout (icon ivNotification, progress bar
 * pbNotification, 0 to 100) whose bar is moved by changeProgressStatus.
 */
public class MyNotification {

	private static final String CHANNEL_ID = "download";

	private Context mContext;
	private PendingIntent mContentIntent;
	private int mNotificationId;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private int mIconRes;
	private int mLayoutRes;
	private int mProgress;

	public MyNotification(Context context, PendingIntent contentIntent, int notificationId) {
		mContext = context;
		mContentIntent = contentIntent;
		mNotificationId = notificationId;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showCustomizeNotification(int iconRes, String title, int layoutRes) {
		mIconRes = iconRes;
		mLayoutRes = layoutRes;
		mProgress = 0;

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		mNotification = builder.setSmallIcon(iconRes)
				.setTicker(title)
				.setContentTitle(title)
				.setContent(contentView())
				.setContentIntent(mContentIntent)
				.setOngoing(true)
				.build();
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/**
	 * Progress in percent; the notification is posted again only when the percent changes.
	 */
	public void changeProgressStatus(int progress) {
		progress = Math.min(progress, 100);
		if (mNotification == null || progress == mProgress) {
			return;
		}
		mProgress = progress;
		mNotification.contentView = contentView();
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	private RemoteViews contentView() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(), mLayoutRes);
		views.setImageViewResource(R.id.ivNotification, mIconRes);
		views.setProgressBar(R.id.pbNotification, 100, mProgress, false);
		return views;
	}

	public void removeNotification() {
		mNotificationManager.cancel(mNotificationId);
	}
}
