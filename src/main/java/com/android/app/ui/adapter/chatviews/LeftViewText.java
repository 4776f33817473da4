/*
 * Binds an incoming (left-side) text message into a chat row. setViewHolder resets the shared row
 * views and shows the text view. The "content" string goes through EmojiParser and then
 * ParseEmojiMsgUtil to become a SpannableString with expressions. Long-pressing the text or the
 * bubble opens the common message dialog for this position.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.emoji.EmojiParser;
import com.android.app.ui.view.emoji.ParseEmojiMsgUtil;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class LeftViewText extends BaseLeftView {
	public LeftViewText(List<Map<String, Object>> chatList, int position,
			Context context, Map<String, Object> tagMap, ChatAdapter chatAdapter) {

		super(chatList, position, context, tagMap, chatAdapter);
		setViewHolder();
		leftView.setTag(leftViewHolder);
	}

	public LeftViewText(List<Map<String, Object>> chatList, int position,
			Context context, View leftView, Map<String, Object> tagMap,
			ChatAdapter chatAdapter) {
		super(chatList, position, context, leftView, tagMap, chatAdapter);
		setViewHolder();
	}

	@SuppressWarnings({"rawtypes" })
	public void setViewHolder() {
		Map localMessageMap = chatList.get(position);
		final String fromId = MapUtil.getString(localMessageMap,"senderId");
		String messageTypeStr = MapUtil.getString(localMessageMap,"messageType");
		final ChatManager.MessageEnum messageType = chatManager.getMessageEnum(messageTypeStr);
	
		// 设置消息时间
		if(StringUtil.isInPreMinute(chatList, position)){
			leftViewHolder.conversationTime.setVisibility(View.GONE);
		}else{
			leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(localMessageMap,"sentTime");
			leftViewHolder.conversationTime.setText(StringUtil.getChatTime(sentTime));
		}
		// 设置空白区域点击事件
		leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		// 设置用户头像
		avastarManager.setChatAvastar(leftViewHolder.userAvastar, localMessageMap);
		leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);

			}
		});
		// 设置状态消息可见性
		String senderName = MapUtil.getString(localMessageMap,"senderName");
		leftViewHolder.sendName.setText(senderName);
		leftViewHolder.voiceNoread.setVisibility(View.GONE);
		leftViewHolder.audioStatus.setVisibility(View.GONE);
		leftViewHolder.audioLenControll.setText("");
		leftViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_leftbox);
		leftViewHolder.imageDisplay.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);
		
		leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
		leftViewHolder.sendFailInfo.setVisibility(View.GONE);
		leftViewHolder.alertInfo.setVisibility(View.GONE);
		
		// Of all the content views reset above, only the text view is made visible for this
		// message type.
		leftViewHolder.contentText.setVisibility(View.VISIBLE);
		
		// Emoji are converted in two steps: EmojiParser rewrites the raw string, then
		// ParseEmojiMsgUtil turns the result into the spannable text that is shown.
		String content = MapUtil.getString(localMessageMap,"content");	
		EmojiParser parser = EmojiParser.getInstance(mContext);
		content = parser.parseEmoji(content);
		SpannableString sp = ParseEmojiMsgUtil.getExpressionString(mContext, content);
		leftViewHolder.contentText.setText(sp);
		
		// The movement method lets spans inside the text react to touches.
		leftViewHolder.contentText.setMovementMethod(new LinkMovementClickMethod());
		
		// 设置事件
		leftViewHolder.contentText
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// 显示对话框
						chatManager.commonAlertDialog(messageType, chatList,position, chatAdapter,chatType,false)
									.show();
						// Returning false leaves the long press unconsumed, so the view may still
						// handle the touch as a click after the dialog opens.
						return false;
					}
				});
		leftViewHolder.contentLayout
		.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 显示对话框
				chatManager.commonAlertDialog(messageType, chatList,position, chatAdapter,chatType,false)
							.show();
				return false;
			}
		});
	}

	@Override
	public LeftChatViewHolder getChatViewHolder() {
		return this.leftViewHolder;
	}

	@Override
	public View getChatView() {
		return this.leftView;
	}

}
