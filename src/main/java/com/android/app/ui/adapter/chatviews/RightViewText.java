/*
 * Binds one outgoing text message into a right-hand chat row. setViewHolder shows the time, avatar
 * and sender like the image view does, and hides the voice, image and song widgets. It renders the
 * content through EmojiParser and then ParseEmojiMsgUtil, and shows an unread count to group
 * creators. It then branches on chat type and send state. A NOT_SEND message shows the loading
 * icon and calls sendMessages with its index on every bind, with no flag to gate it, while sent or
 * failed messages get a fail marker and, outside business chats, a long-press menu.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.ChatManager.ChatTypeEnum;
import com.android.app.manager.ChatManager.MessageEnum;
import com.android.app.manager.ChatManager.MessageState;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MsgUnreadDetail;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.emoji.EmojiParser;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class RightViewText extends BaseRightView{

	public RightViewText(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context ctx,
						 Map<String, Object> propertyMap, ChatAdapter adapter) {
		super(chatList, listMessage, position, ctx, propertyMap, adapter);
		setViewHolder();
		// Stores the holder as the view's tag; the constructor that takes an existing chatView
		// skips this step.
		rightView.setTag(rightViewHolder);
	}
	
	public RightViewText(List<Map<String, Object>> chatList, Map<String, Object> listMessage, int position, Context ctx,
						 View chatView, Map<String, Object> propertyMap, ChatAdapter adapter) {
		super(chatList, listMessage, position, ctx, chatView, propertyMap, adapter);
		setViewHolder();
	}

	public void setViewHolder(){

		final String fromId = MapUtil.getString(listMessage, "senderId");
		String curMemberId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "memberId");
		// True when the room's creator equals the logged-in member's id, which the unread label
		// needs.
		boolean isCreator = creator.equals(curMemberId) == true ? true : false;
		String messageType = MapUtil.getString(listMessage, "messageType");
		final MessageEnum messageEnum = chatManager.getMessageEnum(messageType);

		//判断显示时间
		if (StringUtil.isInPreMinute(chatList, chatList.indexOf(listMessage))) {
			// The time is hidden when isInPreMinute returns true for this message's index;
			// otherwise sentTime is formatted.
			rightViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			rightViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long timeLong = MapUtil.getLong(listMessage, "sentTime");
    		rightViewHolder.conversationTime.setText(StringUtil.getChatTime(timeLong));
		}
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
		rightViewHolder.audioStatus.setVisibility(View.GONE);
		rightViewHolder.audioLenControll.setText("");
		rightViewHolder.imgLoadIcon.setVisibility(View.GONE);
		// Text bubbles use the dialog_rightbox background, not the mask that image bubbles use.
		rightViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_rightbox);
		//隐藏图片
		rightViewHolder.imageDisplay.setVisibility(View.GONE);
		//隐藏歌曲
		rightViewHolder.msgSongIcon.setVisibility(View.GONE);
		rightViewHolder.voiceDuration.setVisibility(View.GONE);
		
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
		// one unread member; for example, 5 unread members give "5" followed by the persons_unread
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

		rightViewHolder.contentText.setVisibility(View.VISIBLE);
		//内容
		String messageContent = MapUtil.getString(listMessage, "content");
		// Emoji codes in the content are first converted by EmojiParser, and then turned into a
		// SpannableString carrying expression images.
		String emojiMessage = EmojiParser.getInstance(mContext).parseEmoji(messageContent);
		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(mContext, emojiMessage);
		rightViewHolder.contentText.setText(spannableString);
		// A movement method must be set on the text for its clickable spans to receive touches.
		rightViewHolder.contentText.setMovementMethod(new LinkMovementClickMethod());

		rightViewHolder.contentText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View paramView) {
				chatManager.commonAlertDialog(messageEnum, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
				// Returns false, so the long press is not consumed here.
				return false;
			}
		});
		// Reset on every bind; only the failure branches make it visible.
		rightViewHolder.alertInfo.setVisibility(View.GONE);
		String state = MapUtil.getString(listMessage, "state");
		MessageState messageState2 = chatManager.getMessageState(state);
		if(ChatTypeEnum.SINGLE == chatType){
			if(MessageState.NOT_SEND == messageState2){
				rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
				// Called on every bind while the state is NOT_SEND; whether a repeated call sends
				// again is up to sendMessages.
				sendMessages(chatList.indexOf(listMessage),listMessage);
			}else if(MessageState.SEND_SUCCESS == messageState2||MessageState.SEND_FAIL == messageState2){
				if(MessageState.SEND_FAIL == messageState2){
					// A failed single-chat message only makes alertInfo visible, while group and
					// business chats go through setSendFailInfo.
					rightViewHolder.alertInfo.setVisibility(View.VISIBLE);
				}
				// Long-pressing anywhere on the bubble opens the same menu as long-pressing the
				// text.
				rightViewHolder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatManager.commonAlertDialog(messageEnum, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
						return false;
					}
				});
			}
		}else if(ChatTypeEnum.GROUP == chatType){
			if(MessageState.NOT_SEND == messageState2){
				rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
				sendMessages(chatList.indexOf(listMessage),listMessage);
			}else if(MessageState.SEND_SUCCESS == messageState2||MessageState.SEND_FAIL == messageState2){
				if(MessageState.SEND_FAIL == messageState2){
					setSendFailInfo(rightViewHolder.alertInfo);
				}
				rightViewHolder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chatManager.commonAlertDialog(messageEnum, chatList, chatList.indexOf(listMessage), chatAdapter, chatType, true).show();
						return false;
					}
				});
			}
		}else if(ChatTypeEnum.BUSINESS == chatType){
			// Business chats set no long-press listener on the bubble, only the one on the text.
			if(MessageState.NOT_SEND == messageState2){
    			rightViewHolder.imgLoadIcon.setVisibility(View.VISIBLE);
    			sendMessages(chatList.indexOf(listMessage),listMessage);
    		}else if(MessageState.SEND_SUCCESS == messageState2||MessageState.SEND_FAIL == messageState2){
    			if(MessageState.SEND_FAIL == messageState2){
    				setSendFailInfo(rightViewHolder.alertInfo);
    			}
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


}
