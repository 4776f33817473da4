/*
 * Binds an incoming (left-side) file message into a chat row and handles downloading and opening
 * the file. setViewHolder parses the JSON "content" field for name, format, size and url, and
 * builds a local folder per login (corpId_memberId) and messageId. A tap opens FileDetailActivity
 * when the file exists or is downloading; otherwise it starts a DownloadUtil download. The
 * adapter's fileDownloadState collection is shared by every row: a messageId is added when a
 * download starts and removed by DownLoadFileHandler, which then rebinds the list so progress and
 * state refresh.
 */
package com.android.app.ui.adapter.chatviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.ChatManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.FileDetailActivity;
import com.android.app.ui.adapter.ChatAdapter;
import com.android.custom.util.DownloadUtil;
import com.android.custom.util.FileUtil;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LeftViewFile extends BaseLeftView {
	public LeftViewFile(List<Map<String, Object>> chatList, int position,
			Context context, Map<String, Object> tagMap, ChatAdapter chatAdapter) {

		super(chatList, position, context, tagMap, chatAdapter);
		setViewHolder();
		// Only this constructor tags the view with its holder; the other constructor receives a
		// View supplied by the caller.
		leftView.setTag(leftViewHolder);
	}

	public LeftViewFile(List<Map<String, Object>> chatList, int position,
			Context context, View leftView, Map<String, Object> tagMap,
			ChatAdapter chatAdapter) {

		super(chatList, position, context, leftView, tagMap, chatAdapter);
		setViewHolder();
	}

	@SuppressWarnings("rawtypes")
	public void setViewHolder() {
		Map localMessageMap = chatList.get(position);
		final String fromId = MapUtil.getString(localMessageMap, "senderId");
		String messageId = MapUtil.getString(localMessageMap, "messageId");
		String messageTypeStr = MapUtil.getString(localMessageMap,
				"messageType");
		final ChatManager.MessageEnum messageType = chatManager
				.getMessageEnum(messageTypeStr);

		// 设置消息时间
		if (StringUtil.isInPreMinute(chatList, position)) {
			leftViewHolder.conversationTime.setVisibility(View.GONE);
		} else {
			leftViewHolder.conversationTime.setVisibility(View.VISIBLE);
			long sentTime = MapUtil.getLong(localMessageMap, "sentTime");
			leftViewHolder.conversationTime.setText(StringUtil
					.getChatTime(sentTime));
		}
		// 设置空白区域点击事件
		leftViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// 设置用户头像
		avastarManager.setChatAvastar(leftViewHolder.userAvastar,
				localMessageMap);
		leftViewHolder.userAvastar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatManager.showContactDetail(mContext, fromId);

			}
		});
		// 设置状态消息可见性
		String senderName = MapUtil.getString(localMessageMap, "senderName");
		leftViewHolder.sendName.setText(senderName);
		// Rows may be bound with a reused view, so every part that belongs to other message types
		// is reset here.
		leftViewHolder.voiceNoread.setVisibility(View.GONE);
		leftViewHolder.audioStatus.setVisibility(View.GONE);
		leftViewHolder.audioLenControll.setText("");
		leftViewHolder.contentLayout.setBackgroundResource(R.drawable.dialog_leftbox);
		leftViewHolder.imageDisplay.setVisibility(View.GONE);
		leftViewHolder.contentText.setVisibility(View.GONE);
		leftViewHolder.msgSongIcon.setVisibility(View.GONE);
		leftViewHolder.voiceDuration.setVisibility(View.GONE);
		leftViewHolder.fileLayout.setVisibility(View.VISIBLE);//文件

		//设置文件进度条是否显示
		if(chatAdapter.fileDownloadState.contains(messageId)){
			leftViewHolder.fileProgress.setVisibility(View.VISIBLE);
		}else{
			leftViewHolder.fileProgress.setVisibility(View.GONE);
		}
		
		// "content" holds a JSON object; the name, format, hsize and url fields are read from it.
		Map contentMap = JSON.parseObject(MapUtil.getString(localMessageMap, "content"), Map.class);
		final String fileName = MapUtil.getString(contentMap, "name");
		String fileFormat = MapUtil.getString(contentMap, "format");
		String fileHsize = MapUtil.getString(contentMap, "hsize");
		final String fileUrl = MapUtil.getString(contentMap, "url");
		
		leftViewHolder.fileIcon.setImageResource(FileUtil.getFileIconResId(fileFormat));//文件类型图标
		leftViewHolder.fileName.setText(fileName);
		leftViewHolder.fileSize.setText(fileHsize);
		
		Map loginMap = UserInfoManager.getInstance().getUserInfo();
		String corpId = MapUtil.getString(loginMap, "corpId");
		String memberId = MapUtil.getString(loginMap, "memberId");
		//文件路径  SD卡根目录/Government/corpId_memberId/messageId/fileName
		final String folderPath = FileUtil.CURRENT_PATH + "/Government/" + corpId + "_" + memberId + "/" + messageId + "/";
		final String filePath = folderPath + fileName;
		
		//设置文件接收状态
		if(checkFileExist(folderPath, fileName)){
			leftViewHolder.fileState.setText(mContext.getResources().getString(R.string.file_received));
		}else{
			leftViewHolder.fileState.setText(mContext.getResources().getString(R.string.file_not_receive));
		}
		
		leftViewHolder.fileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A file that exists or is still downloading opens the detail screen with the
				// whole message map; only a file that is neither present nor in progress starts a
				// download.
				if(checkFileExist(folderPath, fileName) || chatAdapter.fileDownloadState.contains(messageId)){
					IntentUtil.startActivity(mContext, FileDetailActivity.class, localMessageMap);
				}else{
					// Names that would resolve outside folderPath never start a download.
					if(!isInsideFolder(folderPath, filePath)){
						return;
					}
					// messageId is recorded before the download starts, so a second tap opens the
					// detail screen instead of starting a second download.
					chatAdapter.fileDownloadState.add(messageId);
					leftViewHolder.fileProgress.setVisibility(View.VISIBLE);
					//下载
					DownloadUtil downloadUtil = new DownloadUtil();
					downloadUtil.setHandler(new DownLoadFileHandler(messageId));
					downloadUtil.downloadFile(filePath, fileUrl, 
							leftViewHolder.fileProgress, leftViewHolder.fileState);
				}
				
			}
		});
		
		// 设置事件
		leftViewHolder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 显示对话框
				chatManager.commonAlertDialog(messageType, chatList,
						chatList.indexOf(localMessageMap), chatAdapter, chatType, true)
						.show();
				// Returning true consumes the long press, so the normal click does not follow.
				return true;
			}
		});
	}
	
	/**
	 * Bound to the messageId of one download, so the handler can clear that entry from the shared
	 * state when the download reports back.
	 */
	private class DownLoadFileHandler extends Handler{
		private final String messageId;

		DownLoadFileHandler(String messageId){
			this.messageId = messageId;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 3 are acted on; arg1 2 additionally shows msg.obj as a
			// toast. Either way the entry is removed and the list rebound.
			if(msg.what==3){
				if(msg.arg1==2){
					String m = msg.obj.toString();
					UIUtils.showToast(mContext, m);
				}
				chatAdapter.fileDownloadState.remove(messageId);
				chatAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns true only when fileName resolves inside fileFolderPath and that file exists; a
	 * failed mkdirs is ignored and simply leads to false.
	 */
	private boolean checkFileExist(String fileFolderPath, String fileName){
		File folder = new File(fileFolderPath);
		if(!folder.exists()){
			try{
				folder.mkdirs();
			}catch(Exception e){
			}
		}
		
		String filePath = fileFolderPath + fileName;
		if(!isInsideFolder(fileFolderPath, filePath)){
			return false;
		}
		File file;
		try{
			file = new File(filePath);
			boolean exists = file.exists();
			if(!exists){
				return false;
			}
		}catch(Exception e){
			return false;
		}
		
		return true;
	}

	private boolean isInsideFolder(String fileFolderPath, String filePath){
		try{
			String base = new File(fileFolderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// Both paths are made canonical first. Folder /sd/G/c1_m2/42/ with name "../x" gives
			// /sd/G/c1_m2/x, which lacks the /sd/G/c1_m2/42/ prefix, so the result is false; an
			// empty name resolves to the folder itself and is rejected as well.
			return target.startsWith(base + File.separator);
		}catch(IOException e){
			return false;
		}
	}

	@Override
	public LeftChatViewHolder getChatViewHolder() {
		return leftViewHolder;
	}

	@Override
	public View getChatView() {
		return leftView;
	}
}
