/*
 * Binds one outgoing image message from the current user into a right-hand chat row, and drives
 * the upload of that image. setViewHolder reads the message map for the time, avatar, sender and
 * unread list, and reads the content JSON for url, picLocalPath, width and height. It then chooses
 * what to display and which listeners to set by send state. A NOT_SEND row starts uploadImageFile
 * only while the adapter's shared imageisSending flag is true, and clears the flag first.
 * SendImageHandler sets the flag back when the upload reports, swaps the temporary message for the
 * server's messages or marks it SEND_FAIL, and then refreshes the adapter.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.alibaba.fastjson.JSON;
import com.android.app.global.UrlData;
import com.android.app.manager.ChatManager;
import com.android.app.manager.ChatManager.ChatTypeEnum;
import com.android.app.manager.ChatManager.MessageEnum;
import com.android.app.manager.ChatManager.MessageState;
import com.android.app.manager.UserInfoManager;
import com.android.app.manager.image.ImageUtils;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.custom.util.UploadUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 消息中间件 -图片
 */

public class RightViewImage extends BaseRightView {

	public RightViewImage(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context ctx,
						  Map<String, Object> propertyMap, ChatAdapter adapter) {
		super(chatList, listMessage, position, ctx, propertyMap, adapter);
		setViewHolder();
		// Stores the holder as the view's tag; the constructor that takes an existing chatView
		// skips this step.
		rightView.setTag(rightViewHolder);
	}
	
	public RightViewImage(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context ctx,
							View chatView, Map<String, Object> propertyMap, ChatAdapter adapter) {
		super(chatList, listMessage, position, ctx, chatView, propertyMap, adapter);
		setViewHolder();
	}
	
	public void setViewHolder(){
		final String fromId = MapUtil.getString(listMessage, "senderId");
		String curMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		// True when the room's creator field equals the logged-in member's id; the unread label
		// below needs this.
		boolean isCreator = creator.equals(curMemberId) == true ? true : false;
		String messageType = MapUtil.getString(listMessage, "messageType");
		final MessageEnum messageEnum = chatManager.getMessageEnum(messageType);
		
		//判断显示时间
		if (StringUtil.isInPreMinute(chatList, chatList.indexOf(listMessage))) {
			// The time is hidden when StringUtil.isInPreMinute returns true for this message's
			// index in chatList; otherwise sentTime is formatted with getChatTime.
			rightViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long timeLong = MapUtil.getLong(listMessage, "sentTime");
    		rightViewHolder.conversationTime.setText(StringUtil.getChatTime(timeLong));
		}
		// Sets a click listener that does nothing, replacing any listener set on contentLayout
		// before.
		rightViewHolder.contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// 图像区域,属于当前用户
		avastarManager.setChatAvastar(rightViewHolder.userAvastar, listMessage);
		rightViewHolder.userAvastar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);
			}
		});
		
		// 发件人
		String senderName = MapUtil.getString(listMessage, "senderName");
		rightViewHolder.sendName.setText(senderName);
		// 隐藏语音
		rightViewHolder.voiceNoread.setVisibility(View.GONE);
		// The holder carries views for every message type, so the voice, text and song widgets are
		// hidden or cleared here and only imageDisplay stays visible.
		rightViewHolder.audioStatus.setVisibility(View.GONE);
		rightViewHolder.audioLenControll.setText("");
		rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
		rightViewHolder.imageDisplay.setVisibility(View.VISIBLE);
		// 隐藏文本
		rightViewHolder.contentText.setVisibility(View.GONE);
		//隐藏歌曲
		rightViewHolder.msgSongIcon.setVisibility(View.GONE);
		rightViewHolder.voiceDuration.setVisibility(View.GONE);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.dialog_rightbox_mask);
		rightViewHolder.contentLayout.setBackgroundDrawable(drawable);
		
		String messageState =  MapUtil.getString(listMessage, "state");
		final MessageState msgState = chatManager.getMessageState(messageState);
		String unread =  MapUtil.getString(listMessage, "unread"); 
		// The unread field is a JSON array of members; when it parses to null the count stays 0.
		final List unreadMembers = (List) JSON.parse(unread);
		int unreadSize = 0;
		if(unreadMembers !=null){
			unreadSize = unreadMembers.size();
		}
		// The label shows only in a group chat, to the creator, on a sent message with at least
		// one unread member; for example, 3 unread members give "3" followed by the persons_unread
		// string.
		if((ChatTypeEnum.GROUP == chatType) && isCreator && (MessageState.SEND_SUCCESS == msgState)){
			if(unreadSize>0){
				String unreadTxt = String.valueOf(unreadSize) + mContext.getResources().getString(R.string.persons_unread);
				rightViewHolder.msgUnreadText.setText(unreadTxt);
				rightViewHolder.msgUnreadText.setVisibility(View.VISIBLE);
			}else{
				rightViewHolder.msgUnreadText.setVisibility(View.GONE);
			}
		}else{
			rightViewHolder.msgUnreadText.setVisibility(View.GONE);
		}
		//群发未读人员
		rightViewHolder.msgUnreadText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,Object> params = ObjectFactory.newHashMap();
				// The member list is turned back into JSON text and passed to MsgUnreadDetail
				// under the key "unread".
				params.put("unread", JSON.toJSONString(unreadMembers));
				IntentUtil.startActivity(mContext, MsgUnreadDetail.class, params);
			}
		});
		rightViewHolder.alertInfo.setVisibility(View.GONE);
		//内容
		String content = MapUtil.getString(listMessage, "content");
		Map<String,Object> contentMap = JSON.parseObject(content, Map.class);
		final String picUrl = MapUtil.getString(contentMap, "url");
		final String picLocalPath = MapUtil.getString(contentMap, "picLocalPath");
		int imgHeight = MapUtil.getInt(contentMap, "height");
		int imgWidth = MapUtil.getInt(contentMap, "width");
   	
		String state = MapUtil.getString(listMessage, "state");
   		MessageState messageState2 = chatManager.getMessageState(state);
		// Clears any click listener from an earlier bind; only the SEND_SUCCESS branch sets a new
		// one.
		rightViewHolder.imageDisplay.setOnClickListener(null);
		if(MessageState.NOT_SEND == messageState2){
    		rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
    		int index = chatList.indexOf(listMessage);
    		// Records this row's index in the adapter before any upload starts.
    		chatAdapter.imgIndex = index;
    		// This flag is shared across rows, and true means an upload may start. It is cleared
    		// before uploading, so binding this row again while it is still NOT_SEND starts no
    		// second upload. SendImageHandler sets the flag to true again.
    		if(chatAdapter.imageisSending){
    			chatAdapter.imageisSending = false;
    			uploadImageFile(listMessage);
    		}
    		// Passes the stored height and width to chatManager.setImage for this view before the
    		// bitmap is set.
    		chatManager.setImage(displayMetrics,imgHeight,imgWidth,rightViewHolder.imageDisplay,true);
    		//从本地取图片
    		Bitmap bitmap = ImageUtils.decodeFile(picLocalPath);
			// An unsent image is shown from the local file, and a missing or undecodable file
			// falls back to img_default.
			if(bitmap==null){
				rightViewHolder.imageDisplay.setImageResource(R.drawable.img_default);
			}else{
				rightViewHolder.imageDisplay.setImageBitmap(bitmap);
			}
    	}else if(MessageState.SEND_SUCCESS == messageState2||MessageState.SEND_FAIL == messageState2){
    		if(MessageState.SEND_FAIL == messageState2){
    			// 发送错误
    			setSendFailInfo(rightViewHolder.alertInfo);
    			chatManager.setImage(displayMetrics,imgHeight,imgWidth,rightViewHolder.imageDisplay,true);
    			//本地取图片
    			Bitmap bitmap = ImageUtils.decodeFile(picLocalPath);
				if(bitmap!=null){
					// Unlike the NOT_SEND branch, this branch scales the failed image with
					// scalBitmap before display.
					bitmap = ImageUtils.scalBitmap(displayMetrics, bitmap);
					rightViewHolder.imageDisplay.setImageBitmap(bitmap);
				}else{
					rightViewHolder.imageDisplay.setImageResource(R.drawable.img_default);
				}
				rightViewHolder.imageDisplay.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatManager.commonAlertDialog(messageEnum, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
    		}else if(MessageState.SEND_SUCCESS == messageState2){
    			// 加载图片        
    			final String imageUrl = MapUtil.getString(contentMap, "url");
    			chatManager.setImage(displayMetrics,imgHeight,imgWidth,rightViewHolder.imageDisplay,true);
    			rightViewHolder.imageDisplay.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Needs mContext to be a ChatRoomActivity, or the cast throws. It adds the
    					// room's image URLs to propertyMap, so the viewer gets them together with
    					// this image's url.
    					propertyMap.put("imageList",((ChatRoomActivity)mContext).getImageUrls());
    					chatManager.showNormalAlert(mContext,propertyMap,imageUrl);
    				}
    			});
    			rightViewHolder.imageDisplay.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatManager.commonAlertDialog(messageEnum, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
						// Returning true consumes the long press here, unlike the failed-state
						// listener.
						return true;
					}
				});
    			// A sent image loads from its server url, and picLocalPath is not used in this
    			// state.
    			MyManager.getAsyncImageManager().loadImage(imageUrl, rightViewHolder.imageDisplay);
    		}
    	}
		
	}

	@Override
	public RightChatViewHolder getChatViewHolder() {
		return rightViewHolder;
	}
	
	@Override
	public View getChatView() {
		return rightView;
	}

	/**
	 * Uploads the message's local picture to the api_0047 URL from UrlData, with roomId as a
	 * parameter, and results come back to a SendImageHandler bound to this map. Does nothing when
	 * chatList is empty.
	 */
	protected void uploadImageFile(Map<String, Object> map) {
		if(chatList.isEmpty()){
			return;
		}
		MyLog.d("WWW==\u4e0a\u4f20\u7684pic:" + map);
		String content = MapUtil.getString(map, "content");
		Map<String,Object> contentMap = JSON.parseObject(content, Map.class);
		String path = MapUtil.getString(contentMap, "picLocalPath");
		UploadUtil uploadObj = new UploadUtil();
		Handler uploadHandler = new SendImageHandler(map);
		uploadObj.setHandler(uploadHandler);
		String requestUrl = MapUtil.getString(UrlData.getUrlData(), "api_0047");
		Map<String, String> param = new HashMap<String, String>();
		param.put("roomId", MapUtil.getString(map, "roomId"));
		uploadObj.uploadFile(path, requestUrl, param);
	}
	
	// 处理消息
	private class SendImageHandler extends Handler {

		/**
		 * The temporary message being uploaded; chatList is searched for it to find the row to
		 * replace.
		 */
		private Map<String, Object> imageMap;
		/**
		 * Captured at construction, because the temporary row's id is still needed after that row
		 * in chatList is replaced by server messages.
		 */
		private String oldMessageId;

		public SendImageHandler(Map<String, Object> image) {
			imageMap = image;
			oldMessageId =  MapUtil.getString(image, "messageId");
			if(chatList.isEmpty()){
				return;
			}
			if(!chatList.contains(image)){
				return;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// what 3 only reopens the upload gate, and what 2 carries the upload result.
			switch (msg.what) {
			case 3:
				chatAdapter.imageisSending = true;
				break;
			case 2:
				String msgErrorFlag = "";
				// An arg1 of 2 or 3 means obj holds error text, which is shown as a toast.
				// errorCode then stays empty, so the failure branch runs.
				if (msg.arg1 == 2 || msg.arg1 == 3) {
					msgErrorFlag = "false";
					String message = msg.obj.toString();
					UIUtils.showToast(mContext, message);
				}
				String errorCode = "";
				Map<String,Object> responseMap = ObjectFactory.newHashMap();
				if (!"false".equals(msgErrorFlag)) {
					 responseMap = JSON.parseObject(msg.obj.toString(), Map.class);
					 errorCode = MapUtil.getString(responseMap, "errcode");
				}
				// If the temporary message has left chatList, the result is dropped and neither
				// the list nor the database is touched.
				if(!chatList.contains(imageMap)){
					return;
				}
				// errcode 4011 passes the response to JpushLogout and skips the message update.
				if("4011".equals(errorCode)){
        			JpushLogout((Map) responseMap);
        			return;
        		}
				if ("0".equals(errorCode)) {
					List<Map<String, Object>> newChatList = (List<Map<String, Object>>) MapUtil.getList(responseMap, "messages");
					//删除临时消息
					String roomId = MapUtil.getString(imageMap, "roomId");
					ChatTypeEnum enumType = ChatManager.getChatType(MapUtil.getString(imageMap, "roomType") );
					if(ChatTypeEnum.SINGLE==enumType){
						// The temporary record is deleted from the table that matches the roomType
						// stored on the message.
						mDataBase.deleteSingleChat(oldMessageId);
					}else if(ChatTypeEnum.GROUP==enumType){
						mDataBase.deleteGroupChat(oldMessageId);
					}else if(ChatTypeEnum.BUSINESS==enumType){
						mDataBase.deleteNewsMessage(oldMessageId);
					}
					//删除list中临时消息的声音播放状态
					chatAdapter.audioState.remove(getPosition(oldMessageId));
					// Messages already in the chat data are skipped. The first new message takes
					// the temporary row's slot; after that imageMap is no longer in chatList, so
					// later messages are appended. For example, with two returned messages the
					// first replaces the row at its old index and the second goes to the end.
					for (Map<String, Object> msgMap : newChatList) {
						//保存新的消息
						if (isInChatData(msgMap)) {
							continue;
						}
						msgMap.put("state", MessageState.SEND_SUCCESS.getValue());
						msgMap.put("roomId",roomId);
						// roomType is taken from msgType, not from the temporary message's
						// roomType.
						msgMap.put("roomType", msgType);
						if (!isInChatData(msgMap)) {
							// 存至list;
							int index = chatList.indexOf(imageMap);
							if(index >=0){
								chatList.set(index, msgMap);
							}else{
								chatList.add(msgMap);
							}
						}
						// Adds an audio state of 0 for each message stored, after the temporary
						// entry's state was removed above.
						chatAdapter.audioState.add(0);
						//存至数据库
						if(ChatTypeEnum.SINGLE==enumType){
							mDataBase.saveSingleChat(msgMap);
						}else if(ChatTypeEnum.GROUP==enumType){
							mDataBase.saveGroupChat(msgMap);
						}else if(ChatTypeEnum.BUSINESS==enumType){
							mDataBase.saveNewsMessage(msgMap);
						}
					}
					// Reopens the upload gate, so the next NOT_SEND image row can upload when the
					// list refreshes.
					chatAdapter.imageisSending = true;
					
					chatAdapter.notifyDataSetChanged();
				} else {
					// Any errcode other than 0 or 4011, or an error flag, ends here. The temporary
					// message is kept, marked SEND_FAIL, written back at its old id's position and
					// saved, so the row redraws with the fail marker.
					imageMap.put("state", MessageState.SEND_FAIL.getValue());
					if(!chatList.isEmpty()){
						chatList.set(getPosition(oldMessageId), imageMap);
					}
					//存至数据库
					ChatTypeEnum enumType = ChatManager.getChatType(MapUtil.getString(imageMap, "roomType"));
					if(ChatTypeEnum.SINGLE==enumType){
						mDataBase.saveSingleChat(imageMap);
					}else if(ChatTypeEnum.GROUP==enumType){
						mDataBase.saveGroupChat(imageMap);
					}else if(ChatTypeEnum.BUSINESS==enumType){
						mDataBase.saveNewsMessage(imageMap);
					}
					//更改标志
					chatAdapter.imageisSending = true;
					chatAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
