/*
 * Parses push payloads, routes each to chat, reminder or reminder-cancel handling, and turns it
 * into a status-bar notification or an in-app broadcast. Raw JSON strings enter through addMessage
 * and wait in a list. A single delayed handler message drains that list in one batch and sends
 * each string through dealWithMessage, which dispatches on the payload's type field. Whether a
 * chat push shows a notification or only refreshes a screen depends on three things: the app being
 * in the foreground with the screen on, and the running-fragment and running-room state that UI
 * code sets through the setters. Every notification uses id 100, so each new one replaces the
 * previous one.
 */
package com.android.app.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.manager.badger.BadgeUtil;
import com.android.app.ui.activity.HomeActivity;
import com.android.custom.MainApp;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 推送消息管理
 */
public class MessageManager {
	/**
	 * Lazily created single instance; it keeps the context from the first getInstance call.
	 */
	private static MessageManager instance;
	/**
	 * Looked up by reflection in the constructor; it stays null if PowerManager has no isScreenOn
	 * method, and then isScreenOn reports false.
	 */
	private static Method mReflectScreenState;
    /**
     * Count shown on the launcher badge; it goes up once per chat notification, and nothing in
     * this class lowers it.
     */
    private int unReadCount;
	
	public static final String HOMEACTIVITY = "com.android.app.ui.activity.HomeActivity";
	public static final String SINGLECHATACTION = "com.android.app.ui.activity.SingleChatActivity";
	public static final String GROUPCHATACTION = "com.android.app.ui.activity.GroupChatActivity";
	public static final String SERVICELISTACTION = "com.android.app.ui.activity.ServiceListActivity";
	public static final String WEIXINMESSAGEACTION = "com.android.app.ui.activity.NewsMessageActivity";
	public static final String HOMEACTION = "com.fragment.homeMessageService";
	public static final String ALERTSERVICEACTION = "com.service.AlertService";
	public static final String REMINDTACTION = "com.android.ui.fragment.RemindFragment";
    public static final String ALERTFRAGMENTACTION = "com.android.app.ui.fragment.RemindFragment";
    public static final String NOTICEACTION = "com.android.app.ui.fragment.NoticeFragment";
    public static final String REMINDCANCLE = "com.service.AlertService.cancle";
	
	public static final String CHATROOMACTION = "com.android.app.ui.activity.ChatRoomActivity";
	
	/**
	 * Replaced on every chat push because the database instance changes when the company or user
	 * switches.
	 */
	private MyDataBase mDataBase;
	private GlobalDB mygloGlobalDB;
	private Context mContext;
	private PowerManager manager;
	
	private final int TYPE_MSG = 1;
	
	/**
	 * Raw JSON pushes waiting for the next batch run of sendMessageHandler.
	 */
	private ArrayList<String> msgList;
	
	/**
	 * Set from UI code. Together with runningRoomId it decides whether a foreground chat push
	 * notifies or only refreshes a screen.
	 */
	private boolean msgFragmentRunning = false;// msgFragment是否在运行
	private boolean rmdFragmentRunning = false;
	private String runningRoomId = "";

	/**
	 * 消息分类
	 */
	public enum MsgCategory {
		/** 单聊 */
		CHAT("1"),
		/** 群聊 */
		GROUPCHAT("2"),
		/** 服务助手 */
		SERVICE("3"),
		/** 微信 */
		WEIXIN("4");

		private final String value;

		MsgCategory(String category) {
			this.value = category;
		}

		public String getValue() {
			return this.value;
		}
	}

	private MessageManager(Context context) {
		mContext = context;
		mDataBase = MyDataBase.getInstance(mContext);
		mygloGlobalDB = GlobalDB.getInstance(mContext);
		// Uses the application context so the screen-state check does not depend on the caller's
		// context.
		manager = (PowerManager) MainApp.getApp().getSystemService(Context.POWER_SERVICE);
		try {
			mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException nsme) {
		}

		msgList = new ArrayList<String>();
	}

	/**
	 * The Handler is created with no Looper argument, so it binds to the Looper of the thread that
	 * constructs the manager, and batches run on that thread.
	 */
	private Handler sendMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TYPE_MSG) {
				if (msgList.size() == 0)
					return;
				// Works on a snapshot so that dealWithMessage can run without iterating the live
				// list. removeAll then drops exactly the strings in the snapshot, duplicates
				// included.
				ArrayList<String> waitDeal = (ArrayList<String>) msgList
						.clone();
				msgList.removeAll(waitDeal);
				for (String message : waitDeal) {
					dealWithMessage(message);
				}
			}
		};
	};

	/**
	 * Contexts passed on later calls are ignored once the instance exists.
	 */
	public static MessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new MessageManager(context);
		}
		return instance;
	}

	/**
	 * Every push is queued rather than handled at once; resumeResolveMsg makes sure a batch run is
	 * pending.
	 */
	public void addMessage(String str) {
		msgList.add(str);

		resumeResolveMsg();
	}

	/**
	 * 一秒之后处理缓存的消息
	 */
	private void resumeResolveMsg() {
		// Only one delayed message is kept pending, so pushes arriving at 0, 300 and 800 ms are
		// all handled together in the run at about 1000 ms.
		if (msgList.size() > 0 && (!sendMessageHandler.hasMessages(TYPE_MSG))) {
			sendMessageHandler.sendEmptyMessageDelayed(TYPE_MSG, 1000);
		}
	}

	/**
	 * The JSON is parsed here only to read the type field. A payload that fails to parse, or has a
	 * type other than the three handled, is dropped silently.
	 */
	private void dealWithMessage(String str) {
		Map<String, Object> msgMap = null;
		try {
			msgMap = JSON.parseObject(str, Map.class);
		} catch (Exception e) {
			return;
		}
		// Each handler parses the string again because it receives the raw string, which it may
		// forward unchanged in a broadcast.
		String type = MapUtil.getString(msgMap, "type");

		if ("MESSAGE".equals(type)) {
			dealWithMsgMessage(str);
		} else if ("ALERT".equals(type)) {
			dealWithAltMessage(str);
		} else if ("ALERT_CANCEL".equals(type)) {
			dealWithAltCancleMessage(str);
		}
	}

	/**
	 * 处理消息类型的推送消息
	 */
	@SuppressWarnings("unchecked")
	private void dealWithMsgMessage(String str) {
		Map<String, Object> msgMap = null;
		try {
			msgMap = JSON.parseObject(str, Map.class);
		} catch (Exception e) {
			return;
		}

		// 切换公司或用户后库已更换, 取当前库
		mDataBase = MyDataBase.getInstance(mContext);
		// Read once per push. A false result sends the push down the notification path even when
		// the app is in the foreground.
		boolean isScrennOn = isScreenOn(manager);

		String roomId = MapUtil.getString(msgMap, "roomId");
		String msgCorp = MapUtil.getString(msgMap, "corpId");
		String userCorpId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "corpId");
		// 消息来自其他公司时保存消息并刷新首页
		if (!userCorpId.equals(msgCorp)) {
			// A push for another company is stored and the home screen refreshed. Processing still
			// continues, but addNotification later returns early for it because the company ids
			// differ.
			mygloGlobalDB.saveCorpsMessage(msgMap);
			sendHomeBordercast();
		}

		// 判断应用是否在前台
		if (isAppOnForeground() && isScrennOn) {
			// 判断是否在房间列表
			// 1.如果不是房间列表fragment,并且不在msgFragment房间,提醒
			// 2.如果是房间列表fragment或者msgFragment房间，更新消息
			if (!msgFragmentRunning && !runningRoomId.equals(roomId)) {
				// Reached only when the app is in the foreground with the screen on. A
				// notification is shown only if no message-list fragment is running and the push
				// is not for the open room. Rooms on the no-disturb list are skipped.
				List<String> noDistrubList = mDataBase.getNoDisturbList();
				if (noDistrubList.contains(roomId)) {
					return;
				}
				addNotification(msgMap);
			} else {// 在房间列表或当前房间内,通知界面刷新

				// The room type picks which visible screen gets a refresh broadcast; the home
				// activity takes priority when it is among the task tops. No branch sends anything
				// for "server".
				String roomType = MapUtil.getString(msgMap, "roomType");

				// 判断界面是否运行,运行发送广播
				if (isActivityRunning(HOMEACTIVITY)) {
					sendHomeBordercast();
				} else if ("single".equals(roomType)
						&& isActivityRunning(CHATROOMACTION)) {
					sendBroadcast(str, "SingleChatActivity");
				} else if ("group".equals(roomType)
						&& isActivityRunning(CHATROOMACTION)) {
					sendBroadcast(str, "GroupChatActivity");
				} else if ("server".equals(roomType)) {

				} else if ("business".equals(roomType)
						&& isActivityRunning(CHATROOMACTION)) {
					sendBroadcast(str, "NewsMessageActivity");
				}

			}
		} else {
			// Background or screen-off path: every push notifies unless its room is on the
			// no-disturb list.
			List<String> noDistrubList = mDataBase.getNoDisturbList();
			MyLog.d("YYY==noDistrubList:" +noDistrubList);
			MyLog.d("YYY==roomId:" + roomId);
			if (noDistrubList.contains(roomId)) {
				return;
			}
			addNotification(msgMap);
		}
	}

	/**
	 * 处理闹铃类型的推送消息
	 */
	@SuppressWarnings("unchecked")
	private void dealWithAltMessage(String str) {
		Map<String, Object> msgMap = null;
		try {
			msgMap = JSON.parseObject(str, Map.class);
		} catch (Exception e) {
			return;
		}
		// The alert service is always told first. The notification is shown only when the reminder
		// fragment is not running; otherwise that fragment gets a refresh broadcast instead.
		sendBroadcast(str, "AlertService");
		if (rmdFragmentRunning) {
			Intent intent = new Intent();
			intent.setAction(ALERTFRAGMENTACTION);
			mContext.sendBroadcast(intent);
		} else {
			String note = MapUtil.getString(msgMap, "note");
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			String tickerText = mContext.getResources().getString(
					R.string.notice_new_remind,
					mContext.getResources().getString(wd.android.framework.R.string.app_name));
			notification.icon = R.drawable.app_icon;
			notification.when = System.currentTimeMillis();
			notification.tickerText = tickerText;

			Intent notifyIntent = new Intent(mContext, HomeActivity.class);
			notifyIntent.setAction(REMINDTACTION);

			IntentUtil.setData(notifyIntent, msgMap);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// replaces its extras with this message's data.
			PendingIntent appIntent = PendingIntent.getActivity(mContext, 0,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.defaults = Notification.DEFAULT_SOUND; // 设置默认声音
			String title = mContext.getResources().getString(
					wd.android.framework.R.string.app_name);
			notification.setLatestEventInfo(mContext, title, note, // 根据msg设置
					appIntent);
			// Shares id 100 with chat notifications, so a reminder replaces any chat notification
			// currently shown.
			mNotificationManager.notify(100, notification);
		}
	}

	private void dealWithAltCancleMessage(String str) {
		Map<String, Object> msgMap = null;
		try {
			msgMap = JSON.parseObject(str, Map.class);
		} catch (Exception e) {
			return;
		}
		// Unlike dealWithAltMessage, the notification below is posted even when the reminder
		// fragment is running, after the refresh broadcast.
		sendBroadcast(str, "AlertCancle");
		if (rmdFragmentRunning) {
			Intent intent = new Intent();
			intent.setAction(ALERTFRAGMENTACTION);
			mContext.sendBroadcast(intent);
		}
		String note = MapUtil.getString(msgMap, "note");
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String tickerText = mContext.getResources().getString(
				R.string.notice_new_remind,
				mContext.getResources().getString(wd.android.framework.R.string.app_name));
		notification.icon = R.drawable.app_icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;

		Intent notifyIntent = new Intent(mContext, HomeActivity.class);
		notifyIntent.setAction(REMINDTACTION);

		IntentUtil.setData(notifyIntent, msgMap);
		PendingIntent appIntent = PendingIntent.getActivity(mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.defaults = Notification.DEFAULT_SOUND; // 设置默认声音
		String title = mContext.getResources().getString(
				wd.android.framework.R.string.app_name);
		notification.setLatestEventInfo(mContext, title, note, appIntent);
		mNotificationManager.notify(100, notification);
	}

	/**
	 * Implicit broadcast with no package restriction, unlike sendBroadcast further down.
	 */
	public void sendHomeBordercast() {
		Intent intent1 = new Intent();
		intent1.setAction(HOMEACTION);
		mContext.sendBroadcast(intent1);
	}

	public void sendGroupContactBordercast() {
		Intent intent1 = new Intent();
		intent1.setAction("com.fragment.groupContact");
		mContext.sendBroadcast(intent1);
	}

	public void sendServiceDetail() {
		Intent intent1 = new Intent();
		intent1.setAction("com.fragment.serviceDetail");
		mContext.sendBroadcast(intent1);
	}

	public void sendLeftMenu(String msg) {
		Intent intent1 = new Intent();
		intent1.putExtra("actionPosition", msg);
		intent1.setAction("com.fragment.leftMenuFragment");
		mContext.sendBroadcast(intent1);
	}

	/**
	 * Public entry that rejects maps whose corpId differs from the logged-in user's company before
	 * building anything.
	 */
	public void addNotification(Map<String, Object> msgMap) {
		// 判断消息corpId和当前用户的corpId是否相等

		String msgCorp = MapUtil.getString(msgMap, "corpId");
		String userCorpId = MapUtil.getString(UserInfoManager.getInstance()
				.getUserInfo(), "corpId");
		MyLog.d("WWW==msgcorp:" + msgCorp);
		MyLog.d("WWW==corpId:" + userCorpId);
		if (!msgCorp.equals(userCorpId)) {
			return;
		}

		String roomType = MapUtil.getString(msgMap, "roomType");
		String roomId = MapUtil.getString(msgMap, "roomId");
		String note = MapUtil.getString(msgMap, "note");

		// Defaults to the single-chat action, so an unknown room type opens as a single chat.
		String act = SINGLECHATACTION;

		if ("single".equals(roomType)) {
			act = SINGLECHATACTION;
		} else if ("group".equals(roomType)) {
			act = GROUPCHATACTION;
		} else if ("server".equals(roomType)) {
			act = SERVICELISTACTION;
		} else if ("business".equals(roomType)) {
			act = WEIXINMESSAGEACTION;
		}

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String tickerText = mContext.getResources().getString(
				R.string.notice_new_message,
				mContext.getResources().getString(wd.android.framework.R.string.app_name));
		notification.icon = R.drawable.app_icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;

		Intent notifyIntent = new Intent(mContext, HomeActivity.class);
		notifyIntent.setAction(act);
		IntentUtil.setData(notifyIntent, msgMap);
		// The room-specific action makes pending intents for different room types distinct. Two
		// pushes of the same room type share one, and only the latest extras are kept.
		PendingIntent appIntent = PendingIntent.getActivity(mContext, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.defaults = Notification.DEFAULT_SOUND; // 设置默认声音
		String title = mContext.getResources().getString(
				wd.android.framework.R.string.app_name);
		notification.setLatestEventInfo(mContext, title, note, appIntent);
		mNotificationManager.notify(100, notification);

		// 更新角标未读数
		unReadCount ++;
		// Called once per notification with the running total; three notified pushes give a badge
		// of 3.
		BadgeUtil.sendBadgeNotification(null, 0, mContext, 0, unReadCount);

		// Per-room unread counts change only for MESSAGE payloads. The home screen is refreshed
		// only if it is among the task tops.
		if ("MESSAGE".equals(MapUtil.getString(msgMap, "type"))) {
			mDataBase.addOneRoomUnread(roomId);

		    if (isActivityRunning(HOMEACTIVITY)) {
		    		sendHomeBordercast();
		    }  
		}
	}

	/**
	 * 判断当前activity是否在运行
	 */
	@SuppressWarnings("deprecation")
	private boolean isActivityRunning(String classNameStr) {
		boolean isActivityRunning = false;

		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 24 tasks and compares only each task's top activity, so an activity below
		// the top of its task counts as not running.
		final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager
				.getRunningTasks(24);

		for (int i = 0; i < recentTasks.size(); i++) {
			final String className = recentTasks.get(i).topActivity
					.getClassName();
			if (className.equals(classNameStr)) {
				isActivityRunning = true;
				break;
			}
		}

		return isActivityRunning;
	}

	/**
	 * Called from UI code as fragments appear and disappear. The flags are plain fields read later
	 * by the handler's thread.
	 */
	public void setMsgFragmentRunning(boolean msgFragmentRunning) {
		this.msgFragmentRunning = msgFragmentRunning;
	}

	public void setRmdFragmentRunning(boolean rmdFragmentRunning) {
		this.rmdFragmentRunning = rmdFragmentRunning;
	}

	/**
	 * Room id of the open chat. A push for this room refreshes the screen instead of notifying.
	 */
	public void setRunningRoomId(String runningRoomId) {
		this.runningRoomId = runningRoomId;
	}

	// 判断应用是否在前台
	private boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取系统中正在运行的进程的集合
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am
				.getRunningAppProcesses();
		// A null process list is treated as background, which leads to a notification.
		if (runningAppProcessInfoList == null) {
			return false;
		}
		// 获取应用程序的包名
		String appName = mContext.getPackageName();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
			// Matches the process named after the package, so only the main process counts, and
			// only at foreground importance.
			if (runningAppProcessInfo.processName.equals(appName)
					&& runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通过反射调用 PowerManager.isScreenOn 判断屏幕是否点亮
	 */
	private static boolean isScreenOn(PowerManager pm) {
		boolean screenState = false;
		try {
			// Any failure, including a null reflected method, falls back to false, meaning screen
			// off.
			screenState = (Boolean) mReflectScreenState.invoke(pm);
		} catch (Exception e) {}
		return screenState;
	}
	
	private void sendBroadcast(String str ,String classNameStr){
		Intent intent = new Intent();
		// Maps a label to an action. An unknown label leaves the intent without an action, but it
		// is still sent.
		if ("SingleChatActivity".equals(classNameStr)) {
			intent.setAction(SINGLECHATACTION);
		} else if ("GroupChatActivity".equals(classNameStr)) {
			intent.setAction(GROUPCHATACTION);
			intent.putExtra("flag", "refresh");
		} else if ("NewsMessageActivity".equals(classNameStr)) {
			intent.setAction(WEIXINMESSAGEACTION);
		} else if ("HomeActivity".equals(classNameStr)) {
			intent.setAction(HOMEACTION);
		} else if ("AlertService".equals(classNameStr)) {
			intent.setAction(ALERTSERVICEACTION);
		} else if ("AlertCancle".equals(classNameStr)) {
			intent.setAction(REMINDCANCLE);
		}

		intent.putExtra("Msg", str);
		// Setting the package restricts delivery to receivers inside this app.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	public static String getTime(String time){
		// Expects text such as year, month, day, hour, minute and second, each followed by its
		// Chinese unit character.
		SimpleDateFormat  simpleDateFormat =  new  SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	    String getData = null;
	    try {
	        Date date2 = simpleDateFormat.parse(time);
	        // Keeps the first 10 digits of the millisecond value, which for a 13-digit timestamp
	        // is whole seconds: 1500000000123 gives "1500000000".
	        getData=String.valueOf(date2.getTime()).substring(0, 10);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    // Null when the text does not match the pattern.
	    return getData;
	}
	
}
