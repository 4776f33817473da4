/*
 * Shows the signed-in member's profile page: name and avatar, a marker for unread corporation
 * messages, and entries for changing the password, checking for updates, refreshing contacts,
 * switching corporation, sharing a QR code and logging out. The name and avatar are drawn first
 * from the local contacts database and then refreshed from the server on each resume, unless an
 * avatar change is under way. Changing the avatar runs a chain: choice dialog, then camera or
 * gallery, then CropImageActivity, then the saved bitmap is uploaded through UploadUtil and
 * mHandler handles the reply. Logout clears local data, stops services and push, notifies the
 * server and opens the login screen.
 */
package com.android.app.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.db.GlobalDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.image.ImageUtils;
import com.android.app.service.AlertService;
import com.android.app.service.XmppConnectService;
import com.android.app.ui.activity.ChangePasswordActivity;
import com.android.app.ui.activity.CheckUpgradeActivity;
import com.android.app.ui.activity.CropImageActivity;
import com.android.app.ui.activity.HomeActivity;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.fragment.dialog.ChangeAvastarDialog;
import com.android.app.ui.fragment.dialog.MyProgressDialog;
import com.android.app.ui.view.CircleImageView;
import com.android.common.http.HttpController;
import com.android.common.http.HttpHandler;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.TitleNavigationColorUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.ui.BaseActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的Fragment
 */
public class MyFragment extends MyBaseFragment {

	/**
	 * External storage root. FILE_LOCAL is the app folder under it, and FILE_PIC_SCREENSHOT is the
	 * folder where camera photos are written and later read back by file name.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final String IMAGE_PATH = "CorpUMSApp";
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "/DCIM/Camera/temp");

	/**
	 * UPLOAD_FILE_DONE is the message code mHandler expects from UploadUtil. The FLAG_ values are
	 * request codes that onActivityResult matches to tell gallery, camera and crop results apart.
	 */
	private static final int UPLOAD_FILE_DONE = 2;
	private static final int FLAG_MODIFY_FINISH = 7;// 修改头像
	private static final int FLAG_CHOOSE_IMG = 8;// 相册
	private static final int FLAG_CHOOSE_PHONE = 9;// 相机
	/**
	 * Static, so the camera file name chosen in onTakePhoto is still available when
	 * onActivityResult rebuilds the same path. It holds only the most recent capture name.
	 */
	private static String localTempImageFileName = "";

	private Context mContext;
	private TextView userName;
	private RelativeLayout resetPassword, checkUpdate, 
								contactUpgrade,changeCorporation,shareQrcode;

	private Button logoutBtn;
	private MyProgressDialog mWaitDialog;
	/**
	 * Contact row of the current member. It is replaced on every isInContact call, and the new
	 * avatar address is put into it after an upload.
	 */
	private Map<String,String> userDetailMap;
	/**
	 * Set true when the avatar is tapped so onResume skips the server refresh on return from the
	 * picker and crop screens. It is set back to false in the change-corporation branch.
	 */
	private boolean isUpdateAvatar = false;
	/**
	 * Path returned by the crop screen. The bitmap is saved back to this path, and this is the
	 * file that gets uploaded.
	 */
	private String picPath = "";
	
	private CircleImageView userHead;
	private ImageView corpsUnreadCount;
	private boolean hasNewCorpsMsg;
	private GlobalDB myGlobalDB;

	
	@Override
	public int getRootViewId() {
		return R.layout.f_mys;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// The host activity is kept as the context for database lookups, dialogs and callbacks
		// that run after this method returns.
		mContext = getActivity();
		myGlobalDB = GlobalDB.getInstance(getActivity());
		corpsUnreadCount = (ImageView) view.findViewById(R.id.corps_unread_count);
		userHead = (CircleImageView) view.findViewById(R.id.user_head);
		resetPassword = (RelativeLayout) view.findViewById(R.id.reset_password);
		checkUpdate = (RelativeLayout) view.findViewById(R.id.check_update);
		contactUpgrade = (RelativeLayout) view.findViewById(R.id.contact_upgrade);
		changeCorporation = (RelativeLayout) view.findViewById(R.id.change_corporation);
		shareQrcode = (RelativeLayout) view.findViewById(R.id.share_qrcode);
		logoutBtn = (Button) view.findViewById(R.id.logout_btn);
		userName = (TextView) view.findViewById(R.id.user_name);

		// corpId comes from the session user info. GlobalDB reports whether unread corporation
		// messages exist, and INVISIBLE keeps the marker's layout space when there are none.
		Map<String,String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String corpId = MapUtil.getString(userInfo, "corpId");
		hasNewCorpsMsg = myGlobalDB.getAllCorpsUnread(corpId);
		if(hasNewCorpsMsg){
			corpsUnreadCount.setVisibility(View.VISIBLE);
		}else{
			corpsUnreadCount.setVisibility(View.INVISIBLE);
		}


		// A single listener serves every clickable view and dispatches on the view id.
		userHead.setOnClickListener(onClickListener);
		resetPassword.setOnClickListener(onClickListener);
		checkUpdate.setOnClickListener(onClickListener);
		contactUpgrade.setOnClickListener(onClickListener);
		changeCorporation.setOnClickListener(onClickListener);
		shareQrcode.setOnClickListener(onClickListener);
		logoutBtn.setOnClickListener(onClickListener);
		//设置状态通知栏 背景图
		TitleNavigationColorUtil.initWindow(mContext, R.drawable.status_pic);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The contact row is loaded into userDetailMap here, and initUserInfo then queries the
		// same row again to fill the views.
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		//获取用户头像和姓名
		userDetailMap = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
		initUserInfo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While an avatar change is in progress, returning to the fragment does not send a
		// member-info request.
		if(!isUpdateAvatar){
			refreshUserInfo();
		}
	}
	
	private void initUserInfo(){
		Map<String,String> userInfo =UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		ContactsDB contactsDb = ContactsDB.getInstance(mContext);
		Map<String, String> personDetailInfo = contactsDb.selectContactBymemberId(memberId);
		
		String name = MapUtil.getString(personDetailInfo, "name");
		String avatar = MapUtil.getString(personDetailInfo, "avatar");
		String gender = MapUtil.getString(personDetailInfo, "gender");
		userName.setText(name);

		// An empty avatar falls back to a default image by gender: "M" gives the man image, "F"
		// the woman image, and any other value the neutral one.
		if ("".equals(avatar)) {
			if ("M".equals(gender)) {
				userHead.setImageResource(R.drawable.head_man);
			} else if ("F".equals(gender)) {
				userHead.setImageResource(R.drawable.head_woman);
			} else {
				userHead.setImageResource(R.drawable.head_human);
			}
		}else {
			// A non-empty avatar is passed to the async image manager as the address to load into
			// the head view.
			MyManager.getAsyncImageManager().loadImage(avatar, userHead);
		}
	}
	
	/**
	 * Posts the memberId to the endpoint stored under "api_0016". memberInfoHandle updates the
	 * views from the reply. saveMyInfo sends the same request but handles the reply differently.
	 */
	private void refreshUserInfo(){
		Map<String,String> userInfo =UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		Map<String,String> mapData = new HashMap<String, String>();
		mapData.put("memberId", memberId);
		String url = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask httpAsyncTask = TaskFactory.createTask(memberInfoHandle,
				url, mapData);
		HttpController.getInstance().execute(httpAsyncTask);
	}

	/**
	 * 通知服务器注销
	 */
	private void logoutAuth() {
		// Tells the server, at the "api_0004" endpoint, that this memberId is logging out. It is
		// called from the logout branch after local data has already been cleared.
		Map<String,String> userInfo = UserInfoManager.getInstance().getUserInfo();
		Map<String,String> mapData = new HashMap<String, String>();
		mapData.put("memberId", MapUtil.getString(userInfo, "memberId"));
		String url = (String) UrlData.getUrlData().get("api_0004");
		HttpAsyncTask httpAsyncTask = TaskFactory.createTask(logoutHandler,
				url, mapData);
		HttpController.getInstance().execute(httpAsyncTask);
	}
	

	/**
	 * 注销请求的回调，结果不做处理
	 */
	private BaseHttpHandler logoutHandler = new BaseHttpHandler() {

		// The errcode is read, but the reply leads to no further action.
		public void onMessageHandle(Message msg) {
			Map<String, String> dataMap = (Map<String, String>) msg.obj;
			String errcode = MapUtil.getString(dataMap, "errcode");
			"0".equals(errcode);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri originalUri = data.getData();
				if(!TextUtils.isEmpty(originalUri.getAuthority())){
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = mContext.getContentResolver().query(
							originalUri, proj, null, null, null);
					// A null cursor, an empty result or a missing DATA column each show the
					// not-found toast and stop. The cursor is closed on every path that opens it.
					if(cursor == null){
						String notFindImg = getResources().getString(R.string.not_found_pic);
						UIUtils.showToast(mContext, notFindImg);
						return;
					}
					
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if(!cursor.moveToFirst() || column_index < 0){
						cursor.close();
						UIUtils.showToast(mContext, getResources().getString(R.string.not_found_pic));
						return;
					}
					String path = cursor.getString(column_index);
					cursor.close();
					
					
					Intent intent = new Intent(mContext,
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
					
				}else{
					Intent intent = new Intent(mContext,
							CropImageActivity.class);
					intent.putExtra("path", originalUri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}

		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// For a camera result, the intent data is not used. The photo was written to the
			// EXTRA_OUTPUT file, so its path is rebuilt from the stored file name.
			File temp = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(mContext,
					CropImageActivity.class);
				intent.putExtra("path", temp.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		}else if(requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK){
			if (data != null) {
				picPath = data.getStringExtra("path");
	            Bitmap photo = ImageUtils.decodeFile(picPath);
                try {
                    ImageUtils.saveMyBitmap(picPath, photo);
                    toUploadFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

	private ChangeAvastarDialog.OnButtonClickListener mOnButtonClickListener = new ChangeAvastarDialog.OnButtonClickListener() {

		@Override
		public void onTakePhoto() {
			// Runs only when external storage is mounted. The file name is the current time in
			// milliseconds plus ".png", which makes each capture distinct.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				try {
					
					localTempImageFileName = "";
					localTempImageFileName = String.valueOf((new Date())
							.getTime()) + ".png";
					File filePath = FILE_PIC_SCREENSHOT;
					// Creates the folder before the camera app tries to write into it.
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(filePath, localTempImageFileName);
					// The file URI is passed as EXTRA_OUTPUT so the camera writes the full image
					// there. If no app handles the capture intent, the exception is caught and
					// nothing further happens.
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				} catch (ActivityNotFoundException e) {

				}
			}
		}

		@Override
		public void onPickPhoto() {
			// Opens a picker for any image type. The chosen URI comes back under FLAG_CHOOSE_IMG.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, FLAG_CHOOSE_IMG);
		}
	};
	
	/**
	 * 显示更换头像对话框
	 */
	public void showChangeAvastarDialog() {
		// The host activity must be a BaseActivity, because showing the dialog casts to it.
		ChangeAvastarDialog addMenuDialog = new ChangeAvastarDialog();
		addMenuDialog.onCallBackListener(mOnButtonClickListener);
		((BaseActivity) getActivity()).showDialog(null, addMenuDialog);
	}
	
    /**
     * 向服务器提交头像文件
     */
    private void toUploadFile() {
		//提交文件的等待框
		showWaitDialog(mContext.getResources().getString(R.string.to_upload_avtar));
		
        // The wait dialog is shown first. mHandler is then registered on the shared UploadUtil
        // instance before the upload starts, so the result message reaches this fragment. The file
        // is posted with the memberId to the "api_0009" endpoint.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setHandler(mHandler);
		Map<String,String> userInfo = UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		Map<String,String> newsInfo = new HashMap<String,String>();
		newsInfo.put("memberId", memberId);
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0009");
        uploadUtil.uploadFile(picPath, url,newsInfo);
    }

private HttpHandler mHandler = new HttpHandler() {
        
        @Override
        public void handleMessage(android.os.Message msg) {
            // An arg1 of 2 or 3 counts as failure: responseCode becomes "false", JSON parsing is
            // skipped and the fail toast is shown. Any other arg1 parses msg.obj as JSON, and only
            // an errcode of "0" counts as success. For example, arg1 = 3 gives responseCode
            // "false", which is not "0", so the fail toast appears.
            switch (msg.what) {
            case UPLOAD_FILE_DONE:
            	String responseCode = "";
            	String responseCode1 = "", responseCode2 = "";
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					responseCode2 = "false";
					responseCode1 = msg.obj.toString();
					responseCode = responseCode2;
				}
				Map<String, String> map = ObjectFactory.newHashMap();
				if (!"false".equals(responseCode)) {
					map = JSON.parseObject(msg.obj.toString(), Map.class);
					responseCode = MapUtil.getString(map, "errcode");
				}
				// On success with a non-empty avatar, the new image is shown and recorded. If the
				// member has a contacts row, contactChangeFlag is set and saveMyInfo stores the
				// server's avatar address locally. Success with an empty avatar shows no toast.
				if ("0".equals(responseCode)) {
					String avatar = MapUtil.getString(map, "avatar");
					if(!"".equals(avatar)){
						String submitSucceed = getResources().getString(R.string.submit_succeed);
						UIUtils.showToast(mContext, submitSucceed);
						MyManager.getAsyncImageManager().loadImage(avatar, userHead);
						
						userDetailMap.put("avatar", avatar);
						//如果在通讯录中
						if(isInContact()){
							MyManager.getMyPreference().write(
									"contactChangeFlag", true);
							saveMyInfo();
						}
					}
				} else {
					String submitFail = getResources().getString(R.string.submit_fail);
					UIUtils.showToast(mContext, submitFail);
				}
				// The wait dialog is dismissed for every outcome of the upload message, and for
				// any other message code as well.
				dismissLoadingDialog();
                break;
                
            default:
            	dismissLoadingDialog();
            	break;
            }
            
        }
    };
    
	private void showWaitDialog(String message) {
		// Each call creates a new dialog and overwrites the previous reference. The host activity
		// must be a HomeActivity.
		mWaitDialog = new MyProgressDialog(message);
		((HomeActivity) getActivity()).showDialog(null, mWaitDialog);
	}
	
    /**
     * Setting the field to null after dismissing makes any later call do nothing until a new
     * dialog is shown. Errors from dismiss are only printed.
     */
    protected void dismissLoadingDialog() {
		try {
			if(null != mWaitDialog){
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
               
    }

    private BaseHttpHandler memberInfoHandle = new BaseHttpHandler() {

		@Override
		protected void onMessageHandle(Message msg) {
			// Any errcode other than "0" leaves the views unchanged. A non-empty avatar is also
			// written into ContactsDB for the memberId returned by the server.
			Map<String, String> map = (Map<String, String>) msg.obj;
			String responseCode = MapUtil.getString(map, "errcode");
			if (!"0".equals(responseCode)) {
				return;
			}
			String name = MapUtil.getString(map, "name");
			String avatar = MapUtil.getString(map, "avatar");
			String gender = MapUtil.getString(map, "gender");

			userName.setText(name);

			if ("".equals(avatar)) {
				if ("M".equals(gender)) {
					userHead.setImageResource(R.drawable.head_man);
				} else if ("F".equals(gender)) {
					userHead.setImageResource(R.drawable.head_woman);
				} else {
					userHead.setImageResource(R.drawable.head_human);
				}
			} else {
				MyManager.getAsyncImageManager().loadImage(avatar, userHead);
				String memberId = MapUtil.getString(map, "memberId");
				ContactsDB contactsDb = ContactsDB.getInstance(mContext);
				contactsDb.updateUserAvatar(avatar,memberId);
			}
		}
	};
	
    private void saveMyInfo() {
		Map<String,String> userInfo =UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		Map<String,String> mapData = new HashMap<String, String>();
		mapData.put("memberId", memberId);
		String url = (String) UrlData.getUrlData().get("api_0016");
		HttpAsyncTask httpAsyncTask = TaskFactory.createTask(myInfoHandle,
				url, mapData);
		HttpController.getInstance().execute(httpAsyncTask);
	}

	private BaseHttpHandler myInfoHandle = new BaseHttpHandler() {
	
		@Override
		protected void onMessageHandle(Message msg) {
			// Handles the same request as memberInfoHandle but touches no views. It only writes a
			// non-empty avatar into ContactsDB after an upload.
			Map<String, String> map = (Map<String, String>) msg.obj;
			String responseCode = MapUtil.getString(map, "errcode");
			if (!"0".equals(responseCode)) {
				return;
			}
			
			String avatar = MapUtil.getString(map, "avatar");
			if(!"".equals(avatar)){
				String memberId = MapUtil.getString(map, "memberId");
				ContactsDB contactsDb = ContactsDB.getInstance(mContext);
				contactsDb.updateUserAvatar(avatar,memberId);
			}
		}
	};
	
	/**
	 * Reports whether the member has a contacts row, and as a side effect replaces userDetailMap
	 * with a fresh copy of that row.
	 */
	private boolean isInContact(){
		Map<String,String> userInfo =UserInfoManager.getInstance().getUserInfo();
		String memberId = MapUtil.getString(userInfo, "memberId");
		userDetailMap = ContactsDB.getInstance(mContext).selectContactBymemberId(memberId);
		return !userDetailMap.isEmpty();
	}
    
	/**
	 * 刷新通讯录handler
	 */
	private final int REF_CONTACT_SUCCESS = 1;
	private final int TYPE_DISMISS_DIALOG = 2;
	private Handler refreshHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				//成功
			case REF_CONTACT_SUCCESS:
				dismissLoadingDialog();
				break;

			case TYPE_DISMISS_DIALOG:
				//更新通讯录失败
				dismissLoadingDialog();
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Shows a wait dialog and starts a contact download with the session user info. downCallBack
	 * reports the outcome through refreshHandler.
	 */
	private void downContact(){
		showWaitDialog(mContext.getResources().getString(R.string.is_update_contact));
		Map<String,String> userInfo =UserInfoManager.getInstance().getUserInfo();
		new ContactDownloadManager(userInfo, downCallBack).downloadContact();
	}
	
	private ContactDownloadManager.DownContactCallBack downCallBack = new ContactDownloadManager.DownContactCallBack() {
		
		@Override
		public void downSuccess() {
			// Posting a message, rather than dismissing directly, makes the dismissal run on
			// refreshHandler's thread.
			refreshHandler.sendEmptyMessage(REF_CONTACT_SUCCESS);
		}
		
		@Override
		public void downException(String error) {
			refreshHandler.sendEmptyMessage(TYPE_DISMISS_DIALOG);
		}
	};
	
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 各类点击事件处理
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.reset_password:// 修改密码
            	IntentUtil.startActivity(mContext, ChangePasswordActivity.class, null);
                break;
                
            case R.id.check_update:// 检查更新
            	IntentUtil.startActivity(mContext, CheckUpgradeActivity.class, null);
                break;
                
            case R.id.contact_upgrade://通讯录升级
            	downContact();
            	break;
            	
            case R.id.change_corporation://切换企业
            	// Switching corporation clears the avatar flag and the refreshItem preference,
            	// empties both local databases and HomeActivity's contact list, and then
            	// dispatches the corporation-list action.
            	isUpdateAvatar = false;
            	MyManager.getMyPreference().write("refreshItem", false);
				MyDataBase db = MyDataBase.getInstance(mContext);
				db.clearMyDataBase();
				ContactsDB contactsDb = ContactsDB.getInstance(mContext);
				contactsDb.clearContactDb();
				
				ArrayList<Map<String, String>> data = ObjectFactory.newArrayList();
				((HomeActivity) getActivity()).setContactData(data);
            	EventProcessor.getInstance(mContext).addAction("umsapp://view/corp-list", mContext);
            	break;

            case R.id.share_qrcode://分享二维码
            	// The URL stored under "api_0036" is encoded by mapToProtocol into a webview
            	// action URL, which the web view activity receives in its "url" extra.
            	Map<String,String> shareParams = new HashMap<String, String>();
            	String shareUrl = MapUtil.getString(UrlData.getUrlData(), "api_0036");
            	shareParams.put("url", shareUrl);
            	Map<String,String> shareMap = ObjectFactory.newHashMap();
            	shareMap.put("url", "umsapp://view/webview"+ BasicProtocol.mapToProtocol(shareParams));
            	IntentUtil.startActivity(mContext, MyWebViewActivity.class, shareMap);
            	break;
            	
            case R.id.logout_btn:// 退出
            	// Logout order: show the wait dialog, save the user info with "check" set to
            	// "false", set softUpgrade, clear both databases, stop both services, clear the
            	// JPush alias and stop push, notify the server, then dispatch the login action.
            	// logoutAuth still finds the memberId because only "check" was changed.
            	String logout = mContext.getResources().getString(R.string.user_logout);
            	showWaitDialog(logout);
        		
        		Map<String,String> userInfo = UserInfoManager.getInstance().getUserInfo();
        		userInfo.put("check", "false");
        		UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
        		MyManager.getMyPreference().write("softUpgrade", true);
        		MyDataBase db1 = MyDataBase.getInstance(getActivity());
        		db1.clearMyDataBase();
        		ContactsDB contactsDb1 = ContactsDB.getInstance(mContext);
        		contactsDb1.clearContactDb();
        		
        		// 停止Service服务。
        		Intent intent = new Intent(mContext, AlertService.class);
        		getActivity().stopService(intent);
        		getActivity().stopService(new Intent(mContext, XmppConnectService.class));
        		
        		//注销极光推送
        		JPushInterface.setAlias(mContext, 0, "");
        		JPushInterface.stopPush(getActivity());
        		
        		logoutAuth();
        		//登录界面，需要关闭之前所有的activity
        		EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
                
        		// Closes the host activity once the login action has been dispatched.
        		getActivity().finish();
                break;
                
            case R.id.user_head://头像
            	// Marks the avatar flow as started before the dialog opens, so the resume after
            	// the picker does not trigger a refresh.
            	isUpdateAvatar = true;
            	showChangeAvastarDialog();
            	break;
            	
            default:
                break;
            }
            
        }
    };

}
