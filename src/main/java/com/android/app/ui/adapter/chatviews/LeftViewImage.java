/*
 * Binds an incoming (left-side) image message into a chat row. setViewHolder resets the shared row
 * views, sizes the image view from the width and height stored in the JSON "content", and wires
 * tap-to-preview and long-press actions. It then starts an asynchronous load of the image url into
 * that view. The tap handler reads the conversation's image list from the hosting
 * ChatRoomActivity.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.ChatManager;
import com.android.app.ui.activity.ChatRoomActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.MyManager;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid113.R;

import java.util.List;
import java.util.Map;

public class LeftViewImage extends BaseLeftView{

	
	public LeftViewImage(List<Map<String,Object>> chatList, final int position, Context context,Map<String,Object> tagMap,ChatAdapter chatAdapter){
		
		super(chatList,position,context,tagMap,chatAdapter);
		setViewHolder();
		// Only the constructor without a supplied View tags the view with its holder, so a later
		// bind can fetch it.
		leftView.setTag(leftViewHolder);
	}
	public LeftViewImage(List<Map<String,Object>> chatList, final int position, Context context,View leftView,Map<String,Object> tagMap,ChatAdapter chatAdapter){
		
		super(chatList,position,context,leftView,tagMap,chatAdapter);
		setViewHolder();
	}
	
	@SuppressWarnings({"rawtypes" })
	public void setViewHolder(){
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
		leftViewHolder.imageDisplay.setVisibility(View.VISIBLE);
		leftViewHolder.contentText.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);
		// This call comes after setBackgroundResource, so the mask drawable is the background that
		// remains.
		leftViewHolder.contentLayout.setBackgroundDrawable(mContext.getResources().
				getDrawable(R.drawable.dialog_leftbox_mask));
		
		leftViewHolder.imgLoadIcon.setVisibility(View.GONE);
		leftViewHolder.sendFailInfo.setVisibility(View.GONE);
		leftViewHolder.alertInfo.setVisibility(View.GONE);
	
		//图片
		Map contentMap = JSON.parseObject(MapUtil.getString(localMessageMap, "content"), Map.class);
		final String imgUrl = MapUtil.getString(contentMap, "url");
		int height = MapUtil.getInt(contentMap, "height");
		int width = MapUtil.getInt(contentMap, "width");
		
		// The image view is sized from the stored height and width before loading, so the row
		// already has its final size before the bitmap arrives.
		this.chatManager.setImage(this.displayMetrics, height, width, this.leftViewHolder.imageDisplay, true);
			
		leftViewHolder.imageDisplay.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				
				// mContext must be a ChatRoomActivity or this cast throws ClassCastException; the
				// activity's image list is put into propertyMap before the preview is shown.
				propertyMap.put("imageList", ((ChatRoomActivity)mContext).getImageUrls());
				chatManager.showNormalAlert(mContext, propertyMap, imgUrl);
			}
		});
		// 设置事件
		leftViewHolder.imageDisplay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 显示对话框
				chatManager.commonAlertDialog(messageType, chatList,
						chatList.indexOf(localMessageMap), chatAdapter, chatType, true)
						.show();
				return true;
			}
		});

		//图片异步加载
		MyManager.getAsyncImageManager().loadImage(imgUrl, leftViewHolder.imageDisplay);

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
