/*
 * Logs a user in with the mobile and password carried by an action string, then routes them to a
 * company. render parses the parameters and userLogin posts them to the login API.
 * userLoginHandler receives the reply. It stores the token, the user info and the company list,
 * then either enters a company through an enter-corp action or opens the company list. The account
 * and password fields carry the input from render to that asynchronous handler. Failure replies
 * and HTTP exceptions send message 4 to showLoadingHandler and show a toast.
 */
package com.android.app.event.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录后接口的处理
 */
public class ActionLogin extends BaseAction{
	
	/**
	 * Working user info, reassigned several times in the login handler; on the paths that enter a
	 * company it ends as the map passed to requestContactVersion.
	 */
	private Map<String, String> userInfo; //登录成功获取的用户信息
	/**
	 * Kept from render so the asynchronous login handler can still store them as user_count and
	 * password once the reply arrives.
	 */
	private String account;
	private String password;
	
	public ActionLogin(String actionString, Context context) {
		super(actionString, context);
	}

	@Override
	public void render() {
		BasicProtocol basicProtocol = new BasicProtocol(actionString);
		Map<String, String> params = basicProtocol.getParams();
		account = MapUtil.getString(params, "mobile");
		password = MapUtil.getString(params, "password");
		// If either value is empty or the device is offline, render returns without sending a
		// request and without any message to the user.
		if(!"".equals(account) && !"".equals(password) && NetworkUtil.isConnected(mContext)){
			userLogin(account, password);
		}
	}
	
	
	/**
	 * 用户登录
	 */
	private void userLogin(String account, String password){
		showWaitDialog(mContext.getResources().getString(R.string.login_now));
		String url = MapUtil.getString(UrlData.getUrlData(), "api_0002");
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", account);  //手机号
		params.put("password", password);
		// When no login URL is configured under api_0002, the wait dialog is dismissed at once and
		// a generic HTTP error toast replaces the request.
		if(!"".equals(url)){
			// The reply is handled later in userLoginHandler; render has already returned by then.
			HttpAsyncTask userLoginTask = TaskFactory.createTask(userLoginHandler, url, params);
			HttpController.getInstance().execute(userLoginTask);
		} else{
			dismissLoadingDialog();
			String text = mContext.getResources().getString(R.string.http_exception);
			UIUtils.showToast(mContext, text);
		}
	}
	
	/**
	 * 请求头信息保存
	 */
	private void saveAccessToken() {
		// Saves the typed account under the mobile preference, the same key ActionRegister reads
		// as its phone number.
		MyManager.getMyPreference().write("mobile", account);
		// 保存请求头中的ACCESSTOKEN
		Map<String, String> headerMap = HttpConfig.getHeaderMap();
		Set<String> keySet = headerMap.keySet();
		for (String key : keySet) {
			// Only an exact, case-sensitive ACCESSTOKEN key is persisted; a header spelled in a
			// different case is ignored.
			if ("ACCESSTOKEN".equals(key)) {
				MyManager.getMyPreference().write("ACCESSTOKEN", MapUtil.getString(headerMap, key));
			}
		}
	}
	
	
	/**
	 * 联系人版本更新
	 * @param userInfo
	 */
	private void requestContactVersion(Map<String, String> userInfo){
		
		Map<String, String> actionParam = ObjectFactory.newHashMap();
		actionParam.put("memberId", MapUtil.getString(userInfo, "memberId"));
		actionParam.put("corpId", MapUtil.getString(userInfo, "corpId"));
		
		// Hands the chosen company to the enter-corp action by encoding userInfo as protocol
		// parameters; entering the company happens in that action, not here.
		EventProcessor.getInstance(mContext).addAction("umsapp://action/enter-corp"+ BasicProtocol.mapToProtocol(userInfo), mContext);
	}
	
	private BaseHttpHandler userLoginHandler = new BaseHttpHandler() {
		@SuppressWarnings("rawtypes")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> resultMap = (Map)msg.obj;
			MyLog.d("WWW==" + "解封后数据格式:" + resultMap);
			// errcode "0" is the only success value; any other code, including a missing one, goes
			// to the error branch.
			String errcode = MapUtil.getString(resultMap, "errcode"); //错误码
			List<Map<String, String>> corps = MapUtil.getList(resultMap, "corps"); //登录账号所在的公司列表
			
				if ("0".equals(errcode)) {//成功登录, 恢复推送服务
					JPushInterface.resumePush(mContext);
					String userId = MapUtil.getString(resultMap,"userId");
					// The JPush alias is the user id with hyphens replaced, so "a1-b2" becomes
					// "a1_b2".
					JPushInterface.setAlias(mContext, 0, userId.replaceAll("-", "_"));  //用户登录, 设置“别名”
					saveAccessToken();
					userInfo = ObjectFactory.newHashMap();
					userInfo = UserInfoManager.getInstance().getUserInfo();
					boolean isExist = false; //记录新登录的公司是否在原公司列表中
					// oldUserId is read before userId is overwritten below, so the multi-company
					// branch can tell whether a different user has logged in.
					String oldUserId = MapUtil.getString(userInfo, "userId"); //旧的用户ID
					String newUserId = userId; //新的用户ID
					userInfo.put("userId", userId); // userId
					userInfo.put("user_count", account);  //登录时输入的手机号或邮箱
					userInfo.put("password", password);
					userInfo.put(Protocol.XMPP_USERNAME, MapUtil.getString(resultMap, Protocol.XMPP_USERNAME));
					userInfo.put(Protocol.XMPP_PASSWORD, MapUtil.getString(resultMap, Protocol.XMPP_PASSWORD));
					// Persists the merged info; keys not set here, such as any previous corpId,
					// stay from the last session.
					UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
					if(corps.size() == 0){  //此登录账号所属公司数为0，提示用户
						String text = mContext.getResources().getString(R.string.have_no_corp);
						UIUtils.showToast(mContext, text);

						showLoadingHandler.sendEmptyMessage(4);
					} else if(corps.size() == 1){  //此登录账号所属公司数为1 ，用户直接登录到所属的公司
						// A fresh map holds only memberId, corpId and check for the enter-corp
						// action; unlike the other outcomes, this path sends no message 4 to
						// showLoadingHandler.
						userInfo = ObjectFactory.newHashMap();
						userInfo.put("memberId", MapUtil.getString(corps.get(0), "memberId"));
						userInfo.put("corpId", MapUtil.getString(corps.get(0), "corpId"));
						userInfo.put("check", "true");
						
						//把corps信息保存到本地
						JSONArray jsonArray=new JSONArray();
						JSONObject json = new JSONObject();
						json.putAll(corps.get(0));
						jsonArray.add(json);
						// The single company is saved in the same {"corps":[...]} shape the
						// multi-company branch writes, so CorpManager gets one format either way.
						JSONObject obj=new JSONObject();
						obj.put("corps", jsonArray);
						CorpManager.getInstance().resetCorpInfo(mContext, obj.toJSONString());
						
						requestContactVersion(userInfo);//版本更新
					} else if(corps.size() > 1){//此登录账号所属公司数大于1，把公司列表信息提供用户选择
						userInfo = ObjectFactory.newHashMap();
						userInfo = UserInfoManager.getInstance().getUserInfo();
						// This corpId is the company from the previous session, because the merge
						// above kept it in the stored info.
						String corpId = MapUtil.getString(userInfo, "corpId");
						JSONArray jsonArray=new JSONArray();
						for (Map<String, String> map : corps) {
							JSONObject json = new JSONObject();
							// isExist turns true when any returned company matches that previous
							// corpId.
							if(MapUtil.getString(map, "corpId").equals(corpId)){
								isExist = true;
							}
							json.putAll(map);
							
							// Each saved company also records the login account as user_count.
							json.put("user_count", account);  //登录时输入的手机号或邮箱
							userInfo.put("password", password);
							jsonArray.add(json);
						}
						JSONObject obj=new JSONObject();
						obj.put("corps", jsonArray);
						CorpManager.getInstance().resetCorpInfo(mContext, obj.toJSONString());
						
						showLoadingHandler.sendEmptyMessage(4);
						//旧公司在新的公司列表中且用户未变更时直接进入公司，否则进入公司列表选择
						if(isExist && !"".equals(corpId) && oldUserId.equals(newUserId)){
							requestContactVersion(userInfo);  //版本更新
						} else{
							MyManager.getMyPreference().write("enterdetail", "LoginActivity");
							EventProcessor.getInstance(mContext).addAction("umsapp://view/corp-list", mContext);
						}
					}
				} else {
					showLoadingHandler.sendEmptyMessage(4);
					// The server's errmsg is preferred; when it is empty the generic HTTP error
					// text is shown instead.
					String text = MapUtil.getString(resultMap, "errmsg");
					if(Utils.isEmpty(text)){
						text = mContext.getString(R.string.http_exception);
					} 
					UIUtils.showToast(mContext, text);
				}
		};

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			showLoadingHandler.sendEmptyMessage(4);
			String text = mContext.getString(R.string.http_exception);
			UIUtils.showToast(mContext, text);
		}
	};
	
	/**
	 * Handles the contact download reply. Success records the login day, app version and isLogin,
	 * sets check true and moves to HomeActivity. Failure sets check false and reports through
	 * exceptionHandler.
	 */
	private BaseHttpHandler contactHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("rawtypes")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> resultMap = (Map) msg.obj;
			String errcode = MapUtil.getString(resultMap, "errcode");
			if ("0".equals(errcode)) { //success
				//记录本次登陆的日期
				showLoadingHandler.sendEmptyMessage(4);
				String loginDay = StringUtil.getCurrentDate();
				MyManager.getMyPreference().write("loginDay", loginDay);
				String versionName = Utils.getVersionName(mContext);
				MyManager.getMyPreference().write("versionName", versionName);

				MyManager.getMyPreference().write("isLogin", true);
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("check", "true");
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
				
				// mContext is cast to Activity so it can be finished after HomeActivity starts, so
				// this handler needs an Activity context.
				IntentUtil.startActivity(mContext, HomeActivity.class , null);
				
				((Activity) mContext).finish();
			} else { //通讯录保存失败
				showLoadingHandler.sendEmptyMessage(4);
				//获取通讯录失败后提示
				Message message = exceptionHandler.obtainMessage();
				message.obj = mContext.getResources().getString(R.string.down_contact_fail);
				exceptionHandler.sendMessage(message);
				
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("check", "false");
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
			}
		};

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			String errorText = (String) msg.obj;
			UIUtils.showToast(mContext, errorText);
		}
	};
	
	
	/**
	 * Created without a Looper, so it posts to the looper of the thread that constructs this
	 * action; each message sends message 4 and toasts the string in msg.obj.
	 */
	private Handler exceptionHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showLoadingHandler.sendEmptyMessage(4);
			String errorText = (String) msg.obj;
			UIUtils.showToast(mContext, errorText);
		}
		
	};

}
