/*
 * Shows an overlay with the caller's contact details while a known number rings, and removes it
 * when the call goes idle. On ringing, showUserInfo looks up the number in ContactsDB. If a
 * contact is found, getShowView inflates a view with avatar, name, department, position and number
 * and adds it to the window manager. mPhoneShow holds the overlay currently shown, and the static
 * wmParams are shared by all instances.
 */
package com.android.app.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.db.ContactsDB;
import com.android.app.service.XmppConnectService;
import com.android.common.image.ImageManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Map;

public class IncomePhoneListener extends PhoneStateListener {
	private View mPhoneShow;
	/**
	 * Static and configured only the first time an overlay is built, then reused for later calls.
	 */
	public static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); // 定义变量
	private WindowManager windowManager;
	private DisplayMetrics displayMetrics;
	private ImageManager imageManager;
	private final XmppConnectService connectService;
	private static boolean phoneStateChange = false;

	public IncomePhoneListener(XmppConnectService service) {
		connectService = service;
		
		imageManager = new ImageManager();
		imageManager.init(connectService, null, android.R.color.transparent);
		windowManager = (WindowManager) connectService.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics(); // 创建 DisplayMetrics 对象
		// 获取屏幕信息
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		// PhoneStateListener的事件onDataConnectionStateChanged
		switch (state) {
		case TelephonyManager.DATA_DISCONNECTED:
			// 网络断开
			phoneStateChange = false;
			break;
		case TelephonyManager.DATA_CONNECTED:
			// 网络已经连接
			phoneStateChange = true;
			break;
		}
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber) {
		super.onCallStateChanged(state, phoneNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			// Removes any overlay left from an earlier ring so only one is shown.
			if (mPhoneShow != null && mPhoneShow.isShown()) {
				windowManager.removeView(mPhoneShow);
			}
			showUserInfo(phoneNumber);
			break;

		case TelephonyManager.CALL_STATE_IDLE:
			// Only removes a view that is still attached, because removing a detached view throws.
			if (windowManager != null && mPhoneShow != null && mPhoneShow.isShown()) {
				windowManager.removeView(mPhoneShow);
			}
			break;
		}

	}

	private void showUserInfo(String phoneNumber) {
		// Starts as an empty map so a failed lookup behaves like an unknown number and shows
		// nothing.
		Map<String, String> contactInfo=ObjectFactory.newHashMap();
		try {
			contactInfo = ContactsDB.getInstance(connectService).selectContactByMobile(phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Numbers with no matching contact get no overlay.
		if (contactInfo != null && contactInfo.isEmpty()==false) {
			// Layout is set only before the first overlay exists; later overlays reuse these
			// values.
			if (mPhoneShow == null) {
				wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

				wmParams.width = displayMetrics.widthPixels;
				// Example: 1920 px screen height gives an overlay 640 px high placed 384 px from
				// the top.
				wmParams.height = displayMetrics.heightPixels / 3;
				wmParams.alpha = 10f;
				wmParams.gravity = Gravity.LEFT | Gravity.TOP;

				wmParams.x = 0;
				wmParams.y = displayMetrics.heightPixels / 5;

				wmParams.format = PixelFormat.RGBA_8888;
				// This assignment overrides the one above, so the window uses TYPE_TOAST.
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
			// A fresh view is inflated for each ring, and the field then points to it.
			mPhoneShow = getShowView(contactInfo);
			windowManager.addView(mPhoneShow, wmParams);
		}
	}

	private View getShowView(Map<String, String> contactInfo) {
		LayoutInflater inflate = LayoutInflater.from(connectService);
		View view = inflate.inflate(R.layout.l_phone_imcome_view, null);

		ImageView iv = (ImageView) view.findViewById(R.id.user_avastar);
		setPersonAvastar(iv, contactInfo);

		String userName = MapUtil.getString(contactInfo, "name");
		userName = connectService.getResources().getString(R.string.user_name, userName);
		TextView tvName = (TextView) view.findViewById(R.id.user_name);
		tvName.setText(userName);

		// The department name comes from the contact's group, looked up by contactId.
		Map<String, String> department = ContactsDB.getInstance(connectService).getContactInGroup(MapUtil.getString(contactInfo, "contactId"));
		String userDepart = MapUtil.getString(department, "name");
		userDepart = connectService.getResources().getString(R.string.department, userDepart);
		TextView tvDepart = (TextView) view.findViewById(R.id.department);
		tvDepart.setText(userDepart);

		String userPost = MapUtil.getString(contactInfo, "post");
		userPost = connectService.getResources().getString(R.string.position, userPost);
		TextView tvPost = (TextView) view.findViewById(R.id.user_position);
		tvPost.setText(userPost);

		String phoneNum = MapUtil.getString(contactInfo, "mobile");
		phoneNum = connectService.getResources().getString(R.string.incoming_phone, phoneNum);
		TextView tvNum = (TextView) view.findViewById(R.id.phone_num);
		tvNum.setText(phoneNum);
		return view;
	}

	/**
	 * An empty avatar name shows the default head. Otherwise "a.png" loads from filegw_url +
	 * "/image/origin/a.png". A null map or view returns without doing anything.
	 */
	public void setPersonAvastar(ImageView avatar, Map<String, String> dataMap) {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String fileUrl = MapUtil.getString(userInfo, "filegw_url");
		
		if(dataMap == null||avatar == null){
			return;
		}
		
		String picName = MapUtil.getString(dataMap, "avatar");
		if (!"".equals(picName)) {
			String imgUrl = fileUrl+"/image/origin/" + picName;
			imageManager.loadImage(imgUrl, avatar);
		} else {
			avatar.setImageResource(R.drawable.head_human);
		}
	}
}
