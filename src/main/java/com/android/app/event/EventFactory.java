/*
 * Turns an event string into a concrete event object by parsing it with BasicProtocol and choosing
 * a class first by the protocol name (view, action or data) and then by the target. Each branch
 * passes the raw event string on, and some branches also pass the caller's data object. An
 * unmatched target falls back to the base class of its group, and an unmatched name falls back to
 * AbstractEvent. The if/else chains are checked top to bottom, so the first matching target wins.
 */
package com.android.app.event;

import android.content.Context;

import com.android.app.event.action.ActionAudioPause;
import com.android.app.event.action.ActionAudioPlay;
import com.android.app.event.action.ActionAudioStop;
import com.android.app.event.action.ActionChangeChatRoomName;
import com.android.app.event.action.ActionChangePasswordSubmit;
import com.android.app.event.action.ActionClearCache;
import com.android.app.event.action.ActionContactSelect;
import com.android.app.event.action.ActionCreateChat;
import com.android.app.event.action.ActionCreateChatroom;
import com.android.app.event.action.ActionDatePick;
import com.android.app.event.action.ActionDateTimePick;
import com.android.app.event.action.ActionDeleteFile;
import com.android.app.event.action.ActionDial;
import com.android.app.event.action.ActionDownloadFile;
import com.android.app.event.action.ActionEmail;
import com.android.app.event.action.ActionEnlargePicture;
import com.android.app.event.action.ActionEnterCorp;
import com.android.app.event.action.ActionEnterDept;
import com.android.app.event.action.ActionFavMember;
import com.android.app.event.action.ActionFileList;
import com.android.app.event.action.ActionGetAuthCode;
import com.android.app.event.action.ActionGetLocation;
import com.android.app.event.action.ActionHasNetwork;
import com.android.app.event.action.ActionHeaderDetail;
import com.android.app.event.action.ActionLogin;
import com.android.app.event.action.ActionLogout;
import com.android.app.event.action.ActionNetstate;
import com.android.app.event.action.ActionOpenFile;
import com.android.app.event.action.ActionPhotoSelect;
import com.android.app.event.action.ActionQrScan;
import com.android.app.event.action.ActionRecordCancel;
import com.android.app.event.action.ActionRecordFinish;
import com.android.app.event.action.ActionRecordPause;
import com.android.app.event.action.ActionRecordRemove;
import com.android.app.event.action.ActionRecordStart;
import com.android.app.event.action.ActionRecordUpload;
import com.android.app.event.action.ActionRegister;
import com.android.app.event.action.ActionRequestSMSCode;
import com.android.app.event.action.ActionResetSetting;
import com.android.app.event.action.ActionRoomAddMember;
import com.android.app.event.action.ActionRoomLogout;
import com.android.app.event.action.ActionRoomNoDisturb;
import com.android.app.event.action.ActionRoomRemoveMember;
import com.android.app.event.action.ActionRoomTop;
import com.android.app.event.action.ActionSaveMember;
import com.android.app.event.action.ActionSendSms;
import com.android.app.event.action.ActionShake;
import com.android.app.event.action.ActionStartLocate;
import com.android.app.event.action.ActionTimePick;
import com.android.app.event.action.ActionUpdateContact;
import com.android.app.event.action.ActionUploadAvatar;
import com.android.app.event.action.ActionUploadFile;
import com.android.app.event.action.ActionVerifySMSCode;
import com.android.app.event.action.ActionVideoPlay;
import com.android.app.event.action.ActionViewSetting;
import com.android.app.event.action.BaseAction;
import com.android.app.event.data.BaseData;
import com.android.app.event.data.UserCenterRequestData;
import com.android.app.event.data.contactDetailRequestData;
import com.android.app.event.data.contactRequestData;
import com.android.app.event.data.corpListRequestData;
import com.android.app.event.data.loginRequestData;
import com.android.app.event.data.meRequestData;
import com.android.app.event.data.remindDetailRequestData;
import com.android.app.event.data.remindRequestData;
import com.android.app.event.data.roomDetailRequestData;
import com.android.app.event.data.roomListRequestData;
import com.android.app.event.data.structureRequestData;
import com.android.app.event.data.workbenchRequestData;
import com.android.app.event.view.BaseView;
import com.android.app.event.view.ViewChangeRoomName;
import com.android.app.event.view.ViewContact;
import com.android.app.event.view.ViewContactDetail;
import com.android.app.event.view.ViewCorpList;
import com.android.app.event.view.ViewForgetPwd;
import com.android.app.event.view.ViewLocalContacts;
import com.android.app.event.view.ViewLogin;
import com.android.app.event.view.ViewMe;
import com.android.app.event.view.ViewRegister;
import com.android.app.event.view.ViewRemind;
import com.android.app.event.view.ViewRemindDetail;
import com.android.app.event.view.ViewRoom;
import com.android.app.event.view.ViewRoomDetail;
import com.android.app.event.view.ViewRoomGroupDetail;
import com.android.app.event.view.ViewRoomList;
import com.android.app.event.view.ViewSetPassword;
import com.android.app.event.view.ViewSettings;
import com.android.app.event.view.ViewShareApp;
import com.android.app.event.view.ViewStructure;
import com.android.app.event.view.ViewUserCenter;
import com.android.app.event.view.ViewVersion;
import com.android.app.event.view.ViewWebView;
import com.android.app.event.view.ViewWebViewFragment;
import com.android.app.event.view.ViewWorkBench;
import com.android.util.MapUtil;
import com.android.util.MyLog;

import java.util.Map;

public class EventFactory {
	/**
	 * Always returns a new object and never null. A null or empty eventStr gives an empty name and
	 * a null target, so none of the branches match and the result is an AbstractEvent.
	 */
	public AbstractEvent factory(String eventStr, Object data, Context context) {
		// The parsed protocol is used only to pick the class. Every constructor below receives the
		// original eventStr, not the parsed fields.
		BasicProtocol protocol = new BasicProtocol(eventStr);
		String protocolName = protocol.getName();
		String protocolTarget = protocol.getTarget();
		Map<String , String> protocolParam = protocol.getParams();
		// The from parameter affects only the webview choice in the view group.
		String from = MapUtil.getString(protocolParam, "from");
		// Logs the raw string, each parsed part and the data; the parameter map prints through its
		// toString.
		MyLog.d("WWW==eventStr:"+eventStr);
		MyLog.d("WWW==protocolName:"+protocolName);
		MyLog.d("WWW==protocolTarget:"+protocolTarget);
		MyLog.d("WWW==protocolParam:"+protocolParam);
		MyLog.d("WWW==data:"+data);
		MyLog.d("WWW==from:"+from);
		// Names are compared exactly, so "View" or a name with extra characters reaches the final
		// else.
		if ("view".equals(protocolName)) {
			// The constant comes first in each equals call, so a null target, as when the string
			// has no slash after the scheme, simply fails every test instead of throwing.
			if ("contact".equals(protocolTarget)) {
				return new ViewContact(eventStr, context);
			} else if ("login".equals(protocolTarget)) {
				return new ViewLogin(eventStr, context);
			} else if ("forgot-password".equals(protocolTarget)) {
				return new ViewForgetPwd(eventStr, context);
			} else if ("register".equals(protocolTarget)) {
				return new ViewRegister(eventStr, context);
			} else if ("room-list".equals(protocolTarget)) {
				return new ViewRoomList(eventStr, context);
			} else if ("workbench".equals(protocolTarget)) {
				return new ViewWorkBench(eventStr, context);
			} else if ("me".equals(protocolTarget)) {
				return new ViewMe(eventStr, context);
			} else if ("alert-list".equals(protocolTarget) || "remind-list".equals(protocolTarget)) {
				return new ViewRemind(eventStr, context);
			} else if ("webview".equals(protocolTarget) && "home".equals(from)) {
				return new ViewWebViewFragment(eventStr, context);
			} else if ("webview".equals(protocolTarget) && !"home".equals(from)) {
				return new ViewWebView(eventStr, context);
			} else if ("set-password".equals(protocolTarget)) {
				// Only this view and the data group pass the data object, placed between eventStr
				// and context.
				return new ViewSetPassword(eventStr,data, context);
			} else if ("corp-list".equals(protocolTarget)) {
				return new ViewCorpList(eventStr, context); 
			} else if ("share-app".equals(protocolTarget)) {
				return new ViewShareApp(eventStr, context);
			} else if ("contact-structure".equals(protocolTarget)) {
				return new ViewStructure(eventStr, context);
			} else if ("settings".equals(protocolTarget)) {
				return new ViewSettings(eventStr, context);
			} else if ("contact-detail".equals(protocolTarget)) {
				return new ViewContactDetail(eventStr, context);
			} else if ("chat".equals(protocolTarget)) {
				return new ViewRoom(eventStr, context);
			} else if ("remind-detail".equals(protocolTarget)) {
				return new ViewRemindDetail(eventStr, context);
			} else if ("local-contacts".equals(protocolTarget)) {
				return new ViewLocalContacts(eventStr, context);
			} else if ("room-detail".equals(protocolTarget)) {
				return new ViewRoomDetail(eventStr, context);
			} else if ("room-group-detail".equals(protocolTarget)) {
				return new ViewRoomGroupDetail(eventStr, context);
			} else if ("change-room-name".equals(protocolTarget)) {
				return new ViewChangeRoomName(eventStr, context);
			} else if ("user-center".equals(protocolTarget)) {
			    return new ViewUserCenter(eventStr, context);
			} else {
				return new BaseView(eventStr, context);
			}
		} else if ("action".equals(protocolName)) {
			if ("contact-select".equals(protocolTarget)) {
				return new ActionContactSelect(eventStr, context);
			} else if ("photo".equals(protocolTarget)) {
				return new ActionPhotoSelect(eventStr, context);
			} else if ("qr-scan".equals(protocolTarget)) {
				return new ActionQrScan(eventStr, context);
			} else if ("update-contact".equals(protocolTarget) || "update-contacts".equals(protocolTarget)) {
				return new ActionUpdateContact(eventStr, context);
			} else if ("version".equals(protocolTarget) || "check-update".equals(protocolTarget)) {
				return new ViewVersion(eventStr, context);
			} else if ("login".equals(protocolTarget)) {
				return new ActionLogin(eventStr, context);
			} else if ("logout".equals(protocolTarget)) {
				return new ActionLogout(eventStr, context);
			} else if ("get-auth-code".equals(protocolTarget)) {
				return new ActionGetAuthCode(eventStr, context);
			} else if ("upload-avatar".equals(protocolTarget)) {
				return new ActionUploadAvatar(eventStr, context);	
			} else if ("upload-file".equals(protocolTarget)) {
				return new ActionUploadFile(eventStr, context)	;
			} else if ("file-down".equals(protocolTarget)){
				return new ActionDownloadFile(eventStr, context, data);
			} else if ("file-delete".equals(protocolTarget)){
				return new ActionDeleteFile(eventStr, context, data);
			} else if ("file-open".equals(protocolTarget)){
				return new ActionOpenFile(eventStr, context, data);
			} else if ("has-network".equals(protocolTarget)){
				return new ActionHasNetwork(eventStr, context, data);
			} else if ("netstate".equals(protocolTarget)){
				return new ActionNetstate(eventStr, context, data);
			} else if ("header-detail".equals(protocolTarget)){
				return new ActionHeaderDetail(eventStr, context, data);
			} else if ("file-list".equals(protocolTarget)) {
				return new ActionFileList(eventStr, context, data);
			} else if ("enter-corp".equals(protocolTarget) || "change-corp".equals(protocolTarget)) {
				return new ActionEnterCorp(eventStr, context);
			} else if ("location".equals(protocolTarget)) {
				return new ActionGetLocation(eventStr, context);
			} else if ("shake".equals(protocolTarget)) {
				return new ActionShake(eventStr, context);
			} else if ("date-pick".equals(protocolTarget)) {
				return new ActionDatePick(eventStr, context);
			} else if ("time-pick".equals(protocolTarget)) {
				return new ActionTimePick(eventStr, context);
			} else if ("datetime-pick".equals(protocolTarget)) {
				return new ActionDateTimePick(eventStr, context);
			} else if ("chatroom/create".equals(protocolTarget)) {
				return new ActionCreateChatroom(eventStr, context);
			} else if ("create-chat".equals(protocolTarget)) {
				return new ActionCreateChat(eventStr, context);
			} else if ("start-sound-record".equals(protocolTarget)) {
				return new ActionRecordStart(eventStr, context);
			} else if ("pause-sound-record".equals(protocolTarget)) {
				return new ActionRecordPause(eventStr, context);		
			} else if ("cancel-sound-record".equals(protocolTarget)) {
				return new ActionRecordCancel(eventStr, context);
			} else if ("finish-sound-record".equals(protocolTarget)) {
				return new ActionRecordFinish(eventStr, context);	
			} else if ("remove-sound-record".equals(protocolTarget)) {
				return new ActionRecordRemove(eventStr, context);
			} else if ("upload-sound".equals(protocolTarget)) {
				return new ActionRecordUpload(eventStr, context);
			} else if ("play-sound".equals(protocolTarget)) {
				return new ActionAudioPlay(eventStr, context);
			} else if ("pause-play-sound".equals(protocolTarget)) {
				return new ActionAudioPause(eventStr, context);
			} else if ("stop-play-sound".equals(protocolTarget)) {
				return new ActionAudioStop(eventStr, context);
			} else if ("send-sms".equals(protocolTarget)) {
				return new ActionSendSms(eventStr, context);
			} else if ("dial".equals(protocolTarget)) {
				return new ActionDial(eventStr, context);
			} else if ("email".equals(protocolTarget)) {
				return new ActionEmail(eventStr, context);
			} else if ("save-member".equals(protocolTarget)) {
				return new ActionSaveMember(eventStr, context);
			} else if ("fav-member".equals(protocolTarget)) {
				return new ActionFavMember(eventStr, context);
			} else if ("request-sms-code".equals(protocolTarget)) {
				return new ActionRequestSMSCode(eventStr, context);
			} else if ("verify-sms-code".equals(protocolTarget)) {
				return new ActionVerifySMSCode(eventStr, context);
			} else if ("register".equals(protocolTarget)) {
				return new ActionRegister(eventStr, context);
			} else if ("enter-dept".equals(protocolTarget)) {
				return new ActionEnterDept(eventStr, context);
			} else if ("clear-cache".equals(protocolTarget)) {
				return new ActionClearCache(eventStr, context);
			} else if ("reset-setting".equals(protocolTarget)){
				return new ActionResetSetting(eventStr, context);
			} else if ("enlarge-picture".equals(protocolTarget)) {
				return new ActionEnlargePicture(eventStr, context);
			} else if ("room-logout".equals(protocolTarget)) {
				return new ActionRoomLogout(eventStr, context);
			} else if ("room-top".equals(protocolTarget)) {
				return new ActionRoomTop(eventStr, context);
			} else if ("room-no-disturb".equals(protocolTarget)) {
				return new ActionRoomNoDisturb(eventStr, context);
			} else if ("room-add-member".equals(protocolTarget)) {
				return new ActionRoomAddMember(eventStr, context);
			} else if ("room-remove-member".equals(protocolTarget)) {
				return new ActionRoomRemoveMember(eventStr, context);
			} else if ("change-chat-room-name".equals(protocolTarget)) {
				return new ActionChangeChatRoomName(eventStr, context);
			} else if ("start-locate".equals(protocolTarget)) {
				return new ActionStartLocate(eventStr, context);
			} else if ("change-password-submit".equals(protocolTarget)) {
				return new ActionChangePasswordSubmit(eventStr, context);
			} else if ("view-settings".equals(protocolTarget)){
				return new ActionViewSetting(eventStr,data, context);
			} else if ("init-video".equals(protocolTarget)) {
				return new ActionVideoPlay(eventStr,context);
			} else {
				return new BaseAction(eventStr, context);
			}
		} else if ("data".equals(protocolName)) {
			if ("workbench-request".equals(protocolTarget)) {
				return new workbenchRequestData(eventStr, data, context);
			} else if ("corp-list-request".equals(protocolTarget)) {
				return new corpListRequestData(eventStr, data, context);
			} else if ("contact-structure-request".equals(protocolTarget)) {
				return new structureRequestData(eventStr, data, context);
			} else if ("me-request".equals(protocolTarget)) {
				return new meRequestData(eventStr, data, context);
			} else if ("alert-list-request".equals(protocolTarget)) {
				return new remindRequestData(eventStr, data, context);
			} else if ("room-list-request".equals(protocolTarget)) {
				return new roomListRequestData(eventStr, data, context);
			} else if ("contact-request".equals(protocolTarget)) {
				return new contactRequestData(eventStr, data, context);
			} else if ("contact-detail-request".equals(protocolTarget)) {
				return new contactDetailRequestData(eventStr, data, context);
			} else if ("remind-detail-request".equals(protocolTarget)) {
				return new remindDetailRequestData(eventStr, data, context);
			} else if ("room-group-detail-request".equals(protocolTarget) || "room-detail-request".equals(protocolTarget) || "change-room-name-request".equals(protocolTarget)) {
				return new roomDetailRequestData(eventStr, data, context);
			} else if ("remind-detail-request".equals(protocolTarget)) {
				return new remindRequestData(eventStr, data, context);
			} else if ("login-request".equals(protocolTarget)) {
				return new loginRequestData(eventStr, data, context);
			} else if ("user-center-request".equals(protocolTarget)){
                return new UserCenterRequestData(eventStr, data, context);
			} else {
				return new BaseData(eventStr, data, context);
			}
		} else {
			return new AbstractEvent();
		}
	}

}
