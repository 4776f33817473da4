/*
 * Picks and builds the row view for one chat message, choosing a voice, image or text view from
 * the message's "messageType" string. Right-side views get the message map directly; left-side
 * views read it from chatList at the given position. Each side has two overloads: one without a
 * View, and one that passes an existing View into the chosen view class's constructor. Every call
 * creates its own ChatManager only to turn the type string into a MessageEnum.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.View;

import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.util.MapUtil;

import java.util.List;
import java.util.Map;

public class BaseViewFactory {
	// 生成BaseRightView
	@SuppressWarnings("unused")
	public BaseRightView RightViewFactory(List<Map<String, Object>> chatList,
			Map<String, Object> localMessageMap, int position,
			Context context, Map<String, Object> tagMap,
			ChatAdapter chatAdapter) {
		BaseRightView baseRightView = null;
		// A fresh ChatManager is built on every call, so this method keeps no state between rows.
		ChatManager chatManager = new ChatManager(context);
		// When getMessageEnum yields null or any value other than VOICE or IMAGE, both == checks
		// below are false and the text view is used.
		ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(
				localMessageMap, "messageType"));
		// 语音
		if (messageType == ChatManager.MessageEnum.VOICE) {
			baseRightView = new RightViewVoice(chatList, localMessageMap,
					position, context, tagMap, chatAdapter);
		}
		// 图片
		else if (messageType == ChatManager.MessageEnum.IMAGE) {
			baseRightView = new RightViewImage(chatList, localMessageMap,
					position, context, tagMap, chatAdapter);
		}
		// 文字消息
		else {
			// Catch-all branch: every type not matched above is shown as a text bubble, so a new
			// message type needs its own branch here to get a dedicated view.
			baseRightView = new RightViewText(chatList, localMessageMap,
					position, context, tagMap, chatAdapter);
		}
		return baseRightView;
	}

	// 生成BaseRightView
	@SuppressWarnings("unused")
	public BaseRightView RightViewFactory(List<Map<String, Object>> chatList,
			Map<String, Object> localMessageMap, int position,
			Context context, View rightView, Map<String, Object> tagMap,
			ChatAdapter chatAdapter) {
		// Same choice as the overload above, but the caller's existing rightView is handed to each
		// constructor instead of being left out.
		BaseRightView baseRightView = null;
		ChatManager chatManager = new ChatManager(context);
		ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(
				localMessageMap, "messageType"));
		// 语音
		if (messageType == ChatManager.MessageEnum.VOICE) {
			baseRightView = new RightViewVoice(chatList, localMessageMap,
					position, context, rightView, tagMap, chatAdapter);
		}
		// 图片
		else if (messageType == ChatManager.MessageEnum.IMAGE) {
			baseRightView = new RightViewImage(chatList, localMessageMap,
					position, context, rightView, tagMap, chatAdapter);
		}
		// 文字消息
		else {
			baseRightView = new RightViewText(chatList, localMessageMap,
					position, context, rightView, tagMap, chatAdapter);
		}
		return baseRightView;
	}

	// 生成BaseLeftView
	@SuppressWarnings("unused")
	public BaseLeftView LeftViewFactory(List<Map<String, Object>> chatList,
			int position, Context context, Map<String, Object> tagMap,
			ChatAdapter chatAdapter) {
		BaseLeftView baseLeftView = null;

		ChatManager chatManager = new ChatManager(context);
		// The left side reads the message from chatList itself, so position must be a valid index
		// or chatList.get throws IndexOutOfBoundsException.
		ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(
				chatList.get(position), "messageType"));

		// 语音
		if (messageType == ChatManager.MessageEnum.VOICE) {
			baseLeftView = new LeftViewVoice(chatList, position, context,
					tagMap, chatAdapter);
		}
		// 图片
		else if (messageType == ChatManager.MessageEnum.IMAGE) {
			baseLeftView = new LeftViewImage(chatList, position, context,
					tagMap, chatAdapter);
		}
		// 文字消息
		else {
			baseLeftView = new LeftViewText(chatList, position, context, tagMap,
					chatAdapter);
		}
		return baseLeftView;
	}

	// 生成BaseLeftView
	@SuppressWarnings("unused")
	public BaseLeftView LeftViewFactory(List<Map<String, Object>> chatList,
			int position, Context context, View leftView,
			Map<String, Object> tagMap, ChatAdapter chatAdapter) {
		BaseLeftView baseLeftView = null;

		ChatManager chatManager = new ChatManager(context);
		ChatManager.MessageEnum messageType = chatManager.getMessageEnum(MapUtil.getString(
				chatList.get(position), "messageType"));

		// 语音
		if (messageType == ChatManager.MessageEnum.VOICE) {
			// leftView is passed through unchanged; in the left view classes shown, the
			// View-taking constructors skip setTag, while the others tag the view with its holder.
			baseLeftView = new LeftViewVoice(chatList, position, context,
					leftView, tagMap, chatAdapter);
		}
		// 图片
		else if (messageType == ChatManager.MessageEnum.IMAGE) {
			baseLeftView = new LeftViewImage(chatList, position, context,
					leftView, tagMap, chatAdapter);
		}
		// 文字消息
		else {
			baseLeftView = new LeftViewText(chatList, position, context,
					leftView, tagMap, chatAdapter);
		}
		return baseLeftView;
	}
}
