/*
 * Builds or reuses the row view for a chat message shown on the left side of the list, caching its
 * child widgets in a LeftChatViewHolder. Both constructors read "roomType" from propertyMap to
 * derive chatType, and take the shared ChatManager from the adapter and the database singleton
 * from the context. One constructor reuses the holder stored as the tag of a recycled view; the
 * other inflates R.layout.a_chat_left and looks up each child by id. SaveMessageListTask writes
 * one message map to the database on a background thread.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.manager.AvastarManager;
import com.android.app.manager.ChatManager;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.app.ui.view.CircleImageView;
import com.android.app.ui.view.RoundRectImageView;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class BaseLeftView {

	public Context mContext = null;
	/**
	 * Index of this row's message within chatList.
	 */
	public int position = 0;
	/**
	 * Message list shared with the adapter; each entry is one message as a key/value map.
	 */
	public List<Map<String, Object>> chatList = null;
	public ChatManager.ChatTypeEnum chatType;
	/**
	 * Holds the room's "roomType" value from propertyMap, not the type of a single message.
	 */
	public String msgType = null;

	/**
	 * Room-level properties; only "roomType" is read here.
	 */
	public Map<String, Object> propertyMap = null;

    public final int UPLOAD_FILE_DONE = 2;
    public final int UPLOAD_FILE_FALSE = 3;

	public LayoutInflater mInflater;
	public View leftView = null;
	public LeftChatViewHolder leftViewHolder = null;
	/**
	 * Screen density factor used to turn dp into pixels, e.g. 10dp at density 2.0 gives 20px.
	 */
	public float scale = 0;

	public DisplayMetrics displayMetrics;
	public ChatAdapter chatAdapter;

	public MyDataBase mDataBase = null;
	public AvastarManager avastarManager = null;
	public ChatManager chatManager = null;
	private final String HTTP_OK = "0";

	/**
	 * Reuse constructor: it does not inflate, so mInflater and leftView stay null and getChatView
	 * returns null for rows built this way.
	 */
	public BaseLeftView(List<Map<String, Object>> chatList, int position,
			Context context, View convertView, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = context;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
        // Reads chatManager from the adapter, so chatAdapter must not be null.
        this.chatManager = chatAdapter.chatManager;
        this.mDataBase = MyDataBase.getInstance(context);

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.scale = this.displayMetrics.density;

        // The recycled view's tag must already be a LeftChatViewHolder, otherwise this cast throws
        // ClassCastException.
        leftViewHolder = (LeftChatViewHolder) convertView.getTag();
	}

	/**
	 * Fresh-row constructor: it inflates the layout and fills a new holder. It does not store the
	 * holder as the view's tag.
	 */
	public BaseLeftView(List<Map<String, Object>> chatList, int position,
			Context context, Map<String, Object> propertyMap, ChatAdapter chatAdapter) {
		this.chatList = chatList;
		this.position = position;
		this.mContext = context;
		this.propertyMap = propertyMap;
		this.msgType = MapUtil.getString(propertyMap, "roomType");
		this.chatType = ChatManager.getChatType(msgType);
		this.chatAdapter = chatAdapter;
		this.avastarManager = new AvastarManager();
        this.chatManager = chatAdapter.chatManager;
        this.mDataBase = MyDataBase.getInstance(context);

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.scale = this.displayMetrics.density;

        mInflater = LayoutInflater.from(this.mContext);
        // Inflating with a null root means the layout_* attributes on the layout's root element
        // are not applied until the view is added to a parent.
        leftView = mInflater.inflate(R.layout.a_chat_left, null);
		leftViewHolder = new LeftChatViewHolder();
		leftViewHolder.conversationTime = (TextView) leftView.findViewById(R.id.conversation_time);
		leftViewHolder.userAvastar = (CircleImageView) leftView.findViewById(R.id.user_avastar);
		leftViewHolder.sendName = (TextView) leftView.findViewById(R.id.send_name);
		leftViewHolder.contentLayout = (FrameLayout) leftView.findViewById(R.id.message_content_layout);
		leftViewHolder.contentText = (TextView) leftView.findViewById(R.id.content_text);
		leftViewHolder.msgUnreadText = (TextView) leftView.findViewById(R.id.text_unread);
		// The left holder keeps send_fail_info as a TextView; the right-side holder has no such
		// field.
		leftViewHolder.sendFailInfo = (TextView) leftView.findViewById(R.id.send_fail_info);
		leftViewHolder.alertInfo = (ImageView) leftView.findViewById(R.id.alert_info);
		leftViewHolder.imageDisplay = (RoundRectImageView) leftView.findViewById(R.id.image_display);
		leftViewHolder.msgSongIcon = (ImageView) leftView.findViewById(R.id.msg_song_icon);
		leftViewHolder.audioStatus = (TextView) leftView.findViewById(R.id.audio_status);
		leftViewHolder.imgLoadIcon = (ProgressBar) leftView.findViewById(R.id.img_load_icon);
		leftViewHolder.voiceDuration = (TextView) leftView.findViewById(R.id.voice_duration);
		leftViewHolder.voiceNoread = (ImageView) leftView.findViewById(R.id.voice_noread_tips);
		leftViewHolder.audioLenControll = (TextView) leftView.findViewById(R.id.audio_len_controll);
		leftViewHolder.msgLeftLayout = (RelativeLayout) leftView.findViewById(R.id.message_leftrl);
		leftViewHolder.msgRightLayout = (RelativeLayout) leftView.findViewById(R.id.message_rightrl);
        leftViewHolder.fileLayout = (RelativeLayout) leftView.findViewById(R.id.file_layout);
        leftViewHolder.fileIcon = (ImageView) leftView.findViewById(R.id.file_type);
        leftViewHolder.fileName = (TextView) leftView.findViewById(R.id.file_name);
        leftViewHolder.fileSize = (TextView) leftView.findViewById(R.id.file_size);
        leftViewHolder.fileState = (TextView) leftView.findViewById(R.id.file_state);
        leftViewHolder.fileProgress = (ProgressBar) leftView.findViewById(R.id.file_progress);
	}

	public LeftChatViewHolder getChatViewHolder() {
		return this.leftViewHolder;
	}

	public View getChatView() {
		return leftView;
	}

    /**
     * Persists a single message map off the UI thread. The table is chosen from that message's own
     * "roomType", not from this row's chatType.
     */
    protected class SaveMessageListTask extends AsyncTask<Void, Void, Void> {
        private Map<String, Object> messageMap;
        public SaveMessageListTask(Map<String, Object> messageMap) {
            this.messageMap = messageMap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ChatManager.ChatTypeEnum chatType =
                    ChatManager.getChatType(MapUtil.getString(messageMap, "roomType"));
            // Only SINGLE, GROUP and SERVER are saved; for any other derived type the task
            // finishes without writing anything.
            if (ChatManager.ChatTypeEnum.SINGLE == chatType) {
                mDataBase.saveSingleChat(messageMap);
            } else if (ChatManager.ChatTypeEnum.GROUP == chatType) {
                mDataBase.saveGroupChat(messageMap);
            } else if (ChatManager.ChatTypeEnum.SERVER == chatType) {
                mDataBase.saveNewsMessage(messageMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // No UI work follows the save; the result is always null.
            super.onPostExecute(result);
        }
    }

	/**
	 * Static, so it keeps no reference to the outer view object. Its fields are package-private
	 * and are filled directly by the constructor above.
	 */
	static class LeftChatViewHolder {
		TextView conversationTime;
		CircleImageView userAvastar;
		TextView sendName;
		FrameLayout contentLayout;
		TextView contentText;
		TextView msgUnreadText;
		TextView sendFailInfo;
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
