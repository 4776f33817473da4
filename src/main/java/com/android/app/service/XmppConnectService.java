/*
 * Keeps a Smack XMPP TCP connection logged in to receive pushed messages, and exposes message
 * sending and login through an AIDL binder. onStartCommand loads the saved login from login.txt,
 * opens the per-user database and starts xmppConnect on a daemon thread. An atomic counter allows
 * only one connect attempt at a time. Each new connection gets the shared message listener and
 * filter plus a ping timer; a failed ping disconnects and calls maybeReconnection. State changes
 * go out as "com.xmpp.connect.state" broadcasts, with repeats partly suppressed. wasLogin keeps
 * reconnection off until an attempt has run and after xmppDisConnect.
 */
package com.android.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.IncomePhoneListener;
import com.android.app.manager.xmpp.ConnectivityReceiver;
import com.android.app.manager.xmpp.FlaginfoProxyInfo;
import com.android.app.manager.xmpp.MessagePackageFilter;
import com.android.app.manager.xmpp.MessagePacketListener;
import com.android.app.manager.xmpp.XMPPUtil;
import com.android.app.manager.xmpp.XmppConnectInterface;
import com.android.app.ui.activity.HomeActivity;
import com.android.custom.MainApp;
import com.android.util.IoUtil;
import com.android.util.MapUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import wd.android.framework.R;

/**
 * 建立服务器连接推送服务
 */
public class XmppConnectService extends Service {
	
	/**
	 * Volatile because connect threads, ping timers and binder threads all read it. Readers copy
	 * it into a local before checking, so it cannot change between the check and the use.
	 */
	private volatile XMPPTCPConnection xmppConnection; 
	private static final long PING_INTERVAL = 60 * 1000;
	/**
	 * Counts connect attempts in progress. It is static, so the limit holds across service
	 * instances.
	 */
	private static AtomicInteger connectionRunCounter = new AtomicInteger();
	/**
	 * The int value of each state is what the "state" extra carries.
	 */
	public enum XmppConnectState{
		DISCONNECTED(1),CONNECTING(2),CONNECTED(3);
		XmppConnectState(int value){
			this.value = value;
		}
		private final int value;
		public int getValue(){
			return this.value;
		}
	}
	/**
	 * -1 means no broadcast has been sent yet, so the first state always goes out.
	 */
	private static volatile int lastConnectState = -1;
	private static volatile int lastConnectDropCount = 0;
	private static volatile boolean wasLogin = false;
	private MessagePacketListener messageListeners;
	private MessagePackageFilter mMessagePackageFilter;
	private Context mContext;
	private Map<String, String> userInfo = null;
	private Object mutex = new Object();
	private PhoneStateListener phoneStateListener;
	private BroadcastReceiver connectivityReceiver ;
	private TelephonyManager telephonyManager ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		messageListeners = MessagePacketListener.getInstantce(this);
		mMessagePackageFilter = new MessagePackageFilter();
		addRegisterBordcast();
	}
	/**
	 * 建立xmpp连接并登录
	 */
	private synchronized void xmppConnect(){
		// The synchronized modifier covers only starting the thread; the real exclusion is the
		// counter. Example: with two near-simultaneous calls, the first getAndIncrement sees 0 and
		// proceeds, while the second sees 1, decrements and returns.
		Thread actionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 已有连接线程在运行或已登录时不再连接
				if (connectionRunCounter.getAndIncrement() > 0) {
					connectionRunCounter.decrementAndGet();
					return;
				}
				try {
					Map<String, String> userInfo = initUserInfo();
					String account = MapUtil.getString(userInfo, Protocol.XMPP_USERNAME);
					String password = MapUtil.getString(userInfo, Protocol.XMPP_PASSWORD);
					if("".equals(account) || (xmppConnection != null && xmppConnection.isAuthenticated())){
						return;
					}
					sendConnectStateBordcast(XmppConnectState.CONNECTING.getValue());
					// Closing first removes the old listener, and ending the old connection's ping
					// timer happens because its conn no longer equals xmppConnection.
					closeConnection();
					xmppConnection = newConnection();
					xmppConnection.addPacketListener(messageListeners, mMessagePackageFilter);
					xmppConnection.connect();
					xmppConnection.login(account, password);
					// The ping timer starts only after login succeeds.
					setPingManager(xmppConnection);
					sendConnectStateBordcast(XmppConnectState.CONNECTED.getValue());
				} catch (Exception e) {
					XMPPUtil.printTrace(e);
					sendConnectStateBordcast(XmppConnectState.DISCONNECTED.getValue());
				} finally {
					connectionRunCounter.decrementAndGet();
				}
				// Reached after both success and failure, so a failed attempt still enables later
				// reconnects.
				wasLogin = true;
				
			}
		});
		
		actionThread.setDaemon(true);
		actionThread.start();
	}
	
	/**
	 * 按配置(xmpp_host/xmpp_port)建立连接, 服务名即主机名, 不加密
	 */
	private XMPPTCPConnection newConnection() {
		Map<String, Object> config = UrlData.getConfigData();
		String host = MapUtil.getString(config, Protocol.XMPP_HOST);
		int port = Integer.parseInt(MapUtil.getString(config, Protocol.XMPP_PORT));
		ConnectionConfiguration configuration = new ConnectionConfiguration(host, port, host,
				FlaginfoProxyInfo.forFlaginfoProxyInfo());
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 重连由网络变化和心跳触发(maybeReconnection)
		configuration.setReconnectionAllowed(false);
		return new XMPPTCPConnection(configuration);
	}

	private void closeConnection() {
		// The field is cleared before disconnecting so other threads stop using this connection.
		// Removing the listener stops further message delivery from it.
		XMPPTCPConnection connection = xmppConnection;
		xmppConnection = null;
		if (connection != null) {
			connection.removePacketListener(messageListeners);
			try {
				connection.disconnect();
			} catch (Exception e) {
				XMPPUtil.print("disconnect: " + e);
			}
		}
	}

	/**
	 * 网络恢复或心跳失败时, 曾登录而现在未登录则重新连接
	 */
	public void maybeReconnection(){
		XMPPTCPConnection connection = xmppConnection;
		// Reconnects only after an attempt has run and only while there is no authenticated
		// connection.
		if (wasLogin && (connection == null || !connection.isAuthenticated())) {
			xmppConnect();
		}
	}
	
	
	/**
	 * Uses the caller's credentials and neither the counter nor the account check. It sends no
	 * CONNECTING state.
	 */
	public void xmppLogin(final String account,final String password){
		Thread actionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					closeConnection();
					xmppConnection = newConnection();
					xmppConnection.addPacketListener(messageListeners, mMessagePackageFilter);
					xmppConnection.connect();
					xmppConnection.login(account, password);
					setPingManager(xmppConnection);
					sendConnectStateBordcast(XmppConnectState.CONNECTED.getValue());
				} catch (Exception e) {
					XMPPUtil.printTrace(e);
					sendConnectStateBordcast(XmppConnectState.DISCONNECTED.getValue());
				}
				wasLogin = true;
			}
		});
		actionThread.setDaemon(true);
		actionThread.start();
	}
	public void xmppDisConnect(){
		// Cleared synchronously, before the thread starts, so a ping failure or network change in
		// the meantime does not trigger a reconnect.
		wasLogin = false;
		// 断开要发送数据, 不在主线程进行
		Thread actionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				closeConnection();
				sendConnectStateBordcast(XmppConnectState.DISCONNECTED.getValue());
			}
		});
		actionThread.setDaemon(true);
		actionThread.start();
	}
	@Override
	public void onDestroy() {
		// Dropping the cached userInfo makes the next start reread login.txt. The listeners are
		// removed before the disconnect thread starts.
		MyDataBase.getInstance(mContext).clearMyDataBase();
		userInfo = null;
		unregisterConnectivityReceiver();
		xmppDisConnect();
		super.onDestroy();
	}
	
	private final XmppConnectInterface.Stub mBinder = new XmppConnectInterface.Stub() {
		@Override
        public boolean sendMessage(String to , String msg ,String type,String data) throws RemoteException{
			// Returns false when not logged in or when sending throws. A bare recipient gets "@"
			// plus the service name appended, so "user1" on service "host" becomes "user1@host".
			XMPPTCPConnection connection = xmppConnection;
			if (connection == null || !connection.isAuthenticated()) {
				return false;
			}
			Message message = new Message(to.contains("@") ? to : to + "@" + connection.getServiceName(),
					Message.Type.chat);
			message.setBody(msg);
			try {
				connection.sendPacket(message);
				return true;
			} catch (Exception e) {
				return false;
			}
        }
		@Override
		public void login(String account, String password) throws RemoteException {
			xmppLogin( account,  password);
		}
    };
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private void addRegisterBordcast() {
    	// The phone and connectivity listeners are both given this service instance.
    	telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new IncomePhoneListener(this);
    	connectivityReceiver = new ConnectivityReceiver(this);
		registerConnectivityReceiver();
		registerNotificationReceiver();
	}
    
    private void registerConnectivityReceiver() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE 
        		| PhoneStateListener.LISTEN_CALL_STATE );
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, filter);
    }
    private void unregisterConnectivityReceiver() {
        // LISTEN_NONE stops all telephony callbacks for this listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE );
        unregisterReceiver(connectivityReceiver);
    }
    
	private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.androidpn.client.SHOW_NOTIFICATION");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLICKED");
        filter.addAction("org.androidpn.client.NOTIFICATION_CLEARED");
    }

	public void sendConnectStateBordcast(int mTempState) {
		// A repeated state is dropped only while the drop count is at most 1. Example: CONNECTED
		// is sent (count 0); a repeat is dropped (count 1); another is dropped (count 2); the next
		// is sent and the count resets to 0.
		if(!(lastConnectState == mTempState && lastConnectDropCount<=1)){
			lastConnectDropCount = 0;
			lastConnectState = mTempState;
			XMPPUtil.print("send stateBordcast "+mTempState);
			Intent intent=new Intent();
			intent.setAction("com.xmpp.connect.state");
			intent.putExtra("state", mTempState);
			mContext.sendBroadcast(intent);
		}else{
			lastConnectDropCount++;
			XMPPUtil.print("drop stateBordcast "+mTempState);
		}
	}
	/**
	 * Loads the map once, with double-checked locking on mutex. It returns null when login.txt is
	 * absent. Read or parse errors are swallowed and leave userInfo null, so the next call tries
	 * again. The result is wrapped as unmodifiable.
	 */
	private Map<String, String> initUserInfo() {
		if (null == userInfo) {
			synchronized (mutex) {
				//防止被人刚好拷贝到这里，以免空指针发生 begin
				if (null == userInfo) {
					FileInputStream loginfis = null;
					try {
						String filePath = MainApp.getApp().getFilesDir()
								.getAbsolutePath()
								+ "/login.txt";
						if (!IoUtil.isFileExist(filePath)) {
							return null;
						}
						loginfis = new FileInputStream(filePath);
						byte[] ltempByte = new byte[loginfis.available()];
						loginfis.read(ltempByte);
						userInfo = JSON.parseObject(ltempByte, Map.class);
						userInfo = Collections.unmodifiableMap(userInfo);
					} catch (Exception e) {
					} finally {
						try {
							if (loginfis != null) {
								loginfis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				//防止被人刚好拷贝到这里，以免空指针发生 end
			}
		}
		return userInfo ;

	};
	
	/**
	 * 心跳: 每分钟向服务器发送 XEP-0199 ping, 无应答则断开并重连; 连接被替换或断开后停止
	 */
	private void setPingManager(final XMPPConnection conn){
		// Each connection gets its own daemon timer. The first ping goes after one minute, then
		// one every minute.
		final Timer timer = new Timer("xmpp-ping", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Stops once this connection has been replaced or closed, since both change the
				// field.
				if (conn != xmppConnection) {
					timer.cancel();
					return;
				}
				IQ ping = new IQ() {
					@Override
					public CharSequence getChildElementXML() {
						return "<ping xmlns='urn:xmpp:ping'/>";
					}
				};
				ping.setTo(conn.getServiceName());
				try {
					// Blocks until a reply or an error arrives. Any failure other than an error
					// reply disconnects this connection, which leaves it unauthenticated, so
					// maybeReconnection goes ahead if wasLogin is set.
					conn.createPacketCollectorAndSend(ping).nextResultOrThrow();
				} catch (XMPPException.XMPPErrorException e) {
					// 错误应答也说明连接正常
				} catch (Exception e) {
					XMPPUtil.print("ping failed: " + e);
					try {
						conn.disconnect();
					} catch (Exception e1) {
					}
					maybeReconnection();
				}
			}
		}, PING_INTERVAL, PING_INTERVAL);
    }

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Runs on every start. memberId and corpId select the per-user database.
		Map<String, String> logininfo = initUserInfo();
		String memberId = MapUtil.getString(logininfo, "memberId");
		String corpId = MapUtil.getString(logininfo, "corpId");
		MyDataBase.getInstance(mContext, memberId, corpId);
		int icon = com.jalravel.umsapp.aphone.appid113.R.drawable.app_icon;
		CharSequence tickerText = getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(this, tickerText, tickerText, PendingIntent.getActivity(this, 0, new Intent(
				this, HomeActivity.class), 0));
		// Calling this on every start is harmless, because the counter and the authenticated check
		// skip redundant attempts.
		xmppConnect();
		return START_STICKY;
	}

}
