/*
 * Builds or reuses the row view for a chat message shown on the right side of the list, and
 * resends such a message when asked. The constructors match the left-side class, but also keep
 * listMessage and the room's "creator". sendMessages records the row position in the adapter's
 * isSending list and posts roomId, messageType and content to a URL from UrlData.
 * SendMessageHandler later finds the message again by its old messageId. On success it replaces
 * the message with the server-returned ones; on failure or exception it marks it SEND_FAIL. In
 * every branch it keeps chatList, the adapter's audioState and the database in step. JpushLogout
 * shows the server message, stops push and opens the login route.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RoundRectImageView;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseRightView {

	public Context mContext = null;
	public int position = 0;
	public List<Map<String, Object>> chatList = null;
	/**
	 * Message map passed in by the caller; it is stored but not read by the methods shown here.
	 */
	public Map<String, Object> listMessage = null;
	public ChatManager.ChatTypeEnum chatType;
	public String msgType = null;
	/**
	 * Room creator taken from propertyMap's "creator" key.
	 */
	public String creator = null; // 创建人

	public Map<String, Object> propertyMap = null;

    public final int UPLOAD_FILE_DONE = 2;
    public final int UPLOAD_FILE_FALSE = 3;

	public LayoutInflater mInflater;
	public View rightView = null;
	public RightChatViewHolder rightViewHolder = null;
	public float scale = 0;
	public ChatAdapter chatAdapter;

	public DisplayMetrics displayMetrics;
	public MyDataBase mDataBase = null;
	public AvastarManager avastarManager = null;
	public ChatManager chatManager = null;
	/**
	 * Value of "errcode" in a reply that counts as success.
	 */
	public final String HTTP_OK = "0";

	/**
	 * Reuse constructor: it does not inflate, so rightView stays null and getChatView returns
	 * null. The recycled view's tag must be a RightChatViewHolder.
	 */
	public BaseRightView(List<Map<String, Object>> chatList,
			Map<String, Object> listMessage, int position, Context context,
			View convertView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.listMessage = listMessage;
		this.position = position;
		this.mContext = context;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.creator = MapUtil.getString(propertyMap, "creator");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
        this.chatManager = chatAdapter.chatManager;
        this.mDataBase = MyDataBase.getInstance(context);

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.scale = this.displayMetrics.density;

        rightViewHolder = (RightChatViewHolder) convertView.getTag();
	}

	/**
	 * Fresh-row constructor: it inflates R.layout.a_chat_right and fills a new holder by id. It
	 * does not set the holder as the view's tag.
	 */
	public BaseRightView(List<Map<String, Object>> chatList,
			Map<String, Object> listMessage, int position, Context context,
			Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.listMessage = listMessage;
		this.position = position;
		this.mContext = context;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.creator = MapUtil.getString(propertyMap, "creator");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
        this.chatManager = chatAdapter.chatManager;
        this.mDataBase = MyDataBase.getInstance(context);

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.scale = this.displayMetrics.density;

        mInflater = LayoutInflater.from(this.mContext);
		rightView = mInflater.inflate(R.layout.a_chat_right, null);
		rightViewHolder = new RightChatViewHolder();
		rightViewHolder.conversationTime = (TextView) rightView.findViewById(R.id.conversation_time);
		rightViewHolder.userAvastar = (CircleImageView) rightView.findViewById(R.id.user_avastar);
		rightViewHolder.sendName = (TextView) rightView.findViewById(R.id.send_name);
        rightViewHolder.contentLayout = (FrameLayout) rightView.findViewById(R.id.message_content_layout);
		rightViewHolder.contentText = (TextView) rightView.findViewById(R.id.content_text);
		rightViewHolder.msgUnreadText = (TextView) rightView.findViewById(R.id.text_unread);
		rightViewHolder.alertInfo = (ImageView) rightView.findViewById(R.id.alert_info);
		rightViewHolder.imageDisplay = (RoundRectImageView) rightView
				.findViewById(R.id.image_display);
		rightViewHolder.msgSongIcon = (ImageView) rightView.findViewById(R.id.msg_song_icon);
		rightViewHolder.audioStatus = (TextView) rightView.findViewById(R.id.audio_status);
		rightViewHolder.imgLoadIcon = (ProgressBar) rightView.findViewById(R.id.img_load_icon);
		rightViewHolder.voiceDuration = (TextView) rightView.findViewById(R.id.voice_duration);
		rightViewHolder.voiceNoread = (ImageView) rightView.findViewById(R.id.voice_noread_tips);
		rightViewHolder.audioLenControll = (TextView) rightView.findViewById(R.id.audio_len_controll);
		rightViewHolder.msgLeftLayout = (RelativeLayout) rightView.findViewById(R.id.message_leftrl);
		rightViewHolder.msgRightLayout = (RelativeLayout) rightView.findViewById(R.id.message_rightrl);
        rightViewHolder.fileLayout = (RelativeLayout) rightView.findViewById(R.id.file_layout);
        rightViewHolder.fileIcon = (ImageView) rightView.findViewById(R.id.file_type);
        rightViewHolder.fileName = (TextView) rightView.findViewById(R.id.file_name);
        rightViewHolder.fileSize = (TextView) rightView.findViewById(R.id.file_size);
        rightViewHolder.fileState = (TextView) rightView.findViewById(R.id.file_state);
        rightViewHolder.fileProgress = (ProgressBar) rightView.findViewById(R.id.file_progress);

	}

	public RightChatViewHolder getChatViewHolder() {
		return this.rightViewHolder;
	}

	public View getChatView() {
		return rightView;
	}

	/**
	 * Linear scan of chatList that returns true as soon as one entry shares the new message's
	 * messageId. Entries whose messageId is empty never match.
	 */
	protected boolean isInChatData(Map<String, Object> tmpMessage) {
		Iterator<Map<String, Object>> iter = chatList.iterator();
		// 比較消息的message_id 相同則不添加
		while (iter.hasNext()) {
			Map<String, Object> map = iter.next();
			String oldMessageId = MapUtil.getString(map, "messageId");
			String newMessageId = MapUtil.getString(tmpMessage, "messageId");
			if (!"".equals(oldMessageId) && oldMessageId.equals(newMessageId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans from the end, so with ids [a, b, a] and "a" it returns 2, the last match. It returns
	 * -1 when no entry matches.
	 */
	protected int getPosition(String messageId) {
		for (int i = chatList.size() - 1; i >= 0; i--) {
			String chatMessageId = MapUtil.getString(chatList.get(i), "messageId");
			// messageId must be non-null or this call throws NullPointerException.
			if(messageId.equals(chatMessageId)) {
				return i;
			}
		}
		return -1;
	}

	protected void setSendFailInfo(ImageView sendFailInfo) {
		sendFailInfo.setVisibility(View.VISIBLE); // 消息发送失败的标志
	}

	/**
	 * 消息重发
	 * @param position
	 * @param messageMap
	 */
	protected void sendMessages(int position, Map<String, Object> messageMap) {
		// isSending holds positions as strings; a row already in flight, or an empty list, makes
		// the resend a no-op.
		if(chatAdapter.isSending.indexOf(String.valueOf(position)) != -1) {
			return;
		}
		if(chatList.isEmpty()) {
			return;
		}

		/*图片处理*/
		String msgType = MapUtil.getString(messageMap, "messageType");
		// An image message's content is JSON carrying "picLocalPath". The ".tmp" file next to it
		// is copied over that path and then deleted before sending.
		if(chatManager.getMessageEnum(msgType) == ChatManager.MessageEnum.IMAGE) {
			Map<String, Object> imageMap = JSON.parseObject(
					MapUtil.getString(messageMap, "content"), Map.class);
			MapUtil.getString(imageMap, "url");
			String localPath = MapUtil.getString(imageMap, "picLocalPath");

			IoUtil.copyFile(localPath + ".tmp", localPath);
			IoUtil.deleteFile(localPath + ".tmp");
		}

		// Marks the row as in flight before the request starts; the handler's reply or exception
		// path removes the marker.
		chatAdapter.isSending.add(String.valueOf(position));
	    Map<String,String> params = ObjectFactory.newHashMap();
        params.put("roomId", MapUtil.getString(messageMap, "roomId"));
        params.put("messageType", MapUtil.getString(messageMap, "messageType"));
        params.put("content", MapUtil.getString(messageMap, "content"));
        String url = MapUtil.getString(UrlData.getUrlData(), "api_0024");
        String oldMessageId = MapUtil.getString(messageMap, "messageId");
        // The handler tracks the message by its id rather than by position, because chatList can
        // change before the reply arrives.
        SendMessageHandler mHandler = new SendMessageHandler(oldMessageId);
        HttpAsyncTask task = TaskFactory.createTask(mHandler, url, params);
        HttpController.getInstance().execute(task);
	}

	/**
	 * Handles the reply to one resend. State: the messageId being replaced, the map for it found
	 * in chatList at construction, and that map's message type.
	 */
	private class SendMessageHandler extends BaseHttpHandler {
		private Map<String, Object> messageMap;
		private ChatManager.MessageEnum messageType;
		private String oldMessageId;

		public SendMessageHandler(String oldMessageId) {
			this.oldMessageId = oldMessageId;
			// If the list is empty or the id is not found, messageMap and messageType stay null.
			if(chatList.isEmpty()) {
				return;
			}
			int position = getPosition(this.oldMessageId);
			if(position == -1) {
				return;
			}
			// This is the same map object held in chatList, so later put calls change the list
			// entry directly.
			messageMap = chatList.get(position);
			this.messageType = chatManager.getMessageEnum(MapUtil.getString(messageMap, "messageType"));
		}

		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;

			String code = MapUtil.getString(map, "errcode");
			// Looks the message up again, since rows may have been added or removed while the
			// request was running. If it is gone, the reply is ignored.
			int position = getPosition(this.oldMessageId);
			if(position == -1) {
				return;
			}

			if (HTTP_OK.equals(code)) {
				List<Map<String, Object>> messages = (List) MapUtil.getList(map, "messages");
				String roomId = MapUtil.getString(messageMap, "roomId");

				/*	将发送ID已更新，由服务端重新下发ID，替换旧消息*/
				ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(MapUtil.getString(messageMap, "roomType"));
				// Deletes the old local record from the table matching the room type; other types
				// touch no table.
				if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
					mDataBase.deleteSingleChat(this.oldMessageId);
				} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
					mDataBase.deleteGroupChat(this.oldMessageId);
				} else if(ChatManager.ChatTypeEnum.BUSINESS == chatType) {
					mDataBase.deleteNewsMessage(this.oldMessageId);
				}

				Iterator<Map<String, Object>> it = messages.iterator();
				Map<String, Object> tmpMessage;
				while(it.hasNext()) {
					tmpMessage = it.next();
					// Skips any returned message whose id is already in chatList, so a copy that
					// arrived another way is not added twice.
					if(!isInChatData(tmpMessage)) {
						tmpMessage.put("state", ChatManager.MessageState.SEND_SUCCESS.getValue());
						tmpMessage.put("roomId", roomId);
						// Uses this row's room type from propertyMap, not the message's own type.
						tmpMessage.put("roomType", msgType);
						// 批量添加
						chatList.add(tmpMessage);
						// audioState runs parallel to chatList: each message appended here gets a
						// matching 0 entry.
						chatAdapter.audioState.add(0);

						// 入库
						if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
							mDataBase.saveSingleChat(tmpMessage);
						} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
							mDataBase.saveGroupChat(tmpMessage);
						} else if(ChatManager.ChatTypeEnum.BUSINESS == chatType) {
							mDataBase.saveNewsMessage(tmpMessage);
						}
					}
				}


				// 删除旧的消息本地数据, 及刷新 View列表
				position = getPosition(this.oldMessageId);
				// Removes the old message at the same index from both lists, so they stay aligned
				// after the new messages were appended at the end.
				chatList.remove(position);
				chatAdapter.audioState.remove(position);
			} else {
				// Failure path: the entry is marked SEND_FAIL and saved again so the failed state
				// survives a reload.
				messageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());
				position = getPosition(this.oldMessageId);
				if(!chatList.isEmpty()) {
                    chatList.set(position, messageMap);
                }

				// 入库
				ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(MapUtil.getString(messageMap, "roomType"));
				if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
					mDataBase.saveSingleChat(messageMap);
				} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
					mDataBase.saveGroupChat(messageMap);
				} else if(ChatManager.ChatTypeEnum.BUSINESS == chatType) {
					mDataBase.saveNewsMessage(messageMap);
				}
			}
            // Refreshes the list once, after all changes to chatList and audioState in either
            // branch.
            chatAdapter.notifyDataSetChanged();

            chatManager.getMessageEnum(MapUtil.getString(messageMap, "messageType"));

			// Clears the in-flight marker so the row can be resent.
			chatAdapter.isSending.remove(String.valueOf(position));
		}

		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			messageMap.put("state", ChatManager.MessageState.SEND_FAIL.getValue());

			int position = getPosition(this.oldMessageId);
			if(position == -1) {
				return;
			}

            if(!chatList.isEmpty()) {
                chatList.set(position, messageMap);
            }

			// 入库
			ChatManager.ChatTypeEnum chatType = ChatManager.getChatType(MapUtil.getString(messageMap, "roomType"));
			if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
				mDataBase.saveSingleChat(messageMap);
			} else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
				mDataBase.saveGroupChat(messageMap);
			} else if(ChatManager.ChatTypeEnum.BUSINESS == chatType) {
				mDataBase.saveNewsMessage(messageMap);
			}

	        chatAdapter.notifyDataSetChanged();
	        chatAdapter.isSending.remove(String.valueOf(position));
		}
	}

	/**
	 * Shows the reply's "errmsg" as a short toast, resets the JPush alias with sequence 0, stops
	 * push delivery and dispatches the login route through EventProcessor.
	 */
	protected void JpushLogout(Map<String, String> map) {
		String errorMsg = MapUtil.getString(map, "errmsg");
        Toast.makeText(MainApp.getApp(), errorMsg, Toast.LENGTH_SHORT).show();

		/* jpush停止 */
		JPushInterface.setAlias(mContext, 0, "");
		JPushInterface.stopPush(MainApp.getApp());
		EventProcessor.getInstance(mContext).addAction(
				"umsapp://view/login", mContext);
	}

	/**
	 * Same layout fields as the left holder, except there is no sendFailInfo field.
	 */
	static class RightChatViewHolder {
		TextView conversationTime;
		CircleImageView userAvastar;
		TextView sendName;
		FrameLayout contentLayout;
		TextView contentText;
		TextView msgUnreadText;
		ImageView alertInfo;
		RoundRectImageView imageDisplay;
		ImageView msgSongIcon;
		TextView audioStatus;
		TextView voiceDuration;
		ImageView voiceNoread;
		RelativeLayout msgLeftLayout;
		RelativeLayout msgRightLayout;
		TextView audioLenControll;
		ProgressBar imgLoadIcon;
        RelativeLayout fileLayout;
        ImageView fileIcon;
        TextView fileName;
        TextView fileSize;
        TextView fileState;
        ProgressBar fileProgress;
	}
}
